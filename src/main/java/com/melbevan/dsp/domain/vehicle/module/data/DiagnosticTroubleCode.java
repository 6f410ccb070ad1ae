package com.melbevan.dsp.domain.vehicle.module.data;

import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.etis.vehicle.beans.evis.DTCType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A DTC as a module reported it (a fourth byte, when given, is the status byte). A UDS DTC has three bytes (two of code, one failure type) and a
 * status byte; an OBD DTC has the two code bytes only. The first two bits of the code select
 * P, C, B or U.
 */
public class DiagnosticTroubleCode {

    private static final char[] SYSTEMS = { 'P', 'C', 'B', 'U' };

    private final boolean uds;

    private final int moduleAddress;

    private final byte[] codeBytes;

    private final DTCType dtcType;

    private final VehicleNetwork network;

    private int statusCode;

    private final Map<Integer, Integer> counterValueMap = new HashMap<>();

    private final List<DSPSnapShotData> snapShotList = new ArrayList<>();

    private final List<DSPSnapShotData> freezeFrameDataList = new ArrayList<>();

    public DiagnosticTroubleCode(boolean uds, int moduleAddress, byte[] codeBytes, DTCType dtcType,
            VehicleNetwork network) {
        this.uds = uds;
        this.moduleAddress = moduleAddress;
        this.codeBytes = codeBytes;
        this.dtcType = dtcType;
        this.network = network;
        if (codeBytes.length > 3) {
            statusCode = codeBytes[3] & 0xFF;
        }
    }

    public DiagnosticTroubleCode(boolean uds, int moduleAddress, byte[] codeBytes, DTCType dtcType) {
        this(uds, moduleAddress, codeBytes, dtcType, VehicleNetwork.HS);
    }

    public int getModuleAddress() {
        return moduleAddress;
    }

    public DTCType getDtcType() {
        return dtcType;
    }

    public VehicleNetwork getNetwork() {
        return network;
    }

    public boolean isUds() {
        return uds;
    }

    /** The status byte (UDS) the module sent with the code, as two hex digits ("2F"). */
    public String getStatusCode() {
        return String.format("%02X", statusCode);
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /** The two code bytes as four hex digits, for example "0300" for P0300. */
    public String getDtcId() {
        return String.format("%04X", codeNumber());
    }

    /** The code bytes as hex separated by spaces, for example "03 00 00". */
    public String getCodeAsString() {
        StringBuilder text = new StringBuilder();
        for (byte b : Arrays.copyOf(codeBytes, Math.min(codeBytes.length, 3))) {
            text.append(text.length() == 0 ? "" : " ").append(String.format("%02X", b & 0xFF));
        }
        return text.toString();
    }

    /** The code bytes as the module sent them. */
    public byte[] getValue() {
        return codeBytes.clone();
    }

    /** Same as {@link #getNetwork()}. */
    public VehicleNetwork getNetworkType() {
        return network;
    }

    /**
     * The five-character form of a VW code number as the MDX holds it: a three-byte number (code
     * and failure type) is formatted from its first two bytes.
     */
    public String getFormattedCodeVW(int number) {
        return sae(number > 0xFFFF ? number >> 8 : number);
    }

    /** Extended data record counters by record number. */
    public Map<Integer, Integer> getCounterValueMap() {
        return counterValueMap;
    }

    public List<DSPSnapShotData> getSnapShotList() {
        return snapShotList;
    }

    public void addSnapShotData(DSPSnapShotData data) {
        snapShotList.add(data);
    }

    /** The OBD freeze frames (mode 02) of the code. */
    public List<DSPSnapShotData> getFreezeFrameDataList() {
        return freezeFrameDataList;
    }

    public void addFreezeFrameData(DSPSnapShotData data) {
        freezeFrameDataList.add(data);
    }

    /** The UDS snapshot that holds the freeze frame; the first snapshot, null when there is none. */
    public DSPSnapShotData getFreezeFrameSnapShotData() {
        return snapShotList.isEmpty() ? null : snapShotList.get(0);
    }

    private int codeNumber() {
        return ((codeBytes[0] & 0xFF) << 8) | (codeBytes[1] & 0xFF);
    }

    private static String sae(int id) {
        return SYSTEMS[(id >> 14) & 0x3] + String.format("%X%03X", (id >> 12) & 0x3, id & 0xFFF);
    }

    /** The failure type byte as two hex digits; null for an OBD code. */
    public String getFailureType() {
        return uds && codeBytes.length > 2 ? String.format("%02X", codeBytes[2] & 0xFF) : null;
    }

    /** The code in its five-character SAE form, for example "P0300". */
    public String getFormattedCode() {
        return sae(codeNumber());
    }

    @Override
    public String toString() {
        return getFormattedCode();
    }
}
