package com.melbevan.fdt.hmi.powerbalance.livedisplay;

import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.hmi.tools.HmiToolsEvent;

/**
 * Live display screen listener
 *
 */
public interface LiveDisplayScreenListener {

	/**
	 * Go back to previous screen
	 * 
	 * @param e
	 *            HmiToolsEvent
	 */
	public void goBack(final HmiToolsEvent e);

	/**
	 * Clear the live display data
	 * 
	 * @param e
	 *            HmiToolsEvent
	 */
	public void clearData(final HmiToolsEvent e);

	/**
	 * Notifies when a new recording has finished
	 * 
	 * @param e
	 *            HmiToolsEvent
	 * @param recording
	 *            the recorded file
	 */
	public void recordingStopped(final HmiToolsEvent e, final RecordingMetaVehicleFile recording);

}
