/*
 * Stand-in for the query builder panel of the query builder library, which no registry serves: a
 * Swing panel where the user types the SELECT; its model is parsed from what was typed.
 */
package nickyb.sqleonardo.querybuilder;

import java.awt.BorderLayout;
import java.sql.Connection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class QueryBuilder extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JTextArea queryText = new JTextArea();

	private Connection connection;

	public QueryBuilder() {
		super(new BorderLayout());
		add(new JLabel("SELECT query (table.column, FROM a JOIN b ON a.x = b.y):"), BorderLayout.NORTH);
		add(new JScrollPane(queryText), BorderLayout.CENTER);
	}

	public Connection getConnection() {
		return connection;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	/**
	 * The model of the query typed so far.
	 * 
	 * @throws IllegalArgumentException when the text is not a SELECT ... FROM ...
	 */
	public QueryModel getQueryModel() {
		return new QueryModel(queryText.getText());
	}
}
