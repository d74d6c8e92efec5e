package org.pentaho.cubewizard.intro;

import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.pentaho.cubewizard.ui.Messages;
import org.pentaho.cubewizard.ui.actions.LaunchSchemaBuilderAction;

/**
 * An action bar advisor is responsible for creating, adding, and disposing of the
 * actions added to a workbench window. Each window will be populated with
 * new actions.
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

    // Actions - important to allocate these only in makeActions, and then use
    // them
    // in the fill methods. This ensures that the actions aren't recreated
    // when fillActionBars is called with FILL_PROXY.
    private IWorkbenchAction introAction;

    private IWorkbenchAction closeAction;

    private IWorkbenchAction closeAllAction;

    private IWorkbenchAction saveAction;

    private IWorkbenchAction saveAsAction;

    private IWorkbenchAction saveAllAction;

    private IWorkbenchAction printAction;

    private LaunchSchemaBuilderAction schemaBuilderAction;

    private LaunchSchemaBuilderAction openSchemaBuilderAction;

    private IWorkbenchAction resetPerspectiveAction;

    private IWorkbenchAction preferencesAction;

    public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
        super(configurer);
    }

    /**
     * Called once per workbench window, before the fill methods, which only place these instances.
     */
    protected void makeActions(final IWorkbenchWindow window) {

        // Action for New Cube Build;
        schemaBuilderAction = new LaunchSchemaBuilderAction(true, Messages
                .getString("ApplicationActionBarAdvisor.NEW_CUBE"), ""); //$NON-NLS-1$ //$NON-NLS-2$

        // Action for Open Cube Build;
        openSchemaBuilderAction = new LaunchSchemaBuilderAction(false, Messages
                .getString("ApplicationActionBarAdvisor.OPEN_CUBE"), ""); //$NON-NLS-1$ //$NON-NLS-2$

        // register hands an action to the advisor, which binds its key shortcuts and disposes it
        // with the window. The schema builder actions above are not registered.
        closeAction = ActionFactory.CLOSE.create(window);
        register(closeAction);

        closeAllAction = ActionFactory.CLOSE_ALL.create(window);
        register(closeAllAction);

        saveAction = ActionFactory.SAVE.create(window);
        register(saveAction);

        saveAsAction = ActionFactory.SAVE_AS.create(window);
        register(saveAsAction);

        saveAllAction = ActionFactory.SAVE_ALL.create(window);
        register(saveAllAction);

        printAction = ActionFactory.PRINT.create(window);
        register(printAction);

        preferencesAction = ActionFactory.PREFERENCES.create(window);
        register(preferencesAction);
        resetPerspectiveAction = ActionFactory.RESET_PERSPECTIVE.create(window);
        // Only the label is changed; the action still resets the current perspective.
        resetPerspectiveAction.setText("Reset CubeWizard"); //$NON-NLS-1$
        register(resetPerspectiveAction);

    }

    protected void fillMenuBar(IMenuManager menuBar) {
        // The standard ids let other contributions find these menus. The order of the add calls
        // sets their left-to-right order on the bar.
        MenuManager fileMenu = new MenuManager("&File", IWorkbenchActionConstants.M_FILE); //$NON-NLS-1$
        MenuManager windowMenu = new MenuManager("&Window", IWorkbenchActionConstants.M_WINDOW); //$NON-NLS-1$
        menuBar.add(fileMenu);
        menuBar.add(windowMenu);
        // The new-cube and open-cube actions lead the File menu.
        fileMenu.add(schemaBuilderAction);
        fileMenu.add(openSchemaBuilderAction);
        fileMenu.add(new Separator());
        fileMenu.add(closeAction);
        fileMenu.add(closeAllAction);
        fileMenu.add(saveAction);
        fileMenu.add(saveAsAction);
        fileMenu.add(saveAllAction);

        windowMenu.add(resetPerspectiveAction);
        windowMenu.add(preferencesAction);

        // Left empty here. It is added last so it sits rightmost, and other contributions can
        // target it by M_HELP.
        MenuManager helpMenu = new MenuManager("&Help", IWorkbenchActionConstants.M_HELP); //$NON-NLS-1$
        menuBar.add(helpMenu);

    }

    protected void fillCoolBar(ICoolBarManager coolBar) {

        // FLAT|RIGHT draws flat buttons with their text to the right of the icons.
        IToolBarManager toolbar = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
        // The id "main" names this toolbar for other contributions.
        coolBar.add(new ToolBarContributionItem(toolbar, "main")); //$NON-NLS-1$

        toolbar.add(saveAction);
        toolbar.add(saveAsAction);
        toolbar.add(saveAllAction);
        // Print is reachable only from the toolbar, not from the File menu.
        toolbar.add(printAction);
    }
}
