/*
 * Drives the dimensions page of the wizard. Buttons and simulated drops build a dimension,
 * hierarchy and level chain and remove nodes again. Both add buttons show only an error dialog
 * when no source field is selected. Property rows are added, edited and removed. Measures survive
 * a round trip through DimensionTransfer. Each UI test opens the wizard at the dimensions page and
 * closes it in finally.
 */
package org.pentaho.cubewizard.ui;

import static org.junit.Assert.*;

import java.lang.reflect.Constructor;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pentaho.cubewizard.Dialogs;
import org.pentaho.cubewizard.InWorkbench;

@RunWith(InWorkbench.class)
public class BuildDimensionsPageTest {

	/**
	 * Throws IndexOutOfBoundsException when the node has no children.
	 */
	private static DimensionType child(DimensionType node) {
		return (DimensionType) node.getDimensionList().get(0);
	}

	/** Drops data onto the item as the drop target's listeners receive it at the end of a drag. */
	private static void drop(DimensionTreeViewer viewer, TreeItem onto, Object data) throws Exception {
		// Reads the DropTarget that SWT stores on the tree under DND.DROP_TARGET_KEY.
		DropTarget target = (DropTarget) viewer.getTree().getData(DND.DROP_TARGET_KEY);
		// DNDEvent is not public in SWT, so it is loaded by name through SWT's loader and its
		// constructor made accessible; DropTargetEvent's constructor takes that type.
		Class<?> dndEvent = Class.forName("org.eclipse.swt.dnd.DNDEvent", true, DropTarget.class.getClassLoader());
		Constructor<?> create = dndEvent.getDeclaredConstructor();
		create.setAccessible(true);
		Event raw = (Event) create.newInstance();
		raw.widget = target;
		raw.item = onto;
		raw.data = data;
		raw.detail = DND.DROP_MOVE;
		DropTargetEvent event = (DropTargetEvent) DropTargetEvent.class.getConstructor(dndEvent).newInstance(raw);
		// Each listener gets dragEnter and then drop with the same event object, so a detail
		// changed in dragEnter is what drop sees.
		for (DropTargetListener listener : target.getDropListeners()) {
			listener.dragEnter(event);
			listener.drop(event);
		}
	}

	@Test
	public void buildsDimensionHierarchyAndLevelChainAndRemovesNodes() throws Exception {
		CubeWizardDialog dialog = WizardTesting.toDimensionsPage();
		try {
			BuildDimensionsPage page = WizardTesting.wizard(dialog).buildDimPage;
			assertEquals("the banner, not the missing-image square", 480, page.getImage().getBounds().width);
			WizardTesting.addDimension(page, "region.country", "Region");
			// One add yields three nested nodes: dimension Region, hierarchy Region, and a level
			// named after the field whose table is the part before the dot ("region.country" gives
			// "region").
			DimensionType dim = child(page.getDimensions());
			DimensionType hierarchy = child(dim);
			DimensionType level = child(hierarchy);
			assertTrue(dim.isDimension() && "Region".equals(dim.getName()));
			assertTrue(hierarchy.isHierarchy() && "Region".equals(hierarchy.getName()));
			assertEquals("region.country", level.getName());
			assertEquals("region", level.getTblName());
			// Item path 0/0/0 is dimension, hierarchy, level, and it only exists once the tree has
			// been expanded.
			assertEquals("expanded", "region.country", page.treeViewer.getTree().getItem(0).getItem(0).getItem(0).getText());

			WizardTesting.selectSourceField(page, "region.name");
			// With region.name chosen, "==>" appends it below the selected level and selects the
			// new node.
			WizardTesting.press(page.getControl(), "==>");
			DimensionType next = child(level);
			assertEquals("region.name", next.getName());
			assertSame(next, ((StructuredSelection) page.treeViewer.getSelection()).getFirstElement());

			// "<==" removes the selected node, which here is the region.name node just added,
			// leaving the level without children.
			WizardTesting.press(page.getControl(), "<==");
			assertEquals(0, level.size());
			Object regionName = page.listViewer.getDimArr().get(2);
			// Dropping the list's third entry onto the level item has the same effect as "==>", as
			// the next assertion shows.
			drop(page.treeViewer, page.treeViewer.getTree().getItem(0).getItem(0).getItem(0), regionName);
			assertEquals("region.name", child(level).getName());

			// Once the hierarchy is removed, the dimension has no place for levels, so the drop
			// onto it must leave it empty.
			page.treeViewer.setSelection(new StructuredSelection(hierarchy));
			WizardTesting.press(page.getControl(), "<==");
			drop(page.treeViewer, page.treeViewer.getTree().getItem(0), regionName);
			assertEquals("a dimension without a hierarchy takes no drop", 0, dim.size());
			page.treeViewer.setSelection(new StructuredSelection(dim));
			WizardTesting.press(page.getControl(), "<==");
			assertEquals(0, page.getDimensions().size());
			assertEquals(0, page.treeViewer.getTree().getItemCount());
		} finally {
			dialog.close();
		}
	}

	@Test
	public void withoutSourceFieldBothButtonsOnlyShowTheError() throws Exception {
		CubeWizardDialog dialog = WizardTesting.toDimensionsPage();
		try {
			BuildDimensionsPage page = WizardTesting.wizard(dialog).buildDimPage;
			// Both labels get the same check, and the answer is registered again on each pass
			// because one registration answers a single new shell; the title stays null if no
			// dialog opened.
			for (String label : new String[] { Messages.getString("BuildDimensionsPage.ADD_NEW_DIMENSION"), "==>" }) {
				String[] title = { null };
				Dialogs.whenShellOpens(error -> {
					title[0] = error.getText();
					Dialogs.press(error, "OK");
				});
				WizardTesting.press(page.getControl(), label);
				assertEquals(Messages.getString("BuildDimensionsPage.ERROR_MSG_TITLE"), title[0]);
				assertEquals(0, page.getDimensions().size());
			}
		} finally {
			dialog.close();
		}
	}

	@Test
	public void propertiesAreAddedEditedRemovedAndRenameTheNode() throws Exception {
		CubeWizardDialog dialog = WizardTesting.toDimensionsPage();
		try {
			BuildDimensionsPage page = WizardTesting.wizard(dialog).buildDimPage;
			WizardTesting.addDimension(page, "region.country", "Region");
			// Three child calls walk dimension, hierarchy, and then level.
			DimensionType level = child(child(child(page.getDimensions())));
			PropertiesTableViewer props = page.propTblViewer;
			assertSame(level, props.getInput());
			// A new level starts with three property rows, and row 0 holds its name, as the last
			// steps show.
			assertEquals(3, props.getTable().getItemCount());

			WizardTesting.press(page.getControl(), Messages.getString("BuildDimensionsPage.REMOVE_PROPERTY"));
			assertEquals("nothing selected: nothing removed", 3, props.getTable().getItemCount());

			WizardTesting.press(page.getControl(), Messages.getString("BuildDimensionsPage.ADD_PROPERTY"));
			assertEquals(4, props.getTable().getItemCount());
			// Closes any cell editor that the add opened before the row is changed directly
			// through the modifier.
			props.cancelEditing();
			ICellModifier modifier = props.getCellModifier();
			String propertyColumn = Messages.getString("PropertiesTableViewer.PROPERTY");
			String valueColumn = Messages.getString("PropertiesTableViewer.VALUE");
			// The property column takes an index into the available columns, found here for the
			// region.name entry.
			int regionName = props.getAvailablePropertyColumns().indexOf(page.listViewer.getDimArr().get(2));
			modifier.modify(props.getTable().getItem(3), propertyColumn, Integer.valueOf(regionName));
			// The padded value is stored trimmed as "Region Name".
			modifier.modify(props.getTable().getItem(3), valueColumn, " Region Name ");
			IPropertyDescriptor added = level.getReqPropertyDescriptors()[3];
			assertEquals("region.name", added.getDisplayName());
			assertEquals("Region Name", level.getPropertyValue(added.getId()));
			assertFalse(modifier.canModify(level.getReqPropertyDescriptors()[0], propertyColumn));

			props.setSelection(new StructuredSelection(added));
			WizardTesting.press(page.getControl(), Messages.getString("BuildDimensionsPage.REMOVE_PROPERTY"));
			assertEquals(3, level.getReqPropertyDescriptors().length);

			// Changing row 0's value renames the node in both the model and the tree.
			modifier.modify(props.getTable().getItem(0), valueColumn, "Country");
			assertEquals("Country", level.getName());
			assertEquals("Country", page.treeViewer.getTree().getItem(0).getItem(0).getItem(0).getText());
		} finally {
			dialog.close();
		}
	}

	@Test
	public void dragDataTravelsThroughDimensionTransfer() {
		// From the assertion: source field, type, table and primary key column map to
		// "region.name", "String", "region" and "id".
		MeasureType column = new MeasureType("region.name", "String", "region", "id");
		MeasureType copy = DimensionTransfer.getInstance().fromByteArray(DimensionTransfer.getInstance().toByteArray(column));
		assertEquals("region.name region String id", copy.getSourceField() + " " + copy.getTableName() + " " + copy.getTypeName() + " "
				+ copy.getPriKeyColName());
		// Two bytes that do not hold a serialized measure give null rather than an exception.
		assertNull(DimensionTransfer.getInstance().fromByteArray(new byte[] { 0, 9 }));
	}
}
