/*
 * Base page that gives each schema builder page one shared background colour. Its createControl
 * only paints the given composite and that composite's parent; subclasses build the widgets and
 * call setControl.
 */
package org.pentaho.cubewizard.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.pentaho.ui.common.utils.SWTUtility;

public class SchemaBuilderBasePage extends WizardPage {

    public static final Color background = SWTUtility.background;
    
    public SchemaBuilderBasePage(final String pageName) {
        super(pageName);
    }

    public SchemaBuilderBasePage(String pageName, String title, ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
    }
    
    @Override
    public void createControl(Composite parent) {
        parent.setBackground(background);
        parent.getParent().setBackground(background);
    }
}
