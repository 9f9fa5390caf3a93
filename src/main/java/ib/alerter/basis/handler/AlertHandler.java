/*
 * Turns per-cycle session values into fault records on a queue. Another component fills the
 * service-code and session maps through the put methods, and FaultObserver hands this handler to
 * the database handler each cycle for that. Then check reads today's weekday and time once, and
 * checkFault walks the time windows of every AlertEnv enabled that day. Inside an active window it
 * looks up the value for the entry's code and port, and enqueues an encoded MPduFaultInfo when the
 * value is missing or above the window's alert term.
 */
package ib.alerter.basis.handler;

import ib.alerter.object.AlertEnv;
import ib.alerter.object.AlertEnvTime;
import ib.frame.collection.IBFlexNIOQue;
import ib.frame.exception.IBException;
import ib.frame.exception.SysException;
import ib.frame.util.DateUtil;
import ib.pdu.bridge.internal.MPduFaultInfo;

import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlertHandler {
	static final Logger logger = LoggerFactory.getLogger(AlertHandler.class);
	
	/**
	 * Lookup keys have the form code + "|" + listener port, e.g. "ABC|7001"; checkFault compares
	 * the stored value against a window's alert term.
	 */
	private Map<String, Integer> mapSvcCode 	= new HashMap<String, Integer>();
	private Map<String, Integer> mapSessionId 	= new HashMap<String, Integer>();
	private Map<String, Integer> mapListener 	= new HashMap<String, Integer>();

	public Map<String, Integer> getMapSvcCode() {
		return mapSvcCode;
	}

	public void setMapSvcCode(Map<String, Integer> mapSvcCode) {
		this.mapSvcCode = mapSvcCode;
	}
	
	public Map<String, Integer> getMapSessionId() {
		return mapSessionId;
	}

	public void setMapSessionId(Map<String, Integer> mapSessionId) {
		this.mapSessionId = mapSessionId;
	}

	public Map<String, Integer> getMapListener() {
		return mapListener;
	}

	public void setMapListener(Map<String, Integer> mapListener) {
		this.mapListener = mapListener;
	}
	
	/**
	 * Clears the maps in place, so a map handed in through a setter is emptied as well.
	 */
	public void clearAll() {
		mapSvcCode.clear();
		mapSessionId.clear();
		mapListener.clear();
	}
	
	public void putSvcCode(String key, int value) {
		mapSvcCode.put(key, value);
	}

	public void putSessionId(String key, int value) {
		mapSessionId.put(key, value);
	}

	public void putListener(String key, int value) {
		mapListener.put(key, value);
	}

	/**
	 * Time is sampled once per call, so every entry is judged against the same day, hour and
	 * minute. Calendar's day constants, SUNDAY = 1 to SATURDAY = 7, become the key into each
	 * entry's per-day window map.
	 */
	public void check(IBFlexNIOQue queFault, List<AlertEnv> alertEnvList) throws IBException {
		Calendar cal = new GregorianCalendar();
		int day  = cal.get(Calendar.DAY_OF_WEEK);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min  = cal.get(Calendar.MINUTE);
		AlertEnv alertEnv = null;
		Iterator<AlertEnv> it = alertEnvList.iterator();
		while(it.hasNext()) {
			alertEnv = it.next();
			// Only today's flag is consulted; an entry with that flag off raises nothing today.
			switch(day) {
			case Calendar.SUNDAY: if(alertEnv.isSunAlert())				
				checkFault(alertEnv, Calendar.SUNDAY
					, hour, min, queFault);
				break;
			case Calendar.MONDAY: if(alertEnv.isMonAlert())
				checkFault(alertEnv, Calendar.MONDAY
					, hour, min, queFault);
				break;
			case Calendar.TUESDAY: if(alertEnv.isTueAlert())
				checkFault(alertEnv, Calendar.TUESDAY
					, hour, min, queFault);
				break;
			case Calendar.WEDNESDAY: if(alertEnv.isWedAlert())
				checkFault(alertEnv, Calendar.WEDNESDAY
					, hour, min, queFault);
				break;
			case Calendar.THURSDAY: if(alertEnv.isThuAlert())
				checkFault(alertEnv, Calendar.THURSDAY
					, hour, min, queFault);
				break;
			case Calendar.FRIDAY: if(alertEnv.isFriAlert())
				checkFault(alertEnv, Calendar.FRIDAY
					, hour, min, queFault);
				break;
			case Calendar.SATURDAY: if(alertEnv.isSatAlert())
				checkFault(alertEnv, Calendar.SATURDAY
					, hour, min, queFault);
				break;
			}
		}
	}

	/**
	 * For each of the day's windows that contains the current time, alertPart 0 selects the
	 * service-code map and fault type 20003, and any other value selects the session map and type
	 * 20002. Windows outside the current time are only logged. Overlapping windows can each
	 * enqueue a fault in the same call.
	 */
	public void checkFault(AlertEnv alertEnv, int dayOfWeek
		, int currH, int currM, IBFlexNIOQue queFault) throws SysException {
		Integer lastDiff		= null;
		int faultType 			= 0;
		int alertTerm			= -1;
		int alertPart 			= 0;
		String code  			= null;
		int listenerPort		= -1;
		
		logger.debug("Session check dayofweek={}, currHour={}, currMinute={}", new Object[]{dayOfWeek, currH, currM});
		
		// 알람구분, 코드, 리스너포트번호 //
		alertPart = alertEnv.getAlertPart();
		code	  = alertEnv.getCode();
		listenerPort	  = alertEnv.getListenerPort();
		
		// A weekday with no time windows gives an empty collection, so nothing is checked that day.
		Collection<AlertEnvTime> alertEnvTimeList = alertEnv.getAlertEnvTimeList().get(dayOfWeek);
		
		Iterator<AlertEnvTime> it = alertEnvTimeList.iterator();
		while(it.hasNext()) {
			
			AlertEnvTime alertEnvTime = it.next();
			
			boolean isWorkingTime = DateUtil.isWorkingTime(
				currH, currM
				, alertEnvTime.getStartHour()
				, alertEnvTime.getStartMin()
				, alertEnvTime.getEndHour()
				, alertEnvTime.getEndMin());
			
			if( isWorkingTime ) {
				
				// The term comes from the matching window; e.g. with a term of 5, a stored value
				// of 6 raises a fault below, but exactly 5 does not, since the test is strict.
				alertTerm = alertEnvTime.getAlertTerm();
				
				if( alertPart == 0 ) {
					// String.valueOf turns a null code into the text "null", so a key is still
					// built; code ABC and port 7001 give "ABC|7001".
					lastDiff = mapSvcCode.get(new StringBuilder(String.valueOf(code)).append("|").append(listenerPort).toString());
					faultType = 20003;
				} else {
					lastDiff = mapSessionId.get(new StringBuilder(String.valueOf(code)).append("|").append(listenerPort).toString());
					faultType = 20002;
				}
				
				logger.debug("lastDiff = {} ", lastDiff);
				logger.debug("alertTerm = {}", alertTerm);
				
				// Having no entry for this code and port is reported as type 20001 whatever
				// alertPart is, with the bare code as its source.
				if( lastDiff == null ) {
					MPduFaultInfo faultInfo = new MPduFaultInfo();
					faultInfo.setFaultCode(1001);
					faultInfo.setFaultType(20001);
					faultInfo.setFaultId(code);
					faultInfo.setFaultSource(code);
					queFault.putToTail(faultInfo.encode());
					logger.info("FAULT ENQUE, faultcode={}, faulttype={}, faultid={}, faultsource={}"
							, new Object[]{faultInfo.getFaultCode(), faultInfo.getFaultType(), faultInfo.getFaultId(), faultInfo.getFaultSource()});
					
				} else {
				
					// 설정주기 초과 //
					if( lastDiff > alertTerm) {															
						MPduFaultInfo faultInfo = new MPduFaultInfo();
						faultInfo.setFaultCode(1001);
						faultInfo.setFaultType(faultType);
						faultInfo.setFaultId(code);
						// The source names both values, e.g. "[SVC=ABC, PORT=7001]".
						faultInfo.setFaultSource("[SVC=" + code + ", " 
								+ "PORT=" 
								+ listenerPort + "]");
						queFault.putToTail(faultInfo.encode());
						logger.info("FAULT ENQUE, faultcode={}, faulttype={}, faultid={}, faultsource={}"
							, new Object[]{faultInfo.getFaultCode(), faultInfo.getFaultType(), faultInfo.getFaultId(), faultInfo.getFaultSource()});
						
					}
				} // else
				
			} else {
				logger.debug("ALERT ENV TIME is not working time"
					+ ", startH={}, startM={}, endH={}, endM={}"
					, new Object[]{alertEnvTime.getStartHour()
						, alertEnvTime.getStartMin()
						, alertEnvTime.getEndHour()
						, alertEnvTime.getEndMin()});
			}
		}		
	} // checkFault >> 
}
