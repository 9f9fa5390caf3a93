/*
 * Holds one FaultAlerter and one FaultObserver thread and replaces either one when it is missing
 * or no longer alive, so the check methods act as restarts on each watchdog pass. The shutdown
 * methods only call the workers' shutdown, which closes their database handles without stopping
 * the threads.
 */
package ib.alerter.basis.handler;

import ib.alerter.basis.worker.FaultAlerter;
import ib.alerter.basis.worker.FaultObserver;
import ib.frame.exception.IBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FacadeAlerter {
	static final Logger logger = LoggerFactory.getLogger(FacadeAlerter.class);
	
	private FaultObserver faultObserver = null;
	private FaultAlerter  faultAlerter  = null;
	
	public void createFaultAlerter() throws IBException {
		// A finished Thread cannot be started again, so a new instance is built instead.
		if (faultAlerter == null || faultAlerter.isAlive() == false) {
			faultAlerter = new FaultAlerter();
			faultAlerter.init();
			faultAlerter.start();
		}
	}	
	public void checkFaultAlerter() throws IBException {
		createFaultAlerter();
	}
	
	public void shutdownFaultAlerter() {
		if (faultAlerter != null) {
			faultAlerter.shutdown();
		}
	}
	

	public void createAlerterForSession() throws IBException {
		if (faultObserver == null || faultObserver.isAlive() == false) {
			faultObserver = new FaultObserver();
			faultObserver.init();
			faultObserver.start();
		}
	}
	public void checkAlerterForSession() throws IBException {
		createAlerterForSession();
	}
	
	public void shutdownAlerterForSession() {
		if (faultObserver != null) {
			faultObserver.shutdown();
		}
	}

}
