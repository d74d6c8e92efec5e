/*
 * Wizard page where the user builds dimensions: a list of source fields, a dimension tree beside
 * it, and a properties table below that tracks the tree's selection. Buttons send the selected
 * field into the tree, with or without the selected tree item as target, remove the selected
 * dimension, and add or remove properties. setSchema fills the list from an existing schema's
 * levels and setRelationalColumns from relational columns; both need createControl to have built
 * the viewers first.
 */
package org.pentaho.cubewizard.ui;

import java.util.ArrayList;
import java.util.Arrays;

import nu.xom.Document;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pentaho.cubewizard.CubeWizardPlugin;
import org.pentaho.cubewizard.writer.CubeSchemaReader;
import org.pentaho.ui.common.swt.PentahoSWTButton;
import org.pentaho.ui.common.swt.SWTLine;
import org.pentaho.ui.common.utils.SWTUtility;

/**
 * <code>BuildDimensionsPage</code> implements the dimensions page in the schema builder wizard. It enables the user to create and configure dimensions based on the table columns in the selected cube.
 * 
 */
public class BuildDimensionsPage extends SchemaBuilderBasePage {
	
	
	/**
	 * Single-selection list of source fields, backed by the list that getDimArr returns; setSchema
	 * and setRelationalColumns clear and refill that list.
	 */
	DimensionListViewer listViewer;
	
	DimensionTreeViewer treeViewer;
	
	PropertiesTableViewer propTblViewer;
	
	SourceViewer srcViewer;
	
	CubeXMLDOMTreeViewer domTreeViewer;
	
	XMLDocumentProvider xmlDocProv;
	
	String xmlPreviewStr;
	
	Document xmlPreviewDoc;
	
	Text fileNameTxt;
	
	String fileName;
	
	/**
	 * Bold 10-point label font and, below, a plain 9-point text font, both built in init from the
	 * page's font family.
	 */
	Font labelFont;
	
	Font textFont;

	
	/**
	 * Calls init first so the banner image and both fonts exist before createControl uses them.
	 */
	public BuildDimensionsPage(String pageName) {
		super(pageName);
		init();
	}
	
	public BuildDimensionsPage(String pageName, String fileName) {
		super(pageName);
		init();
		this.fileName = fileName;
	}
	
	private void init(){
		// Draws the page title onto the step banner image with a font whose name, size and style
		// are read from the message bundle; a non-numeric size or style throws
		// NumberFormatException.
		ImageDescriptor imageDescriptor = CubeWizardPlugin.getImageDescriptor("icons/step4.jpg");
		Image image = imageDescriptor.createImage();
		FontData fd = new FontData();
		fd.setName(Messages.getString("font-name"));
		fd.setHeight(Integer.parseInt(Messages.getString("font-size")));
		fd.setStyle(Integer.parseInt(Messages.getString("font-style")));
		Font font = new Font(Display.getDefault(), fd);
		GC gc = new GC(image);
		gc.setFont(font);
		gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		// The text position comes from the bundle as well, in pixels from the image's top-left
		// corner.
		int x = Integer.parseInt(Messages
				.getString("label-x"));
		int y = Integer.parseInt(Messages
				.getString("label-y"));
		// Passing true draws the text transparently, so the banner shows through around the white
		// glyphs.
		gc.drawText(Messages.getString("BuildDimensionsPage.TITLE"), x, y, true);
		
		// The descriptor is built from the image's pixel data rather than the image itself, so it
		// stays usable after the GC, image and font are disposed below; the GC is released before
		// the image it draws on.
		imageDescriptor = ImageDescriptor.createFromImageData(image.getImageData());
		gc.dispose();
		image.dispose();
		font.dispose();
		setImageDescriptor(imageDescriptor);
		
		fd = new FontData();
		// Reuses the name and locale of the first entry of the page's current font, changing only
		// size and style.
		fd.setName(getFont().getFontData()[0].getName());
		fd.setHeight(10);
		fd.setLocale(getFont().getFontData()[0].getLocale());
		fd.setStyle(SWT.BOLD);
		labelFont = new Font(Display.getDefault(), fd);
		
		FontData fd2 = new FontData();
		fd2.setName(getFont().getFontData()[0].getName());
		fd2.setHeight(9);
		fd2.setLocale(getFont().getFontData()[0].getLocale());
		fd2.setStyle(SWT.NONE);
		textFont = new Font(Display.getDefault(), fd2);
		
	}	

	/**
	 * @param pageName
	 */
	public BuildDimensionsPage(String pageName, String title,ImageDescriptor titleImage) {
		// Unlike the other constructors this one skips init, so labelFont and textFont stay null
		// and no banner title is drawn.
		super(pageName, title, titleImage);
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		// Three columns: the source list, the move buttons and the dimension tree share one row,
		// while descriptions, separators and the properties area span all three.
		gridLayout.numColumns = 3;
		composite.setLayout(gridLayout);
		GridData gridData = new GridData();
		gridData.horizontalSpan = 3;
		gridData.grabExcessHorizontalSpace = true;
		
		// description
		Label descriptionShort = new Label(composite, SWT.NONE);
		descriptionShort.setText(Messages
				.getString("BuildDimensionsPage.DESCRIPTION_SHORT"));
		descriptionShort.setBackground(background);
		descriptionShort.setFont(labelFont);
		descriptionShort.setLayoutData(gridData);

		// description
		gridData = new GridData(GridData.FILL, GridData.FILL, true, false);
		gridData.horizontalSpan = 3;
		gridData.grabExcessHorizontalSpace = true;
		Label description = new Label(composite, SWT.WRAP);
		description.setText(Messages
				.getString("BuildDimensionsPage.DESCRIPTION"));
		description.setBackground(background); 
		description.setFont(textFont);
		description.setLayoutData(gridData);
		
		
		// horizontal separator
		SWTLine descriptionLine = new SWTLine(composite, SWT.NONE);
		descriptionLine.setEtchedColors(new Color(Display.getDefault(), new RGB(128, 128, 128)), new Color(Display.getDefault(), new RGB(255, 255, 255)));
		gridData = new GridData(GridData.FILL, GridData.FILL, true, false);
		gridData.heightHint = 10;
		gridData.horizontalSpan = 3;
		descriptionLine.setLayoutData(gridData);
		descriptionLine.setBackground(SWTUtility.background);
        
        // Button Layout for Dimesnions
		gridData = new GridData(SWT.LEFT, SWT.NONE, false, false);
		PentahoSWTButton addNewDimension = new PentahoSWTButton(composite, SWT.NONE, gridData,
				PentahoSWTButton.NORMAL, Messages
						.getString("BuildDimensionsPage.ADD_NEW_DIMENSION"));
		addNewDimension.setLayoutData(gridData);
		// With no source field selected it shows an error and changes nothing; otherwise the field
		// goes to the tree with a null target, where the ==> button passes the selected tree item.
		addNewDimension.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Object data = ((IStructuredSelection) listViewer.getSelection()).getFirstElement();
				if (data == null) {
					MessageDialog
							.openError(
									Display.getDefault().getActiveShell(),
									Messages
											.getString("BuildDimensionsPage.ERROR_MSG_TITLE"),
									Messages
											.getString("BuildDimensionsPage.ERROR_MSG_SRC_FIELD_NOT_SELECTED"));
					return;
				}
				
				treeViewer.addDimensionType(null, data);
				super.widgetSelected(e);
			}
		});
		
		
		
		// The add button fills the first column, so these two empty labels complete its row and
		// the Source Fields label starts a new one.
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
        
		// List Viewer for Dimension Columns...
		Label srcFieldLbl = new Label(composite, SWT.NONE);
		srcFieldLbl.setText(Messages.getString("BuildDimensionsPage.SOURCE_FIELDS"));
		srcFieldLbl.setBackground(background);
		srcFieldLbl.setFont(labelFont);
		// Empty middle cell, so the Dimensions label lands in the third column above the tree.
		new Label(composite, SWT.NONE);
		Label dimFieldLbl = new Label(composite, SWT.NONE);
		dimFieldLbl.setText(Messages.getString("BuildDimensionsPage.DIMENSIONS"));
		dimFieldLbl.setBackground(background);
		dimFieldLbl.setFont(labelFont);
		
		// SINGLE selection means getFirstElement in the button handlers returns the only selected
		// item; the tree reuses this style.
		int listStyle =  SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER;
		listViewer = new DimensionListViewer(composite, listStyle);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.FILL_VERTICAL);
		// Fixes the list at 300 pixels wide, leaving the tree, which grabs excess space, to take
		// the rest of the row.
		gridData.widthHint = 300;
		listViewer.getList().setLayoutData(gridData);
		
		Composite btnComposite = new Composite(composite, SWT.NONE);
		btnComposite.setBackground(background);
		btnComposite.setLayout(new GridLayout());
		gridData = new GridData(SWT.RIGHT,SWT.NONE, false, false);
		PentahoSWTButton moveLtoR = new PentahoSWTButton(btnComposite, SWT.NONE, gridData,PentahoSWTButton.NORMAL, "==>"); 
		moveLtoR.setLayoutData(gridData);
		moveLtoR.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Object data = ((IStructuredSelection) listViewer.getSelection()).getFirstElement();
				// target is null when nothing in the tree is selected, which gives the tree the
				// same arguments the add-dimension button passes.
				Object target = ((IStructuredSelection) treeViewer.getSelection()).getFirstElement();
				if (data == null) {
					MessageDialog
							.openError(
									Display.getDefault().getActiveShell(),
									Messages
											.getString("BuildDimensionsPage.ERROR_MSG_TITLE"),
									Messages
											.getString("BuildDimensionsPage.ERROR_MSG_SRC_FIELD_NOT_SELECTED"));
					return;
				}
				
				treeViewer.addDimensionType(target, data);
				super.widgetSelected(e);
			}
		});
		
		gridData = new GridData(SWT.RIGHT,SWT.NONE, false, false);
		PentahoSWTButton moveRtoL = new PentahoSWTButton(btnComposite, SWT.NONE, gridData,PentahoSWTButton.NORMAL, "<=="); 
		moveRtoL.setLayoutData(gridData);
		moveRtoL.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				treeViewer.removeSelectedDimension();
				super.widgetSelected(e);
			}
		});
		
        
        treeViewer = new DimensionTreeViewer(composite, listStyle);
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.grabExcessHorizontalSpace = true;
		treeViewer.getTree().setLayoutData(gridData);
		
		// This composite gets no children, so it only fills a full-width row above the properties
		// header; the variable is reused below for the property button row.
		Composite propBtnComp = new Composite(composite, SWT.NONE);
		propBtnComp.setBackground(background);
		propBtnComp.setLayout(new GridLayout(3,false));
		GridData propBtnCompData = new GridData();
		propBtnCompData.horizontalSpan = 3;
		propBtnCompData.grabExcessHorizontalSpace = true;
		propBtnComp.setLayoutData(propBtnCompData);
		
		gridData = new GridData(GridData.FILL, SWT.NONE, true, false);
		gridData.horizontalSpan = 3;
		Label propertiesLabel = new Label(composite, SWT.NONE);
		propertiesLabel.setText(Messages.getString("BuildDimensionsPage.PROPERTIES_HEADER"));
		propertiesLabel.setBackground(SWTUtility.background);
		propertiesLabel.setFont(labelFont);
		propertiesLabel.setLayoutData(gridData);		

		// horizontal separator
		SWTLine publishLine = new SWTLine(composite, SWT.NONE);
		publishLine.setEtchedColors(new Color(Display.getDefault(), new RGB(128, 128, 128)), new Color(Display.getDefault(), new RGB(255, 255, 255)));
		gridData = new GridData(GridData.FILL, GridData.FILL, true, false);
		gridData.heightHint = 10;
		gridData.horizontalSpan = 3;
		publishLine.setLayoutData(gridData);
		publishLine.setBackground(SWTUtility.background);
		
		propBtnComp = new Composite(composite, SWT.NONE);
		propBtnComp.setBackground(background);
		propBtnComp.setLayout(new GridLayout(2,false));
		propBtnCompData = new GridData();
		propBtnCompData.horizontalSpan = 3;
		propBtnComp.setLayoutData(propBtnCompData);
		
		//Button Add Property
		gridData = new GridData(SWT.LEFT, SWT.NONE, false, false);
		PentahoSWTButton addPropBtn = new PentahoSWTButton(propBtnComp, SWT.NONE, gridData,
				PentahoSWTButton.NORMAL, Messages
						.getString("BuildDimensionsPage.ADD_PROPERTY"));
		addPropBtn.setLayoutData(gridData);
		addPropBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				propTblViewer.addNewProperty();
				super.widgetSelected(e);
			}
		});
		
		//Button Remove Property
		gridData = new GridData(SWT.LEFT, SWT.NONE, false, false);
		PentahoSWTButton removePropBtn = new PentahoSWTButton(propBtnComp, SWT.NONE, gridData,
				PentahoSWTButton.NORMAL, Messages
						.getString("BuildDimensionsPage.REMOVE_PROPERTY"));
		removePropBtn.setLayoutData(gridData);
		removePropBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				propTblViewer.removeSelProperty();
				super.widgetSelected(e);
			}
		});
        
		// FULL_SELECTION highlights the whole table row, and HIDE_SELECTION hides the highlight
		// when the table loses focus.
		int style = SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.HIDE_SELECTION | SWT.FULL_SELECTION;
        
        // Properties table, updated when the tree selection changes
		propTblViewer = new PropertiesTableViewer(composite, style);
		// The table must exist before it can register here; from then on every tree selection
		// change is passed to it, which is how setRelationalColumns later refreshes it.
		treeViewer.addSelectionChangedListener(propTblViewer);		
		
		setControl(composite);
		setPageComplete(true);
		super.createControl(composite);
	}

	/**
	 * The page is complete when the dimension tree has at least one item.
	 */
	private boolean validatePage() {
		// Only top-level tree items are counted: 0 items gives false and marks the page
		// incomplete, while 1 or more gives true.
		boolean result = false;
			if (treeViewer.getTree().getItemCount() > 0) {
				result = true;
			} else {
				result = false;
			}
		setPageComplete(result);
		return result;
	}
	

	/**
	 * Returns the input setSchema gave the tree, cast to DimensionType; before any input is set
	 * the viewer returns null.
	 */
	public DimensionType getDimensions(){
		return (DimensionType)treeViewer.getInput();
	}

	public void setSchema(CubeSchemaReader cubeSchemaReader){
		// Works only while the page belongs to LaunchSchemaBuilderWizard; the tree's choices are
		// the measure page's relational columns, copied from an array into a new list.
		treeViewer.setAvailableDims(new ArrayList(Arrays.asList(((LaunchSchemaBuilderWizard)getWizard()).selMeasurePage.getRelationalColumns())));
		treeViewer.setInput(cubeSchemaReader.getRootDimension());
		
		ArrayList listArr = listViewer.getDimArr();
		// The list is cleared and refilled, then refresh redraws the viewer from it; for example 3
		// available levels yield 3 entries, each a MeasureType whose source field is the level
		// name.
		listArr.clear();
		ArrayList availableLevels = cubeSchemaReader.getAvailableLevels();
		for (int j = 0; j < availableLevels.size(); j++) {

			MeasureType measureObj = new MeasureType();
			DimensionType level = (DimensionType) availableLevels.get(j);

			measureObj.setSourceField(level.getName());
			listArr.add(measureObj);
		}
		// Here the table's choices are the schema levels while the tree's are relational columns,
		// unlike setRelationalColumns, which gives both the same list.
		propTblViewer.setAvailablePropertyColumns(listArr);
		listViewer.refresh();

	}
	
	/**
	 * 
	 * Description:  sets the relational Database Columns
	 * @param relationalColumns
	 */
	public void setRelationalColumns(ArrayList relationalColumns){
		// Each element must be a MeasureType or the cast throws ClassCastException; an empty
		// argument leaves the list empty.
		ArrayList dimArr = listViewer.getDimArr();
		dimArr.clear();
		for (int i = 0; i < relationalColumns.size(); i++) {
			MeasureType measureObj = (MeasureType) relationalColumns.get(i);
			dimArr.add(measureObj);
		}
		treeViewer.setAvailableDims(dimArr);
		propTblViewer.setAvailablePropertyColumns(dimArr);		
		// Re-applying the current selection without revealing it fires a selection change, so the
		// properties table picks up the new columns.
		treeViewer.setSelection(treeViewer.getSelection(),false);
		listViewer.refresh();
	}
}
