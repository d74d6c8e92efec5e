/*
 * Caches one SWT Color per RGB value, so repeated lookups of the same value share one native
 * colour.
 */
package org.pentaho.cubewizard.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Hands out one colour per RGB value.
 */
public class ColorManager {

	protected Map<RGB, Color> colorTable = new HashMap<RGB, Color>(10);

	public Color getColor(RGB rgb) {
		Color color = colorTable.get(rgb);
		if (color == null) {
			// Must run on the UI thread, where Display.getCurrent() gives the display the new
			// colour belongs to.
			color = new Color(Display.getCurrent(), rgb);
			colorTable.put(rgb, color);
		}
		return color;
	}
}
