/*
 * Checks the main workbench window: the File and Window menu entries in their order, a toolbar
 * with four items, and the schema navigation view on the active page.
 */
package org.pentaho.cubewizard.intro;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pentaho.cubewizard.Dialogs;
import org.pentaho.cubewizard.InWorkbench;

@RunWith(InWorkbench.class)
public class MainWindowTest {

	/**
	 * Sending SWT.Show first lets listeners that fill a menu on show run. Ampersands are stripped,
	 * text after a tab is cut, so "&Save\tCtrl+S" becomes "Save", and separators are skipped.
	 * Returns an empty list when no top item matches.
	 */
	private static List<String> items(Menu bar, String title) {
		List<String> texts = new ArrayList<String>();
		for (MenuItem top : bar.getItems()) {
			if (top.getText().replace("&", "").equals(title)) {
				top.getMenu().notifyListeners(SWT.Show, new Event());
				for (MenuItem item : top.getMenu().getItems())
					if (item.getStyle() != SWT.SEPARATOR)
						texts.add(item.getText().replace("&", "").split("\t")[0]);
			}
		}
		return texts;
	}

	@Test
	public void windowHasMenusToolbarAndSchemaFileView() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		Menu bar = window.getShell().getMenuBar();
		assertEquals("[New Cube..., Open Cube..., Close Editor, Close All Editors, Save, Save As..., Save All]", items(bar, "File").toString());
		assertEquals("[Reset CubeWizard, Preferences...]", items(bar, "Window").toString());
		// The search is deep, and any toolbar with exactly four items passes.
		assertNotNull(Dialogs.find(window.getShell(), ToolBar.class, t -> t.getItemCount() == 4));
		assertNotNull(window.getActivePage().findView("org.pentaho.cubewizard.views.CubeSchemaXMLNavView"));
	}
}
