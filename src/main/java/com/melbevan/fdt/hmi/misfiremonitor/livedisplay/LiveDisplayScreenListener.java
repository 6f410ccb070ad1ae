/*
 * Callback contract for a live display screen to go back, clear its data, and receive the
 * recording file once recording stops.
 */
package com.melbevan.fdt.hmi.misfiremonitor.livedisplay;

import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.hmi.tools.HmiToolsEvent;

public interface LiveDisplayScreenListener {
	public void goBack(HmiToolsEvent hmiToolsEvent);
	
	public void clearData(HmiToolsEvent hmiToolsEvent);

	public void recordingStopped(HmiToolsEvent hmiToolsEvent, RecordingMetaVehicleFile recording);
}
