/*
 * Prompt for the directory a schema is saved to. A three-column grid holds a label, a path field
 * prefilled from the P_SAVE_LOCATION preference, and a Browse button that opens a directory
 * chooser. The chosen location is not returned through this dialog. okPressed writes the trimmed
 * text back to the preference store, so the value lives there afterwards. Cancel leaves the
 * preference unchanged.
 */
package org.pentaho.cubewizard.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pentaho.cubewizard.CubeWizardPlugin;
import org.pentaho.cubewizard.preferences.PreferenceConstants;
import org.pentaho.ui.common.swt.PentahoSWTButton;
import org.pentaho.ui.common.utils.SWTUtility;

/**
 * Asks where the schema is saved, starting from the save location preference; OK stores the
 * location there.
 */
public class SaveSchemaDialog extends Dialog {

	Text saveLocationTxt;

	public SaveSchemaDialog(Shell parentShell) {
		super(parentShell);
	}

	protected void configureShell(Shell newShell) {
		newShell.setText(Messages.getString("SaveSchemaDialog.TITLE")); //$NON-NLS-1$
		newShell.setBackground(SWTUtility.background);
		super.configureShell(newShell);
	}

	protected Control createDialogArea(Composite parent) {
		parent.setBackground(SWTUtility.background);
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setBackground(SWTUtility.background);
		// The three columns put the label, the path field and the Browse button on one row.
		composite.setLayout(new GridLayout(3, false));

		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.getString("SaveSchemaDialog.SAVE_LOCATION")); //$NON-NLS-1$
		label.setBackground(SWTUtility.background);

		saveLocationTxt = new Text(composite, SWT.BORDER);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		// The preferred width is 300 pixels, and FILL_HORIZONTAL lets the field take any extra
		// room.
		gridData.widthHint = 300;
		saveLocationTxt.setLayoutData(gridData);
		saveLocationTxt.setText(CubeWizardPlugin.getDefault().getPreferenceStore().getString(PreferenceConstants.P_SAVE_LOCATION));

		// The button keeps its own size and sits at the right of its cell.
		gridData = new GridData(SWT.RIGHT, SWT.NONE, false, false);
		PentahoSWTButton browseBtn = new PentahoSWTButton(composite, SWT.NONE, gridData, PentahoSWTButton.NORMAL, Messages
				.getString("SaveSchemaDialog.BROWSE")); //$NON-NLS-1$
		browseBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dlg = new DirectoryDialog(getShell());
				// The chooser starts at whatever path is currently typed in the field.
				dlg.setFilterPath(saveLocationTxt.getText());
				String dir = dlg.open();
				// open returns null on Cancel, which leaves the typed path as it was.
				if (dir != null)
					saveLocationTxt.setText(dir);
			}
		});
		return composite;
	}

	protected void okPressed() {
		IPreferenceStore store = CubeWizardPlugin.getDefault().getPreferenceStore();
		// Trimming keeps spaces around a pasted path out of the store; an empty field stores an
		// empty location.
		store.setValue(PreferenceConstants.P_SAVE_LOCATION, saveLocationTxt.getText().trim());
		super.okPressed();
	}
}
