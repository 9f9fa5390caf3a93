/*
 * Worker thread that takes one encoded fault at a time from the fault queue and looks up its
 * registered alert definition in the database. It then writes an alert row, marked sendable or not
 * from the last send time, the repeat limit and the period. run nests a reconnect loop around a
 * processing loop, and both share the isConnectedDB flag. A single MPduFaultInfo is decoded into
 * on every pass and cleared afterwards.
 */
package ib.alerter.basis.worker;

import ib.alerter.basis.AbstractAlertThread;
import ib.alerter.db.AtrDBHandler;
import ib.alerter.main.BridgeAlerter;
import ib.alerter.object.AlertInfo;
import ib.alerter.queue.FaultQueFactory;
import ib.frame.collection.IBFlexNIOQue;
import ib.frame.exception.DBException;
import ib.frame.exception.IBException;
import ib.frame.exception.SysException;
import ib.frame.util.DateUtil;
import ib.frame.util.ThreadUtil;
import ib.pdu.bridge.internal.MPduFaultInfo;

import java.nio.ByteBuffer;
import java.sql.Timestamp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FaultAlerter extends AbstractAlertThread {
	static final Logger logger = LoggerFactory.getLogger(FaultAlerter.class);

	private boolean isConnectedDB	= false;

	private AtrDBHandler dbHandler   	= null;
	private IBFlexNIOQue queFault    	= null;
	
	private MPduFaultInfo pFaultInfo = new MPduFaultInfo();

	public FaultAlerter() throws IBException {
		// The superclass constructor already ran this override, but this class's field
		// initializers ran after it and reset dbHandler and queFault to null, so init must run
		// again here.
		init();
		setName("FALTR");
	}

	/**
	 * 초기화
	 * @throws IBException
	 */
	@Override
	public void init() throws IBException {
		// The base-class init is not called, so bridgeConf and cfRetryInterval keep their
		// defaults, and run waits a fixed 10000 ms instead.
		readEMMACF();
		readDBMSCF();

		queFault = FaultQueFactory.getFaultQueInstance();
	}

	private void readEMMACF() throws IBException {
		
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
	 * On any exception the handle is closed and the flag cleared, so run waits 10 seconds and
	 * tries again.
	 */
	public boolean connectDB() {
		try {
			isConnectedDB = dbHandler.connect();

			if( isConnectedDB == false ) return false;

			logger.debug("DB connection established.");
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
		int iCnt = 0;
		for (;;) {
			if ( isInterrupted() || BridgeAlerter.isShutdown )
				break;

			if( !isConnectedDB ) {
				if( connectDB() == false ) {
					ThreadUtil.sleep(10000);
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
					iCnt = insertFaultFromQueToDB();

					// Zero means the queue was empty or the record failed and was requeued, so the
					// loop waits 10 seconds; any handled record returns at least 1 and the next
					// one is taken at once.
					if (iCnt <= 0) {
						logger.debug("no data, sleep during polling interval.");
						ThreadUtil.sleep(10000);// 10 secs 
					}
				} finally {
					pFaultInfo.clear();
				}
			} // for
		} // for
	} // run


	/**
	 * 알러터
	 * @return int
	 */
	private int insertFaultFromQueToDB() {

		int prcCnt   = 0;		
		ByteBuffer buf 	= null;
		
		try{
			// On a queue error a fresh instance is fetched from the factory; buf stays null and
			// the pass counts as empty.
			buf = queFault.getFromHead();
		} catch (SysException e) {
			try {
				queFault = FaultQueFactory.getFaultQueInstance();
			} catch (SysException ee) {
				logger.error("SysException occurred when get queue instance", ee);
			}
		}

		if (buf != null) {

			try {
								
				// decode consumes buf, so each failure path below rewinds it to position 0 before
				// putting it back at the queue tail; an error while requeuing is ignored.
				pFaultInfo.decode(buf);
				
				logger.debug("getFaultCode={}", pFaultInfo.getFaultCode());
				logger.debug("getFaultType={}", pFaultInfo.getFaultType());
				logger.debug("getFaultId={}", pFaultInfo.getFaultId());
				logger.debug("getFaultSource={}", pFaultInfo.getFaultSource());
				
				AlertInfo alertInfo  = dbHandler.getAlertInfo(pFaultInfo);

				if( alertInfo == null ) {
					logger.error("Fault info is not registered. {}/{}/{}"
							, new Object[] {pFaultInfo.getFaultCode(), pFaultInfo.getFaultType(), pFaultInfo.getFaultId()});
				} else {
					logger.debug("Fault info is registered. {}/{}/{}/infokey={}"
							, new Object[] {pFaultInfo.getFaultCode(), pFaultInfo.getFaultType(), pFaultInfo.getFaultId(), alertInfo.getAlertinfoKey()});
					
					// set current source //
					alertInfo.setFaultSource(pFaultInfo.getFaultSource());

					// decide sending // 
					boolean isSendable = sendEnable( alertInfo );

					// write to DB //
					prcCnt = dbHandler.insertAlert(isSendable, alertInfo);
				}

				// Unregistered faults and inserts reporting 0 rows still count as handled, so they
				// are not retried.
				if( prcCnt == 0 ) prcCnt++;
				
			} catch (DBException e) {
				if (!BridgeAlerter.isShutdown) {
					logger.error("DBException occurred when insert alert info.", e);
				}
								
				try{
					queFault.putToTail(buf.rewind());					
				} catch (Exception e2) {}
				
				// Only a database error drops the connection; SysException and IBException requeue
				// the record and keep it.
				if( dbHandler != null ) {
					dbHandler.close();
				}
				isConnectedDB = false;
				
			} catch (SysException e) {
				if (!BridgeAlerter.isShutdown) {
					logger.error("SysException occurred when insert alert info.", e);
				}
				
				try{
					queFault.putToTail(buf.rewind());					
				} catch (Exception e2) {}
				
			} catch (IBException e) {
				if (!BridgeAlerter.isShutdown) {
					logger.error("IBException occurred when insert alert info.", e);
				}
				
				try{
					queFault.putToTail(buf.rewind());					
				} catch (Exception e2) {}
								
			}
			
		} else {// else
			prcCnt = 0;
		}// else
		return prcCnt;
	}

	/**
	 * Updates alertInfo in place: the receive time is always set to now, and sendInterval is whole
	 * minutes since the last send, truncated. Over 1440 minutes resets the count to 1 and sends.
	 * Otherwise it sends while alertRepeat is 0 or the count is below it, and only once
	 * alertPeriod minutes have passed. E.g. repeat 3, count 2, period 30, sent 45 minutes ago
	 * gives true and a count of 3.
	 */
	private boolean sendEnable(AlertInfo alertInfo) throws IBException {
		Timestamp currTime = DateUtil.getCurrentTimeStamp();
		Timestamp lastSendTime = alertInfo.getAlertSendTime();
		
		// 최종수신시간업데이트 //
		alertInfo.setAlertRecvTime(currTime);
		
		// 최종송신과수신간의차이 //
		int sendInterval = (int) (((currTime.getTime() - lastSendTime.getTime()) / 1000) / 60);
				
		// 24시간이 경과한 최종전송시간은 전송가능 //
		if( sendInterval > 1440 ) {
			
			logger.info("ALERT SEND, last send time is overed 24 hour, code={}/type={}/id={}/interval{}"
					, new Object[] {alertInfo.getFaultCode(), alertInfo.getFaultType(), alertInfo.getFaultId(), sendInterval});
			
			// 전송접수회수업데이트 //
			alertInfo.setAlertSendCnt(1);
			
			// 최종송신시간업데이트 //
			alertInfo.setAlertSendTime(currTime);
			
			
			return true;
		}
   
		// 설정접수회수 초과하면 재전송 안함 / 설정접수회수안이고, 설정주기가 경과하면 전송가능 // 
		if( alertInfo.getAlertRepeat() == 0 || alertInfo.getAlertSendCnt() < alertInfo.getAlertRepeat() ) {
			if( sendInterval >= alertInfo.getAlertPeriod() ) {
				
				logger.info("ALERT SEND, last send time is overed period, code={}/type={}/id={}/interval{}/period={}"
					, new Object[] {alertInfo.getFaultCode(), alertInfo.getFaultType(), alertInfo.getFaultId(), sendInterval, alertInfo.getAlertPeriod()});
				
				// 전송접수회수업데이트 //
				alertInfo.setAlertSendCnt(alertInfo.getAlertSendCnt() + 1);
				
				// 최종송신시간업데이트 //
				alertInfo.setAlertSendTime(currTime);
				
				return true;
			}
		} // if(설정접수회수안이면)
		
		return false;
	}
}
