/*
 * Bit-flag connection types; inValue tests whether a mask holds this type's bit, so mask 0x5
 * contains USB_PC and J1962 but not WIFI.
 */
package com.melbevan.fdt.services.vcmii.core;

/**
 * Connection types for VCI connections.
 *
 */
public enum ConnectionTypes {
	USB_PC(0x00000001), 
	USB_PENDANT(0x00000002), 
	J1962(0x00000004),		
	WIFI(0x00000008);
	
	private final int value;
	
	ConnectionTypes(int value){
		this.value = value;
	}
	
	public int getValue(){
		return value;
	}		
	public boolean inValue(int value){
		return ( (value & this.value) == this.value );
	}
}
