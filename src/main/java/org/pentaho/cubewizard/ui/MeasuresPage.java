/*
 * Builds the wizard page where the user picks a fact table and turns its columns into measures.
 * setQueryModel or setSchema fills the page's shared state, which is the de-duplicated joins and
 * the candidate columns held as MeasureType objects; setQueryModel also refills the fact table
 * combo. updateFactTableColumnsList then shows the chosen table's columns that are not yet
 * measures. The add and remove buttons move entries between that list and the MeasuresTable, and
 * after each move the list is rebuilt and page completion is checked again. createControl must run
 * before any method that reaches the widgets.
 */
package org.pentaho.cubewizard.ui;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

import nickyb.sqleonardo.querybuilder.QueryModel;
import nickyb.sqleonardo.querybuilder.syntax.QueryTokens;
import nickyb.sqleonardo.querybuilder.syntax.QueryTokens.Column;
import nickyb.sqleonardo.querybuilder.syntax.QueryTokens.Join;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.pentaho.cubewizard.CubeWizardPlugin;
import org.pentaho.cubewizard.writer.CubeSchemaReader;
import org.pentaho.ui.common.swt.PentahoSWTButton;
import org.pentaho.ui.common.swt.SWTLine;
import org.pentaho.ui.common.utils.SWTUtility;

public class MeasuresPage extends SchemaBuilderBasePage implements SelectionListener{
	
	MeasuresTable measuresTable;
	ListViewer factTableList;
	Combo factTableCombo;
	/**
	 * Fact table name seen at the last combo selection; it is null until the first one, so the
	 * first selection always counts as a change.
	 */
	String prevFactTable;
	PentahoSWTButton addMeasureBtn, removeMeasureBtn;
	/**
	 * Every distinct selected column of the query, keyed by the qualified name "table.column"; the
	 * fact table column list is filtered from this pool.
	 */
	private ArrayList relationalColumns = new ArrayList(); 
	/**
	 * Joins from the query's FROM clause, or from a loaded schema, with reversed duplicates
	 * dropped; getPrimaryKeyColName searches these.
	 */
	private ArrayList relationalJoins = new ArrayList();
	
	Font labelFont, textFont;
	
	public MeasuresPage(String pageName) {
		super(pageName);
		// Draws the localized page title in white onto the step image, at the position read from
		// the messages, and uses the result as the page image.
		ImageDescriptor imageDescriptor = CubeWizardPlugin.getImageDescriptor("icons/step3.jpg");//$NON-NLS-1$
		Image image = imageDescriptor.createImage();
		FontData fontData = new FontData();
		fontData.setName(Messages.getString("font-name"));
		fontData.setHeight(Integer.parseInt(Messages.getString("font-size")));
		fontData.setStyle(Integer.parseInt(Messages.getString("font-style")));
		Font font = new Font(Display.getDefault(), fontData);
		GC gc = new GC(image);
		gc.setFont(font);
		gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		int x = Integer.parseInt(Messages.getString("label-x"));
		int y = Integer.parseInt(Messages.getString("label-y"));
		gc.drawText(Messages.getString("SelectMeasurePage.TITLE"), x, y, true);
		// The descriptor is copied from the drawn image data first, because the GC, image and font
		// are disposed right after.
		imageDescriptor = ImageDescriptor.createFromImageData(image.getImageData());
		gc.dispose();
		image.dispose();
		font.dispose();
		setImageDescriptor(imageDescriptor);
		
        // A bold 10 point font for headings and a plain 9 point font for body text, both using the
        // page font's name and locale.
        fontData = new FontData();
        fontData.setName(this.getFont().getFontData()[0].getName());
        fontData.setHeight(10);
        fontData.setLocale(this.getFont().getFontData()[0].getLocale());
        fontData.setStyle(SWT.BOLD);
        labelFont = new Font(Display.getDefault(), fontData);
        FontData textFontData = new FontData();
        textFontData.setName(this.getFont().getFontData()[0].getName());
        textFontData.setHeight(9);
        textFontData.setLocale(this.getFont().getFontData()[0].getLocale());
        textFontData.setStyle(SWT.NONE);
        textFont = new Font(Display.getDefault(), textFontData);
	}

	/**
	 * Leaves the title image as given and both fonts unset.
	 */
	public MeasuresPage(String pageName, String title,
			ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	@Override
	public void createControl(Composite parent) {
		
		// Three-column grid: the column list on the left, the add and remove buttons in the middle
		// column, and the measures table on the right.
		Composite composite = new Composite(parent, SWT.NONE);
		
		GridLayout gridLayout = new GridLayout(3,false);
		composite.setLayout(gridLayout);
		
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 3;
		
		Label descriptionShort = new Label(composite, SWT.NONE);
		descriptionShort.setText(Messages.getString("SelectMeasurePage.DESCRIPTION_SHORT"));
		descriptionShort.setBackground(background);
		descriptionShort.setFont(labelFont);
		descriptionShort.setLayoutData(gridData);
		
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 3;
		
		Label description = new Label(composite, SWT.WRAP);
		description.setText(Messages.getString("SelectMeasurePage.DESCRIPTION"));
		description.setBackground(background);
		description.setFont(textFont);
		description.setLayoutData(gridData);
		
		SWTLine descriptionLine = new SWTLine(composite, SWT.NONE);
		descriptionLine.setEtchedColors(new Color(Display.getDefault(),new RGB(128,128,128)), new Color(Display.getDefault(),new RGB(255,255,255)));
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 10;
		gridData.horizontalSpan = 3;
		descriptionLine.setLayoutData(gridData);
		descriptionLine.setBackground(SWTUtility.background);
		
		Label label = new Label(composite, SWT.NONE);
        label.setText(Messages.getString("SelectMeasurePage.FACT_TABLE")); //$NON-NLS-1$
        label.setBackground(background);
        label.setFont(labelFont);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		label.setLayoutData(gridData);
		// Empty label filling the other two columns, so the combo starts on the next row.
		label = new Label(composite, SWT.NONE);
		label.setBackground(background);
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		label.setLayoutData(gridData);
		
		factTableCombo = new Combo(composite, SWT.READ_ONLY);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = SWT.TOP;
		factTableCombo.setLayoutData(gridData);
		factTableCombo.addSelectionListener(this);
		
		// Spacer beside the combo; its 50 pixel height hint sets the gap before the lists.
		label = new Label(composite, SWT.NONE);
		gridData = new GridData();
		gridData.heightHint = 50;
		gridData.horizontalSpan = 2;
		label.setBackground(background);
		label.setLayoutData(gridData);
		
		label = new Label(composite, SWT.NONE);
		label.setText(Messages.getString("SelectMeasurePage.FACT_TABLE_COLUMNS")); //$NON-NLS-1$
		label.setBackground(background);
		label.setFont(labelFont);
		label.setLayoutData(new GridData());
		
		// Empty middle cell above the buttons.
		label = new Label(composite, SWT.NONE);
		label.setBackground(background);
		
		label = new Label(composite, SWT.NONE);
		label.setText(Messages.getString("SelectMeasurePage.MEASURES")); //$NON-NLS-1$
		label.setBackground(background);
		label.setFont(labelFont);
		
		factTableList = new ListViewer(composite);
		factTableList.setContentProvider(new ArrayContentProvider());
		factTableList.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(Object element) {
				return (element instanceof MeasureType) ? ((MeasureType)element).getSourceField() : super.getText(element);
			}
		});
		
		List list = (List)factTableList.getControl();
		gridData = new GridData(GridData.FILL_BOTH);
		// Spans two rows, so the add and remove buttons stack in the middle column beside it.
		gridData.verticalSpan = 2;
		gridData.minimumWidth = 150;
		list.setLayoutData(gridData);
		
		gridData = new GridData(GridData.FILL_VERTICAL);
		// Bottom-aligned so it meets the top-aligned remove button in the next row.
		gridData.verticalAlignment = SWT.BOTTOM;
		addMeasureBtn = new PentahoSWTButton(composite, SWT.NONE, gridData, PentahoSWTButton.NORMAL, "==>" );//$NON-NLS-1$
        addMeasureBtn.setLayoutData(gridData);
        addMeasureBtn.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent e) {
        		addSelectedColumnsToMeasures();
        	}
        });
		
		
        measuresTable = new MeasuresTable(composite);
        Control table = measuresTable.getControl();
        gridData = new GridData(GridData.FILL_BOTH);
		gridData.verticalSpan = 2;
		gridData.minimumWidth = 150;
		table.setLayoutData(gridData);
		
		gridData = new GridData(GridData.FILL_VERTICAL);
		gridData.verticalAlignment = SWT.TOP;
		removeMeasureBtn = new PentahoSWTButton(composite, SWT.NONE, gridData, PentahoSWTButton.NORMAL, "<==" );//$NON-NLS-1$
		removeMeasureBtn.setLayoutData(gridData);
        removeMeasureBtn.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent e) {
        		// Once the list is rebuilt, the removed column shows up in the column list again;
        		// completion is checked again because the table may now be empty.
        		measuresTable.removeSelMeasure();
        		updateFactTableColumnsList();
        		canProceedToNextPage();
        		super.widgetSelected(e);
        	}
        });
        // The page stays incomplete until at least one measure is added.
        setPageComplete(false);
        setControl(composite);
        
        super.createControl(composite);
	}
	
	public MeasureType[] getMeasures(){
		return measuresTable.getMeasures();
	}
	
	/**
	 * Two joins match when the same tables and columns pair up, either in the same order or
	 * swapped, so A.x=B.y equals B.y=A.x; names compare case-sensitively.
	 */
	private boolean isSameJoin(Join join1, Join join2)
	{
		boolean result = false;
		String join1LeftTableName  = join1.getPrimary().getTable().getName();
		String join1RightTableName = join1.getForeign().getTable().getName();
		String join2LeftTableName  = join2.getPrimary().getTable().getName();
		String join2RightTableName = join2.getForeign().getTable().getName();
		
		String join1LeftColumnName  = join1.getPrimary().getName();
		String join1RightColumnName = join1.getForeign().getName();
		String join2LeftColumnName  = join2.getPrimary().getName();
		String join2RightColumnName = join2.getForeign().getName();
		
		if (join1LeftTableName.equals(join2LeftTableName) && join1RightTableName.equals(join2RightTableName) &&
			join1LeftColumnName.equals(join2LeftColumnName) && join1RightColumnName.equals(join2RightColumnName)){
			result = true;
		}else if (join1LeftTableName.equals(join2RightTableName) && join1RightTableName.equals(join2LeftTableName) &&
			join1LeftColumnName.equals(join2RightColumnName) && join1RightColumnName.equals(join2LeftColumnName)){
			result = true;
		}
		return result;
	}
	
	public void setQueryModel(Connection connection, QueryModel queryModel){
		
		// Both lists are rebuilt from scratch on each call; tableNames is a sorted set, so the
		// combo items come out alphabetical and unique.
		relationalJoins.clear();
		relationalColumns.clear();
		TreeSet  tableNames = new TreeSet();
		
		if(queryModel != null){
			Object[] fromReferences =  queryModel.getQueryExpression().getQuerySpecification().getFromClause();
			// Only Join entries of the FROM clause are kept, and each is checked against those
			// already added.
			for(int i=0; i< fromReferences.length; i++){
				if(fromReferences[i] instanceof Join){
					boolean isDuplicate = false;
					Join newJoin = (Join)fromReferences[i];
					for (Iterator iter = relationalJoins.iterator(); iter.hasNext() && !isDuplicate;)
					{
						Join existingJoin = (Join)iter.next();
						isDuplicate = isSameJoin(newJoin, existingJoin);
					}
					if (!isDuplicate)
						relationalJoins.add(newJoin);
				}
			}
			
			// A SQLException here stops column collection and keeps what was gathered so far; the
			// combo and table are still refreshed below.
			try {
				DatabaseMetaData dbmetadata = connection.getMetaData();

				Object[] selections = queryModel.getQueryExpression().getQuerySpecification().getSelectList();
				for(int i=0; i<selections.length; i++){
					if(selections[i] instanceof Column){
						QueryTokens.Column token = (Column)selections[i]; 
						// A qualified name such as ORDERS.AMOUNT; it is both the dedupe key and
						// the measure's source field.
						String columnName = token.getTable().getName()+"."+token.getName(); //$NON-NLS-1$
						boolean isDuplicate = false;
						for (Iterator iter = relationalColumns.iterator(); iter.hasNext() && !isDuplicate;)
						{
							MeasureType existingColumn = (MeasureType)iter.next();
							isDuplicate = columnName.equals(existingColumn.getSourceField());
						}
						if (!isDuplicate){
							// Only tables with at least one selected column reach the fact table
							// combo.
							tableNames.add(token.getTable().getName());
							String priKeyColName = null;
							// Non-null only when some join's primary side has a column with this
							// name.
							priKeyColName = getPrimaryKeyColName(token.getName(),relationalJoins);
							int columnType = getColumnType(dbmetadata, token);
							MeasureType measure = new MeasureType(columnName,columnType,token.getTable().getName(),priKeyColName);
							// New candidates default to the first aggregation, with a data field
							// name built from that aggregation, " of " and the qualified column,
							// and a format picked from the JDBC type.
							measure.setSummarizeBy(MeasureType.AGG_FUNCS_ARRAY[0]);
							measure.setDataFieldName(MeasureType.AGG_FUNCS_ARRAY[0] + " of "  + columnName) ;
							measure.setFormat(MeasureType.getFormat(columnType));
							relationalColumns.add(relationalColumns.size(),measure);
						}
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			// The previous fact table is remembered before setItems replaces the combo contents.
			String factTableName = factTableCombo.getText();
			// The listener is detached during the refill, so these programmatic changes cannot
			// reach widgetSelected and its clear-measures prompt.
			factTableCombo.removeSelectionListener(this);
			factTableCombo.setItems((String[]) tableNames.toArray(new String[0]));
			// A position in the sorted set equals the combo index, because the items came from
			// that set: tables ORDERS and CUSTOMERS give the items CUSTOMERS, ORDERS, so ORDERS
			// selects index 1.
			int selectedIndex = Collections.list(Collections.enumeration(tableNames)).indexOf(factTableName);
			if(selectedIndex  >= 0 ){
				factTableCombo.select(selectedIndex);
				// The column list is rebuilt only when the old fact table still exists; otherwise
				// the old text is put back and the list keeps its previous content.
				updateFactTableColumnsList();
			}else{
				factTableCombo.setText(factTableName);
			}
			factTableCombo.addSelectionListener(this);
			
			measuresTable.refresh();		
		}
	}
	
	private void updateFactTableColumnsList(){
		// Table names and source fields compare case-insensitively; the measures table input is
		// cast to ArrayList, which holds both for the constructor input and for the list setSchema
		// sets.
		String factTableName = factTableCombo.getText();
		ArrayList factTableColumns = new ArrayList();
		ArrayList measures = (ArrayList)measuresTable.getInput();
		for(Iterator iter = relationalColumns.iterator(); iter.hasNext();){
			MeasureType relationalColumn = (MeasureType)iter.next();
			if(relationalColumn.getTableName().equalsIgnoreCase(factTableName)){
				boolean isMeasure = false;
				for (Iterator iter2 = measures.iterator(); iter2.hasNext() && !isMeasure;)
				{
					MeasureType measure = (MeasureType)iter2.next();					
					isMeasure = measure.getSourceField().equalsIgnoreCase(relationalColumn.getSourceField());
				}
				if (!isMeasure){
					factTableColumns.add(relationalColumn);
				}
			}
		}
		// Sorted by source field in case-sensitive String order, so ORDERS.amount comes after
		// ORDERS.TOTAL.
		Collections.sort(factTableColumns, new Comparator(){

			public int compare(Object arg0, Object arg1) {				
				return ((MeasureType)arg0).getSourceField().compareTo(((MeasureType)arg1).getSourceField());
			}});
		factTableList.setInput(factTableColumns);
	}
	/**
	 * This method returns the column type using the database metadata
	 * 
	 * @param databaseMetaData The database metadata
	 * @param column The column (must be a a table column and not a function or other construct.
	 * 
	 * @return The type of the column in the database as defined by java.sql.Types.
	 * 
	 * @see java.sql.Types
	 */
	private int getColumnType(DatabaseMetaData databaseMetaData, Column column)
	{
		// Falls back to VARCHAR when no metadata row matches or the lookup fails.
		int type = Types.VARCHAR;

		String columnName = column.getName();
		String tableName = column.getTable().getName();
		
		String schema = column.getTable().getSchema();
		
		try
		{
			// A catalog is passed only when the column has a schema; otherwise both are null and
			// the search is not narrowed by them.
			String catalog = schema==null?null:databaseMetaData.getConnection().getCatalog();

			// Table and column names act as JDBC patterns, so '_' and '%' match any character.
			// Only the first row found is used, and the result set is closed after it.
			try (ResultSet rsColumns = databaseMetaData.getColumns(
					catalog, schema,
					tableName, columnName)) {
			
			if (rsColumns.next())
			{
				type = rsColumns.getInt(5); // JDBC specifies in this ResultSet that type is an int at position 5
			}
			}
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
		
		return type;
	}
	
	private String getPrimaryKeyColName(String colName,ArrayList joinsList){
		// Matches by column name only and ignores tables: for column CUSTOMER_ID and a join whose
		// primary side is CUSTOMERS.CUSTOMER_ID, it returns CUSTOMER_ID itself; with no match or
		// no joins it returns null.
		String priKeyColName = null;
		for(int i=0;i< joinsList.size();i++){
			Join join = (Join)joinsList.get(i);
			Column col = join.getPrimary();
			if(colName.equals(col.getName())){
				priKeyColName = colName;
				break;
			}
		}
		return priKeyColName;
	}
	
	/**
	 * Loads measures from an existing schema. The table gets its own list, so adding or removing
	 * rows does not change the reader's list, though the MeasureType objects are shared. The fact
	 * table combo is left as it is. The joins are the keys that the schema gives.
	 */
	public void setSchema(CubeSchemaReader cubeSchemaReader){
		// relationalColumns stays empty here, so any later rebuild of the column list finds no
		// candidates until setQueryModel runs.
		relationalColumns.clear();
		relationalJoins.clear();
		relationalJoins.addAll(cubeSchemaReader.getJoinList());
		ArrayList measureArr = cubeSchemaReader.getMeasureList();
		// Completion follows whether the schema has any measures.
		this.setPageComplete(measureArr.size() > 0);
		ArrayList measureList = new ArrayList(cubeSchemaReader.getMeasureList());
		// cubeMeasures is replaced as well, so addMeasure, removeSelMeasure and getMeasures work
		// on the same list the viewer shows.
		measuresTable.cubeMeasures = measureList;
		measuresTable.setInput(measureList);
	}
	
	/**
	 * Marks the page complete exactly when the table holds at least one measure.
	 */
	public void canProceedToNextPage(){
		this.setPageComplete(measuresTable.getMeasures().length> 0);
	}

	public MeasureType[] getRelationalColumns() {
		// Returns a fresh array; the MeasureType objects in it are the ones in the list.
		return (MeasureType[])relationalColumns.toArray(new MeasureType[0]);
	}

	public Join[] getRelationalJoins() {
		return (Join[])relationalJoins.toArray(new Join[0]);
	}

	/**
	 * Runs on a combo selection and acts only when the fact table changes, compared
	 * case-insensitively. Existing measures are cleared only after the user confirms; with no
	 * measures, the clear goes ahead without asking.
	 */
	public void widgetSelected(SelectionEvent e) {
		boolean clearMeasures = true;
		if(!factTableCombo.getText().equalsIgnoreCase(prevFactTable)){
			ArrayList currentMeasures = (ArrayList)measuresTable.getInput();
			if(currentMeasures.size() >0){
				clearMeasures = MessageDialog.openQuestion(
						measuresTable.getControl().getShell(), 
		        		Messages.getString("SelectMeasurePage.DESCRIPTION_SHORT"), //$NON-NLS-1$
		        		Messages.getString("SelectMeasurePage.CHANGE_FACT_TABLE")); //$NON-NLS-1$
			}
			if(clearMeasures){
				currentMeasures.clear();
				measuresTable.refresh();
				updateFactTableColumnsList();
			}	
		}
		// Updated whether or not the user confirmed.
		prevFactTable = factTableCombo.getText();		
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		
	}

	private void addSelectedColumnsToMeasures(){
		// Each selected column goes to addMeasure, which stores its own copy; the list is then
		// rebuilt so the added columns drop out of it.
		StructuredSelection selection = (StructuredSelection)factTableList.getSelection();
        Iterator iter = selection.iterator();
        while (iter.hasNext()) { 
            MeasureType measureType = (MeasureType)iter.next();
            measuresTable.addMeasure(measureType);
        }
        updateFactTableColumnsList();
        canProceedToNextPage();
	}
}
