/*
 * Holds a recording's signal IDs, their display configurations and three sample-time values as
 * plain mutable fields, and answers whether a given signal ID is among those IDs.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.recording;

import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;

import java.util.List;
import java.util.Map;

/**Data and configuration for {@link Recording}
 * @see {@link Recording}
 */
public class RecordingData
{
    /**
     * Searched element by element by hasSignal; it has no default, so it stays null unless set
     * through the two-argument constructor or the setter.
     */
    private List<SignalId> signalIds;
    private Map<Signal, SignalLiveDisplayConfiguration> signalConfigurations;

    /**
     * These time values default to zero until set, and nothing here checks that the first sample
     * time precedes the last.
     */
    private long recordStartTimeStamp;

    private long recordFirstSampleTime;
    private long recordLastSampleTime;

    public long getRecordFirstSampleTime()
    {
        return recordFirstSampleTime;
    }

    public void setRecordFirstSampleTime(long recordFirstSampleTime)
    {
        this.recordFirstSampleTime = recordFirstSampleTime;
    }

    public long getRecordLastSampleTime()
    {
        return recordLastSampleTime;
    }

    public void setRecordLastSampleTime(long recordLastSampleTime)
    {
        this.recordLastSampleTime = recordLastSampleTime;
    }

    public long getRecordStartTimeStamp()
    {
        return recordStartTimeStamp;
    }

    public void setRecordStartTimeStamp(long recordStartTimeStamp)
    {
        this.recordStartTimeStamp = recordStartTimeStamp;
    }

    public List<SignalId> getSignalIds()
    {
        return signalIds;
    }

    public void setSignalIds(List<SignalId> signalIds)
    {
        this.signalIds = signalIds;
    }

    public Map<Signal, SignalLiveDisplayConfiguration> getSignalConfigurations()
    {
        return signalConfigurations;
    }

    public void setSignalConfigurations(Map<Signal, SignalLiveDisplayConfiguration> signalConfigurations)
    {
        this.signalConfigurations = signalConfigurations;
    }

    public RecordingData()
    {
    }

    /**Define the recording data
     *
     * @param signalIds the signal IDs present for this recording
     * @param signalConfigurations the map of specific signal configurations for the signal IDs
     */
    public RecordingData(List<SignalId> signalIds, Map<Signal, SignalLiveDisplayConfiguration> signalConfigurations)
    {
        this.signalIds = signalIds;
        this.signalConfigurations = signalConfigurations;
    }
    
    /**
     * Linear scan using SignalId.equals that stops at the first match, so it returns false for an
     * empty list. It needs signalIds to be non-null, because the for-each loop dereferences it.
     * For IDs [a, b] and a search for b, the first pass fails, the second matches, and it returns
     * true.
     */
    public boolean hasSignal(SignalId searchSignalId)
    {
    	boolean found = false;
        for (SignalId signalId : this.signalIds)
        {
            if (signalId.equals(searchSignalId))
            {
            	found = true;
            	break;
            }
        }
        return found;
    }
}
