/*
 * Parses a cube schema XML file into the wizard's model: a tree of dimensions, hierarchies and
 * levels, a list of measures, a flat list of levels and a list of table joins. readXML takes the
 * first child of the root as the cube and walks its children in document order, handing Dimension
 * elements down to hierarchy and then level builders while Table and Measure elements set the fact
 * table and add measures. The fact table name is shared state read while building measures and
 * hierarchy joins, so anything read before the cube's Table element sees it as null. Results
 * accumulate in the fields, which the getters return directly.
 */
package org.pentaho.cubewizard.writer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import nickyb.sqleonardo.querybuilder.syntax.QueryTokens.Column;
import nickyb.sqleonardo.querybuilder.syntax.QueryTokens.Join;
import nickyb.sqleonardo.querybuilder.syntax.QueryTokens.Table;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;
import nu.xom.ParsingException;
import nu.xom.ValidityException;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;
import org.pentaho.cubewizard.ui.DimensionType;
import org.pentaho.cubewizard.ui.MeasureType;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class CubeSchemaReader {

  /**
   * One MeasureType for each Measure child of the cube, in document order.
   */
  ArrayList measureList = new ArrayList();

  /**
   * Every level of every hierarchy in one flat list, in the order read, alongside its place in the
   * rootDim tree.
   */
  ArrayList availableLevels = new ArrayList();

  /**
   * Unnamed root whose children are the dimensions; under each are its hierarchies, and under each
   * hierarchy a chain of levels.
   */
  DimensionType rootDim = new DimensionType();

  /**
   * The keys between the tables, as the query's joins give them to the writer: the fact table's
   * foreign key to each hierarchy's key, and each Join of a hierarchy's tables.
   */
  ArrayList joinList = new ArrayList();

  /**
   * Null until the cube's Table element is reached.
   */
  String factTable;

  /**
   * Fields are never cleared, so a second call appends to the results of the first; call this
   * before using the getters.
   */
  public void readXML(String xmlFileName) {

    Builder parser = createParser();
    try {
      Document doc = parser.build(new File(xmlFileName));
      Element rootElem = doc.getRootElement();

      // the first child of the schema is taken as the cube
      Elements childElems = rootElem.getChildElements();
      Element cubeElem = childElems.get(0);

      createDimensionList(cubeElem.getChildElements());

    } catch (ValidityException ex) {
      // Parse errors are only printed, so the lists keep whatever was added before the failure.
      ex.printStackTrace();
    } catch (ParsingException ex) {
      ex.printStackTrace();
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  // parser that does not resolve external entities or DTDs
  private Builder createParser() {
    try {
      XMLReader reader = XMLReaderFactory.createXMLReader();
      // If the reader does not recognise any of these features, a SAXException subclass is thrown
      // and the plain default Builder is used instead.
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
      reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
      return new Builder(reader);
    } catch (SAXException ex) {
      return new Builder();
    }
  }

  /**
   * Dispatches on each child's local name; children with other names are ignored.
   */
  private void createDimensionList(Elements childElems) {
    //CHECKSTYLE IGNORE EmptyForIteratorPadCheck FOR NEXT 1 LINE
    for (int i = 0; i < childElems.size(); i++) {
      Element elem = childElems.get(i);
      if (elem.getLocalName().equals(CubeSchemaConstants.ELEM_DIMENSION)) {
        DimensionType dim = createDimension(elem);
        dim.setDimension(true);
        rootDim.add(dim);
        // Hierarchies are built at once, so any join they add uses the fact table as known at this
        // point.
        createHierarchyList(elem.getChildElements(), dim);
      } else if (elem.getLocalName().equals(CubeSchemaConstants.ELEM_TABLE)) {
        factTable = elem.getAttributeValue(CubeSchemaConstants.ATTRIB_NAME);
      } else if (elem.getLocalName().equals(CubeSchemaConstants.ELEM_MEASURE)) {
        measureList.add(createMeasure(elem));
      }
    }
  }

  private void createHierarchyList(Elements childElems, DimensionType parDim) {
    //CHECKSTYLE IGNORE EmptyForIteratorPadCheck FOR NEXT 1 LINE
    for (int i = 0; i < childElems.size(); i++) {
      Element elem = childElems.get(i);
      if (elem.getLocalName().equals(CubeSchemaConstants.ELEM_HIERARCHY)) {
        DimensionType dim = createDimension(elem);
        dim.setHierarchy(true);
        parDim.add(dim);
        Element table = elem.getFirstChildElement(CubeSchemaConstants.ELEM_TABLE);
        String tableName = table == null ? "" : table.getAttributeValue(CubeSchemaConstants.ATTRIB_NAME); //$NON-NLS-1$
        // Joins the fact table's column named by the parent Dimension's foreignKey to the
        // hierarchy's primaryKey in primaryKeyTable, or else in its Table; for example
        // foreignKey="store_id", primaryKey="store_id" and Table "store" give fact.store_id =
        // store.store_id.
        addJoin(factTable, ((Element) elem.getParent()).getAttributeValue(CubeSchemaConstants.ATTRIB_FOREIGNKEY), Objects.toString(elem
            .getAttributeValue(CubeSchemaConstants.ATTRIB_PRIMARYKEYTABLE), tableName), elem.getAttributeValue(CubeSchemaConstants.ATTRIB_PRIMARYKEY));
        addJoins(elem.getFirstChildElement(CubeSchemaConstants.ELEM_JOIN));
        createLevelList(elem.getChildElements(), dim, tableName);
      }
    }
  }

  // a Join of two tables, left table first, and the Joins nested in its right side
  private void addJoins(Element joinElem) {
    if (joinElem == null)
      return;
    // The left side is the Join's Table child with leftKey, the right side the rightAlias table
    // with rightKey; for example Table "a", leftKey="k1", rightAlias="b", rightKey="k2" gives a.k1
    // = b.k2.
    addJoin(joinElem.getFirstChildElement(CubeSchemaConstants.ELEM_TABLE).getAttributeValue(CubeSchemaConstants.ATTRIB_NAME), joinElem
        .getAttributeValue(CubeSchemaConstants.ATTRIB_LEFTKEY), joinElem.getAttributeValue(CubeSchemaConstants.ATTRIB_RIGHTALIAS), joinElem
        .getAttributeValue(CubeSchemaConstants.ATTRIB_RIGHTKEY));
    // Recursion ends when a Join has no nested Join child.
    addJoins(joinElem.getFirstChildElement(CubeSchemaConstants.ELEM_JOIN));
  }

  private void addJoin(String leftTable, String leftKey, String rightTable, String rightKey) {
    // A pair missing either key is dropped, so a Dimension without foreignKey adds no join to the
    // fact table.
    if (leftKey != null && rightKey != null)
      joinList.add(new Join(new Column(new Table(null, leftTable), leftKey), new Column(new Table(null, rightTable), rightKey)));
  }

  // each level is nested under the level before it; its table is its own, else its hierarchy's
  private void createLevelList(Elements childElems, DimensionType hierarDim, String tableName) {
    // Starts at the hierarchy and moves down, so each level becomes the child of the one before it
    // and the tree is a chain, not siblings.
    DimensionType parDim = hierarDim;
    //CHECKSTYLE IGNORE EmptyForIteratorPadCheck FOR NEXT 1 LINE
    for (int i = 0; i < childElems.size(); i++) {
      Element elem = childElems.get(i);
      if (elem.getLocalName().equals(CubeSchemaConstants.ELEM_LEVEL)) {
        DimensionType levelDim = createDimension(elem);
        levelDim.setTblName(Objects.toString(elem.getAttributeValue(CubeSchemaConstants.ATTRIB_TABLE), tableName));
        // A level without a column attribute gets an empty column name.
        levelDim.setColumnName(Objects.toString(elem.getAttributeValue(CubeSchemaConstants.ATTRIB_COLUMN), "")); //$NON-NLS-1$
        levelDim.setTypeName(elem.getAttributeValue(CubeSchemaConstants.ATTRIB_TYPE));
        Elements props = elem.getChildElements(CubeSchemaConstants.ELEM_PROPERTY);
        for (int j = 0; j < props.size(); j++) {
          String column = props.get(j).getAttributeValue(CubeSchemaConstants.ATTRIB_COLUMN);
          // The descriptor's id and label are both the Property's column; the current descriptor
          // count is passed as the position, along with the Property's name attribute.
          levelDim.addToReqProperty(new TextPropertyDescriptor(column, column), levelDim.getReqPropertyDescriptors().length, props.get(j)
              .getAttributeValue(CubeSchemaConstants.ATTRIB_NAME));
        }
        parDim.add(levelDim);
        parDim = levelDim;
        availableLevels.add(levelDim);
      }
    }
  }

  private DimensionType createDimension(Element dimElem) {
    DimensionType dimObj = new DimensionType(dimElem.getAttributeValue(CubeSchemaConstants.ATTRIB_NAME));
    // the predefined properties (nameColumn, hasAll, uniqueMembers) that the element gives
    IPropertyDescriptor[] props = dimObj.getReqPropertyDescriptors();
    for (int i = 0; i < props.length; i++) {
      // Descriptor ids are used as attribute names; absent attributes leave the DimensionType's
      // own values unchanged.
      if (dimElem.getAttribute((String) props[i].getId()) != null)
        dimObj.setPropertyValue(props[i].getId(), dimElem.getAttributeValue((String) props[i].getId()));
    }
    return dimObj;
  }

  private MeasureType createMeasure(Element measureElem) {
    MeasureType measureObj = new MeasureType();
    measureObj.setSourceField(measureElem.getAttributeValue(CubeSchemaConstants.ATTRIB_COLUMN));
    measureObj.setDataFieldName(measureElem.getAttributeValue(CubeSchemaConstants.ATTRIB_NAME));
    // in the upper case of the measures page's choices
    measureObj.setSummarizeBy(Objects.toString(measureElem.getAttributeValue(CubeSchemaConstants.ATTRIB_AGGREGATOR), "").toUpperCase()); //$NON-NLS-1$
    // Null if this Measure comes before the cube's Table element.
    measureObj.setTableName(factTable);
    measureObj.setTypeName(measureElem.getAttributeValue(CubeSchemaConstants.ATTRIB_DATATYPE));
    measureObj.setFormat(measureElem.getAttributeValue(CubeSchemaConstants.ATTRIB_FORMATSTRING));
    // Marked completed since every field has been filled from the file.
    measureObj.setCompleted(true);
    return measureObj;
  }

  /**
   * These getters return the fields themselves, so callers share and can change the reader's lists
   * and tree.
   */
  public ArrayList getMeasureList() {
    return measureList;
  }

  public DimensionType getRootDimension() {
    return rootDim;
  }

  public ArrayList getAvailableLevels() {
    return availableLevels;
  }

  public ArrayList getJoinList() {
    return joinList;
  }
}
