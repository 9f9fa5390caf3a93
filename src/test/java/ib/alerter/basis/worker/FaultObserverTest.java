/*
 * Seeds five monitoring settings with their time windows and session rows, then runs a
 * FaultObserver thread. Every 100 ms the test drains the fault queue until the expected faults are
 * seen or ten seconds pass. After the stop, the queue is drained once more, and the set of
 * type|id|source keys must equal the expected set exactly, so any extra fault fails the test.
 */
package ib.alerter.basis.worker;

import static ib.alerter.StandInDb.exec;
import static org.junit.Assert.assertEquals;

import ib.alerter.main.BridgeAlerter;
import ib.alerter.queue.FaultQueFactory;
import ib.frame.collection.IBFlexNIOQue;
import ib.pdu.bridge.internal.MPduFaultInfo;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class FaultObserverTest {

	@Test
	public void queuesAFaultForEachEntryIdlePastItsTermInAWindowOfNow() throws Exception {
		Files.deleteIfExists(Paths.get("que/eb_fault.que"));
		// A1 서비스코드, B1 세션(alert_part 1): 유휴 10분 > 5분; C1: 10분 < 30분; D1: 세션 정보 없음;
		// E1: 지금을 포함하지 않는 시간대
		exec("INSERT INTO eb_atr_alertenv SELECT 'F' || X, CASEWHEN(X = 2, 1, 0), CHAR(64 + X) || '1', 8079 + X,"
				+ " 'Y', 'Y', 'Y', 'Y', 'Y', 'Y', 'Y' FROM SYSTEM_RANGE(1, 5)",
				"INSERT INTO eb_atr_alertenvtime SELECT aflt_code, alert_part, code, listener_port, X, X, 0, 0, 23, 59,"
						+ " CASEWHEN(code = 'C1', 30, 5) FROM eb_atr_alertenv, SYSTEM_RANGE(1, 7) WHERE code <> 'E1'",
				"INSERT INTO eb_atr_alertenvtime SELECT 'F5', 0, 'E1', 8084, X, X,"
						+ " HOUR(DATEADD(MINUTE, 2, LOCALTIMESTAMP)), MINUTE(DATEADD(MINUTE, 2, LOCALTIMESTAMP)),"
						+ " HOUR(DATEADD(MINUTE, 3, LOCALTIMESTAMP)), MINUTE(DATEADD(MINUTE, 3, LOCALTIMESTAMP)), 5"
						+ " FROM SYSTEM_RANGE(1, 7)",
				"INSERT INTO eb_atr_session VALUES (0, 'A1|8080', DATEADD(MINUTE, -10, LOCALTIMESTAMP)),"
						+ " (1, 'B1|8081', DATEADD(MINUTE, -10, LOCALTIMESTAMP)), (0, 'C1|8082', DATEADD(MINUTE, -10, LOCALTIMESTAMP)),"
						+ " (0, 'E1|8084', DATEADD(MINUTE, -10, LOCALTIMESTAMP))");
		// Expected types: A1 with alert_part 0 gives 20003 and B1 with part 1 gives 20002, both
		// with a [SVC, PORT] source. D1 has no session row and gives 20001, with its bare code as
		// the source.
		Set<String> expected = new HashSet<String>(Arrays.asList("20003|A1|[SVC=A1, PORT=8080]",
				"20002|B1|[SVC=B1, PORT=8081]", "20001|D1|D1"));

		FaultObserver observer = new FaultObserver();
		observer.init();
		observer.start();
		IBFlexNIOQue queue = FaultQueFactory.getFaultQueInstance();
		Set<String> queued = new HashSet<String>();
		for (long end = System.currentTimeMillis() + 10000; queued.size() < expected.size()
				&& System.currentTimeMillis() < end; Thread.sleep(100)) {
			drain(queue, queued);
		}
		BridgeAlerter.isShutdown = true;
		observer.interrupt();
		// Joining before the last drain lets a put that the observer started after the final poll
		// still be counted.
		observer.join(5000);
		drain(queue, queued);

		assertEquals(expected, queued);
	}

	private static void drain(IBFlexNIOQue queue, Set<String> queued) throws Exception {
		MPduFaultInfo fault = new MPduFaultInfo();
		// The loop ends when getFromHead gives null on an empty queue.
		for (ByteBuffer buf = queue.getFromHead(); buf != null; buf = queue.getFromHead()) {
			fault.decode(buf);
			assertEquals(1001, fault.getFaultCode());
			queued.add(fault.getFaultType() + "|" + fault.getFaultId() + "|" + fault.getFaultSource());
		}
	}
}
