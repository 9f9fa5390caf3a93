/*
 * Holds the shared JDBC connection state and configuration for the alerter's database handlers.
 * init loads the db.cf configuration into the static dbConf, reads driver, URL, credentials,
 * polling interval, charset, procedure prefix and package names, and then builds a DBConnector.
 * connect must be called afterwards to open the single Connection that subclasses use. isConnected
 * only inspects the current connection, while connect reuses an open one and asks the connector
 * for a new one when it is null or closed.
 */
package ib.alerter.db;

import ib.frame.collection.FaultDelayed;
import ib.frame.collection.IBDelayQueue;
import ib.frame.conf.ConfigurationException;
import ib.frame.conf.IBConfiguration;
import ib.frame.db.DBConnector;
import ib.frame.exception.DBException;
import ib.frame.exception.IBException;
import ib.frame.util.StringUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBHandler {
  protected static final Logger logger = LoggerFactory.getLogger(DBHandler.class);

  /**
   * Static, so every handler instance shares the configuration last loaded by init or by the
   * factory.
   */
  protected static IBConfiguration dbConf = null;

  protected static String dbVersion = "unknown";

  protected int cfDbType;

  protected String dbDriver;

  protected String dbUrl;

  protected String dbUser;

  protected String dbPassword;

  protected boolean cfCheckPrivilege;

  protected int cfDbPollingInterval;// ms

  protected boolean cfDbEncodingYn;

  protected String cfDbCharset;

  protected String cfDbSpPrefix;

  protected DBConnector dbConnector = null;

  protected Connection conn = null;

  protected IBDelayQueue<FaultDelayed> faultQue = null;

  protected String cfPkgCom = null;
  protected String cfPkgSmt = null;
  protected String cfPkgMmt = null;
  protected String cfPkgSmo = null;
  protected String cfPkgMmo = null;
  protected String cfPkgMon = null;
  protected String cfPkgSjs = null;
  protected String cfPkgAtr = null;


  public int getDbPollingInterval() {
    return cfDbPollingInterval;
  }

  protected void init() throws IBException {
    dbConf = IBConfiguration.getInstance("db.cf");
    readEMMACF();
    readDBMSCF();
    dbConnector = new DBConnector(dbDriver, dbUrl, dbUser, dbPassword);
  }

  private void readEMMACF() throws IBException {

  }

  /**
   * DBMS 접속 정보 로딩
   *
   * @throws IBException
   */
  private void readDBMSCF() throws IBException {
    try {
      dbDriver = dbConf.get("bridge.db.driver");
      dbUrl = dbConf.get("bridge.db.url");
      dbUser = dbConf.get("bridge.db.user");
      dbPassword = dbConf.get("bridge.db.password");
      cfCheckPrivilege = dbConf.get("db.checkprivilege", "1").equalsIgnoreCase("1");
      // The setting is in seconds and is converted here; the default of 2 gives 2000 ms.
      cfDbPollingInterval = dbConf.getInt("db.pollinginterval", 2) * 1000;
      cfDbCharset = dbConf.get("db.charset", "EUC-KR");

      // DB Charset을 EUC-KR로 지정하는 경우는 별도로 엔코딩을 하지 않는다.
      if (cfDbCharset.equalsIgnoreCase("EUC-KR") || cfDbCharset.equalsIgnoreCase("EUC_KR")) {
        cfDbEncodingYn = false;
      } else {
        // Any other charset, for example UTF-8, turns encoding on.
        cfDbEncodingYn = true;
      }

      // The prefix is placed directly before the package name when procedure calls are built, so a
      // prefix of owner. gives owner.bridge_pkg_atr.procname; it must carry its own separator.
      cfDbSpPrefix = StringUtil.nvl(dbConf.get("db.spprefix", ""));
      cfPkgCom = dbConf.get("bridge.pkgname.com", "bridge_pkg_com");
      cfPkgSmt = dbConf.get("bridge.pkgname.smt", "bridge_pkg_smt");
      cfPkgMmt = dbConf.get("bridge.pkgname.mmt", "bridge_pkg_mmt");
      cfPkgSmo = dbConf.get("bridge.pkgname.smo", "bridge_pkg_smo");
      cfPkgMmo = dbConf.get("bridge.pkgname.mmo", "bridge_pkg_mmo");
      cfPkgMon = dbConf.get("bridge.pkgname.mon", "bridge_pkg_mon");
      cfPkgSjs = dbConf.get("bridge.pkgname.sjs", "bridge_pkg_sjs");
      cfPkgAtr = dbConf.get("bridge.pkgname.atr", "bridge_pkg_atr");
    } catch (Exception e) {
      // Any failure while reading settings surfaces as a ConfigurationException carrying the
      // original cause.
      throw new ConfigurationException(e.getMessage(), e);
    }

  }

  public void setCheckPrivilege(boolean checkPrivilege) {
    cfCheckPrivilege = checkPrivilege;
  }

  public boolean getCheckPrivilege() {
    return cfCheckPrivilege;
  }

  /**
   * DB Connection 생성
   */
  public boolean connect() throws DBException {
    try {
      // A new connection is requested only when none is held or the held one is closed; an open
      // connection is reused.
      if (conn == null || conn.isClosed()) {
        conn = dbConnector.getConnection();
      }

      // This second check covers a connector that returned null or a closed connection, reporting
      // false instead of throwing.
      if (conn == null || conn.isClosed()) {
        return false;
      }
    } catch (SQLException e) {
      throw new DBException(e);
    }
    return true;
  }

  public boolean isConnected() {
    // Does not try to reconnect; a SQLException while checking is logged and reported as
    // disconnected.
    try {
      if (conn == null || conn.isClosed()) {
        return false;
      }
    } catch (SQLException e) {
      logger.error("DB connection Error", e);
      return false;
    }

    return true;
  }

  public void close() {
    try {
      if (conn != null && !conn.isClosed()) {
        conn.close();
        // Cleared only after a successful close, so a later connect obtains a new connection.
        conn = null;
        logger.debug("DB connection is closed!");
      }
    } catch (SQLException e) {
      logger.error("Exception occurred when closing database connection", e);
    }
  }

  public void close(CallableStatement cstmt) throws Exception {
    // Errors on closing are swallowed so cleanup does not replace the caller's own result.
    try {
      if (cstmt != null) {
        cstmt.close();
      }
    } catch (Exception ignored) {
    }
  }

}
