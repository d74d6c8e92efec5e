/*
 * Stand-in for the query expression of the query builder library, which no registry serves.
 */
package nickyb.sqleonardo.querybuilder.syntax;

public class QueryExpression {

	private final QuerySpecification querySpecification;

	public QueryExpression(QuerySpecification querySpecification) {
		this.querySpecification = querySpecification;
	}

	public QuerySpecification getQuerySpecification() {
		return querySpecification;
	}
}
