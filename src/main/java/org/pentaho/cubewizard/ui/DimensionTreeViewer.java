/*
 * Shows a tree of DimensionType nodes that the user builds by dragging MeasureType items onto it.
 * A drop on empty space asks for an alias and creates a dimension, with one hierarchy under it and
 * a level under that. A drop on a level that has no children nests the new level under it. The
 * inner content provider listens to every node and turns model events into viewer refreshes, and
 * the label provider picks an icon by node kind. The Delete key removes the selected node once the
 * user confirms. initialize runs from each constructor while availableDims is still null, so only
 * nodes created after setAvailableDims get column descriptors.
 */
package org.pentaho.cubewizard.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.pentaho.cubewizard.CubeWizardPlugin;

public class DimensionTreeViewer extends TreeViewer {
	
	/**
	 * MeasureType columns passed to each new DimensionType, which turns them into its selectable
	 * property descriptors; null until setAvailableDims is called.
	 */
	private ArrayList availableDims;
	
	public DimensionTreeViewer(Composite parent){
		super(parent);
		initialize();
	}
	
	public DimensionTreeViewer(Composite parent, int style){
		super(parent,style);
		initialize();
	}
	
	public DimensionTreeViewer(Tree tree){
		super(tree);
		initialize();
	}
	
	/**
	 * data must be a MeasureType, and currTarget, when not null, a DimensionType, or the casts
	 * fail. With a target, the new level is added only when the target is a level with no
	 * children, so each level holds at most one child level. A drop on a dimension or hierarchy
	 * changes nothing.
	 */
	public void addDimensionType(Object currTarget, Object data){
		
		DimensionType parent = null;
		DimensionType aliasDim = null;
		DimensionType newDim = new DimensionType(data.toString(),getAvailableDims());
		newDim.setTblName(((MeasureType)data).getTableName());
		newDim.setTypeName(((MeasureType)data).getTypeName());
		newDim.setColumnName(((MeasureType)data).getSourceField());
		// Attaches the content provider that inputChanged also attaches to every node already in
		// the tree.
		newDim.addListener((DimensionTypeContentProvider)getContentProvider());
		if(currTarget!=null)
		{
			parent = (DimensionType)currTarget;
			if (!(parent.isDimension()) && !(parent.isHierarchy())) {
				if(parent.getDimensionList().size()==0)
				{
					parent.addDimension(newDim);
					// Marking it a level drops hasAll from its required properties and values.
					newDim.setLevel(true);
					setSelection(new StructuredSelection(newDim));
				}	
			}	
		}
		else
		{	
		// With no target, the new nodes go under the root node that was set as the viewer input.
		parent = (DimensionType)getInput();
		
		IInputValidator inputVal = new IInputValidator(){
		
			public String isValid(String newText){
			String result = null;
			if(newText!=null)
			result = null;
			else
			result = Messages.getString("DimensionTreeViewer.ALIAS_ERROR_MSG");
			return result;
			}
		};
			
		InputDialog inputDlg = new InputDialog(Display.getDefault().getActiveShell(),
				 			   Messages.getString("DimensionTreeViewer.DIM_ALIAS_INPUT_DLG_TITLE"),
				 			   Messages.getString("DimensionTreeViewer.DIM_ALIAS_INPUT_DLG_DESC"),
				 			   data.toString(),
				 			   inputVal);
		// If the user cancels the dialog, the tree is left unchanged.
		int dlgResult = inputDlg.open();
		if(dlgResult == InputDialog.OK)
			{
			    // The alias names both the dimension and its hierarchy, while the level keeps the
			    // dropped item's text. For example, a dropped item with the text price and the
			    // alias Product gives root > Product dimension > Product hierarchy > price level.
			    aliasDim = new DimensionType(inputDlg.getValue(),getAvailableDims());
				aliasDim.setDimension(true);			    
				aliasDim.setTblName(((MeasureType)data).getTableName());
				aliasDim.setPriKeyColName(((MeasureType)data).getPriKeyColName());
				aliasDim.setTypeName(((MeasureType)data).getTypeName());
				aliasDim.setColumnName(((MeasureType)data).getSourceField());
				aliasDim.addListener((DimensionTypeContentProvider)getContentProvider());
				parent.addDimension(aliasDim);
			    DimensionType hierarchyDim = new DimensionType(inputDlg.getValue(),getAvailableDims());
				hierarchyDim.setTblName(((MeasureType)data).getTableName());
				hierarchyDim.setHierarchy(true);
				hierarchyDim.setPriKeyColName(((MeasureType)data).getPriKeyColName());
				hierarchyDim.addListener((DimensionTypeContentProvider)getContentProvider());
				hierarchyDim.addDimension(newDim);
				newDim.setLevel(true);
			    aliasDim.addDimension(hierarchyDim);
			    setSelection(new StructuredSelection(newDim));
			}	
		}	
	}
	
	/**
	 * Sets up drag and drop, both providers, an empty root input, and the key and mouse handlers.
	 */
	public void initialize(){
		
	DropTargetListener dropListener = new ViewerDropAdapter(this){
		
		// Returns false for a rejected drop, so the drop is not reported as a completed move.
		public boolean performDrop(Object data){
			boolean result = true;
			Object currTarget = getCurrentTarget();
			if(!validateDropData(data))
				result = false;
			else
				addDimensionType(currTarget,data);
			return result;
		
		}
		
		public boolean validateDrop(Object target,int operation, TransferData transferType){
			return true;
		}
		
		// Rejects a drop whose text equals the compared name; for example, dropping price onto a
		// level named price is refused. With no target, every drop passes.
		private boolean validateDropData(Object data){
			
			boolean result = true;
			Object currTarget = getCurrentTarget();
			if(currTarget!=null)
			{
				DimensionType parent = (DimensionType)currTarget;
				// a dimension's name is compared through its first hierarchy, if it still has one
				if(parent.isDimension() && parent.getDimensionList().size() > 0)
				{
					List childList = parent.getDimensionList();
					parent = (DimensionType)childList.get(0);
				}
				if((parent.getName()).equals((data.toString())))
					result = false;
			}
			
			return result;
		}
		
	};	
	
	// Only DimensionTransfer data is accepted, and only as a move.
	Transfer[] transferTypes = new Transfer[] {DimensionTransfer.getInstance()};
	
	addDropSupport(DND.DROP_MOVE, transferTypes, dropListener);
	// The content provider is set before setInput, so its inputChanged call attaches listeners to
	// the new root.
	setContentProvider(new DimensionTypeContentProvider());
	setLabelProvider(new DimensionTypeLabelProvider());
	
	// The root is never displayed; its children are the top-level rows.
	setInput(new DimensionType(getAvailableDims()));
	
	getTree().addKeyListener(new KeyAdapter(){
	
		public void keyReleased(KeyEvent e) {
     	// The key is checked on release, and nothing is removed unless the user confirms.
     	if (e.character == SWT.DEL) {
       	 		boolean retCode = MessageDialog.openQuestion
       	 						  (Display.getDefault().getActiveShell(), 
        						  Messages.getString("DimensionTreeViewer.QUESTION"),
        						  Messages.getString("DimensionTreeViewer.DIM_DELETE_CONFIRM"));
        		if(retCode)
        			removeSelectedDimension();
      	}
      	super.keyReleased(e);
    	}
	});
	
	getTree().addMouseListener(new MouseAdapter(){

		public void mouseDown(MouseEvent e) {
      	// Ctrl+click clears the selection
      	if ((e.stateMask & SWT.CTRL) == SWT.CTRL) 
       	 	setSelection((List) null);
                super.mouseDown(e);
    	}
	});
	
	}
	
	/**
	 * Acts only on the first selected node and does nothing when the selection is empty. The
	 * removed node's children stay attached to it, so they leave the tree along with it.
	 */
	public void removeSelectedDimension(){
	
		
		DimensionType selDim = (DimensionType)((IStructuredSelection)getSelection()).getFirstElement();
		if(selDim == null)
			return;
		selDim.getParent().removeDimension(selDim);
	}
	
	
	
	/**
	 * Gives each DimensionType's dimList as its children and turns add, remove and modify events
	 * into refreshes. The viewer field is set in inputChanged, which must run before any model
	 * event arrives.
	 */
	public class DimensionTypeContentProvider
	implements ITreeContentProvider,IDeltaListener{
	
		

		private Object[] EMPTY_ARRAY = new Object[0];
		protected TreeViewer viewer;


		public Object[] getChildren(Object parentElement) {
			// Any element other than a DimensionType has no children.
			if (parentElement instanceof DimensionType) {
	    		DimensionType dimension = (DimensionType)parentElement;
	    		return dimension.getDimensionList().toArray();
			}
			return EMPTY_ARRAY;
		}
		
		protected Object[] concat(Object[] object, Object[] more, Object[] more2) {
			Object[] both = new Object[object.length + more.length + more2.length];
			System.arraycopy(object, 0, both, 0, object.length);
			System.arraycopy(more, 0, both, object.length, more.length);
			System.arraycopy(more2, 0, both, object.length + more.length, more2.length);
			return both;
		}
		
		/**
		 * Returns the model's parent link, so the viewer can work out paths to a node; non-model
		 * elements have no parent.
		 */
		public Object getParent(Object element) {
			
			if (element instanceof DimensionModel) 
				return ((DimensionModel)element).getParent();
			
			return null;
		}

		public boolean hasChildren(Object element) {
			return getChildren(element).length > 0;
		}
		
		public Object[] getElements(Object inputElement) {
			return getChildren(inputElement);
		}
		
		public void dispose() {
		}
		
		/**
		 * Moves listener registration from the whole subtree of the old root to that of the new
		 * one, so edits at any depth refresh the viewer.
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			this.viewer = (TreeViewer)viewer;
			if (oldInput != null) 
				removeListenerFrom((DimensionType)oldInput);
		
			if (newInput != null) 
				addListenerTo((DimensionType)newInput);
		}
		
		protected void removeListenerFrom(DimensionType dimension) {
			dimension.removeListener(this);
			Iterator iterator = dimension.getDimensionList().iterator();
			while (iterator.hasNext()) {
	    		DimensionType child = (DimensionType)iterator.next();
	    		removeListenerFrom(child);
			}
		}
		
		protected void addListenerTo(DimensionType dimension) {
			dimension.addListener(this);
			Iterator iterator = dimension.getDimensionList().iterator();
			while (iterator.hasNext()) {
	    		DimensionType child = (DimensionType)iterator.next();
	    		addListenerTo(child);
			}
		}
		
		/**
		 * Refreshes the structure under the parent of the event's receiver without updating
		 * labels, then expands three levels below it.
		 */
		public void add(DeltaEvent event){
			Object dim = ((DimensionModel)event.receiver()).getParent();
			viewer.refresh(dim,false);
			viewer.expandToLevel(dim, 3);
		}
		
		/**
		 * A removal uses the same parent refresh and expansion as an addition.
		 */
		public void remove(DeltaEvent event){
			add(event);					
		}
		
		public void modify(DeltaEvent event){
			// A modify event refreshes only the node that changed.
			viewer.refresh(event.receiver());
		}
	}
	
	
	/**
	 * The icon is chosen by checking dimension first, then hierarchy, and anything else counts as
	 * a level. Images come from the plugin's image registry.
	 */
	public class DimensionTypeLabelProvider extends LabelProvider {

    	private Map imageCache = new HashMap(11);

    	public Image getImage(Object element) {
		Image image = null;
		if (element instanceof DimensionType) {
	    		DimensionType dim = (DimensionType)element;
	    		CubeWizardPlugin schemaPlugin = CubeWizardPlugin.getDefault();
	    		if (dim.isDimension)
	    			image = schemaPlugin.getImageRegistry().get("icons/dimension.gif");
	    		else if(dim.isHierarchy)
	    			image = schemaPlugin.getImageRegistry().get("icons/hierarchy.gif");
	    		else
	    			image = schemaPlugin.getImageRegistry().get("icons/level.gif");
	    		
	    		return image;
		}
		// Any element that is not a DimensionType raises a RuntimeException naming its class.
		throw unknownElement(element);
    	}

    	public String getText(Object element) {
		if (element instanceof DimensionType) 
	    		return (((DimensionType)element).getName() == null) ? "Unknown Dimension" : ((DimensionType)element).getName();
		throw unknownElement(element);
    	}

    	public void dispose() {
		for (Iterator i = imageCache.values().iterator(); i.hasNext();) 
	    		((Image)i.next()).dispose();

		imageCache.clear();
	}

	protected RuntimeException unknownElement(Object element) {
	        return new RuntimeException("Unknown type of element in tree of type " + element.getClass().getName());
   	}
	
    }

	public ArrayList getAvailableDims() {
		return availableDims;
	}

	/**
	 * Applies only to nodes created after this call; existing nodes keep the descriptors they were
	 * built with.
	 */
	public void setAvailableDims(ArrayList availableDims) {
		this.availableDims = availableDims;
	}
	
}
