package com.melbevan.fdt.services.deviceselection.vcmm.listener;

/**
 * Implementations receive the channel as a long, so no int truncation happens on this path.
 */
public interface ProbeChangeListener {
	/**
	 * Method to notify Probe connect event
	 * 
	 * @param channelNumber
	 *            Channel number assigned to the channel to which device is
	 *            connected
	 */
	void probeChangedConnect(long channelNumber);

	/**
	 * Method to notify Probe disconnect event
	 * 
	 * @param channelNumber
	 *            Channel number assigned to the channel from which device is
	 *            disconnected
	 */
	void probeChangedDisconnect(long channelNumber);
}
