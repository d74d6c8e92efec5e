/*
 * Shows a list of MeasureType items by their source field and lets the user drag the first
 * selected item out as a move. The list's input is the dimArr ArrayList. The content provider
 * keeps a reference to that same list and converts it to an array on each refresh. Drag data is
 * encoded by DimensionTransfer, which expects a MeasureType.
 */
package org.pentaho.cubewizard.ui;

import java.util.ArrayList;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;

public class DimensionListViewer extends ListViewer {
  
  ArrayList dimArr;
  /**
   * @param parent
   */
  public DimensionListViewer(Composite parent) {
    super(parent);
    initialize();
  }
  
  /**
   * @param parent
   * @param style
   */
  public DimensionListViewer(Composite parent, int style) {
    super(parent, style);
    initialize();
  }
  
  /**
   * @param list
   */
  public DimensionListViewer(List list) {
    // Unlike the other constructors, this one does not run initialize: no providers, input or drag
    // support are set, and dimArr stays null.
    super(list);
  }
  
  public void initialize(){
    dimArr = new ArrayList();
    setContentProvider(new DimensionContentProvider());
    setLabelProvider(new DimensionLabelProvider());
    // Setting the input calls inputChanged, which hands the provider this same list, so items
    // added to dimArr show up after a refresh.
    setInput(dimArr);
    DragSourceListener dragSrcListener = new DragSourceAdapter() {
      public void dragFinished(DragSourceEvent event) {
          super.dragFinished(event);
      }
      public void dragSetData(DragSourceEvent event) {
          // Only the first selected element is sent, and DimensionTransfer.javaToNative casts it
          // to MeasureType.
          event.data = ((IStructuredSelection) getSelection()).getFirstElement();
          super.dragSetData(event);
      }
      public void dragStart(DragSourceEvent event) {
          super.dragStart(event);
      }
    };
    Transfer[] transferTypes = new Transfer[] { DimensionTransfer.getInstance()};
    // Drags are offered only as moves and only in the DimensionTransfer format.
    addDragSupport(DND.DROP_MOVE, transferTypes, dragSrcListener);
  }

  public ArrayList getDimArr() {
    return dimArr;
  }

  /**
   * Replaces only the field; the viewer keeps showing its earlier input until setInput is called
   * with the new list.
   */
  public void setDimArr(ArrayList dimArr) {
    this.dimArr = dimArr;
  }

  public class DimensionContentProvider implements IStructuredContentProvider {
    
    ArrayList dimArr;
    
    public Object[] getElements(Object inputElement) {
      return dimArr.toArray();
    }
    
    public void dispose() {
    }
    
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
      dimArr = (ArrayList) newInput;
    }

  }
  
  public class DimensionLabelProvider extends LabelProvider {
    
    public String getText(Object element) {
      // Every element must be a MeasureType; anything else throws ClassCastException here.
      MeasureType measureObj = (MeasureType)element;
      return measureObj.getSourceField();
    }
  }
}
