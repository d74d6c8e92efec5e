/*
 * Tests of the last wizard page, reached through WizardTesting.toSavePage with the cube Sales, a
 * measure on sales.amount and a Region dimension. They cover viewing the XML, finishing into a
 * chosen folder, publishing to a local HTTP server, and the URL the preview dialog builds. Each
 * dialog a button opens is answered by a handler registered with Dialogs.whenShellOpens before the
 * press. Values seen inside those handlers come back through one-element arrays. Tests that change
 * a preference reset it to its default in a finally block.
 */
package org.pentaho.cubewizard.ui;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pentaho.cubewizard.CubeWizardPlugin;
import org.pentaho.cubewizard.Dialogs;
import org.pentaho.cubewizard.InWorkbench;
import org.pentaho.cubewizard.preferences.PreferenceConstants;

import com.sun.net.httpserver.HttpServer;

import publishserver.PublishServer;

@RunWith(InWorkbench.class)
public class SaveSchemaPageTest {

	/**
	 * Answers the next shell to open by typing location into its first text field and pressing
	 * button. It must be called before the press that opens that shell.
	 */
	private static void answerSaveLocation(String location, String button) {
		Dialogs.whenShellOpens(save -> {
			Dialogs.find(save, Text.class, t -> true).setText(location);
			Dialogs.press(save, button);
		});
	}

	@Test
	public void viewXmlShowsSourceAndElementTree() throws Exception {
		CubeWizardDialog dialog = WizardTesting.toSavePage();
		try {
			String[] source = { null };
			String[] firstElement = { null };
			int[] tabs = { 0 };
			// The preview shell is read while it is open, then closed with its own close button so
			// that the press on View XML returns.
			Dialogs.whenShellOpens(preview -> {
				tabs[0] = Dialogs.find(preview, TabFolder.class, t -> true).getItemCount();
				source[0] = Dialogs.find(preview, StyledText.class, t -> true).getText();
				firstElement[0] = Dialogs.find(preview, Tree.class, t -> true).getItem(0).getText();
				Dialogs.press(preview, Messages.getString("SaveSchemaPage.BTN_CLOSE"));
			});
			Dialogs.press(dialog.getShell(), Messages.getString("SaveSchemaPage.BTN_VIEW_XML"));
			// The two tabs hold the source as styled text and the element tree, whose first item
			// is the Cube element.
			assertEquals(2, tabs[0]);
			assertTrue(source[0], source[0].contains("<Schema name=\"Sales\">"));
			assertTrue(source[0], source[0].contains("<Dimension name=\"Region\" foreignKey=\"region_id\">"));
			assertEquals("Cube", firstElement[0]);
		} finally {
			dialog.close();
		}
	}

	@Test
	public void finishAsksTheLocationWritesTheThreeFilesAndListsTheSchema() throws Exception {
		File location = Files.createTempDirectory("cubes").toFile();
		CubeWizardDialog dialog = WizardTesting.toSavePage();
		Shell shell = dialog.getShell();
		// First round: Cancel must leave the wizard open and the temporary folder empty.
		answerSaveLocation(location.getPath(), IDialogConstants.CANCEL_LABEL);
		Dialogs.press(shell, Messages.getString("CubeWizardDialog.FINISH"));
		assertFalse("Cancel keeps the wizard open", shell.isDisposed());
		assertEquals(0, location.list().length);

		// Second round: OK closes the wizard, and a folder named after the cube holds the three
		// files.
		answerSaveLocation(location.getPath(), IDialogConstants.OK_LABEL);
		Dialogs.press(shell, Messages.getString("CubeWizardDialog.FINISH"));
		assertTrue(shell.isDisposed());
		File cubeDir = new File(location, "Sales");
		String[] files = cubeDir.list();
		Arrays.sort(files);
		assertEquals("[Sales.mondrian.xml, Sales.properties, Sales.xaction]", Arrays.toString(files));
		String action = new String(Files.readAllBytes(new File(cubeDir, "Sales.xaction").toPath()), "UTF-8");
		// The action refers to the schema under the solution path samples/analysis, and to the
		// data source by the name ShopDS given on the first page.
		assertTrue(action, action.contains("solution:/samples/analysis/Sales.mondrian.xml"));
		assertTrue(action, action.contains("<jndi>ShopDS</jndi>"));
		// The chosen folder is kept as the save location preference.
		assertEquals(location.getPath(), CubeWizardPlugin.getDefault().getPreferenceStore().getString(PreferenceConstants.P_SAVE_LOCATION));
		String schema = new File(cubeDir, "Sales.mondrian.xml").getPath();
		Shell window = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// The written schema path is expected in a List somewhere under the workbench window's
		// shell.
		assertNotNull("listed in the schema file view", Dialogs.find(window, List.class, l -> Arrays.asList(l.getItems()).contains(schema)));
	}

	/**
	 * Presses Publish and answers two nested shells. The publish prompt gets the password and OK.
	 * The message shell that follows has its first non-empty label captured before it is
	 * dismissed. The inner handler is registered inside the outer one, before OK, because the
	 * message opens as a result of that OK. Returns the captured text, or null if no message shell
	 * opened.
	 */
	private static String publish(CubeWizardDialog dialog, String password) {
		String[] reply = { null };
		Dialogs.whenShellOpens(publish -> {
			Dialogs.whenShellOpens(message -> {
				reply[0] = Dialogs.find(message, Label.class, l -> l.getText().length() > 0).getText();
				Dialogs.press(message, IDialogConstants.OK_LABEL);
			});
			Dialogs.find(publish, Text.class, t -> true).setText(password);
			Dialogs.press(publish, IDialogConstants.OK_LABEL);
		});
		Dialogs.press(dialog.getShell(), Messages.getString("SaveSchemaPage.BTN_PUBLISH"));
		return reply[0];
	}

	@Test
	public void publishSendsTheFilesAndEnablesPreviewOnlyOnSuccess() throws Exception {
		File folder = Files.createTempDirectory("published").toFile();
		// Port 0 lets the system pick a free port. The assertions below expect the server to store
		// uploads under folder and to accept only the password secret.
		HttpServer server = PublishServer.start(0, folder, "secret");
		IPreferenceStore store = CubeWizardPlugin.getDefault().getPreferenceStore();
		// The publish URL is built from the port the server actually bound.
		store.setValue(PreferenceConstants.P_PUBLISH_URL, "http://localhost:" + server.getAddress().getPort() + "/publish");
		CubeWizardDialog dialog = WizardTesting.toSavePage();
		try {
			String previewLabel = Messages.getString("SaveSchemaPage.BTN_PREVIEW");
			// A wrong password reports failure, keeps Preview disabled and writes nothing under
			// folder.
			assertEquals(Messages.getString("SaveSchemaPage.PUBLISH_FAILED"), publish(dialog, "wrong"));
			assertFalse(WizardTesting.button(dialog.getShell(), previewLabel).isEnabled());
			assertFalse(new File(folder, "samples").exists());

			assertEquals(Messages.getString("SaveSchemaPage.PUBLISH_SUCCESSFUL"), publish(dialog, "secret"));
			assertTrue(WizardTesting.button(dialog.getShell(), previewLabel).isEnabled());
			String[] files = new File(folder, "samples/analysis").list();
			Arrays.sort(files);
			assertEquals("[Sales.mondrian.xml, Sales.properties, Sales.xaction]", Arrays.toString(files));
			// Publishing also writes a data source file named after the JNDI name.
			assertTrue(new File(folder, "datasources/ShopDS.properties").isFile());
		} finally {
			dialog.close();
			// The server is stopped and the URL reset even when an assertion fails, so later tests
			// see the default.
			server.stop(0);
			store.setToDefault(PreferenceConstants.P_PUBLISH_URL);
		}
	}

	/**
	 * Sets the publish location, opens a PreviewDialog for Sales that a handler closes at once,
	 * and returns the URL the dialog kept. The preference is reset even if open throws. The URL is
	 * read after the dialog has closed, so the dialog must have set it by then.
	 */
	private static String previewURL(String publishLocation) {
		IPreferenceStore store = CubeWizardPlugin.getDefault().getPreferenceStore();
		store.setValue(PreferenceConstants.P_PUBLISH_LOCATION, publishLocation);
		PreviewDialog preview = new PreviewDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Sales");
		Dialogs.whenShellOpens(shell -> Dialogs.press(shell, Messages.getString("PreviewDialog.CLOSE_BTN")));
		try {
			preview.open();
		} finally {
			store.setToDefault(PreferenceConstants.P_PUBLISH_LOCATION);
		}
		return preview.previewURL;
	}

	@Test
	public void previewNamesSolutionPathAndActionForOneAndTwoSegments() {
		String base = Messages.getString("PreviewDialog.URL_DEFAULT");
		// Expected: the first segment of the location is the solution and the rest is the path,
		// with slashes at either end ignored. So /samples/analysis/ gives path analysis, while
		// samples/ and /samples both give an empty path.
		assertEquals(base + "&solution=samples&path=analysis&action=Sales.xaction", previewURL("/samples/analysis/"));
		assertEquals(base + "&solution=samples&path=&action=Sales.xaction", previewURL("samples/"));
		assertEquals(base + "&solution=samples&path=&action=Sales.xaction", previewURL("/samples"));
	}
}
