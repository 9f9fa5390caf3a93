/*
 * Base thread for the alerter workers whose constructor calls init, which loads the bridge.cf
 * configuration and reads the retry interval for subclasses.
 */
package ib.alerter.basis;

import ib.frame.conf.IBConfiguration;
import ib.frame.exception.IBException;

public class AbstractAlertThread extends Thread {
	
	protected IBConfiguration bridgeConf = null;

	protected int cfRetryInterval = 0;
	
	public AbstractAlertThread() throws IBException {
		init();
	}
	
	/**
	 * 초기화
	 * @throws IBException
	 */
	public void init() throws IBException {
		bridgeConf = IBConfiguration.getInstance("bridge.cf");
		
		readEMMACF();
	}
	
	/**
	 * 재시도 주기 획득
	 * @throws IBException
	 */
	private void readEMMACF() throws IBException {
		try{
			// Seconds become milliseconds, so the default of 10 gives 10000 ms.
			cfRetryInterval = bridgeConf.getInt("bridge.retry.interval",10) * 1000;
		} catch(Exception e) {
			throw new IBException(e.getMessage(), e);
		}
	}

}
