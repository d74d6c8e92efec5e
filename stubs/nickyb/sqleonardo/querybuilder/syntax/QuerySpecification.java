/*
 * Stand-in for the query specification of the query builder library, which no registry serves:
 * the select list and the from clause of a SELECT.
 */
package nickyb.sqleonardo.querybuilder.syntax;

public class QuerySpecification {

	private final Object[] selectList;
	private final Object[] fromClause;

	public QuerySpecification(Object[] selectList, Object[] fromClause) {
		this.selectList = selectList;
		this.fromClause = fromClause;
	}

	/** Column tokens for table columns; any other expression as its text. */
	public Object[] getSelectList() {
		return selectList;
	}

	/** The tables, then the joins. */
	public Object[] getFromClause() {
		return fromClause;
	}
}
