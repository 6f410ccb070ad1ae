/*
 * Receives each VcmmEvent that VcmmCallback forwards through notifyMeasurementEvent.
 */
package com.melbevan.fdt.services.deviceselection.vcmm.listener;

public interface VcmmEventListener {
	void notifyMeasurementEvent(VcmmEvent vcmmEvent);
}
