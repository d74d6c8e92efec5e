package org.pentaho.cubewizard.ui;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Base of the cube wizard's dialog. Subclasses build their own button bar, so WizardDialog's Back,
 * Next, Finish and Cancel buttons are never created; the wizard runs no long operation through
 * the dialog, the only path on which WizardDialog would reach them.
 */
public class PentahoWizardDialog extends WizardDialog {

	/**
	 * Adds nothing to WizardDialog; subclasses supply the button bar described above.
	 */
	public PentahoWizardDialog(final Shell parentShell, final IWizard newWizard) {
		super(parentShell, newWizard);
	}
}
