package ib.alerter.object;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

/**
 * Alert settings for one code: a part number, a fault code, a listener port, one alert flag per
 * weekday, and a map from an integer day key to any number of time windows. The class only stores
 * values and does not check that a window's day key agrees with the weekday flags.
 */
public class AlertEnv {

	private int 							alertPart;
	private String 							code;
	private String 							afltCode;
	private int 							listenerPort;
	
	private boolean 						isSunAlert;
	private boolean 						isMonAlert;
	private boolean 						isTueAlert;
	private boolean 						isWedAlert;
	private boolean 						isThuAlert;
	private boolean 						isFriAlert;
	private boolean 						isSatAlert;
	
	/**
	 * HashMultimap keeps no order among a key's windows and stores an equal key/value pair only
	 * once; AlertEnvTime does not override equals, so only adding the very same instance twice
	 * under one key is dropped.
	 */
	private Multimap<Integer,AlertEnvTime> 	alertEnvTimeList =HashMultimap.create();
 	
	public int getAlertPart() {
		return alertPart;
	}
	public void setAlertPart(int alertPart) {
		this.alertPart = alertPart;
	}
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	
	public String getAfltCode() {
		return afltCode;
	}
	public void setAfltCode(String afltCode) {
		this.afltCode = afltCode;
	}
	
	public int getListenerPort() {
		return listenerPort;
	}
	public void setListenerPort(int listenerPort) {
		this.listenerPort = listenerPort;
	}
	
	public boolean isSunAlert() {
		return isSunAlert;
	}
	public void setSunAlert(boolean isSunAlert) {
		this.isSunAlert = isSunAlert;
	}
	
	
	public boolean isMonAlert() {
		return isMonAlert;
	}
	public void setMonAlert(boolean isMonAlert) {
		this.isMonAlert = isMonAlert;
	}

	public boolean isTueAlert() {
		return isTueAlert;
	}
	public void setTueAlert(boolean isTueAlert) {
		this.isTueAlert = isTueAlert;
	}
	
	public boolean isWedAlert() {
		return isWedAlert;
	}
	public void setWedAlert(boolean isWedAlert) {
		this.isWedAlert = isWedAlert;
	}
	
	public boolean isThuAlert() {
		return isThuAlert;
	}
	public void setThuAlert(boolean isThuAlert) {
		this.isThuAlert = isThuAlert;
	}
	
	public boolean isFriAlert() {
		return isFriAlert;
	}
	public void setFriAlert(boolean isFriAlert) {
		this.isFriAlert = isFriAlert;
	}
	
	public boolean isSatAlert() {
		return isSatAlert;
	}
	public void setSatAlert(boolean isSatAlert) {
		this.isSatAlert = isSatAlert;
	}
	
	@SuppressWarnings("boxing")
	public void addAlertEnvTimeList(int dayOfWeek,AlertEnvTime alertEnvTime ){
		
		alertEnvTimeList.put(dayOfWeek, alertEnvTime);
	}
	
	/**
	 * Returns the live map, so changes made through it change this object.
	 */
	public Multimap<Integer,AlertEnvTime> getAlertEnvTimeList() {
		return alertEnvTimeList;
	}
	/**
	 * addAlertEnvTimeList calls put on whatever map is set here, so that map must be non-null and
	 * must allow adding.
	 */
	public void setAlertEnvTimeList(Multimap<Integer,AlertEnvTime> alertEnvTimeList) {
		this.alertEnvTimeList = alertEnvTimeList;
	}

	
}
