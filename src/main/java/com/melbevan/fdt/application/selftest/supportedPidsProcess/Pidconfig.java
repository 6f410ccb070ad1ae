/*
 * Holds three string fields, bits, signal and variable, each with a plain getter and setter that
 * do no checks, so any of them may be null.
 */
package com.melbevan.fdt.application.selftest.supportedPidsProcess;

public class Pidconfig {

	private String bits;		
	private String signal;
	private String variable;
	
	public String getBits() {
		return bits;
	}

	public void setBits(String bits) {
		this.bits = bits;
	}
	
	public String getSignal() {
		return signal;
	}

	public void setSignal(String signal) {
		this.signal = signal;
	}
	
	public String getVariable() {
		return variable;
	}

	public void setVariable(String variable) {
		this.variable = variable;
	}
}
