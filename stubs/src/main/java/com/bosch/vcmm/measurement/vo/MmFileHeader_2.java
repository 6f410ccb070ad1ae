/*
 * STAND-IN for the VCM M measurement library (com.bosch.vcmm.measurement). Called members only.
 */
package com.bosch.vcmm.measurement.vo;

/**
 * The file header of an MX capture file: format, length, date and the positions of its channel records.
 */
public class MmFileHeader_2 {

    /**
     * Holds the header values of an MX capture file as plain fields: each setter stores its
     * argument and each getter returns it, with no checks. An unset field reads 0. Most setters
     * take an int that widens to the long field; setNumChannels and the setIndex_ setters take a
     * long.
     */
    private long formatByte;
    private long reserved_1;
    private long length;
    private long year;
    private long month;
    private long day;
    private long hour;
    private long min;
    private long sec;
    private long reserved_2;
    private long numChannels;
    private long index_0;
    private long index_1;
    private long index_2;
    private long index_3;
    private long index_4;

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

    public long getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public long getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public long getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public long getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public long getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public long getSec() {
        return sec;
    }

    public void setSec(int sec) {
        this.sec = sec;
    }

    public long getReserved_2() {
        return reserved_2;
    }

    public void setReserved_2(int reserved_2) {
        this.reserved_2 = reserved_2;
    }

    public long getNumChannels() {
        return numChannels;
    }

    public void setNumChannels(long numChannels) {
        this.numChannels = numChannels;
    }

    public long getIndex_0() {
        return index_0;
    }

    public void setIndex_0(long index_0) {
        this.index_0 = index_0;
    }

    public long getIndex_1() {
        return index_1;
    }

    public void setIndex_1(long index_1) {
        this.index_1 = index_1;
    }

    public long getIndex_2() {
        return index_2;
    }

    public void setIndex_2(long index_2) {
        this.index_2 = index_2;
    }

    public long getIndex_3() {
        return index_3;
    }

    public void setIndex_3(long index_3) {
        this.index_3 = index_3;
    }

    public long getIndex_4() {
        return index_4;
    }

    public void setIndex_4(long index_4) {
        this.index_4 = index_4;
    }

}
