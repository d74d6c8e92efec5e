/*
 * Runs the schema-builder wizard in a dialog whose own colored Back, Next, Finish and Cancel
 * buttons take the place of the standard wizard buttons. Before each forward step it loads the
 * page about to appear with data from earlier pages: connection details for the SQL builder, then
 * the schema or query model for measures, then columns for dimensions. It shows or hides the SQL
 * builder's AWT frame as the user moves onto or off that page. Cancel and window close both ask
 * for confirmation before the dialog closes.
 */
package org.pentaho.cubewizard.ui;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pentaho.cubewizard.ui.querybuilder.SQLBuilderPage;
import org.pentaho.ui.common.swt.PentahoSWTButton;
import org.pentaho.ui.common.utils.SWTUtility;

public class CubeWizardDialog extends PentahoWizardDialog {

	/**
	 * One shared color is applied to the button bar, its parent, the dialog area and the button
	 * composite so the custom buttons blend in.
	 */
	public static final Color background = SWTUtility.background;

	/**
	 * These stay null until createButtonsForButtonBar runs, which is why updateButtons checks back
	 * and next for null.
	 */
	PentahoSWTButton backBtn, nextBtn, finishBtn, cancelBtn;

	public CubeWizardDialog(final Shell parentShell, final IWizard newWizard) {
		super(parentShell, newWizard);
		// Adds maximize and minimize to the inherited shell style bits.
		this.setShellStyle(getShellStyle() | SWT.MAX | SWT.MIN);
	}

	@Override
	public void showPage(final IWizardPage page) {
		super.showPage(page);
	}

	public void changeBtnText(final int id, final String caption) {
	}

	@Override
	protected void nextPressed() {

		// The branch is chosen by which page comes next, and each branch casts the current page to
		// the type that comes before that page.
		final IWizardPage page = this.getCurrentPage();

		final IWizardPage nextPage = page.getNextPage();

		final LaunchSchemaBuilderWizard launchWizard = (LaunchSchemaBuilderWizard) this.getWizard();
		final IWizardPage startingPage = launchWizard.getStartingPage();

		// Entering the SQL builder requires the current page to be a NewCubeSchemaPage, whose
		// driver, URL, user and password open the builder's connection before its AWT frame is
		// shown.
		if (nextPage == launchWizard.sqlBuilderPage) {
			final NewCubeSchemaPage newCubeSchemaPage = (NewCubeSchemaPage) page;
			((SQLBuilderPage) nextPage).initializeDataConnection(newCubeSchemaPage.dsi.getDriver(),
					newCubeSchemaPage.dsi.getUrl(), newCubeSchemaPage.dsi.getUserId(), newCubeSchemaPage.dsi
							.getPassword());
			((SQLBuilderPage) nextPage).awtFrame.setVisible(true);
		} else if (nextPage == launchWizard.selMeasurePage) {
			// Entering the measure page parses the starting page's schema file if one exists, and
			// afterwards hides the SQL builder's AWT frame.
			final NewCubeSchemaPage newCubePage = (NewCubeSchemaPage) startingPage;
			if (newCubePage.isExistingSchema()) {
				// parse the existing schema file
				newCubePage.parseXML();
			}

			// The connection is read from the query builder but is used only in the new-schema
			// branch.
			final Connection connection = launchWizard.sqlBuilderPage.queryBuilder.getConnection();

			// The model is different for existing schema and new one.
			if (launchWizard.newSchemaPage.isExistingSchema()) {
				// An existing schema feeds the measure page from the schema reader, while a new
				// one feeds it the connection and the built query model.
				launchWizard.selMeasurePage.setSchema(launchWizard.newSchemaPage.getCubeSchemaReader());
			} else {
				launchWizard.selMeasurePage.setQueryModel(connection, launchWizard.sqlBuilderPage.getQueryModel());
			}
			((SQLBuilderPage) page).awtFrame.setVisible(false);
		} else if (nextPage == launchWizard.buildDimPage) {
			if (launchWizard.newSchemaPage.isExistingSchema()) {
				launchWizard.buildDimPage.setSchema(launchWizard.newSchemaPage.getCubeSchemaReader());
			} else {
				// The measure page's column array is copied into a mutable ArrayList before the
				// dimension page receives it.
				launchWizard.buildDimPage.setRelationalColumns(new ArrayList<MeasureType>(Arrays.<MeasureType> asList(launchWizard.selMeasurePage
						.getRelationalColumns())));
			}
		} else if (nextPage == launchWizard.saveSchemaPage) {
			// The save page is marked complete as soon as it is reached.
			launchWizard.saveSchemaPage.setPageComplete(true);
		}
		// The superclass flips pages last, so every page is prepared before it becomes visible.
		super.nextPressed();
	}

	@Override
	protected Control createButtonBar(final Composite parent) {
		final Control result = super.createButtonBar(parent);
		result.getParent().setBackground(CubeWizardDialog.background);
		result.setBackground(CubeWizardDialog.background);
		return result;
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		final Control result = super.createDialogArea(parent);
		result.setBackground(CubeWizardDialog.background);
		return result;
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {

		// The column count grows by one because a single composite holding all four buttons is
		// added, and the superclass method is not called, so no standard buttons are created.
		final GridLayout layout = (GridLayout) parent.getLayout();
		layout.numColumns++;
		parent.setBackground(CubeWizardDialog.background);

		Composite btnComp = new Composite(parent, SWT.NONE);
		btnComp.setBackground(CubeWizardDialog.background);
		// Four columns hold the buttons in the order Back, Next, Finish, Cancel.
		GridLayout btnCompLayout = new GridLayout(4, false);
		btnComp.setLayout(btnCompLayout);

		GridData btnCompData = new GridData(SWT.LEFT, SWT.NONE, true, false);
		btnComp.setLayoutData(btnCompData);

		GridData gridData = new GridData(SWT.LEFT, SWT.NONE, false, false);
		backBtn = new PentahoSWTButton(btnComp, SWT.NONE, gridData, PentahoSWTButton.NORMAL, Messages
				.getString("CubeWizardDialog.BACK"));
		backBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				// BACK_ID is routed through buttonPressed to backPressed, and then Finish is
				// disabled.
				CubeWizardDialog.this.buttonPressed(IDialogConstants.BACK_ID);
				CubeWizardDialog.this.finishBtn.setEnabled(false);
				super.widgetSelected(e);
			}
		});
		backBtn.setLayoutData(gridData);

		gridData = new GridData(SWT.LEFT, SWT.NONE, false, false);
		nextBtn = new PentahoSWTButton(btnComp, SWT.NONE, gridData, PentahoSWTButton.NORMAL, Messages
				.getString("CubeWizardDialog.NEXT"));
		nextBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				// NEXT_ID is routed through buttonPressed to the overridden nextPressed.
				CubeWizardDialog.this.buttonPressed(IDialogConstants.NEXT_ID);
				super.widgetSelected(e);
			}
		});
		nextBtn.setLayoutData(gridData);

		gridData = new GridData(SWT.LEFT, SWT.NONE, false, false);
		finishBtn = new PentahoSWTButton(btnComp, SWT.NONE, gridData, PentahoSWTButton.NORMAL, Messages
				.getString("CubeWizardDialog.FINISH"));
		finishBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				CubeWizardDialog.this.buttonPressed(IDialogConstants.FINISH_ID);
				super.widgetSelected(e);
			}
		});
		finishBtn.setLayoutData(gridData);

		gridData = new GridData(SWT.LEFT, SWT.NONE, false, false);
		cancelBtn = new PentahoSWTButton(btnComp, SWT.NONE, gridData, PentahoSWTButton.NORMAL, Messages
				.getString("CubeWizardDialog.CANCEL"));
		cancelBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Calls the overridden cancelPressed, which asks for confirmation first.
				CubeWizardDialog.this.cancelPressed();
				super.widgetSelected(e);
			}
		});
		cancelBtn.setLayoutData(gridData);
	}

	@Override
	public void updateButtons() {

		boolean canFlip = false;

		final boolean canFinish = this.getWizard().canFinish();

		if (this.backBtn != null) {
			// Back is enabled only when the current page has a previous page, Next follows
			// canFlipToNextPage, and Finish follows the wizard's canFinish.
			this.backBtn.setEnabled(this.getCurrentPage().getPreviousPage() != null);
		}

		if (this.nextBtn != null) {
			canFlip = this.getCurrentPage().canFlipToNextPage();
			this.nextBtn.setEnabled(canFlip);
		}

		this.finishBtn.setEnabled(canFinish);

	}

	@Override
	protected void backPressed() {
		final IWizardPage page = this.getCurrentPage();
		final LaunchSchemaBuilderWizard launchWizard = (LaunchSchemaBuilderWizard) this.getWizard();
		// Going back to newSchemaPage requires the current page to be the SQL builder so its frame
		// can be hidden, and going back to the SQL builder shows its frame again.
		final IWizardPage prevPage = page.getPreviousPage();
		if (prevPage == launchWizard.newSchemaPage) {
			((SQLBuilderPage) page).awtFrame.setVisible(false);
		} else if (prevPage == launchWizard.sqlBuilderPage) {
			((SQLBuilderPage) prevPage).awtFrame.setVisible(true);
		}
		super.backPressed();
	}

	@Override
	protected void cancelPressed() {

		// Only a Yes answer lets the superclass close the dialog, and No leaves the wizard open.
		final boolean exit = MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), Messages
				.getString("CubeWizardDialog.ESCAPE_TITLE"), Messages.getString("CubeWizardDialog.ESCAPE_MSG"));

		if (exit) {
			super.cancelPressed();
		}
	}

	@Override
	protected void handleShellCloseEvent() {
		// Closing the window asks the same question as Cancel.
		final boolean exit = MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), Messages
				.getString("CubeWizardDialog.ESCAPE_TITLE"), Messages.getString("CubeWizardDialog.ESCAPE_MSG"));
		if (exit) {
			super.handleShellCloseEvent();
		}
	}

}
