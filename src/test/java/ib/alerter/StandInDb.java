/*
 * Every call opens its own connection from the bridge.db.* keys of conf/db.cf and closes it before
 * returning, so nothing is held between calls.
 */
package ib.alerter;

import ib.frame.conf.IBConfiguration;
import ib.frame.db.DBConnector;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * The tests' stand-in database, named by their conf/db.cf: puts rows in and reads them back.
 */
public class StandInDb {

	/**
	 * Runs the statements in the given order on one Statement; the first one that fails throws,
	 * and the ones after it never run.
	 */
	public static void exec(String... sqls) throws Exception {
		try (Connection conn = open(); Statement stmt = conn.createStatement()) {
			for (String sql : sqls) {
				stmt.execute(sql);
			}
		}
	}

	/**
	 * @return each row's columns joined by "|"
	 */
	public static List<String> rows(String sql) throws Exception {
		List<String> rows = new ArrayList<String>();
		try (Connection conn = open(); Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
			int columns = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				StringBuilder row = new StringBuilder();
				for (int i = 1; i <= columns; i++) {
					// JDBC column indexes start at 1, and a SQL NULL is appended as the text null,
					// so the columns 1 and NULL give 1|null.
					row.append(i > 1 ? "|" : "").append(rs.getString(i));
				}
				rows.add(row.toString());
			}
		}
		return rows;
	}

	private static Connection open() throws Exception {
		IBConfiguration conf = IBConfiguration.getInstance("db.cf");
		return new DBConnector(conf.get("bridge.db.driver"), conf.get("bridge.db.url"), conf.get("bridge.db.user"),
				conf.get("bridge.db.password")).getConnection();
	}
}
