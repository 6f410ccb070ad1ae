/*
 * Event carrying one battery voltage reading from its source, or -1 when the reading is unknown.
 */
package com.melbevan.fdt.hmi.core.vehicle;

import java.util.EventObject;

public class BatteryStatusEvent extends EventObject {

	private static final long serialVersionUID = 8217366239487932652L;
	public static final int UNKNOWN_BATTERY_VOLTAGE = -1;
	private int batteryVoltage = -1;

	public int getBatteryVoltage() {
		return batteryVoltage;
	}

	/**
	 * Without a value, the voltage reads as the unknown marker -1.
	 */
	public BatteryStatusEvent(Object source) {
		super(source);
		batteryVoltage = UNKNOWN_BATTERY_VOLTAGE;
	}
	public BatteryStatusEvent(Object source, int val) {
		super(source);
		batteryVoltage = val;
	}
}
