/*
 * Relative paths to the GIF icons for schema, dimension, hierarchy and level items, shared as
 * interface constants.
 */
package org.pentaho.cubewizard.ui.core;

public interface ICubeWizardImageConstants {

  public static final String IMG_SCHEMA2 = "icons/schema2.gif";
  public static final String IMG_DIMENSION = "icons/dimension.gif";
  public static final String IMG_HIERARCHY = "icons/hierarchy.gif";
  public static final String IMG_LEVEL = "icons/level.gif";

}
