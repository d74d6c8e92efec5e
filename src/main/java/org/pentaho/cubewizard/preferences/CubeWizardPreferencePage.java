/*
 * Preference page with six field editors, five text fields and one checkbox. Each editor is bound
 * by a key from PreferenceConstants to the plugin's preference store. The constructor attaches
 * that store through the plugin's shared instance. createFieldEditors then registers the editors
 * with addField, and the base page loads their values from the store and writes them back when the
 * user applies or confirms.
 */
package org.pentaho.cubewizard.preferences;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.pentaho.cubewizard.CubeWizardPlugin;

/**
 * 
 * <code>CubeWizardPreferencePage</code> implements the <code>IWorkbenchPreferencePage</code> interface which enables this page 
 * to be shown in the workbench Preference Page
 */

public class CubeWizardPreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage{

  // Field Editors
  StringFieldEditor saveLocation;
  StringFieldEditor publishLocation;
  StringFieldEditor publishURL;
  StringFieldEditor serverUID;
  StringFieldEditor previewURL;
  BooleanFieldEditor createJBossDataSource;

  public CubeWizardPreferencePage() {
		// GRID places each editor's label and control in the columns of one shared grid, so the
		// labels line up.
		super(FieldEditorPreferencePage.GRID);
		// getDefault returns the instance stored by the plugin constructor and null after stop, so
		// the page can only be built while the plugin is active.
		setPreferenceStore(CubeWizardPlugin.getDefault()
				.getPreferenceStore());
		setDescription("Set deafault values for Cube Designer preferences:"); //$NON-NLS-1$
	}

  /**
   * Create the field editors for the page 
   */
	public void createFieldEditors() {		
	  saveLocation = new StringFieldEditor(
	  		PreferenceConstants.P_SAVE_LOCATION,
	  		"Save Location:", //$NON-NLS-1$
	  		getFieldEditorParent());
		addField(saveLocation);	  
	  publishLocation = new StringFieldEditor(
	  		PreferenceConstants.P_PUBLISH_LOCATION,
	  		"Publish Location:", //$NON-NLS-1$
	  		getFieldEditorParent());
		addField(publishLocation);
	  publishURL = new StringFieldEditor(
	  		PreferenceConstants.P_PUBLISH_URL,
	  		"Web Publish URL:", //$NON-NLS-1$
	  		getFieldEditorParent());
		addField(publishURL);
	  serverUID = new StringFieldEditor(
	  		PreferenceConstants.P_SERVER_UID,
	  		"Server Userid:", //$NON-NLS-1$
	  		getFieldEditorParent());
		addField(serverUID);
	  previewURL = new StringFieldEditor(
	  		PreferenceConstants.P_PREVIEW_URL,
	  		"Preview URL:", //$NON-NLS-1$
	  		getFieldEditorParent());
		addField(previewURL);
	  createJBossDataSource = new BooleanFieldEditor(
	  		PreferenceConstants.P_CREATE_DATASOURCE,
	  		"Create JBoss Datasource", //$NON-NLS-1$
	  		getFieldEditorParent());
	  addField(createJBossDataSource);
	}

  /**
   * Restores every field to its default
   */
	public void performDefaults(){
		super.performDefaults();
	}
	
	public void init(IWorkbench workbench) {
  }
}
