/*
 * Holds the signal ids, per-signal display configurations, event entries and three long sample
 * times of a recording, with hasSignal checking whether an id is present. The no-arg constructor
 * prepares an empty event list to be filled later, while the full constructor keeps the caller's
 * lists and map by reference.
 */
package com.melbevan.fdt.hmi.datalogger.recording;

import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecordingData {
	private List<SignalId> signalIds;
	private Map<Signal,SignalLiveDisplayConfiguration> signalConfigurations;
	private List<RecordingEventEntry> recordingEvents;
	/**
	 * The three long times are plain values that stay 0 until their setters run; neither
	 * constructor sets them.
	 */
	private long recordStartTimeStamp;
	private long recordFirstSampleTime;
	private long recordLastSampleTime;

	public long getRecordFirstSampleTime() {
		return recordFirstSampleTime;
	}
	public void setRecordFirstSampleTime(long recordFirstSampleTime) {
		this.recordFirstSampleTime = recordFirstSampleTime;
	}
	public long getRecordLastSampleTime() {
		return recordLastSampleTime;
	}
	public void setRecordLastSampleTime(long recordLastSampleTime) {
		this.recordLastSampleTime = recordLastSampleTime;
	}
	public long getRecordStartTimeStamp() {
		return recordStartTimeStamp;
	}
	public void setRecordStartTimeStamp(long recordStartTimeStamp) {
		this.recordStartTimeStamp = recordStartTimeStamp;
	}
	public List<SignalId> getSignalIds() {
		return signalIds;
	}
	public void setSignalIds(List<SignalId> signalIds) {
		this.signalIds = signalIds;
	}
	public List<RecordingEventEntry> getRecordingEvents() {
		return recordingEvents;
	}
	public void setRecordingEvents(List<RecordingEventEntry> recordingEvents) {
		this.recordingEvents = recordingEvents;
	}
	public Map<Signal, SignalLiveDisplayConfiguration> getSignalConfigurations() {
		return signalConfigurations;
	}
	public void setSignalConfigurations(
			Map<Signal, SignalLiveDisplayConfiguration> signalConfigurations) {
		this.signalConfigurations = signalConfigurations;
	}

	/**
	 * Signal ids and configurations stay null here, so setSignalIds must be called before
	 * hasSignal.
	 */
	public RecordingData() {
		this.recordingEvents = new ArrayList<RecordingEventEntry>();			
	}

	/**
	 * Stores the given references directly, so later changes the caller makes to these lists or
	 * map show through the getters.
	 */
	public RecordingData(List<SignalId> signalIds, Map<Signal, SignalLiveDisplayConfiguration> signalConfigurations,
			List<RecordingEventEntry> recordingEvents) {
		super();
		this.signalIds = signalIds;
		this.signalConfigurations = signalConfigurations;
		this.recordingEvents = recordingEvents;
	}

	/**
	 * Checks to see if this recording has the specified SignalId in its subscribed signals.
	 * 
	 * @param searchSignalId the signal Id to find.
	 * 
	 * @return True if this recording contains this signal id, false otherwise.
	 */
	public boolean hasSignal(SignalId searchSignalId){
		
		boolean found = false;
		
		// Linear scan using equals that stops at the first match; an empty list gives false, and a
		// null list throws NullPointerException at this loop.
		for(SignalId signalId : signalIds){
			
			if(signalId.equals(searchSignalId)){
				found = true;
				break;
			}
		}
		
		return found;
	}
}
