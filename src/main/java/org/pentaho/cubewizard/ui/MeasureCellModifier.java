package org.pentaho.cubewizard.ui;

import java.util.Arrays;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.widgets.TableItem;

/**
 * Cell editing for the measures table. Columns are matched by their position in
 * MeasuresTable.COLUMN_NAMES.
 */
public class MeasureCellModifier implements ICellModifier {
  private MeasuresTable selMeasureTblViewer;

  public MeasureCellModifier(MeasuresTable tblViewer) {
    selMeasureTblViewer = tblViewer;
  }

  /**
   * @see ICellModifier#canModify(Object, String)
   */
  public boolean canModify(Object element, String property) {
    // Every column except the source field is editable.
    return !property.equals(MeasuresTable.SRC_FIELD_COLUMN); // disable Source Field editing
  }

  /**
   * @see ICellModifier#getValue(Object, String)
   */
  public Object getValue(Object element, String property) {
    // Find the index of the column
    int columnIndex = Arrays.asList(MeasuresTable.COLUMN_NAMES).indexOf(property);
    Object result = null;
    String stringValue;
    int pos;

    MeasureType measureObj = (MeasureType) element;

    // Combo columns get an Integer index and the target field gets a String. Column 0 and unknown
    // properties get "".
    switch (columnIndex) {
      case 1 : // Summarize By

        stringValue = measureObj.getSummarizeBy();
        // Here we know that the table contains Objects
        // Search the combo box for a field with this string value
        pos = MeasureType.AGG_FUNCS_ARRAY.length - 1;
        // The search runs down from the last entry and stops at 0. A value not in the array, such
        // as the initial "", selects index 0 ("SUM" here, "Standard" for format).
        while (!stringValue.equals(MeasureType.AGG_FUNCS_ARRAY[pos]) && pos > 0) {
          pos--;
        }
        // Now combo box points to the correct value of the table
        result = new Integer(pos);
        break;
      case 2 : // Format
        String formatVal = measureObj.getFormat();
        // Here we know that the table contains Objects
        // Search the combo box for a field with this string value
        pos = MeasureType.FORMAT_ARRAY.length - 1;
        while (!formatVal.equals(MeasureType.FORMAT_ARRAY[pos]) && pos > 0) {
          pos--;
        }
        // Now combo box points to the correct value of the table
        result = new Integer(pos);
        break;
      case 3 : // Data Field "Target Fieldname"
        result = measureObj.getDataFieldName();
        break;
      default :
        result = "";
    }

    return result;

  }

  /**
   * @see ICellModifier#modify(Object, String, Object)
   */
  public void modify(Object element, String property, Object value) {
    // Find the index of the column
    int columnIndex = Arrays.asList(MeasuresTable.COLUMN_NAMES).indexOf(property);
    String valueString;

    // Unlike getValue, modify receives the table item, so the measure is taken from its data.
    TableItem item = (TableItem) element;
    MeasureType measureObj = (MeasureType) item.getData();
    switch (columnIndex) {
      case 1 : // Summarize By
        // The Integer is the chosen combo index. The trimmed array entry is stored only when it
        // differs.
        valueString = MeasureType.AGG_FUNCS_ARRAY[((Integer) value).intValue()].trim();
        if (!measureObj.getSummarizeBy().equals(valueString)) {
          measureObj.setSummarizeBy(valueString);
        }

        break;
      case 2 : // Format
        valueString = MeasureType.FORMAT_ARRAY[((Integer) value).intValue()].trim();
        if (!measureObj.getFormat().equals(valueString)) {
          measureObj.setFormat(valueString);
        }
        break;
      case 3 : // Target Field
        valueString = ((String) value).trim();
        measureObj.setDataFieldName(valueString);
        break;
    }
    // The row is redrawn so the label provider shows the new value.
    selMeasureTblViewer.refresh(measureObj);
  }
}
