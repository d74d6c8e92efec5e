/*
 * Tests of the SQL page of the cube wizard, run inside the workbench and driven through
 * WizardTesting. One test types a join query and checks the column types, the join and the fact
 * tables that reach the measures page. The other points a data source at a missing database and
 * checks how the wizard stops. Each test closes the dialog in a finally block so that a failed
 * assertion does not leave a wizard shell open.
 */
package org.pentaho.cubewizard.ui;

import static org.junit.Assert.*;

import java.util.Arrays;

import nickyb.sqleonardo.querybuilder.syntax.QueryTokens.Join;

import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pentaho.cubewizard.Dialogs;
import org.pentaho.cubewizard.InWorkbench;

@RunWith(InWorkbench.class)
public class SQLBuilderPageTest {

	@Test
	public void typedQueryReachesMeasuresPageWithTypesAndJoin() throws Exception {
		CubeWizardDialog dialog = WizardTesting.toMeasuresPage();
		try {
			MeasuresPage page = WizardTesting.wizard(dialog).selMeasurePage;
			assertSame(page, dialog.getCurrentPage());
			assertEquals("[region, sales]", Arrays.toString(page.factTableCombo.getItems()));
			StringBuilder columns = new StringBuilder();
			for (MeasureType column : page.getRelationalColumns())
				columns.append(column.getSourceField()).append(':').append(column.getTypeName()).append(' ');
			// The order follows the SELECT list. The types come from the H2 columns: DECIMAL(10,2)
			// shows as Numeric, INT as Integer and VARCHAR as String.
			assertEquals("sales.amount:Numeric sales.qty:Integer region.name:String region.country:String ", columns.toString());
			Join[] joins = page.getRelationalJoins();
			assertEquals(1, joins.length);
			// In the ON clause region.id = sales.region_id, the left operand region.id becomes the
			// primary side of the join.
			assertEquals("region.id", joins[0].getPrimary().getTable().getName() + "." + joins[0].getPrimary().getName());
			assertEquals("sales.region_id", joins[0].getForeign().getTable().getName() + "." + joins[0].getForeign().getName());

			WizardTesting.chooseFactTable(page, "sales");
			// Once sales is chosen, only its two columns are offered as measures, with amount
			// first.
			assertEquals(2, page.factTableList.getList().getItemCount());
			assertEquals("sales.amount", page.factTableList.getList().getItem(0));
		} finally {
			dialog.close();
		}
	}

	@Test
	public void failedConnectionIsReportedAndBlocksNext() {
		CubeWizardDialog dialog = WizardTesting.openNewCube();
		// IFEXISTS=TRUE makes H2 refuse to create a database at the nonexistent path, so the
		// connection tried on Next fails.
		WizardTesting.addDataSource(dialog.getShell(), "Bad", "org.h2.Driver", "jdbc:h2:/nonexistent/dir/shop;IFEXISTS=TRUE", "sa", "");
		WizardTesting.wizard(dialog).newSchemaPage.cubeNameTxt.setText("Sales");
		// A one-element array lets the handler, which runs when the error shell opens, hand its
		// text back to the test.
		String[] message = { null };
		// The handler is registered before Next is pressed, since the error shell opens as a
		// result of that press.
		Dialogs.whenShellOpens(error -> {
			message[0] = error.getText();
			Dialogs.press(error, "OK");
		});
		Dialogs.press(dialog.getShell(), Messages.getString("CubeWizardDialog.NEXT"));
		try {
			Shell shell = dialog.getShell();
			assertEquals(Messages.getString("SQLBuilderPage.TITLE"), message[0]);
			assertSame(WizardTesting.wizard(dialog).sqlBuilderPage, dialog.getCurrentPage());
			assertNull(WizardTesting.wizard(dialog).sqlBuilderPage.queryBuilder.getConnection());
			// With no connection, the SQL page keeps Next disabled.
			assertFalse(WizardTesting.button(shell, Messages.getString("CubeWizardDialog.NEXT")).isEnabled());
		} finally {
			dialog.close();
		}
	}
}
