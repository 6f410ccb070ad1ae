package com.melbevan.dsp.domain.vehicle.module.data;

import com.melbevan.dsp.domain.vehicle.comms.uds.NegativeResponseCode;
import com.melbevan.dsp.domain.vehicle.data.module.did.NumericDidParameter;
import com.melbevan.dsp.domain.vehicle.module.did.DataIdentifier;
import com.melbevan.dsp.domain.vehicle.module.did.Subfield;
import com.melbevan.dsp.domain.vehicle.virtualnetwork.VirtualNetworkHelper;

import java.util.StringJoiner;

/**
 * The answer of one module to one DID/PID read: the raw data bytes, their value, or the negative
 * response code when the module refused.
 */
public class DSPReadPIDData {

    private final int moduleAddr;

    private final int pidAddress;

    private final byte[] rawByte;

    private final NegativeResponseCode nrc;

    public DSPReadPIDData(int moduleAddr, int pidAddress, byte[] rawByte, NegativeResponseCode nrc) {
        this.moduleAddr = moduleAddr;
        this.pidAddress = pidAddress;
        this.rawByte = rawByte;
        this.nrc = nrc;
    }

    public int getModuleAddr() {
        return moduleAddr;
    }

    public int getPIDAddress() {
        return pidAddress;
    }

    /** The data bytes after the identifier; null when the module answered negatively. */
    public byte[] getRawByte() {
        return rawByte;
    }

    public NegativeResponseCode getNRC() {
        return nrc;
    }

    /**
     * The value of the data by the DID's definition in the module's MDX (scaling, offset, text), the
     * values of several subfields separated by a space; without a definition, the data bytes read as
     * one unsigned big-endian number. Null when there are no data.
     */
    public String getConvertedValue() {
        if (rawByte == null || rawByte.length == 0) {
            return null;
        }
        DataIdentifier did = getDefinition();
        if (did == null || did.getSubfields().isEmpty()) {
            return new java.math.BigInteger(1, rawByte).toString();
        }
        StringJoiner values = new StringJoiner(" ");
        for (Subfield subfield : did.getSubfields()) {
            values.add(subfield.getDataFormatted());
        }
        return values.toString();
    }

    /** The unit of the DID's numeric value by its MDX definition, "" when it has none; null without data. */
    public String getUnitValue() {
        if (rawByte == null) {
            return null;
        }
        DataIdentifier did = getDefinition();
        String unit = "";
        if (did != null) {
            for (Subfield subfield : did.getSubfields()) {
                if (subfield.getConverter() instanceof NumericDidParameter) {
                    unit = ((NumericDidParameter) subfield.getConverter()).getUnit();
                }
            }
        }
        return unit;
    }

    private DataIdentifier getDefinition() {
        DataIdentifier did = VirtualNetworkHelper.getDidProviderObject().getDidByAddress(pidAddress, null, moduleAddr);
        if (did != null) {
            did.setData(rawByte);
        }
        return did;
    }
}
