/*
 * Tests of the Mondrian schema writer and reader, on trees built by hand the way the dimensions
 * page builds them: a root holding dimension, hierarchy and chained level nodes, plus measures and
 * the joins of a query. The first test checks the XML for a dimension on a joined table and one on
 * the fact table, then writes the schema to a folder and reads it back with CubeSchemaReader. The
 * second checks the Join elements written when a dimension reaches its tables through more than
 * one join. The same writer serves several getXMLString calls, and getXmlDocument is read after
 * each one.
 */
package org.pentaho.cubewizard.writer;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Types;
import java.util.ArrayList;

import nickyb.sqleonardo.querybuilder.syntax.QueryTokens.Column;
import nickyb.sqleonardo.querybuilder.syntax.QueryTokens.Join;
import nickyb.sqleonardo.querybuilder.syntax.QueryTokens.Table;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;
import nu.xom.Node;

import org.eclipse.ui.views.properties.TextPropertyDescriptor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pentaho.cubewizard.InWorkbench;
import org.pentaho.cubewizard.ui.DimensionType;
import org.pentaho.cubewizard.ui.MeasureType;

@RunWith(InWorkbench.class)
public class CubeSchemaWriterTest {

	/** dimension > hierarchy > levels, each level below the one before, as the dimensions page builds them */
	private static DimensionType dimension(DimensionType root, String name, String table, String... columns) {
		ArrayList<MeasureType> none = new ArrayList<MeasureType>();
		DimensionType dim = new DimensionType(name, none);
		dim.setDimension(true);
		DimensionType parent = new DimensionType(name, none);
		parent.setHierarchy(true);
		root.add(dim);
		dim.add(parent);
		for (String column : columns) {
			DimensionType level = new DimensionType(column, none);
			level.setLevel(true);
			level.setTblName(table);
			level.setColumnName(column);
			level.setTypeName("String");
			parent.add(level);
			parent = level;
		}
		return parent;
	}

	private static MeasureType measure(String column, int type, String aggregator, String name) {
		// Every measure is on the fact table sales, with its format taken from its SQL type.
		MeasureType measure = new MeasureType(column, type, "sales", null);
		measure.setSummarizeBy(aggregator);
		measure.setDataFieldName(name);
		measure.setFormat(MeasureType.getFormat(type));
		return measure;
	}

	/**
	 * Recurses through the whole tree and fails on any child that is not an element, such as text
	 * or whitespace.
	 */
	private static void assertElementsOnly(Node node) {
		for (int i = 0; i < node.getChildCount(); i++) {
			assertTrue(node.getChild(i) instanceof Element);
			assertElementsOnly(node.getChild(i));
		}
	}

	@Test
	public void writesJoinedAndFactTableDimensionsAndMeasuresThatReadBack() throws Exception {
		DimensionType root = new DimensionType();
		// region.city is nested under region.country, and the city level is returned.
		DimensionType city = dimension(root, "Region", "region", "region.country", "region.city");
		// Gives the city level a property on region.name, labelled Region Name.
		city.addToReqProperty(new TextPropertyDescriptor("p0", "region.name"), 3, "Region Name");
		dimension(root, "Quantity", "sales", "sales.qty");
		MeasureType[] measures = { measure("sales.amount", Types.DECIMAL, "SUM", "Total"), measure("sales.qty", Types.INTEGER, "COUNT", "Sales Count") };
		// The foreign side, sales.region_id, gives the dimension its foreignKey; the primary side
		// gives the hierarchy its primaryKey and its table.
		Join[] joins = { new Join(new Column(new Table(null, "region"), "id"), new Column(new Table(null, "sales"), "region_id")) };

		CubeSchemaWriter writer = new CubeSchemaWriter();
		String xml = writer.getXMLString("Shop", root, measures, joins);
		Document doc = writer.getXmlDocument();
		assertElementsOnly(doc);
		assertTrue(xml, xml.contains("<Schema name=\"Shop\">"));

		Element cube = doc.getRootElement().getFirstChildElement("Cube");
		// The cube's table is sales, the table every measure names.
		assertEquals("sales", cube.getFirstChildElement("Table").getAttributeValue("name"));
		Elements dims = cube.getChildElements("Dimension");
		Element region = dims.get(0);
		assertEquals("region_id", region.getAttributeValue("foreignKey"));
		Element hierarchy = region.getFirstChildElement("Hierarchy");
		assertEquals("true All Region id region", hierarchy.getAttributeValue("hasAll") + " " + hierarchy.getAttributeValue("allMemberName") + " "
				+ hierarchy.getAttributeValue("primaryKey") + " " + hierarchy.getFirstChildElement("Table").getAttributeValue("name"));
		Elements levels = hierarchy.getChildElements("Level");
		assertEquals(2, levels.size());
		// The level name keeps table.column, while column and nameColumn drop the table prefix.
		assertEquals("region.country country country false String", levels.get(0).getAttributeValue("name") + " " + levels.get(0).getAttributeValue("column")
				+ " " + levels.get(0).getAttributeValue("nameColumn") + " " + levels.get(0).getAttributeValue("uniqueMembers") + " "
				+ levels.get(0).getAttributeValue("type"));
		Element property = levels.get(1).getFirstChildElement("Property");
		assertEquals("Region Name name", property.getAttributeValue("name") + " " + property.getAttributeValue("column"));

		Element quantity = dims.get(1).getFirstChildElement("Hierarchy");
		// Quantity is on sales itself, so it has no foreignKey and its hierarchy has no Table.
		assertNull("a dimension on the fact table has no key", dims.get(1).getAttribute("foreignKey"));
		assertNull(quantity.getFirstChildElement("Table"));
		Element count = cube.getChildElements("Measure").get(1);
		// COUNT is written in lower case, and the INTEGER measure gets datatype Integer and format
		// #,##0.
		assertEquals("Sales Count qty count Integer #,##0", count.getAttributeValue("name") + " " + count.getAttributeValue("column") + " "
				+ count.getAttributeValue("aggregator") + " " + count.getAttributeValue("datatype") + " " + count.getAttributeValue("formatString"));

		File dir = Files.createTempDirectory("schema").toFile();
		// createCubeSchema takes no measures, yet the assertions below expect both measures in the
		// file read back.
		writer.createCubeSchema(dir.getPath(), "Shop", root);
		CubeSchemaReader reader = new CubeSchemaReader();
		reader.readXML(new File(dir, "Shop.mondrian.xml").getPath());
		assertEquals(2, reader.getMeasureList().size());
		MeasureType total = (MeasureType) reader.getMeasureList().get(0);
		assertEquals("Total amount SUM Numeric", total.getDataFieldName() + " " + total.getSourceField() + " " + total.getSummarizeBy() + " " + total.getTypeName());
		DimensionType readRegion = (DimensionType) reader.getRootDimension().getDimensionList().get(0);
		assertEquals("Region", readRegion.getName());
		assertEquals("Region", ((DimensionType) readRegion.getDimensionList().get(0)).getName());
		// Three levels come back from the two dimensions, with region.city second.
		assertEquals(3, reader.getAvailableLevels().size());
		assertEquals("region.city", ((DimensionType) reader.getAvailableLevels().get(1)).getName());
	}

	@Test
	public void levelsOverTwoTablesJoinThoseTablesFromTheOneJoinedToTheFactTable() {
		DimensionType root = new DimensionType();
		DimensionType city = dimension(root, "Place", "region", "region.name");
		// country.name goes below region.name on another table, without being marked as a level.
		DimensionType country = new DimensionType("country.name", new ArrayList<MeasureType>());
		country.setTblName("country");
		country.setColumnName("country.name");
		city.add(country);
		// region joins the fact table, but country joins only region, so the writer has to reach
		// country through region.
		Join[] joins = { new Join(new Column(new Table(null, "region"), "id"), new Column(new Table(null, "sales"), "region_id")),
				new Join(new Column(new Table(null, "country"), "code"), new Column(new Table(null, "region"), "country_code")) };
		CubeSchemaWriter writer = new CubeSchemaWriter();
		writer.getXMLString("Shop", root, new MeasureType[] { measure("sales.amount", Types.DECIMAL, "SUM", "Total") }, joins);
		Element hierarchy = writer.getXmlDocument().getRootElement().getFirstChildElement("Cube").getFirstChildElement("Dimension")
				.getFirstChildElement("Hierarchy");
		// The key table is region, the table joined to the fact table, and a Join element links
		// region.country_code to country.code.
		assertEquals("region", hierarchy.getAttributeValue("primaryKeyTable"));
		Element join = hierarchy.getFirstChildElement("Join");
		assertEquals("country_code country code", join.getAttributeValue("leftKey") + " " + join.getAttributeValue("rightAlias") + " "
				+ join.getAttributeValue("rightKey"));
		assertEquals("country", hierarchy.getChildElements("Level").get(1).getAttributeValue("table"));

		// top-down: region.country > store.state, where store is joined to the fact table and region to store
		root = new DimensionType();
		// store.state is nested below region.country; store joins the fact table and region joins
		// store.
		DimensionType state = new DimensionType("store.state", new ArrayList<MeasureType>());
		state.setTblName("store");
		dimension(root, "Geography", "region", "region.country").add(state);
		// Here the fact table is on the primary side of its join, the reverse of the earlier
		// cases. The expected keys show that the fact side is found either way.
		joins = new Join[] { new Join(new Column(new Table(null, "sales"), "store_id"), new Column(new Table(null, "store"), "id")),
				new Join(new Column(new Table(null, "store"), "region_id"), new Column(new Table(null, "region"), "id")) };
		writer.getXMLString("Shop", root, new MeasureType[] { measure("sales.amount", Types.DECIMAL, "SUM", "Total") }, joins);
		Element geography = writer.getXmlDocument().getRootElement().getFirstChildElement("Cube").getFirstChildElement("Dimension");
		hierarchy = geography.getFirstChildElement("Hierarchy");
		// The dimension's key is sales.store_id and its key table is store, even though the top
		// level is on region.
		assertEquals("store_id id store", geography.getAttributeValue("foreignKey") + " " + hierarchy.getAttributeValue("primaryKey") + " "
				+ hierarchy.getAttributeValue("primaryKeyTable"));
		join = hierarchy.getFirstChildElement("Join");
		// The Join links store.region_id to region.id, with store named as the left table.
		assertEquals("region_id region id store", join.getAttributeValue("leftKey") + " " + join.getAttributeValue("rightAlias") + " "
				+ join.getAttributeValue("rightKey") + " " + join.getFirstChildElement("Table").getAttributeValue("name"));
	}
}
