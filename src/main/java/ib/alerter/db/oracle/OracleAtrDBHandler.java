/*
 * Implements the alert database operations against Oracle by calling stored procedures in the
 * configured alert package through anonymous PL/SQL blocks on the connection held by the base
 * class. Each operation needs an open connection from an earlier connect. It builds the call text
 * from the prefix, package name and procedure name loaded during init, and reads results from an
 * Oracle REF CURSOR returned in parameter 1. getAlertInfo reads one rule for a fault, insertAlert
 * updates that rule and inserts an alert row in one transaction, and setAlertEnv and
 * setSessionInfo refill caller-supplied containers from the database.
 */
package ib.alerter.db.oracle;

import ib.alerter.basis.handler.AlertHandler;
import ib.alerter.db.AtrDBHandler;
import ib.alerter.object.AlertEnv;
import ib.alerter.object.AlertEnvTime;
import ib.alerter.object.AlertInfo;
import ib.frame.exception.DBException;
import ib.frame.exception.IBException;
import ib.frame.exception.SysException;
import ib.pdu.bridge.internal.MPduFaultInfo;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import oracle.jdbc.OracleTypes;

/**
 * <ul>
 * <li>제목 :OracleAtrDBHandler.java</li>
 * </ul>
 *
 */
public class OracleAtrDBHandler extends AtrDBHandler {

  @Override
  public void init() throws IBException {
    super.init();
  }

  @Override
  public AlertInfo getAlertInfo(MPduFaultInfo faultInfo) throws IBException {
    CallableStatement cstmt = null;
    ResultSet rset = null;
    AlertInfo alertInfo = null;

    // Only checks the held connection and does not reconnect, so connect must have been called
    // beforehand.
    if (!isConnected()) {
      throw new DBException("DB Connection is not available.");
    }

    // With an empty prefix and default names this yields begin
    // bridge_pkg_atr.sp_eb_atr_alertinfo_select(?, ?, ?, ?); end;
    String strQuery = new StringBuilder(" begin ").append(cfDbSpPrefix).append(cfPkgAtr).append(".")
        .append(cfSpAlertInfoSelect).append("(?, ?, ?, ?); \n ").append(" end; \n ").toString();

    try {
      cstmt = conn.prepareCall(strQuery);
      // Parameter 1 is the OUT cursor; parameters 2 to 4 pass fault code, type and id as inputs.
      cstmt.registerOutParameter(1, OracleTypes.CURSOR);
      cstmt.setInt(2, faultInfo.getFaultCode());
      cstmt.setInt(3, faultInfo.getFaultType());
      cstmt.setString(4, faultInfo.getFaultId());

      cstmt.execute();
      rset = (ResultSet) cstmt.getObject(1);

      // Only the first row is used; with no row or a null cursor the method returns null. Fault
      // code, type and id are taken from the input fault, not from the cursor.
      if (rset != null && rset.next()) {
        alertInfo = new AlertInfo();
        alertInfo.setAlertinfoKey(rset.getInt("alertinfo_key"));
        alertInfo.setFaultCode(faultInfo.getFaultCode());
        alertInfo.setFaultType(faultInfo.getFaultType());
        alertInfo.setFaultId(faultInfo.getFaultId());
        alertInfo.setAlertCallback(rset.getString("alert_callback"));
        alertInfo.setAlertRepeat(rset.getInt("alert_repeat"));
        alertInfo.setAlertPeriod(rset.getInt("alert_period"));
        alertInfo.setAlertSendCnt(rset.getInt("alert_sendcnt"));
        alertInfo.setAlertReset(rset.getInt("alert_reset"));
        alertInfo.setAlertRecvTime(rset.getTimestamp("alert_recvtime"));
        alertInfo.setAlertSendTime(rset.getTimestamp("alert_sendtime"));
      }
    } catch (SQLException e) {
      // SQL errors are rethrown as SysException; the closes in finally still run.
      throw new SysException(e);
    } finally {
      try {
        // Closing swallows any exception, including the one raised when rset or cstmt was never
        // assigned, so the original result or exception goes through.
        rset.close();
      } catch (Exception ignored) {
      }
      try {
        cstmt.close();
      } catch (Exception ignored) {
      }
    }
    return alertInfo;
  }

  @Override
  public int insertAlert(boolean isSendable, AlertInfo alertInfo) throws IBException {
    CallableStatement cstmt = null;
    String strQuery = null;
    int count = 0;

    if (!isConnected()) {
      throw new DBException("DB Connection is not available.");
    }

    try {
      // Auto-commit is turned off so the update and the insert below commit or roll back together.
      conn.setAutoCommit(false);

      strQuery = new StringBuilder(" begin ").append(cfDbSpPrefix).append(cfPkgAtr).append(".")
          .append(cfSpAlertInfoUpdate).append("(?, ?, ?, ?); \n ").append(" end; \n ").toString();
      cstmt = conn.prepareCall(strQuery);
      // Writes the alert's current send count and receive and send times back to the rule
      // identified by alertinfo_key.
      cstmt.setInt(1, alertInfo.getAlertinfoKey());
      cstmt.setInt(2, alertInfo.getAlertSendCnt());
      cstmt.setTimestamp(3, alertInfo.getAlertRecvTime());
      cstmt.setTimestamp(4, alertInfo.getAlertSendTime());
      // count adds up both executeUpdate results and is the method's return value.
      count += cstmt.executeUpdate();
      cstmt.close();

      strQuery = new StringBuilder(" begin ").append(cfDbSpPrefix).append(cfPkgAtr).append(".").append(cfSpAlertInsert)
          .append("(?, ?, ?, ?, ?, ?, ?, ?); \n ").append(" end; \n ").toString();

      cstmt = conn.prepareCall(strQuery);
      // Y or N records whether the alert is sendable; the remaining parameters copy the fault and
      // callback into the new alert row.
      cstmt.setString(1, isSendable ? "Y" : "N");
      cstmt.setInt(2, alertInfo.getAlertinfoKey());
      cstmt.setInt(3, alertInfo.getFaultCode());
      cstmt.setInt(4, alertInfo.getFaultType());
      cstmt.setString(5, alertInfo.getFaultId());
      cstmt.setString(6, alertInfo.getFaultSource());
      cstmt.setString(7, alertInfo.getAlertCallback());
      cstmt.setTimestamp(8, alertInfo.getAlertRecvTime());

      count += cstmt.executeUpdate();
      cstmt.close();

      conn.commit();
    } catch (SQLException e) {
      try {
        // Rollback failures are ignored so the caller sees the SysException wrapping the original
        // SQL error.
        conn.rollback();
      } catch (Exception ignored) {
      }
      throw new SysException(e);
    } finally {
      try {
        cstmt.close();
      } catch (Exception ignored) {
      }
    }
    return count;
  }


  @Override
  public void setAlertEnv(List<AlertEnv> listSessionEnv) throws IBException {
    CallableStatement cstmt = null;
    ResultSet rset = null;
    CallableStatement cstmtSub = null;
    ResultSet rsetSub = null;

    if (!isConnected()) {
      throw new DBException("DB Connection is not available.");
    }

    String strQuery = new StringBuilder(" begin ").append(cfDbSpPrefix).append(cfPkgAtr).append(".")
        .append(cfSpAlertEnvSelect).append("( ? ); \n ").append(" end; \n ").toString();

    // Second call, run once per environment row, which returns that row's time windows.
    String strQuerySub = new StringBuilder(" begin ").append(cfDbSpPrefix).append(cfPkgAtr).append(".")
        .append(cfSpAlertEnvTimeSelect).append("( ?, ?, ?, ?, ? ); \n ").append(" end; \n ").toString();

    try {
      cstmt = conn.prepareCall(strQuery);
      cstmt.registerOutParameter(1, OracleTypes.CURSOR);

      cstmt.execute();
      rset = (ResultSet) cstmt.getObject(1);
      // The list is cleared only after the first cursor is obtained, so a failure in that call
      // leaves the old entries, while a failure later leaves the list partly filled.
      listSessionEnv.clear();
      while (rset.next()) {
        AlertEnv alertEnv = new AlertEnv();
        alertEnv.setAlertPart(rset.getInt("alert_part"));
        alertEnv.setCode(rset.getString("code"));
        alertEnv.setAfltCode(rset.getString("aflt_code"));
        alertEnv.setListenerPort(rset.getInt("listener_port"));
        // Each day flag is true only for the exact value Y.
        alertEnv.setSunAlert(rset.getString("sun_alert_yn").equals("Y"));
        alertEnv.setMonAlert(rset.getString("mon_alert_yn").equals("Y"));
        alertEnv.setTueAlert(rset.getString("tue_alert_yn").equals("Y"));
        alertEnv.setWedAlert(rset.getString("wed_alert_yn").equals("Y"));
        alertEnv.setThuAlert(rset.getString("thu_alert_yn").equals("Y"));
        alertEnv.setFriAlert(rset.getString("fri_alert_yn").equals("Y"));
        alertEnv.setSatAlert(rset.getString("sat_alert_yn").equals("Y"));

        try {
          cstmtSub = conn.prepareCall(strQuerySub);
          cstmtSub.registerOutParameter(1, OracleTypes.CURSOR);
          // The sub-query is keyed by aflt_code, alert_part, code and listener_port of the current
          // row; alert_part is passed as text here.
          cstmtSub.setString(2, rset.getString("aflt_code"));
          cstmtSub.setString(3, rset.getString("alert_part"));
          cstmtSub.setString(4, rset.getString("code"));
          cstmtSub.setInt(5, rset.getInt("listener_port"));

          cstmtSub.execute();
          rsetSub = (ResultSet) cstmtSub.getObject(1);

          while (rsetSub.next()) {
            AlertEnvTime alertEnvTime = new AlertEnvTime();
            alertEnvTime.setSeq(rsetSub.getShort("seq"));
            alertEnvTime.setStartHour(rsetSub.getShort("start_hour"));
            alertEnvTime.setStartMin(rsetSub.getShort("start_min"));
            alertEnvTime.setEndHour(rsetSub.getShort("end_hour"));
            alertEnvTime.setEndMin(rsetSub.getShort("end_min"));
            alertEnvTime.setAlertTerm(rsetSub.getShort("alert_term"));

            // Windows are grouped by the day_of_week column of each time row.
            alertEnv.addAlertEnvTimeList(rsetSub.getInt("day_of_week"), alertEnvTime);
          }
        } catch (SQLException e) {
          // Rethrown so the outer handler wraps it in SysException after the sub-cursor and
          // sub-statement are closed.
          throw e;
        } finally {
          try {
            // The sub-cursor and sub-statement are closed at the end of each iteration, before the
            // next environment row is read.
            rsetSub.close();
          } catch (Exception ignored) {
          }
          try {
            cstmtSub.close();
          } catch (Exception ignored) {
          }
        }
        listSessionEnv.add(alertEnv);

        logger.info("alert env add, alertpart={}/code={}/afltcode={}", alertEnv.getAlertPart(), alertEnv.getCode(),
            alertEnv.getAfltCode());
      }
    } catch (SQLException e) {
      throw new SysException(e);
    } catch (Exception e) {
      // Non-SQL exceptions thrown while mapping rows are wrapped the same way.
      throw new SysException(e);
    } finally {
      try {
        rset.close();
      } catch (Exception ignored) {
      }
      try {
        cstmt.close();
      } catch (Exception ignored) {
      }
    }
  }


  @Override
  public void setSessionInfo(AlertHandler alertHandler) throws IBException {
    CallableStatement cstmt = null;
    ResultSet rset = null;
    int checkType = -1;

    if (!isConnected()) {
      throw new DBException("DB Connection is not available.");
    }

    String strQuery = new StringBuilder(" begin ").append(cfDbSpPrefix).append(cfPkgAtr).append(".")
        .append(cfSpAlertSessionSelect).append("( ? ); \n ").append(" end; \n ").toString();

    try {
      cstmt = conn.prepareCall(strQuery);
      cstmt.registerOutParameter(1, OracleTypes.CURSOR);

      cstmt.execute();
      rset = (ResultSet) cstmt.getObject(1);

      // Existing entries are cleared before rows are read, so an error during the loop leaves the
      // handler holding only the rows read so far.
      alertHandler.clearAll();
      while (rset.next()) {
        checkType = rset.getInt("chk_type");

        logger.debug("checktype={}/chk_value={}/diff={}", checkType, rset.getString("chk_value"), rset.getInt("diff"));

        // each check type also registers the entries of the types below it
        switch (checkType) {
          // For example, chk_type 0 registers the value as service code, session id and listener
          // with the same diff; 1 registers it as session id and listener; 2 only as listener; any
          // other type registers nothing.
          case 0:
            alertHandler.putSvcCode(rset.getString("chk_value"), rset.getInt("diff"));
          case 1:
            alertHandler.putSessionId(rset.getString("chk_value"), rset.getInt("diff"));
          case 2:
            alertHandler.putListener(rset.getString("chk_value"), rset.getInt("diff"));
            break;
        }
      }
    } catch (SQLException e) {
      throw new SysException(e);
    } finally {
      try {
        rset.close();
      } catch (Exception ignored) {
      }
      try {
        cstmt.close();
      } catch (Exception ignored) {
      }
    }
  }

}
