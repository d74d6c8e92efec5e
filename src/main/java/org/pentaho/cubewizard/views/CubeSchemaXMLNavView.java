/*
 * Workbench view showing a single-selection list of schema file names. addSchemaFile appends a
 * name once and refreshes the viewer, which reads the same list through ArrayContentProvider.
 */
package org.pentaho.cubewizard.views;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * Lists the schema files handed to it.
 */
public class CubeSchemaXMLNavView extends ViewPart {

	private List<String> schemaFiles = new ArrayList<String>();

	private ListViewer viewer;

	public void createPartControl(Composite parent) {
		viewer = new ListViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new ArrayContentProvider());
		// The viewer keeps this list as its input, so adding to the list and refreshing shows new
		// names without setting the input again.
		viewer.setInput(schemaFiles);
	}

	public void addSchemaFile(String fileName) {
		// a cube saved again is listed once
		if (!schemaFiles.contains(fileName))
			schemaFiles.add(fileName);
		// Refresh runs even for a duplicate name. addSchemaFile must be called after
		// createPartControl, because viewer is null until then.
		viewer.refresh();
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}
}
