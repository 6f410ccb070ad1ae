/*
 * STAND-IN for the VCM M measurement library (com.bosch.vcmm.measurement). Called members only.
 */
package com.bosch.vcmm.measurement.vo;

import java.math.BigInteger;

/**
 * The scope header of one channel record in an MX capture file: timing, trigger and block counts.
 */
public class MmScopeHeader_2 {

    /**
     * Holds the scope header values of one channel record as plain fields: each setter stores its
     * argument and each getter returns it, with no checks. The setters take an int or a long, and
     * every value except the sampling period goes into a long field; an unset long field reads 0.
     */
    private long formatByte;
    private long reserved_1;
    private long length;
    private long timestamp;
    private long triggerPosition;
    private long triggerSource;
    private long triggerType;
    private long reserved_2;
    private long flags;
    private long triggerLevel;
    private long triggerId;
    /**
     * The only BigInteger field, so it reads null rather than 0 until setSamplingPeriod_pS is
     * called.
     */
    private BigInteger samplingPeriod_pS;
    private long numberDataBlocks;
    private long numberChannelBlocks;
    private long dataBlockLength;
    private long timingPeriod_mS;
    private long numberChannelBlocks_Trigger;
    private long numberDataBlocks_Trigger;
    private long dataBlockLength_Trigger;
    private long triggerTimestamp;

    public long getFormatByte() {
        return formatByte;
    }

    public void setFormatByte(int formatByte) {
        this.formatByte = formatByte;
    }

    public long getReserved_1() {
        return reserved_1;
    }

    public void setReserved_1(int reserved_1) {
        this.reserved_1 = reserved_1;
    }

    public long getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTriggerPosition() {
        return triggerPosition;
    }

    public void setTriggerPosition(long triggerPosition) {
        this.triggerPosition = triggerPosition;
    }

    public long getTriggerSource() {
        return triggerSource;
    }

    public void setTriggerSource(int triggerSource) {
        this.triggerSource = triggerSource;
    }

    public long getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(int triggerType) {
        this.triggerType = triggerType;
    }

    public long getReserved_2() {
        return reserved_2;
    }

    public void setReserved_2(int reserved_2) {
        this.reserved_2 = reserved_2;
    }

    public long getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public long getTriggerLevel() {
        return triggerLevel;
    }

    public void setTriggerLevel(long triggerLevel) {
        this.triggerLevel = triggerLevel;
    }

    public long getTriggerId() {
        return triggerId;
    }

    public void setTriggerId(long triggerId) {
        this.triggerId = triggerId;
    }

    public BigInteger getSamplingPeriod_pS() {
        return samplingPeriod_pS;
    }

    public void setSamplingPeriod_pS(BigInteger samplingPeriod_pS) {
        this.samplingPeriod_pS = samplingPeriod_pS;
    }

    public long getNumberDataBlocks() {
        return numberDataBlocks;
    }

    public void setNumberDataBlocks(long numberDataBlocks) {
        this.numberDataBlocks = numberDataBlocks;
    }

    public long getNumberChannelBlocks() {
        return numberChannelBlocks;
    }

    public void setNumberChannelBlocks(int numberChannelBlocks) {
        this.numberChannelBlocks = numberChannelBlocks;
    }

    public long getDataBlockLength() {
        return dataBlockLength;
    }

    public void setDataBlockLength(int dataBlockLength) {
        this.dataBlockLength = dataBlockLength;
    }

    public long getTimingPeriod_mS() {
        return timingPeriod_mS;
    }

    public void setTimingPeriod_mS(int timingPeriod_mS) {
        this.timingPeriod_mS = timingPeriod_mS;
    }

    public long getNumberChannelBlocks_Trigger() {
        return numberChannelBlocks_Trigger;
    }

    public void setNumberChannelBlocks_Trigger(int numberChannelBlocks_Trigger) {
        this.numberChannelBlocks_Trigger = numberChannelBlocks_Trigger;
    }

    public long getNumberDataBlocks_Trigger() {
        return numberDataBlocks_Trigger;
    }

    public void setNumberDataBlocks_Trigger(int numberDataBlocks_Trigger) {
        this.numberDataBlocks_Trigger = numberDataBlocks_Trigger;
    }

    public long getDataBlockLength_Trigger() {
        return dataBlockLength_Trigger;
    }

    public void setDataBlockLength_Trigger(int dataBlockLength_Trigger) {
        this.dataBlockLength_Trigger = dataBlockLength_Trigger;
    }

    public long getTriggerTimestamp() {
        return triggerTimestamp;
    }

    public void setTriggerTimestamp(long triggerTimestamp) {
        this.triggerTimestamp = triggerTimestamp;
    }

}
