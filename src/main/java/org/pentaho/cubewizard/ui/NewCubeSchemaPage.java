package org.pentaho.cubewizard.ui;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import nu.xom.Builder;
import nu.xom.Nodes;
import nu.xom.ParsingException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pentaho.core.admin.datasources.DataSourceInfo;
import org.pentaho.cubewizard.writer.CubeSchemaReader;
import org.pentaho.ui.common.core.DataStoreManager;

/**
 * First page of the wizard: the cube's name and description above the data source table. With a
 * schema file it instead reads the cube from that file and the files saved beside it.
 */
public class NewCubeSchemaPage extends DataSourcePage {

	String fileName;

	String cubeName = ""; //$NON-NLS-1$

	String cubeDesc = ""; //$NON-NLS-1$

	Text cubeNameTxt;

	CubeSchemaReader cubeSchemaReader;

	public NewCubeSchemaPage(boolean isNew, String pageName, String fileName) {
		super(pageName);
		this.fileName = fileName;
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));

		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.getString("NewCubeSchemaPage.CUBE_NAME")); //$NON-NLS-1$
		label.setBackground(background);
		label.setFont(labelFont);
		cubeNameTxt = new Text(composite, SWT.BORDER);
		cubeNameTxt.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		cubeNameTxt.setText(cubeName);
		cubeNameTxt.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Trimmed, so a name of only spaces counts as empty.
				cubeName = cubeNameTxt.getText().trim();
				// Rechecks completeness through the override below, which adds the name test to
				// the data source test.
				setPageComplete(dsi != null);
			}
		});

		label = new Label(composite, SWT.NONE);
		label.setText(Messages.getString("NewCubeSchemaPage.CUBE_DESC")); //$NON-NLS-1$
		label.setBackground(background);
		label.setFont(labelFont);
		final Text cubeDescTxt = new Text(composite, SWT.BORDER);
		cubeDescTxt.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		cubeDescTxt.setText(cubeDesc);
		cubeDescTxt.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// The description is stored untrimmed.
				cubeDesc = cubeDescTxt.getText();
			}
		});

		// The data source table below the fields; this composite, not the table's, is the page.
		super.createControl(composite);
		// getControl() is still the table's control here; it spans both columns below the label
		// rows.
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 2;
		getControl().setLayoutData(gridData);
		setControl(composite);
	}

	/**
	 * Complete only while a data source is selected and the cube has a name.
	 */
	public void setPageComplete(boolean complete) {
		// As an override, every setPageComplete call on this page, wherever it is made, also
		// requires a name.
		super.setPageComplete(complete && cubeName.length() > 0);
	}

	public String getCubeName() {
		return cubeName;
	}

	public String getCubeDesc() {
		return cubeDesc;
	}

	/**
	 * True when the wizard was given a schema file.
	 */
	public boolean isExistingSchema() {
		return fileName != null && fileName.length() > 0;
	}

	public void parseXML() {
		parseXML(fileName);
	}

	/**
	 * Reads the schema file, whose base name is the cube name, and the description and data source
	 * from the .properties and .xaction files written beside it. A data source the store lacks
	 * becomes one holding just its name.
	 */
	public void parseXML(String fileName) {
		cubeSchemaReader = new CubeSchemaReader();
		cubeSchemaReader.readXML(fileName);

		File schemaFile = new File(fileName);
		// sales.mondrian.xml or sales.xml gives sales; a name not ending in .xml stays whole.
		cubeName = schemaFile.getName().replaceFirst("(\\.mondrian)?\\.xml$", ""); //$NON-NLS-1$ //$NON-NLS-2$
		// Made absolute first, so a bare file name still has a parent directory.
		File dir = schemaFile.getAbsoluteFile().getParentFile();

		Properties properties = new Properties();
		// A missing properties file prints its stack trace and leaves the description empty.
		try (InputStream in = new FileInputStream(new File(dir, cubeName + ".properties"))) { //$NON-NLS-1$
			properties.load(in);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		cubeDesc = properties.getProperty("description", ""); //$NON-NLS-1$ //$NON-NLS-2$

		String dataSourceName = ""; //$NON-NLS-1$
		try {
			// The first jndi element anywhere names the data source; no match, or an unreadable or
			// unparsable file, leaves the name empty.
			Nodes jndi = new Builder().build(new File(dir, cubeName + ".xaction")).query("//jndi"); //$NON-NLS-1$ //$NON-NLS-2$
			if (jndi.size() > 0)
				dataSourceName = jndi.get(0).getValue().trim();
		} catch (ParsingException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		// After this, dsi is never null, so the page can complete.
		dsi = DataStoreManager.dataSourceAdmin.getDataSourceInfo(dataSourceName);
		if (dsi == null)
			dsi = new DataSourceInfo(dataSourceName, null, null, null, null);
	}

	public CubeSchemaReader getCubeSchemaReader() {
		return cubeSchemaReader;
	}
}
