/*
 * A JFace new-wizard that collects a cube schema page by page (name and data source, SQL,
 * measures, dimensions, save page) and writes it out on Finish. Pages read one another's state
 * through the fields kept here. The writer turns the measures and dimensions into schema XML.
 * performFinish then writes the schema, an xaction property file and an xaction file into a folder
 * named after the cube, and registers the schema file with the navigator view. When an existing
 * file is given, the wizard starts at the measures page and preloads that file's contents there.
 */
package org.pentaho.cubewizard.ui;

import java.io.File;

import nu.xom.Document;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.pentaho.cubewizard.CubeWizardPlugin;
import org.pentaho.cubewizard.ui.querybuilder.SQLBuilderPage;
import org.pentaho.cubewizard.views.CubeSchemaXMLNavView;
import org.pentaho.cubewizard.writer.CubeSchemaWriter;

public class LaunchSchemaBuilderWizard extends Wizard implements INewWizard {
  /**
   * True when building a new schema; false skips the SQL builder page in addPages.
   */
  boolean isNew;
  NewCubeSchemaPage newSchemaPage;
  SQLBuilderPage sqlBuilderPage;
  MeasuresPage selMeasurePage;
  BuildDimensionsPage buildDimPage;
  SaveSchemaPage saveSchemaPage;
  CubeSchemaWriter cubeSchemaWriter;
  /**
   * An empty string means no existing file, which makes addPages add the name and SQL pages; any
   * other value opens the wizard on the measures page.
   */
  String fileName;

  private ISelection selection;
  /**
   * Generate a new Schema, rather than open an existing Schema
   *
   */
  public LaunchSchemaBuilderWizard() {
    isNew = true;
    init();
    fileName = "";
  }

  /**
   * Pass a false flag and a schema path to reopen an existing schema.
   */
  public LaunchSchemaBuilderWizard(boolean flag, String fileStr) {
    isNew = flag;
    init();
    fileName = fileStr;
  }

  private void init() {
    setWindowTitle(Messages.getString("LaunchSchemaBuilderWizard.TITLE"));
    cubeSchemaWriter = new CubeSchemaWriter();
    
    // Even if the first page determines that the 
    // previous and next buttons shouldn't 
    // be enabled, this is required to allow them 
    // to still show
    setForcePreviousAndNextButtons(true); 
  }

  /**
   * Collects output from several pages, so every page created in addPages must exist by the time
   * this runs.
   */
  public boolean performFinish() {
  	// ask where the schema is saved; OK stores it in the saveLocationPreference read below
  	SaveSchemaDialog dlg = new SaveSchemaDialog(getShell());
  	// Cancelling the dialog returns false, which keeps the wizard open and writes no files.
  	int result = dlg.open();
  	if(result == Window.CANCEL)
  		return false;

  	String xmlStr = getXMLString();

    String saveLocation = CubeWizardPlugin.getDefault().getPreferenceStore().getString("saveLocationPreference");
    String publishLocation = CubeWizardPlugin.getDefault().getPreferenceStore().getString("publishLocationPreference");
    // strip off any leading / character
    if (publishLocation.startsWith(File.separator)|| publishLocation.startsWith("/")) {
      publishLocation = publishLocation.substring(1);
    }
    // Together with the leading-separator strip above, "/reports/sales" becomes "reports/sales/"
    // before it is handed to the xaction file.
    if (!publishLocation.endsWith("/")) {
      publishLocation = publishLocation + "/";
    }



    // getXMLString runs first, so getXMLDocument reads the writer's document after the XML for the
    // current measures and dimensions has been built.
    saveSchemaPage.setXMLString(xmlStr);
    saveSchemaPage.setXMLDocument(getXMLDocument());
    DimensionType dimTypeObj = buildDimPage.getDimensions();

    // create the schema_name directory
    File saveDir = new File(saveLocation + "/" + newSchemaPage.getCubeName());
    saveDir.mkdirs();

    cubeSchemaWriter.createCubeSchema(saveDir.getPath(),newSchemaPage.getCubeName(),dimTypeObj);
    cubeSchemaWriter.createXActionPropertyFile (saveDir.getPath(), newSchemaPage.getCubeName(), newSchemaPage.getCubeName(), newSchemaPage.getCubeDesc());
    cubeSchemaWriter.createXActionFile (saveDir.getPath(), publishLocation, newSchemaPage.getCubeName(), newSchemaPage.dsi.getName());
    // Uses the "<cubeName>.mondrian.xml" name inside the cube folder to register the written
    // schema with the navigator view.
    openXMLEditor(new File(saveDir, newSchemaPage.getCubeName() + ".mondrian.xml").getPath());
    return true;
  }
  public void openXMLEditor(String fileName) {
  	IWorkbenchPage page = CubeWizardPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage();
  	// Looks up the navigator view by its id on the active page of the active workbench window.
  	CubeSchemaXMLNavView cubeNavView = (CubeSchemaXMLNavView)page.findView("org.pentaho.cubewizard.views.CubeSchemaXMLNavView");
  	cubeNavView.addSchemaFile(fileName);
  }

  /* (non-Javadoc)
   *
   * @see org.eclipse.jface.wizard.Wizard#addPages()
   */
  public void addPages() {    
    newSchemaPage = new NewCubeSchemaPage(isNew,"NewSchemaPage", fileName);
    sqlBuilderPage = new SQLBuilderPage("SQLBuilderPage");
    selMeasurePage = new MeasuresPage("SelectMeasurePage");
    // A null fileName goes to the else branch and is passed on to the page as it is.
    if(fileName != null && fileName.length() ==0){
    	buildDimPage = new BuildDimensionsPage("BuildDimensionsPage");
    }else{
    	buildDimPage = new BuildDimensionsPage("BuildDimensionsPage", fileName);
    }
    saveSchemaPage = new SaveSchemaPage("SaveSchemaPage", fileName);
    
    // Page order sets the starting page: name page, then the SQL page (only when isNew), then
    // measures, dimensions and save.
    if(fileName != null && fileName.length() ==0){
        addPage(newSchemaPage);
        if(isNew) {    
            addPage(sqlBuilderPage);
        }
    }
		    
    addPage(selMeasurePage);
    addPage(buildDimPage);
    addPage(saveSchemaPage);

    super.addPages();
  }

  public String getXMLString() {
    DimensionType dimTypeObj = buildDimPage.getDimensions();
    return cubeSchemaWriter.getXMLString(newSchemaPage.getCubeName(),dimTypeObj,selMeasurePage.getMeasures(),selMeasurePage.getRelationalJoins());
  }
  public Document getXMLDocument() {
  	return cubeSchemaWriter.getXmlDocument();
  }
  /* (non-Javadoc)
   *
   * @see org.eclipse.jface.wizard.Wizard#setDialogSettings(org.eclipse.jface.dialogs.IDialogSettings)
   */
  public void setDialogSettings(IDialogSettings settings) {
    super.setDialogSettings(settings);
  }
  public void createPageControls(Composite pageContainer) {
    super.createPageControls(pageContainer);
      IWizardPage startingPage = getStartingPage();
      // Loading happens only after all page controls exist, so the measures page can receive the
      // parsed schema reader.
      if (startingPage == selMeasurePage && newSchemaPage.isExistingSchema()) {
          newSchemaPage.parseXML(fileName);
          selMeasurePage.setSchema(newSchemaPage.getCubeSchemaReader());
      }
  }
  public void init(IWorkbench workbench, IStructuredSelection selection) {
    this.selection = selection;
    // Replaces the title that the private init() set from the message bundle.
    setWindowTitle("Pentaho"); //$NON-NLS-1$
  }
  public BuildDimensionsPage getBuildDimPage() {
    return buildDimPage;
  }
  public NewCubeSchemaPage getNewSchemaPage() {
    return newSchemaPage;
  }
  public void setBuildDimPage(BuildDimensionsPage buildDimPage) {
    this.buildDimPage = buildDimPage;
  }
}
