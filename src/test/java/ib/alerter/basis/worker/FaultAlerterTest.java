/*
 * Seeds five alert registrations and queues six encoded faults in the shared fault queue file. It
 * then runs a FaultAlerter thread until eb_atr_alert holds five rows or ten seconds pass. The
 * asserts check each fault's recorded send decision and how its registration's count and send time
 * changed. X9 has no registration and leaves no row, which is why the wait is for five rows and
 * not six.
 */
package ib.alerter.basis.worker;

import static ib.alerter.StandInDb.exec;
import static ib.alerter.StandInDb.rows;
import static org.junit.Assert.assertEquals;

import ib.alerter.main.BridgeAlerter;
import ib.alerter.queue.FaultQueFactory;
import ib.frame.collection.IBFlexNIOQue;
import ib.pdu.bridge.internal.MPduFaultInfo;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class FaultAlerterTest {

	@Test
	public void recordsEachQueuedFaultWithItsSendDecision() throws Exception {
		// Deleting the queue file first keeps records left by an earlier run from being read as
		// this test's faults.
		Files.deleteIfExists(Paths.get("que/eb_fault.que"));
		// 재전송 회수 3, 주기 10분. A1: 24시간 초과; B1: 주기 경과; C1: 주기 안; D1: 회수 도달;
		// F1: 회수 0(제한 없음)
		exec("INSERT INTO eb_atr_alertinfo (alertinfo_key, fault_code, fault_type, fault_id, alert_callback,"
				+ " alert_repeat, alert_period, alert_sendcnt, alert_sendtime) VALUES"
				+ " (1, 1001, 20003, 'A1', '0101', 3, 10, 5, DATEADD(HOUR, -25, LOCALTIMESTAMP)),"
				+ " (2, 1001, 20003, 'B1', '0102', 3, 10, 1, DATEADD(MINUTE, -30, LOCALTIMESTAMP)),"
				+ " (3, 1001, 20003, 'C1', '0103', 3, 10, 1, DATEADD(MINUTE, -5, LOCALTIMESTAMP)),"
				+ " (4, 1001, 20003, 'D1', '0104', 3, 10, 3, DATEADD(MINUTE, -30, LOCALTIMESTAMP)),"
				+ " (5, 1001, 20003, 'F1', '0105', 0, 10, 7, DATEADD(MINUTE, -30, LOCALTIMESTAMP))");
		IBFlexNIOQue queue = FaultQueFactory.getFaultQueInstance();
		for (String id : new String[] { "X9", "A1", "B1", "C1", "D1", "F1" }) {
			MPduFaultInfo fault = new MPduFaultInfo();
			fault.setFaultCode(1001);
			fault.setFaultType(20003);
			fault.setFaultId(id);
			fault.setFaultSource("[SVC=" + id + ", PORT=8080]");
			queue.putToTail(fault.encode());
		}

		FaultAlerter alerter = new FaultAlerter();
		alerter.init();
		alerter.start();
		for (long end = System.currentTimeMillis() + 10000; !rows("SELECT COUNT(*) FROM eb_atr_alert").equals(
				Collections.singletonList("5")) && System.currentTimeMillis() < end; Thread.sleep(100)) {
		}
		// isShutdown is static and shared, and it stays true after this test.
		BridgeAlerter.isShutdown = true;
		alerter.interrupt();

		// Worked cases: D1 already has 3 sends against a repeat of 3, so it is recorded N and its
		// count stays 3. F1 has repeat 0, so it is sent and its count goes from 7 to 8. A1 was
		// last sent 25 hours ago, so it is sent and its count restarts at 1.
		assertEquals(Arrays.asList("A1|Y|1|[SVC=A1, PORT=8080]", "B1|Y|2|[SVC=B1, PORT=8080]",
				"C1|N|3|[SVC=C1, PORT=8080]", "D1|N|4|[SVC=D1, PORT=8080]", "F1|Y|5|[SVC=F1, PORT=8080]"),
				rows("SELECT fault_id, send_yn, alertinfo_key, fault_source FROM eb_atr_alert ORDER BY fault_id"));
		// 전송한 알람만 송신시간이 갱신된다
		assertEquals(Arrays.asList("1|1|TRUE", "2|2|TRUE", "3|1|FALSE", "4|3|FALSE", "5|8|TRUE"),
				rows("SELECT alertinfo_key, alert_sendcnt, alert_sendtime > DATEADD(MINUTE, -1, LOCALTIMESTAMP)"
						+ " FROM eb_atr_alertinfo ORDER BY alertinfo_key"));
	}
}
