/*
 * Holds one batch of events. setData and getEvents both copy the array, and clear empties the
 * batch.
 */
package com.melbevan.fdt.vcmii.api.jni;

public class VcmiiEventQueue {
	private VcmiiEvent events[] = null;
	
	public void setData( VcmiiEvent evts[] ) {
		events = evts.clone();
	}
	
	public VcmiiEvent[] getEvents() {
		return events != null ? events.clone() : new VcmiiEvent[0]; 
	}
	
	public void clear() {
		events = null;
	}
}
