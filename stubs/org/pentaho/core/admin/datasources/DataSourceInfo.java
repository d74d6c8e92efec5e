/*
 * Stand-in for the data source description of the server's administration library, which no
 * registry serves: a JNDI name with the JDBC driver class, URL, user and password behind it.
 */
package org.pentaho.core.admin.datasources;

public class DataSourceInfo {

	private final String name;
	private final String driver;
	private final String url;
	private final String userId;
	private final String password;

	public DataSourceInfo(String name, String driver, String url, String userId, String password) {
		this.name = name;
		this.driver = driver;
		this.url = url;
		this.userId = userId;
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public String getDriver() {
		return driver;
	}

	public String getUrl() {
		return url;
	}

	public String getUserId() {
		return userId;
	}

	public String getPassword() {
		return password;
	}
}
