/*
 * Holds one mutable long, set at construction and then read or replaced.
 */
package com.melbevan.fdt.vcmii.api.jni;

public class LongValue {
	private long value = 0;
	
	public LongValue( long init ) {
		value = init;
	}
	
	
	public void set( long v ) {
		value = v;
	}
	
	public long get() {
		return value;
	}
}
