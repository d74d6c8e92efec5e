/*
 * Drives the first wizard page, which lists data sources and takes a cube name. It adds, edits and
 * removes sources through the page's buttons and checks the data-source map, the table and page
 * completion. Cancel asks for confirmation: No keeps the wizard open and Yes disposes it. A second
 * test adds a source with an empty name and checks that it is rejected. Each modal panel or
 * question is answered by a Dialogs callback registered just before the button that opens it.
 */
package org.pentaho.cubewizard.ui;

import static org.junit.Assert.*;

import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pentaho.core.admin.datasources.DataSourceInfo;
import org.pentaho.cubewizard.Dialogs;
import org.pentaho.cubewizard.InWorkbench;
import org.pentaho.ui.common.core.DataStoreManager;

@RunWith(InWorkbench.class)
public class NewCubeSchemaPageTest {

	/**
	 * setSelection replaces the selection, so the last matching row stays selected. Selection is
	 * sent even with no match because setSelection does not notify listeners.
	 */
	private static void select(Table table, String name) {
		for (int i = 0; i < table.getItemCount(); i++)
			if (table.getItem(i).getText().equals(name))
				table.setSelection(i);
		table.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	public void addsEditsAndRemovesDataSourcesAndAsksBeforeCancel() {
		CubeWizardDialog dialog = WizardTesting.openNewCube();
		Shell shell = dialog.getShell();
		NewCubeSchemaPage page = WizardTesting.wizard(dialog).newSchemaPage;
		// The same map is read after each step, so the assertions rely on it reflecting later adds
		// and removals.
		Map<String, DataSourceInfo> store = DataStoreManager.dataSourceAdmin.listDataSources();
		Table table = Dialogs.find(shell, Table.class, t -> true);

		WizardTesting.addDataSource(shell, "A", "org.h2.Driver", "jdbc:h2:mem:a", "sa", "");
		WizardTesting.addDataSource(shell, "B", "org.h2.Driver", "jdbc:h2:mem:b", "sa", "");
		assertEquals("[A, B]", store.keySet().toString());
		assertEquals(2, table.getItemCount());
		// After two adds, the page's current source is the last one added.
		assertEquals("B", page.dsi.getName());
		assertFalse("no cube name yet", page.isPageComplete());
		page.cubeNameTxt.setText("Sales");
		assertTrue(page.isPageComplete());
		assertTrue(WizardTesting.button(shell, Messages.getString("CubeWizardDialog.NEXT")).isEnabled());

		// selectAll does not notify listeners, so Selection is sent by hand.
		table.selectAll();
		table.notifyListeners(SWT.Selection, new Event());
		Dialogs.whenShellOpens(panel -> WizardTesting.fill(panel, "B", "org.h2.Driver", "jdbc:h2:mem:changed"));
		Dialogs.press(shell, Messages.getString("DataSourcePage.EDIT"));
		assertEquals("the last selected is edited, the other kept", "[A, B]", store.keySet().toString());
		assertEquals("jdbc:h2:mem:changed", store.get("B").getUrl());
		assertEquals(2, table.getItemCount());

		select(table, "B");
		Dialogs.press(shell, Messages.getString("DataSourcePage.REMOVE"));
		assertEquals("[A]", store.keySet().toString());
		assertEquals(1, table.getItemCount());
		// With the selected source removed, the page lacks a data source and is incomplete even
		// with a cube name.
		assertFalse("no data source selected", page.isPageComplete());

		// The question is answered twice, once with No and once with Yes, so a new answer is
		// registered before each Cancel.
		Dialogs.whenShellOpens(question -> Dialogs.press(question, IDialogConstants.NO_LABEL));
		Dialogs.press(shell, Messages.getString("CubeWizardDialog.CANCEL"));
		assertFalse(shell.isDisposed());
		Dialogs.whenShellOpens(question -> Dialogs.press(question, IDialogConstants.YES_LABEL));
		Dialogs.press(shell, Messages.getString("CubeWizardDialog.CANCEL"));
		assertTrue(shell.isDisposed());
	}

	@Test
	public void addingWithoutNameShowsMessageStoresNothingAndSelectsNothing() {
		CubeWizardDialog dialog = WizardTesting.openNewCube();
		try {
			boolean[] shown = { false };
			// The inner answer is registered from within the panel's answer, so its snapshot of
			// shells already holds the panel. That way the message box opened by filling with an
			// empty name is the shell it answers.
			Dialogs.whenShellOpens(panel -> {
				Dialogs.whenShellOpens(messageBox -> {
					shown[0] = true;
					Dialogs.press(messageBox, "OK");
				});
				WizardTesting.fill(panel, "", "org.h2.Driver", "jdbc:h2:mem:a");
			});
			Dialogs.press(dialog.getShell(), Messages.getString("DataSourcePage.ADD"));
			assertTrue(shown[0]);
			assertTrue(DataStoreManager.dataSourceAdmin.listDataSources().isEmpty());
			WizardTesting.wizard(dialog).newSchemaPage.cubeNameTxt.setText("Sales");
			assertFalse("the rejected data source does not count", WizardTesting.wizard(dialog).newSchemaPage.isPageComplete());
		} finally {
			dialog.close();
		}
	}
}
