/*
 * Displays a XOM document in a two-column SWT tree, with each row showing an element's qualified
 * name and its "name" attribute. Each constructor calls initialize, which adds the columns and
 * then installs the content and label providers. The content provider stores the document it
 * receives through inputChanged and supplies child elements only. The label provider turns each
 * element into the text for both columns.
 */
package org.pentaho.cubewizard.ui;

import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;
import nu.xom.Node;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

public class CubeXMLDOMTreeViewer extends TreeViewer {

	public CubeXMLDOMTreeViewer(final Tree tree) {
		super(tree);

		initialize();
	}

	public CubeXMLDOMTreeViewer(final Composite parent) {
		super(parent);

		initialize();
	}

	public CubeXMLDOMTreeViewer(final Composite parent, final int style) {
		super(parent, style);

		initialize();
	}

	private void initialize() {
		setUpTree(this.getTree());
		// The columns are created first, so the label provider's indexes 0 and 1 line up with the
		// name and attribute columns.
		this.setContentProvider(new CubeXMLDOMContentProvider());
		this.setLabelProvider(new CubeXMLDOMLabelProvider());
	}

	private void setUpTree(final Tree tree) {
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);

		// The widths are 200 pixels for the element name and 100 for the attribute.
		TreeColumn elemNameCol = new TreeColumn(tree, SWT.BORDER);
		elemNameCol.setText(Messages.getString("CubeXMLDOMTreeViewer.ELEMENT_NAME")); //$NON-NLS-1$
		elemNameCol.setWidth(200);

		TreeColumn attribNameCol = new TreeColumn(tree, SWT.BORDER);
		attribNameCol.setText(Messages.getString("CubeXMLDOMTreeViewer.ATTRIBUTE_NAME")); //$NON-NLS-1$
		attribNameCol.setWidth(100);
	}

	public class CubeXMLDOMContentProvider implements ITreeContentProvider {

		/**
		 * This is set only by inputChanged, and getElements reads it instead of its own argument.
		 */
		Document input;

		public Object[] getChildren(final Object parentElement) {
			final Elements childElems = ((Element) parentElement).getChildElements();
			final Object[] arr = new Object[childElems.size()];

			// Only child elements are returned, in document order; text and comments are skipped.
			for (int i = 0; i < childElems.size(); i++)
				arr[i] = childElems.get(i);

			return arr;
		}

		public Object getParent(final Object element) {
			// For a top-level row this returns the root element, which has no row of its own.
			return ((Node) element).getParent();
		}

		public boolean hasChildren(final Object element) {
			// The cast to Element holds because the provider only ever supplies elements.
			return ((Element) element).getChildElements().size() > 0;
		}

		public Object[] getElements(final Object inputElement) {
			// Top-level rows are the root's children, so the root itself is never shown, and a
			// root without child elements gives an empty tree.
			final Elements childElems = this.input.getRootElement().getChildElements();
			final Object[] arr = new Object[childElems.size()];

			for (int i = 0; i < childElems.size(); i++)
				arr[i] = childElems.get(i);

			return arr;
		}

		public void dispose() {
		}

		public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
			// The new input must be a XOM Document.
			this.input = (Document) newInput;
		}

	}

	public class CubeXMLDOMLabelProvider implements ITableLabelProvider {

		public Image getColumnImage(final Object element, final int columnIndex) {
			// No column has an image.
			return null;
		}

		public String getColumnText(final Object element, final int columnIndex) {
			String result = "";

			// Column 0 shows the qualified name, including any prefix. Column 1 shows the "name"
			// attribute, which XOM returns as null when it is absent. Any other column gets an
			// empty string.
			switch (columnIndex) {
			case 0:
				result = ((Element) element).getQualifiedName();
				break;
			case 1:
				result = ((Element) element).getAttributeValue("name");
				break;
			}

			return result;
		}

		public void addListener(final ILabelProviderListener listener) {
		}

		public void dispose() {
		}

		public boolean isLabelProperty(final Object element, final String property) {
			// Returning false means no property change alone forces a label refresh.
			return false;
		}

		public void removeListener(final ILabelProviderListener listener) {
		}

	}
}
