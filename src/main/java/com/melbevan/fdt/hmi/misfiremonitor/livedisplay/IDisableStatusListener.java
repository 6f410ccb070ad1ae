package com.melbevan.fdt.hmi.misfiremonitor.livedisplay;

/**
 * Callback for status changes; the argument carries the disable reason.
 */
public interface IDisableStatusListener {

	/**
	 * Receive notification from the status monitor about status changes.
	 * 
	 * @param currentStatus
	 *            string holding the reason if Misfire monitor is disabled
	 */
	public void notifyStatusChange(String currentStatus);

}
