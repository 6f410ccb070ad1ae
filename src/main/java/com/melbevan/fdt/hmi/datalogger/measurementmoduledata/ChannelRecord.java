package com.melbevan.fdt.hmi.datalogger.measurementmoduledata;

import com.bosch.vcmm.measurement.vo.MmChannelHeader;
import com.bosch.vcmm.measurement.vo.MmScopeHeader_2;

import java.util.Collections;
import java.util.List;

/*
 * This Class holds the channel information to help access the data samples from a data file.
 */
public class ChannelRecord
{
    // Scope Header for this Channel
    private MmScopeHeader_2 scopeHeader;
    // Trigger channel headers - Each trigger channel is associated with one Data channel.
    // The order of the lists is important, and should match with each other
    private List<MmChannelHeader> triggerChannelHeaders = Collections.emptyList();
    /**
     * This list runs in parallel with triggerChannelHeaders. Position i belongs to header i. Both
     * default to immutable empty lists, so replace them through the setters rather than adding to
     * them.
     */
    private List<Integer> triggerSamplePositions = Collections.emptyList();

    // Position of Channel Record in File
    private int filePosition;
    // Data Channel Header for this Channel
    private MmChannelHeader dataChannelHeader;
    // Data Channel's number, taken from its channel header
    private int channelNumber;
    // Position of Sample -> in Binary Data region
    private int dataSamplesPosition;
    // This represents Offset for Data Channel -> seek to this offset to get to the real Data
    private int dataChannelOffset;

    /*
     * Constructor
     */
    public ChannelRecord(int filePosition)
    {
        // The file position is fixed at construction and has no setter.
        this.filePosition = filePosition;
    }

    public int getFilePosition()
    {
        return this.filePosition;
    }

    public MmScopeHeader_2 getScopeHeader()
    {
        return scopeHeader;
    }

    public void setScopeHeader(MmScopeHeader_2 scopeHeader)
    {
        this.scopeHeader = scopeHeader;
    }

    public List<MmChannelHeader> getTriggerChannelHeaders()
    {
        return triggerChannelHeaders;
    }

    public void setTriggerChannelHeaders(List<MmChannelHeader> triggerChannelHeaders)
    {
        this.triggerChannelHeaders = triggerChannelHeaders;
    }

    public List<Integer> getTriggerSamplePositions()
    {
        return triggerSamplePositions;
    }

    public void setTriggerSamplePositions(List<Integer> triggerSamplePositions)
    {
        this.triggerSamplePositions = triggerSamplePositions;
    }

    public MmChannelHeader getDataChannelHeader()
    {
        return dataChannelHeader;
    }

    public void setDataChannelHeader(MmChannelHeader dataChannelHeader)
    {
        this.dataChannelHeader = dataChannelHeader;
        // The channel number is taken from the header's channel A type, cast to int. A null header
        // throws NullPointerException here.
        this.channelNumber = (int) dataChannelHeader.getChannelAType();
    }

    public int getChannelNumber()
    {
        return channelNumber;
    }

    public int getDataSamplesPosition()
    {
        return dataSamplesPosition;
    }

    public void setDataSamplesPosition(int dataSamplesPosition)
    {
        this.dataSamplesPosition = dataSamplesPosition;
    }

    /*
     * Get the trigger channel associated with this Channel
     */
    public MmChannelHeader getTriggerChannelHeaderForThisChannel()
    {
        MmChannelHeader myTriggerChannelHeader = null;

        for (MmChannelHeader triggerChannelHeader : triggerChannelHeaders)
        {
            // A trigger header belongs to this channel when its channel A type equals this channel
            // number. If several match, the last one wins; if none match, the result is null.
            if (this.channelNumber == (int) triggerChannelHeader.getChannelAType())
            {
                myTriggerChannelHeader = triggerChannelHeader;
            }
        }

        return myTriggerChannelHeader;
    }
    /*
     * Find the trigger sample index that matches the Trigger Channel Header
     */
    public int getTriggerSamplePosition(MmChannelHeader channelHeader)
    {
        int triggerSamplePosition = -1; // -1 if not found
        // The lookup uses list equality on the header. The positions list must be at least as long
        // as the headers list, or get() throws IndexOutOfBoundsException.
        int index = this.triggerChannelHeaders.indexOf(channelHeader);
        if (index != -1) // Matching header found
        {
            triggerSamplePosition = this.triggerSamplePositions.get(index);
        }
        return triggerSamplePosition;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder("ChannelRecord [");
        sb.append(String.format("channelNumber=%d", this.channelNumber));
        // Positions are printed as eight-digit hex, e.g. 4096 becomes 0x00001000.
        sb.append(String.format(", filePosition=0x%08X", this.filePosition));
        for (Integer triggerSamplePosition : triggerSamplePositions)
        {
            sb.append(String.format(", triggerSamplePosition=0x%08X", triggerSamplePosition));
        }
        sb.append(String.format(", dataSamplesPosition=0x%08X", this.dataSamplesPosition));
        sb.append("]");
        return sb.toString();
    }

    public int getDataChannelOffset()
    {
        return dataChannelOffset;
    }

    public void setDataChannelOffset(int dataChannelOffset)
    {
        this.dataChannelOffset = dataChannelOffset;
    }
}// End of ChannelRecord
