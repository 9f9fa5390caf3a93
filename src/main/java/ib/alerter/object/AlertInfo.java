package ib.alerter.object;

import java.sql.Timestamp;

/**
 * Record of a single fault alert: the key, fault code, type, id and source, callback target,
 * repeat, period, send count and reset settings, and the receive and send timestamps. It only
 * holds values; none of its methods perform any calculation or validation.
 */
public class AlertInfo {
	
	private int 				alertinfoKey;
	private int 				faultCode;
	private int 				faultType;
	private String 				faultId;
	private String 				faultSource;
	private String 				alertCallback;
	/**
	 * The four counters below start at 0 until set, so callers cannot tell an unset value from a
	 * real zero.
	 */
	private int 				alertRepeat;
	private int 				alertPeriod;
	private int 				alertSendCnt;
	private int 				alertReset;
			
	/**
	 * Both timestamps stay null until set. java.sql.Timestamp is mutable and is stored and
	 * returned without copying, so a caller that changes the returned object also changes this
	 * record.
	 */
	private Timestamp 			alertRecvTime;
	private Timestamp 			alertSendTime;	
			
	public int getAlertinfoKey() {
		return alertinfoKey;
	}
	public void setAlertinfoKey(int alertinfoKey) {
		this.alertinfoKey = alertinfoKey;
	}
		
	public int getFaultCode() {
		return faultCode;
	}
	public void setFaultCode(int faultCode) {
		this.faultCode = faultCode;
	}
			
	public int getFaultType() {
		return faultType;
	}
	public void setFaultType(int faultType) {
		this.faultType = faultType;
	}
		
	public String getFaultId() {
		return faultId;
	}
	public void setFaultId(String faultId) {
		this.faultId = faultId;
	}
	
	public String getFaultSource() {
		return faultSource;
	}
	public void setFaultSource(String faultSource) {
		this.faultSource = faultSource;
	}
	
	public String getAlertCallback() {
		return alertCallback;
	}
	public void setAlertCallback(String alertCallback) {
		this.alertCallback = alertCallback;
	}
	
	public int getAlertRepeat() {
		return alertRepeat;
	}
	public void setAlertRepeat(int alertRepeat) {
		this.alertRepeat = alertRepeat;
	}
		
	public int getAlertPeriod() {
		return alertPeriod;
	}
	public void setAlertPeriod(int alertPeriod) {
		this.alertPeriod = alertPeriod;
	}
		
	public int getAlertSendCnt() {
		return alertSendCnt;
	}
	public void setAlertSendCnt(int alertSendCnt) {
		this.alertSendCnt = alertSendCnt;
	}
		
	public int getAlertReset() {
		return alertReset;
	}
	public void setAlertReset(int alertReset) {
		this.alertReset = alertReset;
	}
		
	public Timestamp getAlertRecvTime() {
		return alertRecvTime;
	}
	public void setAlertRecvTime(Timestamp alertRecvTime) {
		this.alertRecvTime = alertRecvTime;
	}
		
	public Timestamp getAlertSendTime() {
		return alertSendTime;
	}
	public void setAlertSendTime(Timestamp alertSendTime) {
		this.alertSendTime = alertSendTime;
	}
	
}
