/*
 * Shows the page where the user picks the JNDI data source the cube wizard will use. Each row is a
 * data source name read from DataStoreManager.dataSourceAdmin. The Add and Edit buttons open a
 * JDBCPanel and save its result back through the admin. Remove, the context menu and double-click
 * act on the table's current selection. Any change of selection looks the name up again, stores
 * the match in dsi, and lets the page finish only when a match is found. The constructors must run
 * initialize before createControl, because createControl uses the banner fonts it builds.
 */
package org.pentaho.cubewizard.ui;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.pentaho.core.admin.datasources.DataSourceInfo;
import org.pentaho.cubewizard.CubeWizardPlugin;
import org.pentaho.ui.common.core.DataStoreManager;
import org.pentaho.ui.common.dialog.JDBCPanel;
import org.pentaho.ui.common.dialog.PentahoSWTMessageBox;
import org.pentaho.ui.common.swt.PentahoSWTButton;
import org.pentaho.ui.common.swt.SWTLine;
import org.pentaho.ui.common.utils.SWTUtility;

/**
 * Keeps the selected DataSourceInfo in the public dsi field for later wizard pages, and holds the
 * viewer, actions and two fonts shared by the methods below.
 */
public class DataSourcePage extends SchemaBuilderBasePage {  
  private TableViewer viewer;
  private Action removeAction;
  private Action doubleClickAction;
  public DataSourceInfo dsi;
  Font labelFont;
  Font textFont;
  /*
   * The content provider supplies the table rows; the input is the array
   * of JNDI names, returned as-is.
   */

  class ViewContentProvider implements IStructuredContentProvider {
      public void inputChanged(Viewer v, Object oldInput, Object newInput) {
      }
      public void dispose() {
      }
      public Object[] getElements(Object parent) {
        return (Object[]) parent;
      }
  }
  /**
   * Column 0 shows the name with the workbench's generic element icon; column 1, the description,
   * is always blank, and any other index gets an empty string and no image.
   */
  class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
      public String getColumnText(Object obj, int index) {
        String result = ""; //$NON-NLS-1$
        switch (index) {
            case 0: {
              result = obj.toString();
              break;
            }
            case 1: {
              result = ""; //$NON-NLS-1$
              break;
            }
        }
        return result;
      }
      public Image getColumnImage(Object obj, int index) {
        Image result = null;
        switch (index) {
            case 0: {
              result = getImage(obj);
              break;
            }
            case 1: {
              result = null;
              break;
            }
        }
        return result;
      }
      public Image getImage(Object obj) {
        return PlatformUI.getWorkbench().getSharedImages().getImage(
                      ISharedImages.IMG_OBJ_ELEMENT);
      }
  }

  /**
   * Adds nothing to ViewerSorter, so rows are ordered by the default comparison of their label
   * text.
   */
  class NameSorter extends ViewerSorter {
  }
  public DataSourcePage(String pageName) {
    super(pageName);
    initialize();
  }

  public DataSourcePage(String pageName, String title, ImageDescriptor titleImage) {
    super(pageName, title, titleImage);
    initialize();
  }
  /**
   * Draws the localized page title in white onto the step banner image, then builds the label and
   * body fonts. The font name, size, style and text position come from Messages; the numeric keys
   * go through Integer.parseInt, so a non-numeric value throws NumberFormatException.
   */
  private void initialize() {
    
    ImageDescriptor imageDescriptor = CubeWizardPlugin.getImageDescriptor("icons/step2.jpg");
    Image image = imageDescriptor.createImage();
    FontData fd = new FontData();
    fd.setName(Messages.getString("font-name"));
    fd.setHeight(Integer.parseInt(Messages.getString("font-size")));
    fd.setStyle(Integer.parseInt(Messages.getString("font-style")));
    Font font = new Font(Display.getDefault(), fd); 
    GC gc = new GC(image);
    gc.setFont(font);
    gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
    int x = Integer.parseInt(Messages.getString("label-x"));
    int y = Integer.parseInt(Messages.getString("label-y"));
    // The final true draws the text with a transparent background, so the banner shows through
    // behind the letters.
    gc.drawText(Messages.getString("DataSourcePage.TITLE"),x,y,true);
    // Copies the drawn pixels into image data before the GC, image and font are disposed; only
    // this descriptor outlives them.
    imageDescriptor = ImageDescriptor.createFromImageData(image.getImageData());
    gc.dispose();
    image.dispose();
    font.dispose();
    setImageDescriptor(imageDescriptor);
    
    fd = new FontData();
    // Both fonts take their face name and locale from the page's current font and differ only in
    // size and style: 10 pt bold for labels and 9 pt normal for text.
    fd.setName(getFont().getFontData()[0].getName());
    fd.setHeight(10);
    fd.setLocale(getFont().getFontData()[0].getLocale());
    fd.setStyle(SWT.BOLD);
    labelFont = new Font(Display.getDefault(), fd);
    
    fd = new FontData();
    fd.setName(getFont().getFontData()[0].getName());
    fd.setHeight(9);
    fd.setLocale(getFont().getFontData()[0].getLocale());
    fd.setStyle(SWT.NORMAL);
    textFont = new Font(Display.getDefault(), fd);
    
  }
  /**
   * Lays out one column: a bold short description, a wrapped long description, an etched
   * separator, a row of three buttons, then the table. The table is filled with the names from
   * getJNDINames. The page starts incomplete until a row is selected.
   */
  public void createControl(Composite parent) {
    DataStoreManager dataMgr = DataStoreManager.getDataStoreManager();
    Composite composite = new Composite(parent, SWT.NONE); 
    GridData gridData = new GridData();
    gridData.horizontalSpan = 1;
    gridData.grabExcessHorizontalSpace = true;
    Label label1 = new Label(composite, SWT.NONE);
    label1.setText(Messages.getString("DataSourcePage.DESCRIPTION_SHORT"));
    label1.setBackground(background);
    label1.setFont(labelFont);
    label1.setLayoutData(gridData);
    
     
    gridData = new GridData(GridData.FILL, GridData.FILL, true, false);
    gridData.horizontalSpan = 1;
    gridData.grabExcessHorizontalSpace = true;
    label1 = new Label(composite, SWT.WRAP);
    label1.setText(Messages.getString("DataSourcePage.DESCRIPTION")); 
    label1.setBackground(background);
    label1.setFont(textFont);
    label1.setLayoutData(gridData);
    
    SWTLine line1 = new SWTLine(composite,SWT.NONE);
    line1.setEtchedColors(
        new Color(Display.getDefault(),new RGB(128,128,128)),
        new Color(Display.getDefault(),new RGB(255,255,255))
      );
    // The etched colours are mid grey and white, and the heightHint of 10 pixels keeps the
    // separator a thin strip across the full width.
    gridData = new GridData(GridData.FILL, SWT.TOP, true, false);
    gridData.heightHint = 10;
    gridData.horizontalSpan = 1;
    line1.setLayoutData(gridData);
    line1.setBackground(SWTUtility.background);
    
    Composite btnComposite = new Composite(composite,SWT.NONE); 
    GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = 3;
    btnComposite.setBackground(background);
    btnComposite.setLayout(gridLayout); 
    
    gridData = new GridData(SWT.RIGHT, SWT.NONE, false, false);
    
    PentahoSWTButton addBtn = new PentahoSWTButton(btnComposite,SWT.NONE,gridData,PentahoSWTButton.NORMAL,Messages.getString("DataSourcePage.ADD"));
    addBtn.setLayoutData(gridData);
    
    addBtn.addSelectionListener(
        new SelectionAdapter(){
          public void widgetSelected(SelectionEvent e) {
            JDBCPanel jdbcPanel = new JDBCPanel(320,360,Messages.getString("DataSourcePage.ADD_JNDI_CONNECTION"));           
            if(jdbcPanel.open()){
              DataSourceInfo newDsi = jdbcPanel.getDataSourceInfo();
              // An entry is saved only when the dialog returns a non-empty name. After saving, the
              // whole list is reloaded, the new name is selected and scrolled into view, and focus
              // moves to the table. That selection also fires the listener below, which updates
              // dsi and page completion.
              if(newDsi.getName()!=null && !newDsi.getName().equals("")){
                DataStoreManager.dataSourceAdmin.saveDataSource(newDsi, true);
                viewer.setInput(dataMgr.getJNDINames());
                viewer.setSelection(new StructuredSelection(newDsi.getName()),true);
                viewer.getControl().forceFocus();
              }else{
                // A blank name shows a message box with empty title and text instead of saving
                // anything.
                PentahoSWTMessageBox mb = new PentahoSWTMessageBox("","",320,50);
                mb.open();
              }                 
            }
            super.widgetSelected(e);
          }
      }
    ); 
    
    gridData = new GridData(SWT.RIGHT, SWT.NONE, false, false);
    
    PentahoSWTButton editBtn = new PentahoSWTButton(btnComposite,SWT.NONE,gridData,PentahoSWTButton.NORMAL,Messages.getString("DataSourcePage.EDIT"));
    editBtn.setLayoutData(gridData);
    
    editBtn.addSelectionListener(
      new SelectionAdapter(){
        public void widgetSelected(SelectionEvent e) {
          editSelectedJNDIEntries();
          super.widgetSelected(e);
        }
      }
    );   
    gridData = new GridData(SWT.RIGHT, SWT.NONE, false, false);
    
    PentahoSWTButton removeBtn = new PentahoSWTButton(btnComposite,SWT.NONE,gridData,PentahoSWTButton.NORMAL,Messages.getString("DataSourcePage.REMOVE"));
    removeBtn.setLayoutData(gridData);
    
    removeBtn.addSelectionListener(
      new SelectionAdapter(){
        public void widgetSelected(SelectionEvent e) {
          removeSelectedJNDIEntries();
          super.widgetSelected(e);
        }
      }
    ); 
    
    gridLayout = new GridLayout();
    gridLayout.numColumns = 1;
    composite.setLayout(gridLayout); 
    
    // The viewer must exist before makeActions and the hook methods, since they attach menus and
    // listeners to its control.
    Table table = createTable(composite);
    createTableViewer(table);
    makeActions();
    hookContextMenu();
    hookDoubleClickAction();
    setControl(composite);
    String[] jndiNameArr = getJNDINames();
    viewer.setInput(jndiNameArr);
    // Starts incomplete even when the list has entries, so the user must select one before the
    // wizard can move on.
    setPageComplete(false);
    viewer.addSelectionChangedListener(
        new ISelectionChangedListener(){
          public void selectionChanged(SelectionChangedEvent event) {
            IStructuredSelection sel = (IStructuredSelection) event.getSelection();
            // Only the first selected name counts, even though the table allows several rows to be
            // selected.
            String key = (String) sel.getFirstElement();
            dsi = DataStoreManager.dataSourceAdmin.getDataSourceInfo(key);
            if(dsi != null){
              setPageComplete(true);
            }else{
              setPageComplete(false);
            }
          }
        }
      );
    super.createControl(composite);
  }

  /**
   * Builds the list from each DataSourceInfo's own name rather than from the map key, so the array
   * has one slot per map entry. An empty map gives an empty array. The order follows the map's
   * iteration, and the viewer's sorter reorders the rows anyway.
   */
  public String[] getJNDINames(){
    Map dsMap = DataStoreManager.dataSourceAdmin.listDataSources();
    Iterator keySetIterator = dsMap.keySet().iterator();
    String[] jndiNames = new String[dsMap.size()]; 
    int i = 0;
    while(keySetIterator.hasNext()){
       String key = (String)keySetIterator.next();
       DataSourceInfo dsi = (DataSourceInfo) dsMap.get(key);
       jndiNames[i] = dsi.getName();
       i++;
    }
    return jndiNames;
  }
  /**
   * After the loop, editDsi holds the entry for the last selected name, or null when nothing is
   * selected; that value seeds the edit dialog.
   */
  private void editSelectedJNDIEntries(){
    DataStoreManager editDataMgr = DataStoreManager.getDataStoreManager();
    DataSourceInfo editDsi = null;
    IStructuredSelection sel = (IStructuredSelection) viewer.getSelection();
    Object[] selArr = sel.toArray();
    for(int i=0;i<selArr.length;i++){
      editDsi = DataStoreManager.dataSourceAdmin.getDataSourceInfo((String) selArr[i]);         
    }
    JDBCPanel jdbcPanel = new JDBCPanel(320,360,Messages.getString("DataSourcePage.EDIT_JNDI_CONNECTION"),editDsi);    
    if(jdbcPanel.open()){
      editDsi = jdbcPanel.getDataSourceInfo();
      // The same name check as Add: a null result or a blank name leaves the stored entries
      // untouched and shows the empty message box.
      if(editDsi != null && editDsi.getName()!=null && !editDsi.getName().equals("")){
        // The edited entry's old one is deleted before the edited one is saved; the other
        // selected entries stay. Reversing the order would delete the entry just saved whenever
        // the name is unchanged.
        viewer.setSelection(selArr.length == 0 ? sel : new StructuredSelection(selArr[selArr.length - 1]));
        removeSelectedJNDIEntries();
        DataStoreManager.dataSourceAdmin.saveDataSource(editDsi, true);
        // Reloads the full list so a renamed entry appears under its new name.
        viewer.setInput(editDataMgr.getJNDINames());
      }else{
        PentahoSWTMessageBox mb = new PentahoSWTMessageBox("","",320,50);
        mb.open();
      }                 
    }
  }
  /**
   * Deletes each selected name from the admin, then drops the same elements from the viewer
   * without reloading its input. An empty selection does nothing.
   */
  private void removeSelectedJNDIEntries(){
    IStructuredSelection sel = (IStructuredSelection) viewer.getSelection();
    Object[] selArr = sel.toArray();
    for(int i=0;i<selArr.length;i++){
      DataStoreManager.dataSourceAdmin.deleteDataSource((String) selArr[i]);         
    }
    viewer.remove(selArr);
  }
  private void hookContextMenu() {
      MenuManager menuMgr = new MenuManager("#PopupMenu");
      // The menu is cleared each time it opens and rebuilt by fillContextMenu, so it always holds
      // just the remove action.
      menuMgr.setRemoveAllWhenShown(true);
      menuMgr.addMenuListener(new IMenuListener() {
        public void menuAboutToShow(IMenuManager manager) {
          DataSourcePage.this.fillContextMenu(manager);
        }
      });
      Menu menu = menuMgr.createContextMenu(viewer.getControl());
      viewer.getControl().setMenu(menu);
      
  }

  private void fillLocalPullDown(IMenuManager manager) {
      manager.add(removeAction);
  }

  private void fillContextMenu(IMenuManager manager) {
      manager.add(removeAction);
  }

  private void makeActions() {
    removeAction = new Action() {
      public void run() {
        removeSelectedJNDIEntries();
      }
    };
    removeAction.setText(Messages.getString("DataSourcePage.REMOVE_JNDI_CONNECTION"));
    removeAction.setToolTipText(Messages.getString("DataSourcePage.REMOVE_JNDI_CONNECTION"));//$NON-NLS-1$
    removeAction.setImageDescriptor(PlatformUI.getWorkbench().
        getSharedImages().getImageDescriptor(
            ISharedImages.IMG_OBJS_INFO_TSK));
    
    doubleClickAction = new Action() {
      public void run() {
        ISelection selection = viewer.getSelection();
        ((IStructuredSelection) selection).getFirstElement();
        showMessage(Messages.getString("DataSourcePage.8")); //$NON-NLS-1$
      }
    };
  }

  /**
   * Double-clicking a row opens the same edit dialog as the Edit button.
   */
  private void hookDoubleClickAction() {
    viewer.addDoubleClickListener(new IDoubleClickListener() {
      public void doubleClick(DoubleClickEvent event) {
        editSelectedJNDIEntries();
      }
    });
  }

  /**
   * Opens an information dialog titled "JNDI View" on the table's shell.
   */
  private void showMessage(String message) {
      MessageDialog.openInformation(viewer.getControl().getShell(),"JNDI View", message);//$NON-NLS-1$
  }

  private Table createTable(Composite parent) {
    // SWT.MULTI lets several rows be selected, which removeSelectedJNDIEntries and
    // editSelectedJNDIEntries both handle. Each of the two columns is 150 pixels wide.
    Table table = new Table(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
    GridData gridData = new GridData(GridData.FILL_BOTH);
    gridData.grabExcessVerticalSpace = true;
    table.setLayoutData(gridData);
    table.setLinesVisible(true);
    table.setHeaderVisible(true);
    TableColumn column = new TableColumn(table, SWT.LEFT, 0);
    column.setText("JNDI Name");
    column.setWidth(150);
    TableColumn column2 = new TableColumn(table, SWT.LEFT, 1);
    column2.setText("Description");
    column2.setWidth(150);
    return table;
  }

  /**
   * Hash lookup lets remove and setSelection find rows by their name strings. The null input
   * leaves the table empty until createControl supplies the names.
   */
  public void createTableViewer(Table table) {
      viewer = new TableViewer(table);
      viewer.setUseHashlookup(true);
      viewer.setContentProvider(new ViewContentProvider());
      viewer.setLabelProvider(new ViewLabelProvider());
      viewer.setSorter(new NameSorter());
      viewer.setInput(null);
  }
  class DataSourceType {
    String jndiName;
    String desc;
  }
}
