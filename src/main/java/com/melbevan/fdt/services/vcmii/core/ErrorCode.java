/*
 * Error number built as category plus detail; every construction registers itself with
 * ErrorDecoder, and toString gives eight hex digits, then the description.
 */
package com.melbevan.fdt.services.vcmii.core;

public class ErrorCode {
	private final int value;
	private final String description;
	
	public ErrorCode(int category, int value, String description) {
		this.value = (category + value);
		this.description = description;
		ErrorDecoder.mapCode(this.value, this);
	}
	
	public int getCode(){
		return this.value;
	}
	
	public String getDescription(){
		return this.description;
	}
	
	public String toString(){
		return String.format("%08X", this.getCode()) + " : " + this.getDescription();
	}
}
