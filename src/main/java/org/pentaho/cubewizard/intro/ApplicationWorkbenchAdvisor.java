/*
 * Tells the workbench how to build its windows: each window gets an
 * ApplicationWorkbenchWindowAdvisor, and the first window opens on the perspective named by
 * PERSPECTIVE_ID.
 */
package org.pentaho.cubewizard.intro;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

	/**
	 * Must match the id of a registered perspective.
	 */
	private static final String PERSPECTIVE_ID = "org.pentaho.cubewizard.intro.Perspective"; //$NON-NLS-1$

	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new ApplicationWorkbenchWindowAdvisor(configurer);
	}

	public String getInitialWindowPerspectiveId() {
		return PERSPECTIVE_ID;
	}
}
