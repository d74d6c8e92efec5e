/*
 * Modal prompt for the credentials used to publish a schema. createDialogArea lays out three
 * labelled fields in a two-column grid and prefills the server user id from the plugin preference
 * store. okPressed copies the three texts into the public fields before the dialog closes. The
 * public fields stay null if the dialog is cancelled, so a caller should check the return code of
 * open before reading them.
 */
package org.pentaho.cubewizard.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pentaho.cubewizard.CubeWizardPlugin;
import org.pentaho.cubewizard.preferences.PreferenceConstants;
import org.pentaho.ui.common.utils.SWTUtility;

/**
 * Asks the publish password, the server user id and the server password. OK copies them into the
 * public fields, which the caller reads after the dialog closes.
 */
public class PublishDialog extends Dialog {

	/**
	 * Null until OK is pressed; after that it holds the text exactly as typed, untrimmed.
	 */
	public String publishPW;

	public String serverUID;

	public String serverPW;

	Text publishPWTxt;

	Text serverUIDTxt;

	Text serverPWTxt;

	public PublishDialog(Shell parentShell) {
		super(parentShell);
	}

	protected void configureShell(Shell newShell) {
		newShell.setText(Messages.getString("PublishDialog.TITLE")); //$NON-NLS-1$
		newShell.setBackground(SWTUtility.background);
		super.configureShell(newShell);
	}

	protected Control createDialogArea(Composite parent) {
		parent.setBackground(SWTUtility.background);
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setBackground(SWTUtility.background);
		composite.setLayout(new GridLayout(2, false));
		publishPWTxt = createField(composite, "PublishDialog.PUBLISH_PASSWORD", SWT.PASSWORD); //$NON-NLS-1$
		serverUIDTxt = createField(composite, "PublishDialog.SERVER_USERID", SWT.NONE); //$NON-NLS-1$
		// The field starts from the stored preference, but OK does not write an edited value back
		// to the store.
		serverUIDTxt.setText(CubeWizardPlugin.getDefault().getPreferenceStore().getString(PreferenceConstants.P_SERVER_UID));
		serverPWTxt = createField(composite, "PublishDialog.SERVER_PASSWORD", SWT.PASSWORD); //$NON-NLS-1$
		return composite;
	}

	private Text createField(Composite composite, String key, int style) {
		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.getString(key));
		label.setBackground(SWTUtility.background);
		// SWT.PASSWORD masks the typed characters; SWT.NONE leaves a plain bordered field.
		Text text = new Text(composite, SWT.BORDER | style);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		// The preferred width is 200 pixels; FILL_HORIZONTAL still lets the field grow with the
		// dialog.
		gridData.widthHint = 200;
		text.setLayoutData(gridData);
		return text;
	}

	protected void okPressed() {
		// The texts are read here, before super.okPressed closes the dialog and its widgets are
		// disposed.
		publishPW = publishPWTxt.getText();
		serverUID = serverUIDTxt.getText();
		serverPW = serverPWTxt.getText();
		super.okPressed();
	}
}
