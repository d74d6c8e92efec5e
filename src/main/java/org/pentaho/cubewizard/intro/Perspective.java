/*
 * Defines the perspective's starting layout; the only change it makes is hiding the editor area.
 */
package org.pentaho.cubewizard.intro;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Perspective implements IPerspectiveFactory {
	public void createInitialLayout(IPageLayout layout) {
		layout.getEditorArea();
		layout.setEditorAreaVisible(false);
	}
}
