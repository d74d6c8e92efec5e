/*
 * Stand-in for the styled button of the maker's common UI library, which no registry serves: a
 * plain SWT push button.
 */
package org.pentaho.ui.common.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class PentahoSWTButton {

	public static final int NORMAL = 0;

	private final Button button;

	public PentahoSWTButton(Composite parent, int style, GridData gridData, int type, String text) {
		button = new Button(parent, SWT.PUSH | style);
		button.setText(text);
		button.setLayoutData(gridData);
	}

	public void addSelectionListener(SelectionListener listener) {
		button.addSelectionListener(listener);
	}

	public void setLayoutData(Object layoutData) {
		button.setLayoutData(layoutData);
	}

	public void setEnabled(boolean enabled) {
		button.setEnabled(enabled);
	}

	public void setVisible(boolean visible) {
		button.setVisible(visible);
	}
}
