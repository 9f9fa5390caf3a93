/*
 * Top-level alerter controller: start launches the fault-writing and session-observing worker
 * threads through FacadeAlerter, run is a watchdog that periodically recreates either worker once
 * its thread has ended, and shutdown closes their database handles.
 */
package ib.alerter.basis;

import ib.alerter.basis.handler.FacadeAlerter;
import ib.frame.conf.IBConfiguration;
import ib.frame.exception.IBException;
import ib.frame.util.ThreadUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BasisController implements IController {
	
	static final Logger logger = LoggerFactory.getLogger(BasisController.class);
	
	private IBConfiguration bridgeConf	= null;
	private int cfRetryInterval 		= 0;
	private FacadeAlerter facadeAlerter = null;
	
	public BasisController() throws IBException {
		init();
	}
	
	/**
	 * 초기화
	 * @throws IBException
	 */
	public void init() throws IBException {
		bridgeConf = IBConfiguration.getInstance("bridge.cf");	
		
		readEMMACF();
		
		facadeAlerter = new FacadeAlerter();
	}
	
	/**
	 * 재시도 주기 획득
	 * @throws IBException
	 */
	private void readEMMACF() throws IBException {
		try{
			// Configured in seconds; the default of 10 gives a 10000 ms watchdog period.
			cfRetryInterval = bridgeConf.getInt("bridge.retry.interval",10) * 1000;
		} catch(Exception e) {
			throw new IBException(e.getMessage(), e);
		}
	}

	/**
	 * 알러터시작
	 */
	public boolean start() throws IBException {
		facadeAlerter.createFaultAlerter();
		facadeAlerter.createAlerterForSession();
		
		return true;
	}

	/**
	 * 알러터종료
	 */
	public boolean shutdown() {
		facadeAlerter.shutdownFaultAlerter();
		facadeAlerter.shutdownAlerterForSession();
		return true;
	}

	/**
	 * 알러터 메인
	 */
	public void run() {
		logger.info("Alerter is normally started.");		
		// The loop never exits; sleeping first gives workers launched by start one period before
		// the first check, and caught exceptions are only logged so the watchdog keeps going.
		for (;;) {
			
			ThreadUtil.sleep(cfRetryInterval);
			
			try {
				facadeAlerter.checkFaultAlerter();
				facadeAlerter.checkAlerterForSession();
			}catch(Exception e) {
				logger.error("Exception in alert run...",e);
			}
		} // for
	} // run

}
