/*
 * Stand-in for the message box of the maker's common UI library, which no registry serves: a
 * modal dialog showing a message with an OK button.
 */
package org.pentaho.ui.common.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class PentahoSWTMessageBox {

	private final String title;
	private final String message;
	private final int width;
	private final int height;

	public PentahoSWTMessageBox(String title, String message, int width, int height) {
		this.title = title;
		this.message = message;
		this.width = width;
		this.height = height;
	}

	public void open() {
		Display display = Display.getDefault();
		final Shell shell = new Shell(display.getActiveShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(title);
		shell.setLayout(new GridLayout());
		new Label(shell, SWT.WRAP).setText(message);
		Button okBtn = new Button(shell, SWT.PUSH);
		okBtn.setText("OK");
		okBtn.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
		okBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		shell.setDefaultButton(okBtn);
		shell.setSize(shell.computeSize(width, SWT.DEFAULT).x, Math.max(height, shell.computeSize(width, SWT.DEFAULT).y));
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}
}
