/*
 * Test helpers that drive the cube wizard step by step. Each to* method builds on the one before:
 * toSqlPage creates the database, opens the wizard and adds a data source; toMeasuresPage types
 * the query; toDimensionsPage moves one measure; toSavePage adds a dimension. Each ends by
 * pressing Next. Widgets are reached through the wizard's page fields or found by label with
 * Dialogs.find. Buttons are pressed by sending them a Selection event, and a dialog a press opens
 * is answered by a handler registered just before that press.
 */
package org.pentaho.cubewizard.ui;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.pentaho.cubewizard.Dialogs;
import org.pentaho.ui.common.core.DataStoreManager;

/** Drives the cube wizard as a user would, on an H2 database of a fact table and a region table. */
class WizardTesting {

	/**
	 * The database lives in memory under the name shop. DB_CLOSE_DELAY=-1 keeps it alive between
	 * connections, so the wizard's own connection sees the tables made here.
	 * DATABASE_TO_LOWER=TRUE gives the lower-case names the query and the tests use.
	 */
	static final String URL = "jdbc:h2:mem:shop;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE";

	/**
	 * The columns are table-qualified and the join is written as ON a.x = b.y, the form QueryModel
	 * parses. Since region.id is on the left, it becomes the primary side of the join.
	 */
	static final String QUERY = "SELECT sales.amount, sales.qty, region.name, region.country FROM sales JOIN region ON region.id = sales.region_id";

	static void createShopDatabase() throws Exception {
		Class.forName("org.h2.Driver");
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			// The database outlives each connection, so it is emptied first and every test starts
			// from the same two empty tables.
			s.execute("DROP ALL OBJECTS");
			s.execute("CREATE TABLE region (id INT PRIMARY KEY, name VARCHAR(40), country VARCHAR(40))");
			s.execute("CREATE TABLE sales (id INT PRIMARY KEY, region_id INT, amount DECIMAL(10,2), qty INT)");
		}
	}

	static CubeWizardDialog open(LaunchSchemaBuilderWizard wizard) {
		CubeWizardDialog dialog = new CubeWizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		// Without blocking, open returns at once, so the test can go on driving the dialog on the
		// same thread.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	static CubeWizardDialog openNewCube() {
		// Clears the shared data source list, so sources added by earlier tests do not carry over
		// into this wizard.
		DataStoreManager.dataSourceAdmin.listDataSources().clear();
		return open(new LaunchSchemaBuilderWizard());
	}

	/** Presses Add... and fills the data source dialog with name, driver, URL, user, password. */
	static void addDataSource(Shell shell, String... fields) {
		Dialogs.whenShellOpens(panel -> fill(panel, fields));
		Dialogs.press(shell, Messages.getString("DataSourcePage.ADD"));
	}

	/**
	 * Fills the direct Text children of panel in order, one field each, then presses OK. Extra
	 * fields are ignored, and any extra text fields are left as they are.
	 */
	static void fill(Shell panel, String... fields) {
		Control[] children = panel.getChildren();
		int i = 0;
		for (Control child : children)
			if (child instanceof Text && i < fields.length)
				((Text) child).setText(fields[i++]);
		Dialogs.press(panel, "OK");
	}

	/** The first page filled in, then Next: the SQL page, connected. */
	static CubeWizardDialog toSqlPage(String url) throws Exception {
		createShopDatabase();
		CubeWizardDialog dialog = openNewCube();
		addDataSource(dialog.getShell(), "ShopDS", "org.h2.Driver", url, "sa", "");
		wizard(dialog).newSchemaPage.cubeNameTxt.setText("Sales");
		Dialogs.press(dialog.getShell(), Messages.getString("CubeWizardDialog.NEXT"));
		return dialog;
	}

	static CubeWizardDialog toMeasuresPage() throws Exception {
		CubeWizardDialog dialog = toSqlPage(URL);
		// Component 1 of the query builder panel is the scroll pane around the query text area,
		// after the label at index 0.
		JScrollPane scroll = (JScrollPane) wizard(dialog).sqlBuilderPage.queryBuilder.getComponent(1);
		((JTextArea) scroll.getViewport().getView()).setText(QUERY);
		Dialogs.press(dialog.getShell(), Messages.getString("CubeWizardDialog.NEXT"));
		return dialog;
	}

	/** Measures of the fact table sales: amount; then the dimensions page. */
	static CubeWizardDialog toDimensionsPage() throws Exception {
		CubeWizardDialog dialog = toMeasuresPage();
		MeasuresPage page = wizard(dialog).selMeasurePage;
		chooseFactTable(page, "sales");
		// After sales is chosen, element 0 is sales.amount, so that column is the one measure
		// moved over with ==>.
		page.factTableList.setSelection(new StructuredSelection(page.factTableList.getElementAt(0)));
		press(page.getControl(), "==>");
		Dialogs.press(dialog.getShell(), Messages.getString("CubeWizardDialog.NEXT"));
		return dialog;
	}

	/** A dimension Region on region.country, with the level region.name below it; then the save page. */
	static CubeWizardDialog toSavePage() throws Exception {
		CubeWizardDialog dialog = toDimensionsPage();
		BuildDimensionsPage page = wizard(dialog).buildDimPage;
		// Region is added on region.country; region.name is then selected and moved with ==> to
		// become its level below.
		addDimension(page, "region.country", "Region");
		selectSourceField(page, "region.name");
		press(page.getControl(), "==>");
		Dialogs.press(dialog.getShell(), Messages.getString("CubeWizardDialog.NEXT"));
		return dialog;
	}

	static LaunchSchemaBuilderWizard wizard(CubeWizardDialog dialog) {
		// The wizard is reached through the current page, so this needs the dialog to be showing a
		// page.
		return (LaunchSchemaBuilderWizard) dialog.getCurrentPage().getWizard();
	}

	static void chooseFactTable(MeasuresPage page, String table) {
		page.factTableCombo.select(page.factTableCombo.indexOf(table));
		// A programmatic select sends no event in SWT, so Selection is fired by hand to run the
		// page's listener.
		page.factTableCombo.notifyListeners(SWT.Selection, new Event());
	}

	static void selectSourceField(BuildDimensionsPage page, String field) {
		// Fields are matched by toString. With duplicates the last match stays selected, and with
		// no match the selection is left unchanged.
		for (Object column : page.listViewer.getDimArr())
			if (column.toString().equals(field))
				page.listViewer.setSelection(new StructuredSelection(column));
	}

	static void addDimension(BuildDimensionsPage page, String field, String name) {
		selectSourceField(page, field);
		// Answers the name prompt that the add-dimension button opens.
		Dialogs.whenShellOpens(input -> {
			Dialogs.find(input, Text.class, t -> true).setText(name);
			Dialogs.press(input, "OK");
		});
		press(page.getControl(), Messages.getString("BuildDimensionsPage.ADD_NEW_DIMENSION"));
	}

	/** Presses the button with this label below root. */
	static void press(Control root, String label) {
		button(root, label).notifyListeners(SWT.Selection, new Event());
	}

	static Button button(Control root, String label) {
		// Returns the first Button below root whose text equals label exactly. The cast requires
		// root to be a Composite.
		return Dialogs.find((Composite) root, Button.class, b -> label.equals(b.getText()));
	}
}
