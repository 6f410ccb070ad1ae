package com.melbevan.fdt.hmi.datalogger.commands;

/**
 * Receiver for the data logger comms commands.
 * 
 * 
 */
public interface DataLoggerCommsCommandReceiver {

	/**
	 * Show Popup
	 * 
	 * @return the command status
	 */
	boolean showPopup();

	/**
	 * Save last exception
	 */
	void saveLastException(Exception e);

	/**
	 * Reset Live Display
	 */
	void resetLiveDisplay();

	/**
	 * Reset all streams
	 */
	public void resetCommsClean();
	
	/**
	 * Check the live display and reset it if needed
	 */
	void checkAndResetLiveDisplay();			

}
