/*
 * Stand-in for the bridge's Oracle database, which cannot run here: a JDBC driver for URLs of the
 * form jdbc:standin:<H2 URL>. Its connections hand everything on to H2, except prepareCall of an
 * Oracle anonymous block "begin <package>.<procedure>(?, ...); end;": that runs the procedure's SQL
 * below on H2 with the parameters set on the call (all but the out cursor, in their order), and
 * getObject answers with the rows. The tables are made by bridge_atr.sql when a connection opens.
 */
package standin.oracle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInDriver implements Driver {

	private static final String PREFIX = "jdbc:standin:";

	private static final Pattern CALL = Pattern.compile("\\s*begin\\s+([\\w$#.]+)\\s*\\(.*\\)\\s*;\\s*end\\s*;\\s*",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/** The procedures of bridge_pkg_atr, each as H2 SQL over its parameters ?1, ?2, ... */
	private static final Map<String, String> PROCEDURES = new HashMap<String, String>();

	static {
		PROCEDURES.put("sp_eb_atr_alertinfo_select", "SELECT alertinfo_key, alert_callback, alert_repeat, alert_period,"
				+ " alert_sendcnt, alert_reset, alert_recvtime, alert_sendtime FROM eb_atr_alertinfo"
				+ " WHERE fault_code = ?1 AND fault_type = ?2 AND fault_id = ?3");
		PROCEDURES.put("sp_eb_atr_alertinfo_update", "UPDATE eb_atr_alertinfo"
				+ " SET alert_sendcnt = ?2, alert_recvtime = ?3, alert_sendtime = ?4 WHERE alertinfo_key = ?1");
		PROCEDURES.put("sp_eb_atr_alert_insert", "INSERT INTO eb_atr_alert (send_yn, alertinfo_key, fault_code, fault_type,"
				+ " fault_id, fault_source, alert_callback, alert_recvtime) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8)");
		PROCEDURES.put("sp_eb_atr_alertenv_select", "SELECT alert_part, code, aflt_code, listener_port, sun_alert_yn,"
				+ " mon_alert_yn, tue_alert_yn, wed_alert_yn, thu_alert_yn, fri_alert_yn, sat_alert_yn FROM eb_atr_alertenv");
		PROCEDURES.put("sp_eb_atr_alertenvtime_select", "SELECT seq, day_of_week, start_hour, start_min, end_hour, end_min,"
				+ " alert_term FROM eb_atr_alertenvtime"
				+ " WHERE aflt_code = ?1 AND alert_part = ?2 AND code = ?3 AND listener_port = ?4 ORDER BY day_of_week, seq");
		PROCEDURES.put("sp_eb_atr_session_select", "SELECT chk_type, chk_value,"
				+ " DATEDIFF(SECOND, last_time, LOCALTIMESTAMP) / 60 AS diff FROM eb_atr_session");
		try {
			DriverManager.registerDriver(new StandInDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		Connection h2 = DriverManager.getConnection(url.substring(PREFIX.length()), info);
		try (Statement stmt = h2.createStatement()) {
			stmt.execute("RUNSCRIPT FROM 'classpath:/standin/oracle/bridge_atr.sql'");
		}
		return proxy(Connection.class, (p, m, a) -> {
			Matcher call = m.getName().equals("prepareCall") && a.length == 1 ? CALL.matcher((String) a[0]) : null;
			return call != null && call.matches() ? procedure(h2, call.group(1)) : handOn(h2, m, a);
		});
	}

	private static CallableStatement procedure(Connection h2, String name) throws SQLException {
		String sql = PROCEDURES.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
		if (sql == null) {
			throw new SQLException("no such procedure: " + name);
		}
		PreparedStatement stmt = h2.prepareStatement(sql);
		SortedMap<Integer, Object> params = new TreeMap<Integer, Object>();
		ResultSet[] cursor = new ResultSet[1];
		return proxy(CallableStatement.class, (p, m, a) -> {
			switch (m.getName()) {
			// The out parameter is not registered here and the call is ignored, whereas a JDBC
			// CallableStatement records the out parameter's index and type.
			case "registerOutParameter":
				return null;
			case "execute":
			case "executeUpdate":
				int index = 1;
				for (Object value : params.values()) {
					stmt.setObject(index++, value);
				}
				boolean rows = stmt.execute();
				cursor[0] = rows ? stmt.getResultSet() : null;
				return m.getName().equals("execute") ? (Object) rows : (Object) stmt.getUpdateCount();
			// Any getObject call returns the last execute's rows whatever its argument, whereas
			// JDBC returns the parameter at the given index.
			case "getObject":
				return cursor[0];
			case "close":
				stmt.close();
				return null;
			default:
				// Set values are kept by index and bound densely in index order at execute, so an
				// unset out-cursor index shifts later values down; JDBC binds each value at its
				// own index.
				if (m.getName().startsWith("set") && a != null && a.length == 2 && a[0] instanceof Integer) {
					params.put((Integer) a[0], a[1]);
					return null;
				}
				throw new SQLFeatureNotSupportedException(m.getName());
			}
		});
	}

	private static <T> T proxy(Class<T> type, InvocationHandler handler) {
		return type.cast(Proxy.newProxyInstance(StandInDriver.class.getClassLoader(), new Class<?>[] { type }, handler));
	}

	private static Object handOn(Object target, Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
