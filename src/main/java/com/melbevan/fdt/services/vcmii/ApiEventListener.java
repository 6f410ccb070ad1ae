package com.melbevan.fdt.services.vcmii;

/**
 * Callback given to ApiManager.registerForEvents. It also hears connects and disconnects without a
 * live connection.
 */
public interface ApiEventListener {
	public void eventRaised(long moduleId, long eventId, long eventData);
}
