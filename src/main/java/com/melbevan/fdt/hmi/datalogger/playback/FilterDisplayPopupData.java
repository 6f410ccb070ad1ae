/*
 * Holds filter display state in one lazily created instance reached through getSingleton: the
 * recording before filtering, the selected filter signals, a filter flag and a runtime module.
 */
package com.melbevan.fdt.hmi.datalogger.playback;

import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.ArrayList;
import java.util.List;

public class FilterDisplayPopupData {

	private static FilterDisplayPopupData filterDisplayPopupData; 
	private RecordingMetaVehicleFile recordingBeforeFilter = null;
	private List<?> selectedFilterSignals = new ArrayList<Signal>();
	private boolean filterDisplay = false;
	private Module module = null;
	private FilterDisplayPopupData() {
	
	}
	/**
	 * Drops the instance, so the next getSingleton call starts over with a null recording and
	 * module, an empty signal list and the flag set to false.
	 */
	public static synchronized void removeSingleton() {
		filterDisplayPopupData = null;
	}
	public static synchronized FilterDisplayPopupData getSingleton() {
		if (filterDisplayPopupData == null) {
			filterDisplayPopupData = new FilterDisplayPopupData();
		}
		return filterDisplayPopupData;
	}
	
	public void setRecordingBeforeFilter(RecordingMetaVehicleFile metaData) {
		recordingBeforeFilter = metaData;
	}
	
	public RecordingMetaVehicleFile getRecordingBeforeFilter() {
		return recordingBeforeFilter;
	}
	public void setSelectedFilterSignals(List<?> signals) {
		// Stores the caller's list reference itself, so later changes to that list show through
		// the getter.
		selectedFilterSignals = signals;
	}
	
	public List<?> getSelectedFilterSignals() {
		return  selectedFilterSignals;
	}
	
	public void setFilterDisplay(boolean filterValue) {
		filterDisplay = filterValue;
	}
	
	public boolean getFilterDisplay() {
		return filterDisplay;
	}
	
	public void setRuntimeModule(Module runtimeModule) {
		module = runtimeModule;
	}
	
	public Module getRuntimeModule() {
		return  module;
	}
}
