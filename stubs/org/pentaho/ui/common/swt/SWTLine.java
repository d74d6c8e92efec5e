/*
 * Stand-in for the separator of the maker's common UI library, which no registry serves: an etched
 * horizontal line, a shadow line over a highlight line, across its width.
 */
package org.pentaho.ui.common.swt;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class SWTLine extends Canvas {

	private Color shadow;
	private Color highlight;

	public SWTLine(Composite parent, int style) {
		super(parent, style);
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				if (shadow == null)
					return;
				Rectangle area = getClientArea();
				int y = area.height / 2;
				e.gc.setForeground(shadow);
				e.gc.drawLine(area.x, y, area.x + area.width, y);
				e.gc.setForeground(highlight);
				e.gc.drawLine(area.x, y + 1, area.x + area.width, y + 1);
			}
		});
	}

	public void setEtchedColors(Color shadow, Color highlight) {
		this.shadow = shadow;
		this.highlight = highlight;
		redraw();
	}
}
