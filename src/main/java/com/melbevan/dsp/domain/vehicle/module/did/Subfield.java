package com.melbevan.dsp.domain.vehicle.module.did;

import com.melbevan.dsp.domain.vehicle.data.module.did.DataType;
import com.melbevan.dsp.domain.vehicle.data.module.did.DidParameter;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * The bits lsb..msb of a DID's data (bit 0 is the lowest bit of the last byte), with the type and
 * converter that read them.
 */
public class Subfield {

    private final String name;

    private final String shortName;

    private final int lsb;

    private final int msb;

    private final DataType dataType;

    private final DidParameter converter;

    private DataIdentifier did;

    public Subfield(String name, String shortName, int lsb, int msb, DataType dataType, DidParameter converter) {
        this.name = name;
        this.shortName = shortName;
        this.lsb = lsb;
        this.msb = msb;
        this.dataType = dataType;
        this.converter = converter;
    }

    void setDid(DataIdentifier did) {
        this.did = did;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public int getLsb() {
        return lsb;
    }

    public int getMsb() {
        return msb;
    }

    public DataType getDataType() {
        return dataType;
    }

    public DidParameter getConverter() {
        return converter;
    }

    /** Gives the DID the subfield belongs to the data the subfield's value is then read from. */
    public void setDidData(byte[] data) {
        did.setData(data);
    }

    /** The subfield's bits of the DID's data, right-aligned in whole bytes; null without data. */
    public byte[] getData() {
        byte[] data = did == null ? null : did.getData();
        if (data == null || data.length == 0) {
            return null;
        }
        int bits = msb - lsb + 1;
        BigInteger value = new BigInteger(1, data).shiftRight(lsb).and(BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE));
        byte[] raw = value.toByteArray();
        int length = (bits + 7) / 8;
        byte[] result = new byte[length];
        int copy = Math.min(length, raw.length);
        System.arraycopy(raw, raw.length - copy, result, length - copy, copy);
        return result;
    }

    /** The value of the subfield's bits as text; their hex digits when there is no converter. */
    public String getDataFormatted() {
        byte[] data = getData();
        if (data == null) {
            return null;
        }
        Object value = converter == null ? null : converter.decode(data);
        if (value != null) {
            return value.toString();
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }

    @Override
    public String toString() {
        return shortName + Arrays.asList(lsb, msb);
    }
}
