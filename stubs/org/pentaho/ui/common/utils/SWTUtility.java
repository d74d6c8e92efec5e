/*
 * Stand-in for the SWT helpers of the maker's common UI library, which no registry serves: the
 * background colour every page and dialog shares.
 */
package org.pentaho.ui.common.utils;

import org.eclipse.swt.graphics.Color;

public class SWTUtility {

	public static Color background = new Color(255, 255, 255);
}
