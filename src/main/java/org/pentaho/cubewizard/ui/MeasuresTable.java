/*
 * Table viewer that lists the cube's measures in four columns: source field, aggregation, format
 * and data field name. Rows come from the cubeMeasures list, which is the viewer input. addMeasure
 * and removeSelMeasure change that list and refresh the viewer, and getMeasures returns a snapshot
 * of it. Editing goes through MeasureCellModifier, with the column names as property keys.
 */
package org.pentaho.cubewizard.ui;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class MeasuresTable extends TableViewer 
{
    /**
     * Backing list and viewer input; MeasuresPage.setSchema swaps it for its own list, which it
     * also sets as the input.
     */
    ArrayList cubeMeasures = new ArrayList();
    static final String FORMAT_COLUMN = Messages.getString("SelectMeasureTableViewer.FORMAT"); //$NON-NLS-1$
    static final String SRC_FIELD_COLUMN = Messages.getString("SelectMeasureTableViewer.SOURCE_FIELD"); //$NON-NLS-1$
    static final String SUMMARIZE_BY_COLUMN = Messages.getString("SelectMeasureTableViewer.SUMMARIZE_FIELD"); //$NON-NLS-1$
    static final String DATA_FIELD_COLUMN = Messages.getString("SelectMeasureTableViewer.DATA_FIELD_NAME"); //$NON-NLS-1$
    /**
     * This order fixes the column indices: 0 source field, 1 summarize by, 2 format, 3 data field
     * name.
     */
    static String[] COLUMN_NAMES = new String[] { SRC_FIELD_COLUMN, SUMMARIZE_BY_COLUMN, FORMAT_COLUMN, DATA_FIELD_COLUMN };
    
    public MeasuresTable(Composite parent) {
    	// SINGLE selection means removeSelMeasure acts on one row at most.
    	super(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER | SWT.HIDE_SELECTION);

        Table table = (Table)getControl();
        table.setLinesVisible(true);
        table.setHeaderVisible(true);

        TableColumn column = new TableColumn(table, SWT.LEFT, 0);
        
        column.setText(COLUMN_NAMES[0]);
        column.setWidth(250);
        
        // Summarize By
        column = new TableColumn(table, SWT.LEFT, 1);
        column.setText(COLUMN_NAMES[1]);
        column.setWidth(80);

        // Format
        column = new TableColumn(table, SWT.LEFT, 2);
        column.setText(COLUMN_NAMES[2]);
        column.setWidth(80);
        
        // Data Field Name
        column = new TableColumn(table, SWT.LEFT, 3);
        column.setText(COLUMN_NAMES[3]);
        column.setWidth(250);
         
        setUseHashlookup(true);
        // The localized column names serve as the property keys passed to the cell modifier.
        setColumnProperties(COLUMN_NAMES);

        // Create the cell editors
        CellEditor[] editors = new CellEditor[COLUMN_NAMES.length];
        editors[1] = new ComboBoxCellEditor(table, MeasureType.AGG_FUNCS_ARRAY, SWT.READ_ONLY);
        editors[2] = new ComboBoxCellEditor(table, MeasureType.FORMAT_ARRAY);
        editors[3] = new TextCellEditor(table);
        setCellEditors(editors);

        // Create the cell modifier
        
        setCellModifier(new MeasureCellModifier(this));
        
        // Set the content and label providers
        setContentProvider(new ArrayContentProvider());
        setLabelProvider(new MeasuresLabelProvider());
        // Set input for the viewer:
        setInput(cubeMeasures);
    }

    public void addMeasure(MeasureType measure){
        // A new object is stored, so edits in the table leave the candidate column unchanged;
        // aggregation and data field name are reset, and the format is carried over.
        MeasureType newMeasure = new MeasureType(measure.getSourceField(),measure.getTypeName(),measure.getTableName(),measure.getPriKeyColName());
		newMeasure.setSummarizeBy(MeasureType.AGG_FUNCS_ARRAY[0]);
		newMeasure.setDataFieldName(MeasureType.AGG_FUNCS_ARRAY[0] + " of "  + measure.getSourceField()) ;
    	newMeasure.setFormat(measure.getFormat());
    	cubeMeasures.add(cubeMeasures.size(),newMeasure);	
    	refresh();
    }
    
    public void removeSelMeasure(){
    	// With nothing selected, the first element is null and no row is removed.
    	MeasureType selMeasure =  (MeasureType)((IStructuredSelection)getSelection()).getFirstElement();
    	cubeMeasures.remove(selMeasure);
    	refresh();
    }  
    
    public MeasureType[] getMeasures(){
    	// Builds a fresh array on each call.
    	return (MeasureType[])cubeMeasures.toArray(new MeasureType[0]);
    }
}
