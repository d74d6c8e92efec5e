package org.pentaho.cubewizard.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * Viewer for showing Properties of the dimension in a table.
 * 
 */
public class PropertiesTableViewer extends TableViewer implements ISelectionChangedListener {
	/**
	 * These names double as the column property keys, so the cell modifier maps a property back to
	 * its column with indexOf.
	 */
	private String[] columnNames = new String[] { Messages.getString("PropertiesTableViewer.PROPERTY"), Messages.getString("PropertiesTableViewer.VALUE") }; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Incremented for every descriptor created, so ids stay unique within this viewer, for example
	 * "pentaho.cubewizard.property0", then "...property1".
	 */
	private int propertyID = 0; // Identifier for dynamically generated properties

	private String propertyIDPrefix = "pentaho.cubewizard.property"; //$NON-NLS-1$

	ArrayList availablePropertyColumns;

	Composite parent;

	/**
	 * @param parent
	 *            the parent composite
	 */
	public PropertiesTableViewer(Composite parent) {
		super(parent);
		this.parent = parent;
		initialize();
	}

	/**
	 * @param parent
	 *            the parent composite
	 * @param style
	 *            the style bits
	 */
	public PropertiesTableViewer(Composite parent, int style) {
		super(parent, style);
		this.parent = parent;
		initialize();
	}

	/**
	 * @param table
	 *            the table
	 */
	public PropertiesTableViewer(Table table) {
		// This constructor does not set the parent field.
		super(table);
		initialize();
	}

	private void initialize() {
		setupTable(getTable());
		setupTableViewer(getTable());
	}

	public ArrayList getAvailablePropertyColumns() {
		return availablePropertyColumns;
	}

	/**
	 * Index 0 always holds a placeholder entry and the real columns start at 1; getValue and
	 * modify rely on this. This must be called before a dimension is selected, because
	 * selectionChanged reads the list. An empty list yields only the placeholder.
	 */
	public void setAvailablePropertyColumns(ArrayList availableColumns) {
		availablePropertyColumns = new ArrayList();

		MeasureType defaultMeasure = new MeasureType();
		defaultMeasure.setSourceField(Messages.getString("DimensionPropertyList.PROPERTY_SELECT"));
		availablePropertyColumns.add(0, defaultMeasure);

		for (int i = 0; i < availableColumns.size(); i++)
			availablePropertyColumns.add(availableColumns.get(i));
	}

	/**
	 * @param table
	 *            the table to set up
	 */
	private void setupTable(Table table) {
		// Setting up the layout properties
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.grabExcessVerticalSpace = true;
		// The table spans three columns of the parent's grid.
		gridData.horizontalSpan = 3;

		table.setLayoutData(gridData);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		// Adding Columns to the table
		TableColumn column = new TableColumn(table, SWT.LEFT, 0);
		column.setText(columnNames[0]);
		column.setWidth(250);

		column = new TableColumn(table, SWT.LEFT, 1);
		column.setText(columnNames[1]);
		column.setWidth(250);

	}

	/**
	 * Adds a new property at the last index of the input.
	 */
	public void addNewProperty() {
		DimensionType dimInput = (DimensionType) getInput(); // Get the Dimension Input

		// Properties are added and removed only when the input is neither a dimension nor a
		// hierarchy.
		if ((dimInput != null) && (!(dimInput.isDimension()) && !(dimInput.isHierarchy()))) {
			IPropertyDescriptor[] reqPropDescArr = dimInput.getReqPropertyDescriptors();

			IPropertyDescriptor newPropDesc = new TextPropertyDescriptor(propertyIDPrefix + String.valueOf(propertyID++), Messages
					.getString("DimensionPropertyList.PROPERTY_SELECT"));

			// Add the new property to the last index
			dimInput.addToReqProperty(newPropDesc, reqPropDescArr.length, Messages.getString("DimensionPropertyList.VALUE_SELECT"));

			// The refresh creates the new row, which editElement needs in order to open the
			// editor.
			refresh();

			editElement(newPropDesc, 0); // Call the editor for the new property
		}
	}

	/**
	 * Removes the selected property from the associated dimension.
	 */
	public void removeSelProperty() {
		DimensionType dimInput = (DimensionType) getInput(); // Get the Dimension Input

		if ((dimInput != null) && (!(dimInput.isDimension()) && !(dimInput.isHierarchy()))) {
			IStructuredSelection sel = (IStructuredSelection) getSelection();

			if (!sel.isEmpty()) {
				IPropertyDescriptor propDesc = (IPropertyDescriptor) sel.getFirstElement();

				dimInput.removeProperty(propDesc); // remove the property

				refresh();
			}
		}
	}

	/**
	 * Sets the table viewer. This method needs table to be initialized.
	 * 
	 * @param table
	 *            the table
	 */
	public void setupTableViewer(Table table) {
		setUseHashlookup(true);
		setColumnProperties(columnNames);

		// Setup the Cell Editors for the table columns
		CellEditor[] editors = new CellEditor[columnNames.length];
		// The combo starts empty; its items are filled on each selection change. READ_ONLY limits
		// the choice to the listed names.
		editors[0] = new ComboBoxCellEditor(table, new String[] {}, SWT.READ_ONLY);
		editors[1] = new TextCellEditor(table);

		// Allow only 100 elements for the "Value" Field
		((Text) editors[1].getControl()).setTextLimit(100);

		setCellEditors(editors);
		setCellModifier(new PropertyCellModifier());

		setContentProvider(new PropertyTblViewerContentProvider());
		setLabelProvider(new PropertyLabelProvider());
	}

	/**
	 * Informs the table viewer about the selection change in the tree viewer.
	 * 
	 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		IStructuredSelection sel = (IStructuredSelection) event.getSelection();

		// An empty selection yields null, and the table then keeps its previous input.
		DimensionType dim = (DimensionType) sel.getFirstElement();

		if (dim != null) {
			setInput(dim);

			CellEditor[] cellEditors = getCellEditors();
			ArrayList availablePropertyColumns = getAvailablePropertyColumns();

			// Items keep the list order, so a combo index equals an index into
			// availablePropertyColumns.
			String[] items = new String[availablePropertyColumns.size()];

			// Getting the list of properties to populate the cell editor combobox
			for (int i = 0; i < availablePropertyColumns.size(); i++) {
				MeasureType measureObj = (MeasureType) availablePropertyColumns.get(i);
				items[i] = measureObj.getSourceField();
			}

			// Put the items to the combobox cell editor
			((ComboBoxCellEditor) cellEditors[0]).setItems(items);

			refresh();
		}
	}

	/**
	 * Gets the column names in a list.
	 * 
	 * @return the names of the columns in a list
	 */
	public List getColumnNames() {
		return Arrays.asList(columnNames);
	}

	/**
	 * The Content Provider class of the Table Viewer.
	 * 
	 */
	public class PropertyTblViewerContentProvider implements IStructuredContentProvider, IDeltaListener {

		/**
		 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
		 */
		public Object[] getElements(Object inputElement) {
			DimensionType dimType = (DimensionType) inputElement;

			IPropertyDescriptor[] propDesc = dimType.getReqPropertyDescriptors();

			return propDesc;
		}

		/**
		 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
		 */
		public void dispose() {
		}

		/**
		 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		/**
		 * @see IDeltaListener#add(DeltaEvent)
		 */
		public void add(DeltaEvent event) {
			// Additions and removals refresh the changed model's parent, while modifications
			// refresh the model itself.
			Object dim = ((DimensionModel) event.receiver()).getParent();
			refresh(dim, false);
		}

		/**
		 * @see IDeltaListener#remove(DeltaEvent)
		 */
		public void remove(DeltaEvent event) {
			add(event);
		}

		/**
		 * @see IDeltaListener#modify(DeltaEvent)
		 */
		public void modify(DeltaEvent event) {
			refresh(event.receiver());
		}
	}

	/**
	 * Label provider for the Properties Table created.
	 * 
	 */
	public class PropertyLabelProvider implements ITableLabelProvider {

		/**
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		/**
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
		 */
		public String getColumnText(Object element, int columnIndex) {
			IPropertyDescriptor propDesc = (IPropertyDescriptor) element;
			DimensionType input = (DimensionType) getInput();
			String result = ""; //$NON-NLS-1$
			switch (columnIndex) {
			case 0: // Property Name
				result = propDesc.getDisplayName();
				break;
			case 1: // Property Value
				result = (input.getPropertyValue(propDesc.getId())).toString();
				break;
			}
			return result;
		}

		/**
		 * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
		 */
		public void addListener(ILabelProviderListener listener) {
		}

		/**
		 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
		 */
		public void dispose() {

		}

		/**
		 * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object, java.lang.String)
		 */
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		/**
		 * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
		 */
		public void removeListener(ILabelProviderListener listener) {

		}

	}

	/**
	 * @see org.eclipse.jface.viewers.ICellModifier
	 */
	public class PropertyCellModifier implements ICellModifier {
		/**
		 * @see org.eclipse.jface.viewers.ICellModifier#canModify(java.lang.Object, java.lang.String)
		 */
		public boolean canModify(Object element, String property) {
			boolean enableFlag = true;
			int colIdx = getColumnNames().indexOf(property);

			DimensionType input = (DimensionType) getInput();
			IPropertyDescriptor propObj = (IPropertyDescriptor) element;

			// The name (column 0) of a predefined property cannot be modified
			if (input.isPredefinedProperty(propObj) && (colIdx == 0)) {
				enableFlag = false;
			}

			return enableFlag;
		}

		/**
		 * @see org.eclipse.jface.viewers.ICellModifier#getValue(java.lang.Object, java.lang.String)
		 */
		public Object getValue(Object element, String property) {
			int columnIndex = getColumnNames().indexOf(property);
			Object result = null;

			DimensionType input = (DimensionType) getInput();
			IPropertyDescriptor propObj = (IPropertyDescriptor) element;

			switch (columnIndex) {
			case 0:

				result = propObj.getDisplayName();
				String stringValue = propObj.getDisplayName();

				ArrayList propArr = getAvailablePropertyColumns();

				// Searches from the end, so if several entries share the name the last one wins;
				// with no match the placeholder at index 0 is selected. A new property named with
				// the placeholder text matches index 0.
				int j = propArr.size() - 1;

				//Check the available properties and check if the current selection is available 
				for (; j >= 0; j--) {
					if (stringValue.equals(((MeasureType) propArr.get(j)).getSourceField())) {
						break;
					}
				}

				if (j == -1) {
					j = 0; // Default selected item
				}

				// The combo cell editor takes the selected item's index as an Integer.
				result = new Integer(j); // Return the index of the selected item
				break;
			case 1:
				result = (input.getPropertyValue(propObj.getId())).toString();
				break;
			default:
				result = ""; //$NON-NLS-1$
			}
			return result;
		}

		/**
		 * On selecting a combo item, the property is replaced by a new property named after the selected item, kept at the same index.
		 * 
		 * @see org.eclipse.jface.viewers.ICellModifier#modify(java.lang.Object, java.lang.String, java.lang.Object)
		 */
		public void modify(Object element, String property, Object value) {
			int columnIndex = getColumnNames().indexOf(property);
			String valueString;
			// Here the viewer passes the table item, not the model element, so the descriptor is
			// read from its data.
			TableItem item = (TableItem) element;
			IPropertyDescriptor propObj = (IPropertyDescriptor) item.getData();
			DimensionType input = (DimensionType) getInput();

			switch (columnIndex) {
			case 0:

				// The combo value is an index into the available columns list, whose order matches
				// the combo items.
				MeasureType measureObj = (MeasureType) getAvailablePropertyColumns().get(((Integer) value).intValue());

				valueString = measureObj.getSourceField();

				String propertyValueString;

				// Index 0 is the placeholder entry, so the value resets to the "select a value"
				// prompt; any other choice defaults the value to the column name.
				if ((((Integer) value).intValue()) == 0) {
					propertyValueString = Messages.getString("DimensionPropertyList.VALUE_SELECT");
				} else {
					propertyValueString = valueString;
				}

				// Choosing the name already shown changes nothing, so the property keeps its id
				// and value.
				if (!(propObj.getDisplayName()).equals(valueString)) {
					// A descriptor's display name cannot be changed, so renaming means a new
					// descriptor with a fresh id.
					TextPropertyDescriptor newPropDesc = new TextPropertyDescriptor(propertyIDPrefix + String.valueOf(propertyID++),
							valueString);

					// removeProperty returns the row index the old descriptor held; the
					// replacement goes back into that slot, so row order is unchanged.
					int propIndex = input.removeProperty(propObj);
					input.addToReqProperty(newPropDesc, propIndex, propertyValueString);
				}

				break;
			case 1:
				// Leading and trailing spaces are dropped before the value is stored.
				valueString = ((String) value).trim();
				input.setPropertyValue(propObj.getId(), valueString);
				break;
			}

			refresh();
		}

	}

}
