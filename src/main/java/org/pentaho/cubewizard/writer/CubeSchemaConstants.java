/*
 * Names of the XML elements and attributes of a cube schema, plus a text prefix and a character
 * encoding, kept as interface constants so readers and writers spell them alike. Matching is case
 * sensitive: the reader compares element local names to the ELEM_ values with equals and fetches
 * attributes by the ATTRIB_ values, so a schema spelling "dimension" instead of "Dimension" is
 * skipped. The NON-NLS markers keep these literals out of translation.
 */
package org.pentaho.cubewizard.writer;

public interface CubeSchemaConstants {

  public static final String ELEM_SCHEMA = "Schema"; //$NON-NLS-1$

  public static final String ELEM_CUBE = "Cube"; //$NON-NLS-1$

  public static final String ELEM_TABLE = "Table"; //$NON-NLS-1$

  public static final String ELEM_MEASURE = "Measure"; //$NON-NLS-1$

  public static final String ELEM_DIMENSION = "Dimension"; //$NON-NLS-1$

  public static final String ELEM_HIERARCHY = "Hierarchy"; //$NON-NLS-1$

  public static final String ELEM_LEVEL = "Level"; //$NON-NLS-1$

  public static final String ELEM_PROPERTY = "Property"; //$NON-NLS-1$

  public static final String ELEM_JOIN = "Join"; //$NON-NLS-1$
  
  public static final String ATTRIB_NAME = "name"; //$NON-NLS-1$

  public static final String ATTRIB_TABLE = "table"; //$NON-NLS-1$

  public static final String ATTRIB_COLUMN = "column"; //$NON-NLS-1$

  public static final String ATTRIB_NAME_COLUMN = "nameColumn"; //$NON-NLS-1$

  public static final String ATTRIB_AGGREGATOR = "aggregator"; //$NON-NLS-1$

  public static final String ATTRIB_DATATYPE = "datatype"; //$NON-NLS-1$

  public static final String ATTRIB_TYPE = "type"; //$NON-NLS-1$

  public static final String ATTRIB_FORMATSTRING = "formatString"; //$NON-NLS-1$

  public static final String ATTRIB_FOREIGNKEY = "foreignKey"; //$NON-NLS-1$

  public static final String ATTRIB_PRIMARYKEY = "primaryKey"; //$NON-NLS-1$

  public static final String ATTRIB_UNIQUE_MEMS = "uniqueMembers"; //$NON-NLS-1$

  public static final String ATTRIB_HAS_ALL = "hasAll"; //$NON-NLS-1$
  
  public static final String ATTRIB_ALLMEMBERNAME = "allMemberName"; //$NON-NLS-1$
  
  public static final String ATTRIB_PRIMARYKEYTABLE = "primaryKeyTable"; //$NON-NLS-1$

  public static final String ATTRIB_LEFTKEY = "leftKey"; //$NON-NLS-1$

  public static final String ATTRIB_RIGHTKEY = "rightKey"; //$NON-NLS-1$

  public static final String ATTRIB_RIGHTALIAS = "rightAlias"; //$NON-NLS-1$

  /**
   * Unlike the other ATTRIB_ values this is not an attribute name but a text with a trailing
   * space, so putting it before a name such as "Store" gives "All Store".
   */
  public static final String ATTRIB_PREPENDALLMEMBERNAME = "All "; //$NON-NLS-1$
  
  public static final String ENCODING = "UTF-8";
  
 }
