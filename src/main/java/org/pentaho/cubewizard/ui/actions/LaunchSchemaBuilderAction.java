package org.pentaho.cubewizard.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.pentaho.cubewizard.ui.CubeWizardDialog;
import org.pentaho.cubewizard.ui.LaunchSchemaBuilderWizard;

/**
 * Opens the cube wizard, on a new cube or on a saved schema file.
 */
public class LaunchSchemaBuilderAction extends Action {

	private boolean isNew;

	private String fileName;

	public LaunchSchemaBuilderAction(boolean isNew, String text, String fileName) {
		super(text);
		this.isNew = isNew;
		this.fileName = fileName;
	}

	/**
	 * Without a file name, opening a saved schema first asks for the file; Cancel there opens
	 * nothing.
	 */
	public void run() {
		// The active workbench window's shell parents both dialogs.
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		String schemaFile = fileName;
		// A given file name skips the file dialog; a new cube never asks for one.
		if (!isNew && (schemaFile == null || schemaFile.length() == 0)) {
			FileDialog fileDialog = new FileDialog(shell, SWT.OPEN);
			// The wizard saves schemas as .mondrian.xml; plain .xml is offered as well.
			fileDialog.setFilterExtensions(new String[] { "*.mondrian.xml", "*.xml" }); //$NON-NLS-1$ //$NON-NLS-2$
			schemaFile = fileDialog.open();
			if (schemaFile == null)
				return;
		}
		new CubeWizardDialog(shell, new LaunchSchemaBuilderWizard(isNew, schemaFile)).open();
	}
}
