/*
 * A Serializable holder that pairs a signal id with an I/O control state flag; toString prints
 * both fields.
 */
package com.melbevan.fdt.hmi.datalogger;

import java.io.Serializable;

public class SignalsInCommandedMode implements Serializable{

	/**
	 * A fixed serialVersionUID keeps serialized forms compatible for as long as it is unchanged.
	 */
	private static final long serialVersionUID = -7957605471735819587L;
	
	private String signalId;
	private boolean ioControlState;
	
	public SignalsInCommandedMode(String signalId, boolean ioControlState) {
		super();
		this.signalId = signalId;
		this.ioControlState = ioControlState;
	}
	
	/**
	 * Leaves signalId null and ioControlState false until the setters are called.
	 */
	public SignalsInCommandedMode() {
		super();
		
	}
	
	public String getSignalId() {
		return signalId;
	}
	public void setSignalId(String signalId) {
		this.signalId = signalId;
	}
	public boolean isIoControlState() {
		return ioControlState;
	}
	public void setIoControlState(boolean ioControlState) {
		this.ioControlState = ioControlState;
	}

	@Override
	public String toString() {
		return "SignalsInCommandedMode [signalId=" + signalId + ", ioControlState=" + ioControlState + "]";
	}

}
