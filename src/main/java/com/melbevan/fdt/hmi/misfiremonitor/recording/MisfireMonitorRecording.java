package com.melbevan.fdt.hmi.misfiremonitor.recording;

import com.melbevan.fdt.hmi.misfiremonitor.MMDataBuffer;
import com.melbevan.fdt.hmi.misfiremonitor.MMScreenConfiguration;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.recording.Recording;

import java.io.IOException;

/**
 * Holds Misfire monitor configuration and buffer data of a recording.
 */
public class MisfireMonitorRecording {
	
	//Misfire configuration
	private MMScreenConfiguration mmScreenConfiguration;
	//Misfire buffer data
	private MMDataBuffer mmDataBuffer;
	//Recording trigger timestamp
	private int triggerTimestamp;
	/**
	 * Stays null unless setCommsRecording is called, and dispose closes only a non-null recording.
	 */
	private Recording commsRecording;
	
	//Set once the recording has been discarded
	private boolean disposed=false;

	/**
	 * @return Misfire configuration
	 */
	public MMScreenConfiguration getMisfireMonitorScreenConfiguration(){
		return this.mmScreenConfiguration;
	}
	
	/**
	 * @return Misfire buffer data
	 */
	public MMDataBuffer getMisfireMonitorDataBuffer(){
		return this.mmDataBuffer;
	}
	
	/**
	 * @return Recording trigger timestamp
	 */
	public int getTriggerTimestamp(){
		return this.triggerTimestamp;
	}
	
	public MisfireMonitorRecording(MMScreenConfiguration mmScreenConfiguration,MMDataBuffer mmDataBuffer){
		// Without a trigger timestamp, the recording uses 0.
		this(mmScreenConfiguration,mmDataBuffer,0);
	}
	
	/**
	 * 
	 * @param mmScreenConfiguration - Misfire screen configuration
	 * @param mmDataBuffer - Misfire buffer data
	 * @param triggerTimestamp - recording trigger timestamp
	 */
	public MisfireMonitorRecording(MMScreenConfiguration mmScreenConfiguration,MMDataBuffer mmDataBuffer, int triggerTimestamp){
		this.mmScreenConfiguration=mmScreenConfiguration;
		this.mmDataBuffer=mmDataBuffer;
		this.triggerTimestamp=triggerTimestamp;
	}
	
	/**
	 * Stores a reference to an existing comm-recording 
	 * @param commsRecording - comm-recording
	 */
	public void setCommsRecording(Recording commsRecording){
		this.commsRecording = commsRecording;
	}
	
	/**
	 * Call this method to discard the recording.
	 * The communications log (if any) will be closed.
	 */
	public void dispose(){
		// The flag makes repeated calls harmless, so the comms recording is closed at most once.
		if(!disposed){
			if(commsRecording!=null){
				try {
					commsRecording.close();
				} catch (IOException e) {
					// do nothing
				}
			}
			// The reference is cleared even when close fails, because the IOException is swallowed
			// and dispose always completes.
			commsRecording=null;
			disposed=true;
		}
	}
}
