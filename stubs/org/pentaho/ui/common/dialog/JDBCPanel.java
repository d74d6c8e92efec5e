/*
 * Stand-in for the JDBC connection dialog of the maker's common UI library, which no registry
 * serves: a modal dialog with the JNDI name, driver class, URL, user and password of a data source.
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
import org.eclipse.swt.widgets.Text;
import org.pentaho.core.admin.datasources.DataSourceInfo;

public class JDBCPanel {

	private static final String[] LABELS = { "JNDI Name:", "Driver Class:", "URL:", "User:", "Password:" };

	private final int width;
	private final int height;
	private final String title;
	private final String[] values = new String[LABELS.length];
	private boolean ok;

	public JDBCPanel(int width, int height, String title) {
		this(width, height, title, null);
	}

	/**
	 * The fields start from the given data source, or empty when it is null.
	 */
	public JDBCPanel(int width, int height, String title, DataSourceInfo dsi) {
		this.width = width;
		this.height = height;
		this.title = title;
		if (dsi != null) {
			values[0] = dsi.getName();
			values[1] = dsi.getDriver();
			values[2] = dsi.getUrl();
			values[3] = dsi.getUserId();
			values[4] = dsi.getPassword();
		}
	}

	/**
	 * Modal; true when the user pressed OK.
	 */
	public boolean open() {
		Display display = Display.getDefault();
		final Shell shell = new Shell(display.getActiveShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(title);
		shell.setLayout(new GridLayout(2, false));
		final Text[] texts = new Text[LABELS.length];
		for (int i = 0; i < LABELS.length; i++) {
			new Label(shell, SWT.NONE).setText(LABELS[i]);
			texts[i] = new Text(shell, SWT.BORDER | (i == 4 ? SWT.PASSWORD : SWT.NONE));
			texts[i].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			texts[i].setText(values[i] == null ? "" : values[i]);
		}
		Button okBtn = new Button(shell, SWT.PUSH);
		okBtn.setText("OK");
		okBtn.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
		okBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				for (int i = 0; i < texts.length; i++)
					values[i] = texts[i].getText().trim();
				ok = true;
				shell.close();
			}
		});
		Button cancelBtn = new Button(shell, SWT.PUSH);
		cancelBtn.setText("Cancel");
		cancelBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		shell.setDefaultButton(okBtn);
		shell.setSize(width, height);
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return ok;
	}

	public DataSourceInfo getDataSourceInfo() {
		return new DataSourceInfo(values[0], values[1], values[2], values[3], values[4]);
	}
}
