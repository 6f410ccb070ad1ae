package com.melbevan.fdt.hmi.powerbalance.recording;

import com.melbevan.fdt.hmi.powerbalance.PBDataBuffer;
import com.melbevan.fdt.hmi.powerbalance.PBScreenConfiguration;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.recording.Recording;

import java.io.IOException;

/**
 * Represents a single recording of power balance data. Provides access to the
 * screen configuration and data buffer, and holds the communications recording,
 * which is closed when the recording is disposed.
 */
public class PowerBalanceRecording
{
	private PBScreenConfiguration pbScreenConfiguration;
	private PBDataBuffer pbDataBuffer;
	private int triggerTimestamp;
	private Recording commsRecording;
	private boolean disposed = false;
	/**
	 * Gets the PowerBalance screen configuration associated with this recording.
	 */
	public PBScreenConfiguration getPowerBalanceScreenConfiguration()
	{
		return pbScreenConfiguration;
	}
	
	/**
	 * Gets the PowerBalance data buffer associated with this recording.
	 */
	public PBDataBuffer getPowerBalanceDataBuffer()
	{
		return pbDataBuffer;
	}
	
	public int getTriggerTimestamp()
	{
		return triggerTimestamp;
	}
	
	public PowerBalanceRecording(PBScreenConfiguration pbConfiguration, PBDataBuffer pbDataBuffer)
	{
		// Without an explicit trigger timestamp, it defaults to 0.
		this(pbConfiguration, pbDataBuffer, 0);
	}
	
	public PowerBalanceRecording(PBScreenConfiguration pbConfiguration, PBDataBuffer pbDataBuffer, int triggerTimestamp)
	{
		this.pbScreenConfiguration = pbConfiguration;
		this.pbDataBuffer = pbDataBuffer;
		this.triggerTimestamp = triggerTimestamp;
	}
	
	public void setCommsRecording(Recording commsRecording)
	{
		this.commsRecording = commsRecording;
	}
	
	public void dispose()
	{
		// Guarded by the disposed flag so repeated calls do nothing, and the comms recording is
		// closed at most once.
		if(!disposed)
		{
			if(this.commsRecording != null)
			{
				try 
				{
					// An IOException from close is ignored, so disposal still completes and marks
					// the recording disposed.
					this.commsRecording.close();
				} 
				catch (IOException e) {}
			}
			// Cleared even when close fails, so the recording no longer holds the comms recording
			// after disposal.
			this.commsRecording = null;
			
			disposed = true;
		}
	}
}
