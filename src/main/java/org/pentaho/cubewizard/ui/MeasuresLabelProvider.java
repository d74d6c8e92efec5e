/*
 * Supplies the text for each column of the measures table from a MeasureType. Columns 0 to 3 map
 * to source field, summarize-by, format and target field. Two images are registered once per
 * class, under keys read from the message bundle, and loaded from "icons/<key>.gif".
 * getColumnImage returns null, so the table shows text only.
 */
package org.pentaho.cubewizard.ui;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.pentaho.cubewizard.CubeWizardPlugin;

public class MeasuresLabelProvider extends LabelProvider implements ITableLabelProvider {
  public static final String CHECKED_IMAGE = Messages.getString("SelectMeasureLabelProvider.CHECKED"); //$NON-NLS-1$

  public static final String UNCHECKED_IMAGE = Messages.getString("SelectMeasureLabelProvider.UNCHECKED"); //$NON-NLS-1$

  /**
   * Static, so every instance shares one registry that is filled once when the class is loaded.
   */
  private static ImageRegistry imageRegistry = new ImageRegistry();
  static {
    String iconPath = "icons/"; //$NON-NLS-1$
    imageRegistry.put(CHECKED_IMAGE, CubeWizardPlugin.getImageDescriptor(iconPath + CHECKED_IMAGE + ".gif")); //$NON-NLS-1$
    imageRegistry.put(UNCHECKED_IMAGE, CubeWizardPlugin.getImageDescriptor(iconPath + UNCHECKED_IMAGE + ".gif")); //$NON-NLS-1$
  }

  private Image getImage(boolean isSelected) {
    // Maps a selection flag to the matching registry key; true gives the checked image.
    String key = isSelected ? CHECKED_IMAGE : UNCHECKED_IMAGE;
    return imageRegistry.get(key);
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
   */
  public String getColumnText(Object element, int columnIndex) {
    // Starts as an empty string, so a column index outside 0 to 3 shows an empty cell.
    String result = ""; //$NON-NLS-1$

    MeasureType measure = (MeasureType) element;
    switch (columnIndex) {
      case 0 : // Source Field
        result = measure.getSourceField();
        break;
      case 1 : // Summarize By
        result = measure.getSummarizeBy();
        break;
      case 2 : // Format
        result = measure.getFormat();
        break;
      case 3 : // Target Field
        result = measure.getDataFieldName();
        break;
      default :
        break;
    }
    return result;
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
   */
  public Image getColumnImage(Object element, int columnIndex) {
    return null;
  }

}
