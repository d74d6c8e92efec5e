/*
 * Stand-in for the query model of the query builder library, which no registry serves: it parses
 * a typed SELECT with table-qualified columns, and tables joined by "JOIN ... ON a.x = b.y" or
 * listed with commas and joined in the WHERE clause.
 */
package nickyb.sqleonardo.querybuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nickyb.sqleonardo.querybuilder.syntax.QueryExpression;
import nickyb.sqleonardo.querybuilder.syntax.QuerySpecification;
import nickyb.sqleonardo.querybuilder.syntax.QueryTokens;

public class QueryModel {

	private static final Pattern CLAUSES = Pattern.compile(
			"(?is)^\\s*SELECT\\s+(?:DISTINCT\\s+)?(.+?)\\s+FROM\\s+(.+?)(?:\\s+WHERE\\s+(.+?))?(?:\\s+(?:GROUP|ORDER)\\s+BY\\s+.*)?\\s*;?\\s*$");
	private static final Pattern JOIN_KEYWORD = Pattern.compile(
			"(?i)\\s*,\\s*|\\s+(?:(?:INNER|CROSS|(?:LEFT|RIGHT|FULL)(?:\\s+OUTER)?)\\s+)?JOIN\\s+");
	private static final Pattern TABLE_REF = Pattern.compile(
			"(?is)^([\\w.]+)(?:\\s+(?:AS\\s+)?(?!ON\\b)(\\w+))?(?:\\s+ON\\s+(.*))?$");
	private static final Pattern EQUALITY = Pattern.compile("([\\w]+(?:\\.[\\w]+)+)\\s*=\\s*([\\w]+(?:\\.[\\w]+)+)");

	private final QueryExpression queryExpression;

	/** Tables by the name or alias the query gives them. */
	private final Map<String, QueryTokens.Table> tables = new HashMap<String, QueryTokens.Table>();

	/**
	 * @throws IllegalArgumentException when the text is not a SELECT ... FROM ...
	 */
	public QueryModel(String sql) {
		Matcher clauses = CLAUSES.matcher(sql);
		if (!clauses.matches())
			throw new IllegalArgumentException("Not a SELECT ... FROM ... query: " + sql);
		List<Object> from = new ArrayList<Object>();
		List<Object> joins = new ArrayList<Object>();
		for (String ref : JOIN_KEYWORD.split(clauses.group(2).trim())) {
			Matcher m = TABLE_REF.matcher(ref.trim());
			if (!m.matches())
				throw new IllegalArgumentException("Cannot read the table reference: " + ref);
			String qualified = m.group(1);
			int dot = qualified.lastIndexOf('.');
			QueryTokens.Table table = new QueryTokens.Table(dot < 0 ? null : qualified.substring(0, dot), qualified.substring(dot + 1));
			tables.put(qualified.toLowerCase(), table);
			tables.put(table.getName().toLowerCase(), table);
			if (m.group(2) != null)
				tables.put(m.group(2).toLowerCase(), table);
			from.add(table);
			addJoins(m.group(3), joins);
		}
		addJoins(clauses.group(3), joins);
		from.addAll(joins);

		List<Object> select = new ArrayList<Object>();
		for (String item : clauses.group(1).split(",")) {
			String expr = item.trim().split("(?i)\\s+(AS\\s+)?")[0];
			QueryTokens.Column column = column(expr);
			select.add(column != null ? column : item.trim());
		}
		queryExpression = new QueryExpression(new QuerySpecification(select.toArray(), from.toArray()));
	}

	private void addJoins(String condition, List<Object> joins) {
		if (condition == null)
			return;
		Matcher m = EQUALITY.matcher(condition);
		while (m.find()) {
			QueryTokens.Column primary = column(m.group(1));
			QueryTokens.Column foreign = column(m.group(2));
			if (primary != null && foreign != null)
				joins.add(new QueryTokens.Join(primary, foreign));
		}
	}

	/**
	 * A column written as table.column or schema.table.column (the table by name or alias), or
	 * null when the qualifier names no table of the query.
	 */
	private QueryTokens.Column column(String expr) {
		int dot = expr.lastIndexOf('.');
		if (dot < 0)
			return null;
		QueryTokens.Table table = tables.get(expr.substring(0, dot).toLowerCase());
		return table == null ? null : new QueryTokens.Column(table, expr.substring(dot + 1));
	}

	public QueryExpression getQueryExpression() {
		return queryExpression;
	}
}
