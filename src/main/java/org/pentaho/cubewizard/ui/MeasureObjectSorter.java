/*
 * Orders MeasureType rows in a table viewer by the criterion given at construction. SRC_FIELD
 * compares source field names and AGG_FIELD compares summarize-by values, both through the
 * collator inherited from ViewerSorter. Any other criterion returns 0, so the sorter treats every
 * pair of rows as equal.
 */
package org.pentaho.cubewizard.ui;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class MeasureObjectSorter extends ViewerSorter {
    public static final int SRC_FIELD = 1;
    public static final int AGG_FIELD = 2;
    private int criteria;
    public MeasureObjectSorter(int criteria) {
        super();
        this.criteria = criteria;
    }
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ViewerSorter#compare(org.eclipse.jface.viewers.Viewer,
     *      java.lang.Object, java.lang.Object)
     */
    public int compare(Viewer viewer, Object o1, Object o2) {
        int result = 0;
        MeasureType measure1 = (MeasureType) o1;
        MeasureType measure2 = (MeasureType) o2;

        switch (criteria) {
        case SRC_FIELD:
            result = compareSourceFields(measure1, measure2);
            break;
        // Compares aggregation names as text, so "AVG" comes before "SUM".
        case AGG_FIELD:
            result = compareSummarizeBy(measure1, measure2);
            break;
        default:
            result = 0;
        }
        return result;
    }
    protected int compareSourceFields(MeasureType measure1,
            MeasureType measure2) {
        return collator.compare(measure1.getSourceField(), measure2.getSourceField());
    }
    protected int compareSummarizeBy(MeasureType measure1, MeasureType measure2) {
        return collator.compare(measure1.getSummarizeBy(), measure2.getSummarizeBy());
    }
    public int getCriteria() {
        return criteria;
    }
}
