package com.melbevan.etis.vehicle.beans.evis;

import java.util.Date;

import com.melbevan.service.vehicle.topology.node.NetworkType;

/**
 * A DTC as the vehicle information service reports it: module, code, failure type and status byte as hex text.
 */
public class DTC {

    private String nodeAddress;

    private String dTCId;

    private String dTCFailureType;

    private String dTCStatusBit;

    private String dTCTransform;

    private String description;

    private DTCType dtcType;

    private NetworkType networkType;

    private ProtocolType protocol;

    private byte[] dTCValue;

    private SnapshotList snapshotList;

    private Date timestamp;

    private String dtcFormat;

    public String getNodeAddress() {
        return nodeAddress;
    }

    public String getDTCId() {
        return dTCId;
    }

    public String getDTCFailureType() {
        return dTCFailureType;
    }

    public String getDTCStatusBit() {
        return dTCStatusBit;
    }

    public String getDTCTransform() {
        return dTCTransform;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public DTCType getDtcType() {
        return dtcType;
    }

    public NetworkType getNetworkType() {
        return networkType;
    }

    public void setProtocol(ProtocolType protocol) {
        this.protocol = protocol;
    }

    public DTC() {
    }

    /**
     * @param nodeAddress the module's address in lower-case hex, as {@code Node#getAddressAsString}
     * @param dTCId the code, for example "P0300"
     * @param dTCFailureType the failure type byte in hex
     * @param dTCStatusBit the status byte in hex
     */
    public DTC(String nodeAddress, String dTCId, String dTCFailureType, String dTCStatusBit) {
        this.nodeAddress = nodeAddress;
        this.dTCId = dTCId;
        this.dTCFailureType = dTCFailureType;
        this.dTCStatusBit = dTCStatusBit;
    }

    public void setNodeAddress(String nodeAddress) {
        this.nodeAddress = nodeAddress;
    }

    public void setDTCId(String dTCId) {
        this.dTCId = dTCId;
    }

    public void setDTCFailureType(String dTCFailureType) {
        this.dTCFailureType = dTCFailureType;
    }

    public void setDTCStatusBit(String dTCStatusBit) {
        this.dTCStatusBit = dTCStatusBit;
    }

    public void setDTCTransform(String dTCTransform) {
        this.dTCTransform = dTCTransform;
    }

    public void setDtcType(DTCType dtcType) {
        this.dtcType = dtcType;
    }

    public void setNetworkType(NetworkType networkType) {
        this.networkType = networkType;
    }

    public ProtocolType getProtocol() {
        return protocol;
    }

    /** The code bytes as the module sent them. */
    public byte[] getDTCValue() {
        return dTCValue;
    }

    public void setDTCValue(byte[] dTCValue) {
        this.dTCValue = dTCValue;
    }

    public SnapshotList getSnapshotList() {
        return snapshotList;
    }

    public void setSnapshotList(SnapshotList snapshotList) {
        this.snapshotList = snapshotList;
    }

    /** When the code was read or cleared. */
    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    /** The DTC format identifier of the module, for example "04". */
    public String getDtcFormat() {
        return dtcFormat;
    }

    public void setDtcFormat(String dtcFormat) {
        this.dtcFormat = dtcFormat;
    }
}
