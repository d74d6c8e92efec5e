package org.pentaho.cubewizard;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class CubeWizardPlugin extends AbstractUIPlugin {

  // The shared instance.
  private static CubeWizardPlugin plugin;
  
  /**
   * The constructor.
   */
  public CubeWizardPlugin() {
    // The platform creates one instance per activation; getDefault returns whichever instance was
    // constructed last.
    plugin = this;
  }

  /**
   * This method is called upon plug-in activation
   */
  public void start(BundleContext context) throws Exception {
    super.start(context);
  }

  /**
   * This method is called when the plug-in is stopped
   */
  public void stop(BundleContext context) throws Exception {
    super.stop(context);
    // Cleared after super.stop, so getDefault returns null once the bundle has stopped.
    plugin = null;
  }

  /**
   * Returns the shared instance.
   */
  public static CubeWizardPlugin getDefault() {
    return plugin;
  }

  /**
   * Returns an image descriptor for the image file at the given
   * plug-in relative path.
   *
   * @param path the path
   * @return the image descriptor
   */
  public static ImageDescriptor getImageDescriptor(String path) {
    // The id must match this bundle's symbolic name. An unknown id or a missing path yields null.
    return AbstractUIPlugin.imageDescriptorFromPlugin("org.pentaho.cubewizard", path);
  }
  
  protected void initializeImageRegistry(ImageRegistry reg) {
    ImageRegistry imageReg = getImageRegistry();
    
    // Registry keys are the same relative paths, so callers look images up by path.
    imageReg.put("icons/dimension.gif", getImageDescriptor("icons/dimension.gif")); //$NON-NLS-1$ //$NON-NLS-2$
    imageReg.put("icons/hierarchy.gif", getImageDescriptor("icons/hierarchy.gif")); //$NON-NLS-1$ //$NON-NLS-2$
    imageReg.put("icons/level.gif", getImageDescriptor("icons/level.gif"));         //$NON-NLS-1$ //$NON-NLS-2$
    imageReg.put("icons/schema2.gif", getImageDescriptor("icons/schema2.gif"));     //$NON-NLS-1$ //$NON-NLS-2$
    super.initializeImageRegistry(reg);
  }
}
