/*
 * Runs BridgeAlerter.start on a daemon thread and finds its FaultAlerter and FaultObserver threads
 * among all live threads. It ends both by raising the shared isShutdown flag and interrupting
 * them, then clears the flag and expects new threads of each type. Then shutdown must set the
 * flag, and both new workers must end within 15 seconds, each logging its closing line.
 */
package ib.alerter.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import ib.alerter.basis.worker.FaultAlerter;
import ib.alerter.basis.worker.FaultObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class BridgeAlerterTest {

	@Test
	public void endedWorkersAreReplacedAndShutdownEndsBoth() throws Exception {
		// The appender runs on the worker threads while the test thread reads the list, so a
		// copy-on-write list is used.
		List<String> logged = new CopyOnWriteArrayList<String>();
		Logger workers = Logger.getLogger("ib.alerter.basis.worker");
		// The level is set on the package logger, so the appender receives INFO and above from
		// every logger under ib.alerter.basis.worker.
		workers.setLevel(Level.INFO);
		workers.addAppender(new AppenderSkeleton() {
			@Override
			protected void append(LoggingEvent event) {
				logged.add(event.getLoggerName() + ": " + event.getRenderedMessage());
			}

			@Override
			public void close() {
			}

			@Override
			public boolean requiresLayout() {
				return false;
			}
		});

		BridgeAlerter alerter = new BridgeAlerter();
		Thread main = new Thread(() -> {
			try {
				alerter.start();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// As a daemon, this thread does not keep the JVM running if start has not returned when
		// the tests end.
		main.setDaemon(true);
		main.start();

		// 두 작업 쓰레드의 루프를 끝낸다: 다음 확인에서 새 쓰레드로 바뀌어야 한다
		FaultAlerter alerterWorker = liveWorker(FaultAlerter.class, null);
		FaultObserver observerWorker = liveWorker(FaultObserver.class, null);
		BridgeAlerter.isShutdown = true;
		alerterWorker.interrupt();
		observerWorker.interrupt();
		alerterWorker.join(5000);
		observerWorker.join(5000);
		assertFalse(alerterWorker.isAlive() || observerWorker.isAlive());
		// Every worker reads this one static flag, so it is cleared before looking for the
		// replacements.
		BridgeAlerter.isShutdown = false;
		FaultAlerter newAlerterWorker = liveWorker(FaultAlerter.class, alerterWorker);
		FaultObserver newObserverWorker = liveWorker(FaultObserver.class, observerWorker);
		assertNotSame(alerterWorker, newAlerterWorker);
		assertNotSame(observerWorker, newObserverWorker);

		alerter.shutdown();
		assertTrue(BridgeAlerter.isShutdown);
		newAlerterWorker.join(15000);
		newObserverWorker.join(15000);
		assertFalse(newAlerterWorker.isAlive() || newObserverWorker.isAlive());
		assertTrue(logged.contains("ib.alerter.basis.worker.FaultAlerter: showdown is ok."));
		assertTrue(logged.contains("ib.alerter.basis.worker.FaultObserver: showdown is ok."));
	}

	private static <T extends Thread> T liveWorker(Class<T> type, Thread ended) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				// The ended thread passed in is skipped, so only a different, live object counts
				// as a replacement.
				if (type.isInstance(thread) && thread != ended && thread.isAlive()) {
					return type.cast(thread);
				}
			}
		}
		throw new AssertionError("no live " + type.getSimpleName());
	}
}
