/*
 * Builds the alert-specific database handler. A static factory reads db.type from the shared db.cf
 * configuration; for type 1 (the default) it builds and initializes the Oracle implementation, and
 * for any other type it returns null. Initialization first runs the base connection setup and then
 * reads the six stored-procedure names, each defaulting to its key suffix. Subclasses supply the
 * four abstract operations that look up alert info, record an alert, and load environment and
 * session rules.
 */
package ib.alerter.db;

import ib.alerter.basis.handler.AlertHandler;
import ib.alerter.db.oracle.OracleAtrDBHandler;
import ib.alerter.object.AlertEnv;
import ib.alerter.object.AlertInfo;
import ib.frame.conf.IBConfiguration;
import ib.frame.exception.IBException;
import ib.pdu.bridge.internal.MPduFaultInfo;

import java.util.List;

public abstract class AtrDBHandler extends DBHandler {

  /**
   * Stored-procedure names read by readDBMSCF; they stay null until init runs, so the subclass
   * queries need init to have been called first.
   */
  protected String cfSpAlertInfoSelect = null;
  protected String cfSpAlertInfoUpdate = null;
  protected String cfSpAlertInsert = null;
  protected String cfSpAlertEnvSelect = null;
  protected String cfSpAlertEnvTimeSelect = null;
  protected String cfSpAlertSessionSelect = null;

  public static AtrDBHandler getDBHander() throws IBException {
    AtrDBHandler dbHandler = null;
    dbConf = IBConfiguration.getInstance("db.cf");
    int dbType = dbConf.getInt("db.type", 1);
    switch (dbType) {
    case 1:
      dbHandler = new OracleAtrDBHandler();
      dbHandler.init();
      break;
    }

    return dbHandler;
  }

  @Override
  public void init() throws IBException {
    // super.init must come first because it loads dbConf, which readDBMSCF reads from.
    super.init();
    readDBMSCF();
  }

  /**
   * DB Configuration 로딩
   *
   * @throws IBException
   */
  private void readDBMSCF() throws IBException {
    cfSpAlertInfoSelect = dbConf.get("spname.sp_eb_atr_alertinfo_select",
        "sp_eb_atr_alertinfo_select");
    cfSpAlertInfoUpdate = dbConf.get("spname.sp_eb_atr_alertinfo_update",
        "sp_eb_atr_alertinfo_update");
    cfSpAlertInsert = dbConf.get("spname.sp_eb_atr_alert_insert", "sp_eb_atr_alert_insert");
    cfSpAlertEnvSelect = dbConf.get("spname.sp_eb_atr_alertenv_select",
        "sp_eb_atr_alertenv_select");
    cfSpAlertEnvTimeSelect = dbConf.get("spname.sp_eb_atr_alertenvtime_select",
        "sp_eb_atr_alertenvtime_select");
    cfSpAlertSessionSelect = dbConf.get("spname.sp_eb_atr_session_select",
        "sp_eb_atr_session_select");
  }

  @Override
  public void close() {
    super.close();
  }

  public abstract AlertInfo getAlertInfo(MPduFaultInfo faultInfo) throws IBException;

  public abstract int insertAlert(boolean isSendable, AlertInfo alertInfo) throws IBException;

  public abstract void setAlertEnv(List<AlertEnv> listSessionEnv) throws IBException;

  public abstract void setSessionInfo(AlertHandler alertHandler) throws IBException;
}
