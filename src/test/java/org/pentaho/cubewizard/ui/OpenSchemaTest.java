/*
 * Saves a cube through the wizard's Finish, opens the saved schema in a new wizard and checks what
 * comes back. The reopened wizard starts on the measures page, with the measure, description, data
 * source and dimension tree restored. Finishing again from the opened schema must write a file
 * identical to the first. Each save answers the location dialog with a fresh temporary folder.
 */
package org.pentaho.cubewizard.ui;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pentaho.cubewizard.Dialogs;
import org.pentaho.cubewizard.InWorkbench;

@RunWith(InWorkbench.class)
public class OpenSchemaTest {

	/**
	 * Saves a cube the way Finish does, into a new folder, and returns its schema file: measure
	 * amount by AVG; dimension Region on region.country > region.name renamed Name, with the
	 * property region.country; dimension Quantity on the fact table.
	 */
	private static File savedCube() throws Exception {
		// A new temporary folder keeps the Sales/Sales.mondrian.xml path free of files from
		// earlier runs.
		File location = Files.createTempDirectory("saved").toFile();
		CubeWizardDialog dialog = WizardTesting.toDimensionsPage();
		LaunchSchemaBuilderWizard wizard = WizardTesting.wizard(dialog);
		wizard.selMeasurePage.getMeasures()[0].setSummarizeBy("AVG");
		BuildDimensionsPage page = wizard.buildDimPage;
		WizardTesting.addDimension(page, "region.country", "Region");
		WizardTesting.selectSourceField(page, "region.name");
		WizardTesting.press(page.getControl(), "==>");
		// "==>" selects the node it adds, so the selection is the new region.name level.
		DimensionType name = (DimensionType) ((IStructuredSelection) page.treeViewer.getSelection()).getFirstElement();
		name.setPropertyValue("name", "Name");
		// Inserted at an index equal to the current row count, so the property goes after the
		// existing rows, with value Country.
		name.addToReqProperty(new TextPropertyDescriptor("region.country", "region.country"), name.getReqPropertyDescriptors().length, "Country");
		page.treeViewer.setSelection(StructuredSelection.EMPTY);
		WizardTesting.addDimension(page, "sales.qty", "Quantity");
		// Moves to the next page, where Finish is pressed; the cube description is set on the
		// field directly.
		Dialogs.press(dialog.getShell(), Messages.getString("CubeWizardDialog.NEXT"));
		wizard.newSchemaPage.cubeDesc = "Sales by region";
		// Finish opens a dialog whose first text field takes the target folder, so the answer is
		// registered first.
		Dialogs.whenShellOpens(save -> {
			Dialogs.find(save, Text.class, t -> true).setText(location.getPath());
			Dialogs.press(save, IDialogConstants.OK_LABEL);
		});
		Dialogs.press(dialog.getShell(), Messages.getString("CubeWizardDialog.FINISH"));
		// The schema goes in a folder named after the cube, holding a file of the same name.
		return new File(location, "Sales/Sales.mondrian.xml");
	}

	@Test
	public void openedSchemaShowsItsMeasuresAndDimensionsAndFinishesAgain() throws Exception {
		File schema = savedCube();
		// Given the saved schema's path, the wizard starts on the measures page, as the next
		// assertion checks.
		CubeWizardDialog dialog = WizardTesting.open(new LaunchSchemaBuilderWizard(false, schema.getPath()));
		Shell shell = dialog.getShell();
		LaunchSchemaBuilderWizard wizard = WizardTesting.wizard(dialog);
		assertSame(wizard.selMeasurePage, dialog.getCurrentPage());
		assertEquals(1, wizard.selMeasurePage.getMeasures().length);
		// The stored data field name "SUM of sales.amount" is read back alongside summarize-by
		// AVG.
		assertEquals("SUM of sales.amount AVG", wizard.selMeasurePage.getMeasures()[0].getDataFieldName() + " "
				+ wizard.selMeasurePage.getMeasures()[0].getSummarizeBy());
		assertEquals("Sales by region", wizard.newSchemaPage.getCubeDesc());
		assertEquals("ShopDS", wizard.newSchemaPage.dsi.getName());

		Dialogs.press(shell, Messages.getString("CubeWizardDialog.NEXT"));
		DimensionType dim = (DimensionType) wizard.buildDimPage.getDimensions().getDimensionList().get(0);
		assertEquals("Region", dim.getName());
		DimensionType hierarchy = (DimensionType) dim.getDimensionList().get(0);
		DimensionType level = (DimensionType) hierarchy.getDimensionList().get(0);
		assertEquals("region.country", level.getName());
		wizard.buildDimPage.treeViewer.setSelection(new StructuredSelection(level));
		assertSame(level, wizard.buildDimPage.propTblViewer.getInput());

		File location = Files.createTempDirectory("again").toFile();
		Dialogs.press(shell, Messages.getString("CubeWizardDialog.NEXT"));
		Dialogs.whenShellOpens(save -> {
			Dialogs.find(save, Text.class, t -> true).setText(location.getPath());
			Dialogs.press(save, IDialogConstants.OK_LABEL);
		});
		Dialogs.press(shell, Messages.getString("CubeWizardDialog.FINISH"));
		assertTrue(shell.isDisposed());
		// The first file must hold the Country property with column "country", and saving from the
		// opened schema must give identical text.
		String opened = new String(Files.readAllBytes(schema.toPath()), "UTF-8");
		assertTrue(opened, opened.contains("<Property name=\"Country\" column=\"country\"/>"));
		assertEquals(opened, new String(Files.readAllBytes(new File(location, "Sales/Sales.mondrian.xml").toPath()), "UTF-8"));
	}
}
