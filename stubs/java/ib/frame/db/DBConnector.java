/*
 * Stand-in for the maker's framework library (ib.frame), which no registry serves: only what the
 * alerter calls. Loads the named JDBC driver and opens a connection through DriverManager.
 */
package ib.frame.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DBConnector {

	private final String driver;
	private final String url;
	private final String user;
	private final String password;

	public DBConnector(String driver, String url, String user, String password) {
		this.driver = driver;
		this.url = url;
		this.user = user;
		this.password = password;
	}

	public Connection getConnection() throws SQLException {
		try {
			Class.forName(driver);
		} catch (ClassNotFoundException e) {
			throw new SQLException("JDBC driver not found: " + driver, e);
		}
		return DriverManager.getConnection(url, user, password);
	}
}
