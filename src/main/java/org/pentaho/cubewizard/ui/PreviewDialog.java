/*
 * Shows a preview of a generated cube: the dialog area embeds an SWT Browser pointed at a URL
 * built from two plug-in preference values and the cube name given to the constructor, with a
 * close button below it. createDialogArea builds the whole UI, including two fonts derived from
 * the shell font. close() disposes those fonts before the standard close, so the dialog area must
 * have been created first. The default JFace button bar is replaced by an empty composite, so the
 * custom close button is the dialog's only button.
 */
package org.pentaho.cubewizard.ui;

import java.net.URLEncoder;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pentaho.cubewizard.CubeWizardPlugin;
import org.pentaho.ui.common.swt.PentahoSWTButton;
import org.pentaho.ui.common.utils.SWTUtility;

public class PreviewDialog extends Dialog {

	Text publishLocationTxt;

	Text publishURLTxt;

	String publishLocation;

	String publishURL;

	String previewURL;

	PentahoSWTButton closeBtn;

	Font labelFont;

	Font textFont;

	/**
	 * Base of the action name in the preview URL; for cube "Sales" the action is "Sales.xaction".
	 */
	String cubeName;

	public PreviewDialog(Shell parentShell, String cubeName) {
		super(parentShell);
		this.cubeName = cubeName;
	}

	public PreviewDialog(IShellProvider parentShell, String cubeName) {
		super(parentShell);
		this.cubeName = cubeName;
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		// Returns null after adding only an empty background-colored composite, so no default
		// OK/Cancel buttons appear.
		parent.setBackground(SWTUtility.background);
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setBackground(SWTUtility.background);
		GridLayout gridLayout = new GridLayout();
		composite.setLayout(gridLayout);

		return null;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Adds no buttons, only an empty composite with the dialog background.
		parent.setBackground(SWTUtility.background);
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setBackground(SWTUtility.background);
		GridLayout gridLayout = new GridLayout();
		composite.setLayout(gridLayout);
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(Messages.getString("PreviewDialog.TITLE"));
		newShell.setBackground(SWTUtility.background);
		super.configureShell(newShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		// Setting the Font Styles
		FontData fd = new FontData();
		// Both fonts reuse the name and locale of the shell font's first FontData entry and differ
		// only in height (10 vs 9) and style (bold vs normal); as OS resources they are freed in
		// close().
		fd.setName(parent.getShell().getFont().getFontData()[0].getName());
		fd.setHeight(10);
		fd.setLocale(parent.getShell().getFont().getFontData()[0].getLocale());
		fd.setStyle(SWT.BOLD);
		labelFont = new Font(Display.getDefault(), fd);

		FontData fd2 = new FontData();
		fd2.setName(parent.getShell().getFont().getFontData()[0].getName());
		fd2.setHeight(9);
		fd2.setLocale(parent.getShell().getFont().getFontData()[0].getLocale());
		fd2.setStyle(SWT.NORMAL);
		textFont = new Font(Display.getDefault(), fd2);

		// Setting the design of the Parent Composite
		parent.setBackground(SWTUtility.background);

		// Main panel of the dialog
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setBackground(SWTUtility.background);

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = 5;

		composite.setLayout(gridLayout);

		// Adding the Browser for Previewing the GeneratedCube
		Composite URLcomp = new Composite(composite, SWT.NONE);
		URLcomp.setBackground(SWTUtility.background);

		gridLayout = new GridLayout();
		URLcomp.setLayout(gridLayout);

		// Centers the browser and lets it grab extra space, with the 600x600 minimums keeping it
		// from collapsing.
		GridData gridData = new GridData(SWT.CENTER, SWT.NONE, true, true);

		gridData.minimumHeight = 600;
		gridData.minimumWidth = 600;

		// Exceptions from reading preferences, encoding or loading are only printed, and the
		// dialog still builds its close button.
		try {
			Browser previewBrowser = new Browser(URLcomp, SWT.NULL);
			previewBrowser.setLayoutData(gridData);
			// Unset preferences come back as empty strings; an empty location yields an empty
			// solution and path, so the appended parameters still appear with empty values.
			previewURL = CubeWizardPlugin.getDefault().getPreferenceStore().getString(
					"PreviewURLPreference");
			publishLocation = CubeWizardPlugin.getDefault().getPreferenceStore().getString(
					"publishLocationPreference");

			String solutionStr = "";
			String pathStr = "";
			String xactionStr = cubeName + ".xaction";

			// Splits the publish location into a solution (first segment) and a path (the rest,
			// without a trailing slash). For example, "/samples/analysis/" gives solution
			// "samples" and path "analysis", and "samples/a/b" gives "samples" and "a/b".
			// A location of one segment ("samples/", "/samples") gives an empty path.
			String location = publishLocation.replaceAll("^/|/$", "");
			// Only one leading and one trailing slash are stripped, so "//a" leaves "/a" and gives
			// an empty solution with path "a".
			int slash = location.indexOf("/");
			solutionStr = slash < 0 ? location : location.substring(0, slash);
			pathStr = slash < 0 ? "" : location.substring(slash + 1);

			// Parameters are appended with '&', so the preference value is expected to already
			// carry a query string; the action is the cube name plus ".xaction". Each value is
			// URL-encoded.
			previewURL += "&solution=" + URLEncoder.encode(solutionStr, "UTF-8") + "&path=" + URLEncoder.encode(pathStr, "UTF-8") + "&action="
					+ URLEncoder.encode(xactionStr, "UTF-8");

			// Example: a base ending in "?a=1", location "/samples/analysis/" and cube "Sales"
			// load "...?a=1&solution=samples&path=analysis&action=Sales.xaction".
			previewBrowser.setUrl(previewURL);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Panel for adding the buttons
		Composite buttonsComp = new Composite(composite, SWT.NONE);
		buttonsComp.setBackground(SchemaBuilderBasePage.background);

		gridLayout = new GridLayout();
		gridLayout.numColumns = 1;

		buttonsComp.setLayout(gridLayout);

		// Adding the Close Button.
		gridData = new GridData(SWT.END, SWT.NONE, false, false);
		// Right-aligned in the one-column panel without grabbing extra space.
		closeBtn = new PentahoSWTButton(buttonsComp, SWT.NONE, gridData, PentahoSWTButton.NORMAL, Messages
				.getString("PreviewDialog.CLOSE_BTN"));
		closeBtn.setLayoutData(gridData);

		closeBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// okPressed sets the OK return code and closes the dialog, which runs the
				// overridden close() and frees the fonts.
				okPressed();
				super.widgetSelected(e);
			}
		});

		return composite;
	}

	@Override
	public boolean close() {
		// Requires createDialogArea to have run, since both fonts are created only there.
		labelFont.dispose();
		textFont.dispose();
		return super.close();
	}

}
