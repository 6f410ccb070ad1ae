/*
 * Bit-flag interface types; inValue checks that all of this type's bits are set in a mask, so
 * UNKNOWN, being zero, matches every mask.
 */
package com.melbevan.fdt.services.vcmii.core;

public enum InterfaceTypes {
	
	UNKNOWN      (0x0000), 
	ETHERNET     (0x0001), 
	USB          (0x0002), 
	WIRELESS     (0x0004), 
	LOCAL        (0x0008), 
	BLUETOOTH    (0x0010);
	
	private final int value;
	
	InterfaceTypes(int value){
		this.value = value;
	}
	
	public int getValue(){
		return value;
	}
	
	public boolean inValue(int value){
		return ((value&this.value) == this.value);
	}
}
