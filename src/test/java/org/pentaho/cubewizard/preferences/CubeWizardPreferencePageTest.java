/*
 * Builds the preference page on a throwaway shell and checks three things. The fields start at the
 * message defaults. performOk writes a changed publish URL to the plugin store. performDefaults
 * followed by performOk writes the default back.
 */
package org.pentaho.cubewizard.preferences;

import static org.junit.Assert.*;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pentaho.cubewizard.CubeWizardPlugin;
import org.pentaho.cubewizard.InWorkbench;
import org.pentaho.cubewizard.ui.Messages;

@RunWith(InWorkbench.class)
public class CubeWizardPreferencePageTest {

	@Test
	public void showsDefaultsStoresChangesAndRestoresDefaults() {
		IPreferenceStore store = CubeWizardPlugin.getDefault().getPreferenceStore();
		String urlDefault = Messages.getString("PublishDialog.URL_DEFAULT");
		// A parentless shell is disposed in finally, so no window stays open even when an
		// assertion fails.
		Shell shell = new Shell();
		try {
			CubeWizardPreferencePage page = new CubeWizardPreferencePage();
			page.createControl(shell);
			assertEquals(urlDefault, page.publishURL.getStringValue());
			assertEquals(Messages.getString("PreviewDialog.URL_DEFAULT"), page.previewURL.getStringValue());
			assertEquals(Messages.getString("PublishDialog.LOCATION_DEFAULT"), page.publishLocation.getStringValue());
			assertTrue(page.createJBossDataSource.getBooleanValue());

			page.publishURL.setStringValue("http://localhost:9999/publish");
			assertTrue(page.performOk());
			assertEquals("http://localhost:9999/publish", store.getString(PreferenceConstants.P_PUBLISH_URL));

			// These last steps also put the default back into the plugin's preference store, which
			// is shared by later tests in the same JVM.
			page.performDefaults();
			assertEquals(urlDefault, page.publishURL.getStringValue());
			assertTrue(page.performOk());
			assertEquals(urlDefault, store.getString(PreferenceConstants.P_PUBLISH_URL));
		} finally {
			shell.dispose();
		}
	}
}
