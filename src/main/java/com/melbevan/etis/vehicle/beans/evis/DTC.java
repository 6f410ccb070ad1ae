package com.melbevan.etis.vehicle.beans.evis;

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
}
