/*
 * Runs AtrDBHandler against the test database in three areas. The first loads settings with their
 * time windows, the second loads session idle minutes into an AlertHandler's maps, and the third
 * looks up a fault's registration and records an alert.
 */
package ib.alerter.db;

import static ib.alerter.StandInDb.exec;
import static ib.alerter.StandInDb.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ib.alerter.basis.handler.AlertHandler;
import ib.alerter.object.AlertEnv;
import ib.alerter.object.AlertInfo;
import ib.pdu.bridge.internal.MPduFaultInfo;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class OracleAtrDBHandlerTest {

  private static AtrDBHandler handler;

  @BeforeClass
  public static void connect() throws Exception {
    handler = AtrDBHandler.getDBHander();
    assertTrue(handler.connect());
  }

  @Test
  public void loadsEachSettingWithItsWindowsGroupedByDay() throws Exception {
    // The fifth value of an eb_atr_alertenvtime row is seq and the sixth is the day. A1 gets two
    // windows on day 1 and one on day 2, and B1 gets one all-day window on day 7.
    exec("INSERT INTO eb_atr_alertenv VALUES ('F1', 0, 'A1', 8080, 'Y', 'Y', 'N', 'N', 'N', 'N', 'N')",
        "INSERT INTO eb_atr_alertenv VALUES ('F2', 1, 'B1', 8081, 'N', 'N', 'N', 'N', 'N', 'N', 'Y')",
        "INSERT INTO eb_atr_alertenvtime VALUES ('F1', 0, 'A1', 8080, 1, 1, 9, 0, 12, 0, 5)",
        "INSERT INTO eb_atr_alertenvtime VALUES ('F1', 0, 'A1', 8080, 2, 1, 13, 0, 18, 30, 10)",
        "INSERT INTO eb_atr_alertenvtime VALUES ('F1', 0, 'A1', 8080, 3, 2, 0, 0, 23, 59, 15)",
        "INSERT INTO eb_atr_alertenvtime VALUES ('F2', 1, 'B1', 8081, 1, 7, 0, 0, 23, 59, 20)");

    List<AlertEnv> envs = new ArrayList<AlertEnv>();
    handler.setAlertEnv(envs);

    assertEquals(2, envs.size());
    // The load order of settings is not relied on, so each setting is picked out by its code.
    AlertEnv a1 = envs.get(0).getCode().equals("A1") ? envs.get(0) : envs.get(1);
    AlertEnv b1 = envs.get(0).getCode().equals("A1") ? envs.get(1) : envs.get(0);
    assertEquals(8080, a1.getListenerPort());
    assertTrue(a1.isSunAlert() && a1.isMonAlert() && !a1.isTueAlert() && !a1.isSatAlert());
    // The window map is keyed by day. Day 7, where A1 has no window, must still map to an empty
    // collection, because a missing key would throw here.
    assertEquals(2, a1.getAlertEnvTimeList().get(1).size());
    assertEquals(15, a1.getAlertEnvTimeList().get(2).iterator().next().getAlertTerm());
    assertTrue(a1.getAlertEnvTimeList().get(7).isEmpty());
    assertEquals(1, b1.getAlertPart());
    assertTrue(b1.isSatAlert() && !b1.isSunAlert());
    assertEquals(Arrays.asList(7), new ArrayList<Integer>(b1.getAlertEnvTimeList().keySet()));
  }

  @Test
  public void sessionRowsFillTheMapsOfTheirCheckType() throws Exception {
    // The asserts expect chk_type 0 to fill all three maps and type 2 only the listener map, each
    // with the idle minutes. The query divides seconds by 60 as integers, so 600 to 659 seconds
    // read as 10.
    exec("INSERT INTO eb_atr_session VALUES (0, 'A1|8080', DATEADD(MINUTE, -10, LOCALTIMESTAMP))",
        "INSERT INTO eb_atr_session VALUES (2, 'L1|9090', DATEADD(MINUTE, -3, LOCALTIMESTAMP))");

    AlertHandler alertHandler = new AlertHandler();
    handler.setSessionInfo(alertHandler);

    assertEquals(Integer.valueOf(10), alertHandler.getMapSvcCode().get("A1|8080"));
    assertEquals(Integer.valueOf(10), alertHandler.getMapSessionId().get("A1|8080"));
    assertEquals(Integer.valueOf(10), alertHandler.getMapListener().get("A1|8080"));
    assertEquals(Integer.valueOf(3), alertHandler.getMapListener().get("L1|9090"));
    assertFalse(alertHandler.getMapSvcCode().containsKey("L1|9090"));
    assertFalse(alertHandler.getMapSessionId().containsKey("L1|9090"));
  }

  @Test
  public void findsTheRegistrationAndRecordsTheAlert() throws Exception {
    exec("INSERT INTO eb_atr_alertinfo (alertinfo_key, fault_code, fault_type, fault_id, alert_callback, alert_repeat,"
        + " alert_period, alert_sendcnt) VALUES (7, 1001, 20003, 'A1', '01012345678', 3, 10, 1)");
    MPduFaultInfo fault = new MPduFaultInfo();
    fault.setFaultCode(1001);
    fault.setFaultType(20003);
    fault.setFaultId("X9");
    // X9 has no registration for code 1001 and type 20003, so the lookup must give null rather
    // than throw.
    assertNull(handler.getAlertInfo(fault));

    fault.setFaultId("A1");
    AlertInfo info = handler.getAlertInfo(fault);
    assertEquals(7, info.getAlertinfoKey());
    assertEquals(3, info.getAlertRepeat());
    Timestamp now = Timestamp.valueOf("2026-12-01 10:20:30");
    info.setAlertSendCnt(2);
    info.setAlertRecvTime(now);
    info.setAlertSendTime(now);
    info.setFaultSource("[SVC=A1, PORT=8080]");
    // With true, two writes are expected: the registration's count and times are updated, and an
    // eb_atr_alert row is added with send_yn Y, carrying the registration's key and callback.
    handler.insertAlert(true, info);

    assertEquals(Arrays.asList("2|2026-12-01 10:20:30|2026-12-01 10:20:30"),
        rows("SELECT alert_sendcnt, alert_recvtime, alert_sendtime FROM eb_atr_alertinfo"));
    assertEquals(Arrays.asList("Y|7|1001|20003|A1|[SVC=A1, PORT=8080]|01012345678|2026-12-01 10:20:30"),
        rows("SELECT send_yn, alertinfo_key, fault_code, fault_type, fault_id, fault_source, alert_callback,"
            + " alert_recvtime FROM eb_atr_alert"));
  }
}
