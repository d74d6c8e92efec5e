package org.pentaho.cubewizard.writer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import nickyb.sqleonardo.querybuilder.syntax.QueryTokens.Column;
import nickyb.sqleonardo.querybuilder.syntax.QueryTokens.Join;
import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Serializer;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.pentaho.cubewizard.ui.DimensionType;
import org.pentaho.cubewizard.ui.MeasureType;

/**
 * Writes the cube schema built in the wizard, and the two files that publish it: a property file
 * with its title and description, and an action sequence that opens it.
 */
public class CubeSchemaWriter implements CubeSchemaConstants {

	/**
	 * The document of the last getXMLString; it holds elements only.
	 */
	private Document xmlDocument;

	/**
	 * Schema > Cube > the fact table (the first measure's table), the dimensions, then the
	 * measures. Keys between tables come from the query's joins.
	 */
	public String getXMLString(String cubeName, DimensionType root, MeasureType[] measures, Join[] joins) {
		// With no measures the fact table name is empty, and element then leaves out the Table's
		// name attribute.
		String factTable = measures.length > 0 ? measures[0].getTableName() : ""; //$NON-NLS-1$
		Element schema = element(ELEM_SCHEMA, ATTRIB_NAME, cubeName);
		Element cube = element(ELEM_CUBE, ATTRIB_NAME, cubeName);
		schema.appendChild(cube);
		cube.appendChild(element(ELEM_TABLE, ATTRIB_NAME, factTable));
		if (root != null) {
			for (Iterator iter = root.getDimensionList().iterator(); iter.hasNext();)
				cube.appendChild(dimension((DimensionType) iter.next(), factTable, joins));
		}
		for (int i = 0; i < measures.length; i++) {
			MeasureType measure = measures[i];
			// The column drops its table prefix, so orders.amount becomes amount; the aggregator
			// is lower-cased, so SUM becomes sum.
			cube.appendChild(element(ELEM_MEASURE, ATTRIB_NAME, measure.getDataFieldName(), ATTRIB_COLUMN, bare(measure.getSourceField()),
					ATTRIB_AGGREGATOR, measure.getSummarizeBy() == null ? null : measure.getSummarizeBy().toLowerCase(), ATTRIB_DATATYPE,
					measure.getTypeName(), ATTRIB_FORMATSTRING, measure.getFormat()));
		}
		xmlDocument = new Document(schema);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		write(xmlDocument, out);
		try {
			// Decoded with the same ENCODING the serializer wrote, so non-ASCII names survive.
			return out.toString(ENCODING);
		} catch (IOException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * A dimension whose levels lie in the fact table has no keys and no table of its own. Otherwise
	 * its foreign key is the fact table's side of the join to the first of its tables that is joined
	 * to the fact table; levels over several tables get those tables joined from that one, each
	 * table followed by the one joined to it.
	 */
	private Element dimension(DimensionType dim, String factTable, Join[] joins) {
		Element dimElem = element(ELEM_DIMENSION, ATTRIB_NAME, dim.getName());
		// Each child of a dimension is a hierarchy; its descendants, depth first, are its levels.
		for (Iterator iter = dim.getDimensionList().iterator(); iter.hasNext();) {
			DimensionType hierarchy = (DimensionType) iter.next();
			List<DimensionType> levels = new ArrayList<DimensionType>();
			addLevels(hierarchy, levels);
			// Each level table once, in first-seen order; levels without a table are skipped.
			Set<String> tableSet = new LinkedHashSet<String>();
			for (DimensionType level : levels) {
				if (level.getTblName().length() > 0)
					tableSet.add(level.getTblName());
			}
			List<String> tables = new ArrayList<String>(tableSet);
			// Orders the tables into a chain: position i takes the first later table joined to the
			// one before it, the fact table for i = 0. Levels on region then city, with joins
			// fact–city and city–region, give city, region. A table without such a join stays
			// where it is.
			for (int i = 0; i < tables.size(); i++) {
				for (int j = i; j < tables.size(); j++) {
					if (keys(joins, i == 0 ? factTable : tables.get(i - 1), tables.get(j)) != null) {
						tables.add(i, tables.remove(j));
						break;
					}
				}
			}
			// No level tables, or only the fact table in any case, means the hierarchy reads the
			// fact table itself.
			boolean onFactTable = tables.isEmpty() || (tables.size() == 1 && tables.get(0).equalsIgnoreCase(factTable));

			Element hierElem = element(ELEM_HIERARCHY, ATTRIB_NAME, hierarchy.getName(), ATTRIB_HAS_ALL, (String) hierarchy
					.getPropertyValue(ATTRIB_HAS_ALL), ATTRIB_ALLMEMBERNAME, ATTRIB_PREPENDALLMEMBERNAME + hierarchy.getName());
			if (!onFactTable) {
				Column[] keys = keys(joins, factTable, tables.get(0));
				// The dimension takes the foreign key of its first hierarchy joined to the fact
				// table.
				if (keys != null && dimElem.getAttribute(ATTRIB_FOREIGNKEY) == null)
					dimElem.addAttribute(new Attribute(ATTRIB_FOREIGNKEY, keys[0].getName()));
				if (keys != null)
					hierElem.addAttribute(new Attribute(ATTRIB_PRIMARYKEY, keys[1].getName()));
				// primaryKeyTable only when the relation is a join; it names the table joined to
				// the fact table.
				if (tables.size() > 1)
					hierElem.addAttribute(new Attribute(ATTRIB_PRIMARYKEYTABLE, tables.get(0)));
				hierElem.appendChild(relation(tables, 0, joins));
			}
			// Levels name their table only when the hierarchy spans several tables.
			for (DimensionType level : levels)
				hierElem.appendChild(level(level, tables.size() > 1));
			dimElem.appendChild(hierElem);
		}
		return dimElem;
	}

	/**
	 * The levels below a hierarchy, each level's children after it.
	 */
	private void addLevels(DimensionType parent, List<DimensionType> levels) {
		for (Iterator iter = parent.getDimensionList().iterator(); iter.hasNext();) {
			DimensionType level = (DimensionType) iter.next();
			levels.add(level);
			addLevels(level, levels);
		}
	}

	/**
	 * The table at index i, joined to the relation of the tables after it.
	 */
	private Element relation(List<String> tables, int i, Join[] joins) {
		// Right-nested: tables a, b, c give Join(a, Join(b, c)), each join keyed between
		// neighbouring tables.
		Element table = element(ELEM_TABLE, ATTRIB_NAME, tables.get(i));
		if (i == tables.size() - 1)
			return table;
		Column[] keys = keys(joins, tables.get(i), tables.get(i + 1));
		Element join = element(ELEM_JOIN, ATTRIB_LEFTKEY, keys == null ? null : keys[0].getName(), ATTRIB_RIGHTALIAS, tables.get(i + 1),
				ATTRIB_RIGHTKEY, keys == null ? null : keys[1].getName());
		join.appendChild(table);
		join.appendChild(relation(tables, i + 1, joins));
		return join;
	}

	/**
	 * A level's column is its source column, or its name column when it has none (a level read
	 * from a schema file). Every property added to the level becomes a Property on the column it
	 * names.
	 */
	private Element level(DimensionType level, boolean withTable) {
		String nameColumn = (String) level.getPropertyValue(ATTRIB_NAME_COLUMN);
		// An empty source column falls back to the name column; bare drops the table prefix from
		// both.
		String column = level.getColumnName().length() > 0 ? level.getColumnName() : nameColumn;
		Element levelElem = element(ELEM_LEVEL, ATTRIB_NAME, level.getName(), ATTRIB_TABLE, withTable ? level.getTblName() : null,
				ATTRIB_COLUMN, bare(column), ATTRIB_NAME_COLUMN, bare(nameColumn), ATTRIB_UNIQUE_MEMS, (String) level
						.getPropertyValue(ATTRIB_UNIQUE_MEMS), ATTRIB_TYPE, level.getTypeName());
		IPropertyDescriptor[] props = level.getReqPropertyDescriptors();
		for (int i = 0; i < props.length; i++) {
			// Predefined properties are skipped; each other one becomes a Property named by its
			// value, on the column named by its display name.
			if (!level.isPredefinedProperty(props[i])) {
				levelElem.appendChild(element(ELEM_PROPERTY, ATTRIB_NAME, String.valueOf(level.getPropertyValue(props[i].getId())),
						ATTRIB_COLUMN, bare(props[i].getDisplayName())));
			}
		}
		return levelElem;
	}

	/**
	 * The columns of the first join between the two tables, left table's first, or null.
	 */
	private Column[] keys(Join[] joins, String left, String right) {
		// Names match ignoring case, in either direction; the first matching join wins.
		for (int i = 0; i < joins.length; i++) {
			Column primary = joins[i].getPrimary();
			Column foreign = joins[i].getForeign();
			if (primary.getTable().getName().equalsIgnoreCase(left) && foreign.getTable().getName().equalsIgnoreCase(right))
				return new Column[] { primary, foreign };
			if (foreign.getTable().getName().equalsIgnoreCase(left) && primary.getTable().getName().equalsIgnoreCase(right))
				return new Column[] { foreign, primary };
		}
		return null;
	}

	/**
	 * An element with the given attribute name and value pairs; null or empty values are left out.
	 */
	private static Element element(String name, String... attributes) {
		Element elem = new Element(name);
		// Arguments must come in name, value pairs.
		for (int i = 0; i < attributes.length; i += 2) {
			if (attributes[i + 1] != null && attributes[i + 1].length() > 0)
				elem.addAttribute(new Attribute(attributes[i], attributes[i + 1]));
		}
		return elem;
	}

	/**
	 * "table.column" without its table.
	 */
	private static String bare(String column) {
		// orders.amount gives amount; a name without a dot comes back whole; null stays null.
		return column == null ? null : column.substring(column.lastIndexOf('.') + 1);
	}

	private static void write(Document doc, OutputStream out) {
		try {
			Serializer serializer = new Serializer(out, ENCODING);
			serializer.setIndent(2);
			serializer.write(doc);
		} catch (IOException ex) {
			throw new IllegalStateException(ex);
		}
	}

	public Document getXmlDocument() {
		return xmlDocument;
	}

	/**
	 * Writes the schema of the last getXMLString to dir/cubeName.mondrian.xml.
	 */
	public void createCubeSchema(String dir, String cubeName, DimensionType root) {
		// Writes the document of the last getXMLString; an I/O failure is only printed.
		try (OutputStream out = new FileOutputStream(new File(dir, cubeName + ".mondrian.xml"))) { //$NON-NLS-1$
			write(xmlDocument, out);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public void createXActionPropertyFile(String dir, String cubeName, String title, String description) {
		Properties properties = new Properties();
		properties.setProperty("title", title == null ? "" : title); //$NON-NLS-1$ //$NON-NLS-2$
		properties.setProperty("description", description == null ? "" : description); //$NON-NLS-1$ //$NON-NLS-2$
		try (OutputStream out = new FileOutputStream(new File(dir, cubeName + ".properties"))) { //$NON-NLS-1$
			properties.store(out, null);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * An action sequence that opens the schema published at publishLocation on the data source of
	 * that JNDI name, with an MDX query on the cube's measures.
	 */
	public void createXActionFile(String dir, String publishLocation, String cubeName, String dataSourceName) {
		Element sequence = new Element("action-sequence"); //$NON-NLS-1$
		// Literal %title and %description; the values go to cubeName.properties through
		// createXActionPropertyFile.
		sequence.appendChild(text("title", "%title")); //$NON-NLS-1$ //$NON-NLS-2$
		Element documentation = new Element("documentation"); //$NON-NLS-1$
		documentation.appendChild(text("description", "%description")); //$NON-NLS-1$ //$NON-NLS-2$
		sequence.appendChild(documentation);
		Element definition = new Element("component-definition"); //$NON-NLS-1$
		// publishLocation is joined without a separator: reports/ and sales give
		// solution:/reports/sales.mondrian.xml.
		definition.appendChild(text("model", "solution:/" + publishLocation + cubeName + ".mondrian.xml")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// NewCubeSchemaPage reads the data source name back from this jndi element.
		definition.appendChild(text("jndi", dataSourceName)); //$NON-NLS-1$
		definition.appendChild(text("query", "select {[Measures].Members} on columns from [" + cubeName + "]")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Element action = new Element("action-definition"); //$NON-NLS-1$
		action.appendChild(definition);
		Element actions = new Element("actions"); //$NON-NLS-1$
		actions.appendChild(action);
		sequence.appendChild(actions);
		try (OutputStream out = new FileOutputStream(new File(dir, cubeName + ".xaction"))) { //$NON-NLS-1$
			write(new Document(sequence), out);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	private static Element text(String name, String value) {
		Element elem = new Element(name);
		elem.appendChild(value == null ? "" : value); //$NON-NLS-1$
		return elem;
	}
}
