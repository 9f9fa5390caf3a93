package ib.alerter.object;

/**
 * One alert time window: start and end hour and minute, a sequence number and an alert term, all
 * stored as short. The setters accept any short value without range or ordering checks, so an end
 * time earlier than the start is kept as given.
 */
public class AlertEnvTime {

	private short 	seq;
	private short 	startHour;
	private short 	startMin;
	private short 	endHour;
	private short 	endMin;
	private short 	alertTerm;
	
	public short getSeq() {
		return seq;
	}
	public void setSeq(short seq) {
		this.seq = seq;
	}
	
	public short getStartHour() {
		return startHour;
	}
	public void setStartHour(short startHour) {
		this.startHour = startHour;
	}
	
	public short getStartMin() {
		return startMin;
	}
	public void setStartMin(short startMin) {
		this.startMin = startMin;
	}
	
	public short getEndHour() {
		return endHour;
	}
	public void setEndHour(short endHour) {
		this.endHour = endHour;
	}
	
	public short getEndMin() {
		return endMin;
	}
	public void setEndMin(short endMin) {
		this.endMin = endMin;
	}
	
	public short getAlertTerm() {
		return alertTerm;
	}
	public void setAlertTerm(short alertTerm) {
		this.alertTerm = alertTerm;
	}
}
