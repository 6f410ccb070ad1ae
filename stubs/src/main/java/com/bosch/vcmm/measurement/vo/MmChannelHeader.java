/*
 * STAND-IN for the VCM M measurement library (com.bosch.vcmm.measurement). Called members only.
 */
package com.bosch.vcmm.measurement.vo;

/**
 * The header of one channel block in an MX capture file: channel ids, data format and flags.
 */
public class MmChannelHeader {

    private long channelAType;
    private long channelBType;
    private long channelDataFormat;
    private long channelFlags;

    public long getChannelAType() {
        return channelAType;
    }

    public void setChannelAType(int channelAType) {
        this.channelAType = channelAType;
    }

    public long getChannelBType() {
        return channelBType;
    }

    public void setChannelBType(int channelBType) {
        this.channelBType = channelBType;
    }

    public long getChannelDataFormat() {
        return channelDataFormat;
    }

    public void setChannelDataFormat(int channelDataFormat) {
        this.channelDataFormat = channelDataFormat;
    }

    public long getChannelFlags() {
        return channelFlags;
    }

    public void setChannelFlags(int channelFlags) {
        this.channelFlags = channelFlags;
    }

}
