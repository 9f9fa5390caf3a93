/*
 * Worker thread that compares session activity read from the database against alert definitions
 * and enqueues faults for FaultAlerter. After connecting it loads the AlertEnv list. Each cycle it
 * has the database handler fill the AlertHandler's maps, runs the time-window check, sleeps the
 * configured interval and periodically reloads the definitions. A database error closes the
 * connection, and the outer loop reconnects after the base class's retry interval.
 */
package ib.alerter.basis.worker;

import ib.alerter.basis.AbstractAlertThread;
import ib.alerter.basis.handler.AlertHandler;
import ib.alerter.db.AtrDBHandler;
import ib.alerter.main.BridgeAlerter;
import ib.alerter.object.AlertEnv;
import ib.alerter.queue.FaultQueFactory;
import ib.frame.collection.IBFlexNIOQue;
import ib.frame.exception.DBException;
import ib.frame.exception.IBException;
import ib.frame.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FaultObserver extends AbstractAlertThread {
	static final Logger logger = LoggerFactory.getLogger(FaultObserver.class);

	private IBFlexNIOQue queFault			= null;
	
	private boolean isConnectedDB			= false;

	private AtrDBHandler dbHandler			= null;
	
	private List<AlertEnv> alertEnvList		= new ArrayList<AlertEnv>();
	
	private AlertHandler alertHandler		= new AlertHandler();

	private int cfSessCheckInterval			= 60000; // 1 min
	
	private int cntForEnvUpdate				= 10;
	private int cntCurr						= 0;	
	

	public FaultObserver() throws IBException {
		// Field initializers ran after the superclass constructor's call to this init and reset
		// the queue, handler, list and intervals, so init runs again here.
		init();
	}

	/**
	 * 초기화
	 * @throws IBException
	 */
	@Override
	public void init() throws IBException {
		
		// create bridgeConf //
		super.init(); 
		
		// check conf(EMMA)
		readEMMACF();
		
		// check conf(DBMS)
		readDBMSCF();

		queFault = FaultQueFactory.getFaultQueInstance();
		
	}
	
	/**
	 * 세션체크주기 획득
	 * @throws IBException
	 */
	private void readEMMACF() throws IBException {
		
		// Seconds become milliseconds; the default of 60 gives 60000 ms between session checks.
		cfSessCheckInterval = bridgeConf.getInt("bridge.alerter.session.checkinterval",60) * 1000;
		
	}

	/**
	 * DB설정정보
	 * @throws IBException
	 */
	private void readDBMSCF() throws IBException {
		dbHandler = AtrDBHandler.getDBHander();		
	}

	/**
	 * 알러터 종료
	 */
	public void shutdown() {
		if (dbHandler != null) {
			dbHandler.close();
		}

		logger.info("showdown is ok.");
	}
	
	/**
	 * Type 1003 reloads alertEnvList from the database; any other type does nothing and returns
	 * true.
	 */
	public boolean update(int type) {
		try {
			switch(type) {
			case 1003: 
				dbHandler.setAlertEnv(alertEnvList);
				logger.info("Update {}", type);
				break;
			}
		}catch(IBException e) {
			logger.error("IBException ocurred when update AlertEnvList.", e);
			return false;
		}
		return true;
	}

	public boolean connectDB() {
		try {
			isConnectedDB = dbHandler.connect();

			if( isConnectedDB == false ) return false;

			// 알람정의정보 획득
			if( update(1003) == false ) {
				// Without alert definitions the connection is dropped so the outer loop tries
				// again.
				dbHandler.close();
				isConnectedDB = false;
				return false;
			}
			
			logger.info("DB connection established.");
			
			return true;
		}catch (DBException e) {
			logger.error("DBException occurred when connecting database.", e);
			if( dbHandler != null ) {
				dbHandler.close();
			}
			isConnectedDB = false;
			return false;
		}catch (Exception e) {
			logger.error("Exception occurred when connecting database.", e);
			if( dbHandler != null ) {
				dbHandler.close();
			}
			isConnectedDB = false;
			return false;
		}
	}


	/**
	 * 알러터 메인
	 */
	@Override
	public void run() {

		for (;;) {
			if ( isInterrupted() || BridgeAlerter.isShutdown )
				break;

			if( !isConnectedDB ) {
				if( connectDB() == false ) {
					// Unlike FaultAlerter, this wait is the configured base-class retry interval.
					ThreadUtil.sleep(cfRetryInterval);
					continue;
				}
			}

			for (;;) {
				if( !isConnectedDB || BridgeAlerter.isShutdown ) break;

				if( !dbHandler.isConnected() ) {
					isConnectedDB = false;
					break;
				}

				try {
					checkSessionInfo();
										
					ThreadUtil.sleepWithInterrupt(cfSessCheckInterval);
					
					// The counter is checked before the finally increment and reset to 0 here, so
					// the first reload comes on the 12th cycle and then every 11th.
					if( cntCurr > cntForEnvUpdate ) {
						update(1003);
						cntCurr = 0;
					}				
					
				}finally {
					cntCurr++;
				}
			} // for
		} // for
	} // run

	private void checkSessionInfo() {
		
		try{
			// The maps are filled first so check reads this cycle's data; if filling throws, check
			// is skipped.
			dbHandler.setSessionInfo(alertHandler);
			
			alertHandler.check(queFault, alertEnvList);

		} catch (DBException e) {
			if (!BridgeAlerter.isShutdown) {
				logger.error("DBException occurred when check session.", e);
			}
			// Only a database error drops the connection; other exceptions are logged and the next
			// cycle reuses it.
			if( dbHandler != null ) {
				dbHandler.close();
			}
			isConnectedDB = false;
		}catch (IBException e) {
			if ( !BridgeAlerter.isShutdown) {
				logger.error("SysException occurred when check session.", e);
			}						
		}catch (Exception e) {
			if ( !BridgeAlerter.isShutdown) {
				logger.error("Exception occurred when check session.", e);
			}
		}		
	}

}
