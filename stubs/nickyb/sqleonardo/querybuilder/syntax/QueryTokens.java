/*
 * Stand-in for the tokens of the query builder library, which no registry serves: the tables,
 * columns and joins of a typed query.
 */
package nickyb.sqleonardo.querybuilder.syntax;

public class QueryTokens {

	public static class Table {
		private final String schema;
		private final String name;

		public Table(String schema, String name) {
			this.schema = schema;
			this.name = name;
		}

		/** Null when the query names no schema. */
		public String getSchema() {
			return schema;
		}

		public String getName() {
			return name;
		}
	}

	public static class Column {
		private final Table table;
		private final String name;

		public Column(Table table, String name) {
			this.table = table;
			this.name = name;
		}

		public Table getTable() {
			return table;
		}

		public String getName() {
			return name;
		}
	}

	/** An equality of two columns, primary = foreign, as written in the query. */
	public static class Join {
		private final Column primary;
		private final Column foreign;

		public Join(Column primary, Column foreign) {
			this.primary = primary;
			this.foreign = foreign;
		}

		public Column getPrimary() {
			return primary;
		}

		public Column getForeign() {
			return foreign;
		}
	}
}
