/*
 * Drives the measures page of the wizard and tests MeasureObjectSorter on its own. Choosing a fact
 * table fills the field list, and "==>" and "<==" move fields between that list and the measures
 * table. Cell edits change the measure and its row, and switching fact tables after a confirmation
 * clears the measures.
 */
package org.pentaho.cubewizard.ui;

import static org.junit.Assert.*;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.TableItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pentaho.cubewizard.Dialogs;
import org.pentaho.cubewizard.InWorkbench;

@RunWith(InWorkbench.class)
public class MeasuresPageTest {

	@Test
	public void addsEditsRemovesMeasuresAndClearsThemOnAnotherFactTable() throws Exception {
		CubeWizardDialog dialog = WizardTesting.toMeasuresPage();
		try {
			MeasuresPage page = WizardTesting.wizard(dialog).selMeasurePage;
			// With sales chosen, the list holds sales.amount and sales.qty; moving the first
			// leaves only sales.qty.
			WizardTesting.chooseFactTable(page, "sales");
			page.factTableList.setSelection(new StructuredSelection(page.factTableList.getElementAt(0)));
			WizardTesting.press(page.getControl(), "==>");
			assertEquals(1, page.getMeasures().length);
			assertEquals("sales.amount", page.getMeasures()[0].getSourceField());
			assertEquals("[sales.qty]", java.util.Arrays.toString(page.factTableList.getList().getItems()));
			assertTrue(page.isPageComplete());

			ICellModifier modifier = page.measuresTable.getCellModifier();
			TableItem row = page.measuresTable.getTable().getItem(0);
			// Choice indexes per the assertions: summarize-by 1 is AVG and format 0 is Standard;
			// the data field name is trimmed.
			modifier.modify(row, MeasuresTable.SUMMARIZE_BY_COLUMN, Integer.valueOf(1));
			modifier.modify(row, MeasuresTable.FORMAT_COLUMN, Integer.valueOf(0));
			modifier.modify(row, MeasuresTable.DATA_FIELD_COLUMN, " Average Amount ");
			MeasureType measure = page.getMeasures()[0];
			assertEquals("AVG", measure.getSummarizeBy());
			assertEquals("Standard", measure.getFormat());
			assertEquals("Average Amount", measure.getDataFieldName());
			assertEquals("AVG", row.getText(1));
			assertFalse(modifier.canModify(measure, MeasuresTable.SRC_FIELD_COLUMN));

			page.measuresTable.setSelection(new StructuredSelection(measure));
			WizardTesting.press(page.getControl(), "<==");
			assertEquals(0, page.getMeasures().length);
			// Removing the measure puts its field back into the list, so the list has two entries
			// again.
			assertEquals(2, page.factTableList.getList().getItemCount());
			assertFalse(page.isPageComplete());

			page.factTableList.setSelection(new StructuredSelection(page.factTableList.getElementAt(1)));
			WizardTesting.press(page.getControl(), "==>");
			// Registered before the switch because changing the fact table while measures exist
			// asks a question; Yes clears them and loads the region columns.
			Dialogs.whenShellOpens(question -> Dialogs.press(question, IDialogConstants.YES_LABEL));
			WizardTesting.chooseFactTable(page, "region");
			assertEquals(0, page.getMeasures().length);
			assertEquals("[region.country, region.name]", java.util.Arrays.toString(page.factTableList.getList().getItems()));
		} finally {
			dialog.close();
		}
	}

	@Test
	public void sorterOrdersBySourceFieldOrBySummarizeBy() {
		MeasureType a = new MeasureType("a.x", "String", "a", null);
		a.setSummarizeBy("SUM");
		MeasureType b = new MeasureType("b.x", "String", "b", null);
		b.setSummarizeBy("AVG");
		// SRC_FIELD compares source fields ("a.x" before "b.x"), AGG_FIELD compares summarize-by
		// ("SUM" after "AVG"), and criterion 0 gives 0.
		assertTrue(new MeasureObjectSorter(MeasureObjectSorter.SRC_FIELD).compare(null, a, b) < 0);
		assertTrue(new MeasureObjectSorter(MeasureObjectSorter.AGG_FIELD).compare(null, a, b) > 0);
		assertEquals(0, new MeasureObjectSorter(0).compare(null, a, b));
	}
}
