/*
 * Supplies default values to the plugin's preference store, which apply to any key the user has
 * not set. The publish URL, preview URL and publish location defaults are read from the message
 * bundle, and the data-source flag defaults to true; save location and server userid get none.
 */
package org.pentaho.cubewizard.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.pentaho.cubewizard.CubeWizardPlugin;
import org.pentaho.cubewizard.ui.Messages;

/**
 * 
 * <code>PreferenceInitializer</code> implements the IPreferenceInitializer interface and sets the initial values for plugin preferences 
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

  public void initializeDefaultPreferences() {
		IPreferenceStore store = CubeWizardPlugin.getDefault().getPreferenceStore();
		store.setDefault(PreferenceConstants.P_CREATE_DATASOURCE, true);
		store.setDefault(PreferenceConstants.P_PUBLISH_URL, Messages.getString("PublishDialog.URL_DEFAULT"));		//$NON-NLS-1
		store.setDefault(PreferenceConstants.P_PREVIEW_URL, Messages.getString("PreviewDialog.URL_DEFAULT"));		//$NON-NLS-1
		store.setDefault(PreferenceConstants.P_PUBLISH_LOCATION, Messages.getString("PublishDialog.LOCATION_DEFAULT"));
	}
}
