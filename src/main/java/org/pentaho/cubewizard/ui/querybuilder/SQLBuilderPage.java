package org.pentaho.cubewizard.ui.querybuilder;

import java.awt.Frame;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import nickyb.sqleonardo.querybuilder.QueryBuilder;
import nickyb.sqleonardo.querybuilder.QueryModel;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.widgets.Composite;
import org.pentaho.cubewizard.ui.Messages;
import org.pentaho.cubewizard.ui.SchemaBuilderBasePage;

/**
 * Wizard page holding the Swing query builder in an embedded AWT frame, over a connection to the
 * data source chosen on the first page.
 */
public class SQLBuilderPage extends SchemaBuilderBasePage {

	public Frame awtFrame;

	public QueryBuilder queryBuilder = new QueryBuilder();

	public SQLBuilderPage(String pageName) {
		super(pageName);
		setTitle(Messages.getString("SQLBuilderPage.TITLE")); //$NON-NLS-1$
		setDescription(Messages.getString("SQLBuilderPage.DESCRIPTION")); //$NON-NLS-1$
	}

	public void createControl(Composite parent) {
		// SWT.EMBEDDED lets SWT_AWT.new_Frame host the Swing builder inside this composite.
		Composite composite = new Composite(parent, SWT.EMBEDDED);
		awtFrame = SWT_AWT.new_Frame(composite);
		awtFrame.add(queryBuilder);
		setControl(composite);
		super.createControl(composite);
	}

	/**
	 * Loads the driver class and hands the builder a new connection. A failure is shown to the user
	 * and leaves the page incomplete, with no connection.
	 */
	public void initializeDataConnection(String driver, String url, String user, String password) {
		// The old connection is detached before anything can fail, so a failure leaves the builder
		// with no connection rather than a closed one.
		Connection old = queryBuilder.getConnection();
		queryBuilder.setConnection(null);
		try {
			if (old != null)
				old.close();
			// Loading the driver class by name lets it register itself with DriverManager.
			Class.forName(driver);
			queryBuilder.setConnection(DriverManager.getConnection(url, user, password));
			setPageComplete(true);
		} catch (ClassNotFoundException | SQLException | RuntimeException ex) {
			setPageComplete(false);
			MessageDialog.openError(getShell(), getTitle(), Messages.getString("SQLBuilderPage.CONNECTION_FAILED") + " " + ex); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * The model of the query the user typed, or null, after telling the user, when it cannot be
	 * read.
	 */
	public QueryModel getQueryModel() {
		try {
			return queryBuilder.getQueryModel();
		} catch (IllegalArgumentException ex) {
			MessageDialog.openError(getShell(), getTitle(), Messages.getString("SQLBuilderPage.QUERY_FAILED") + " " + ex.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
	}
}
