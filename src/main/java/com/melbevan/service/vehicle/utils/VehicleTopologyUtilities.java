package com.melbevan.service.vehicle.utils;

import com.melbevan.etis.vehicle.beans.Vehicle;
import com.melbevan.service.vehicle.topology.VehicleTopology;
import com.melbevan.service.vehicle.topology.did.Did;
import com.melbevan.service.vehicle.topology.did.DidResponse;
import com.melbevan.service.vehicle.topology.did.DidType;
import com.melbevan.service.vehicle.topology.exceptions.TopologyDataException;
import com.melbevan.service.vehicle.topology.node.NodeResponse;
import com.melbevan.service.vehicle.topology.node.NodeResponseStatusImpl;
import com.melbevan.service.vehicle.topology.node.Warning;
import com.melbevan.service.vehicle.topology.part.DidResponseMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads warnings and stored DID responses out of a vehicle's topology.
 */
public final class VehicleTopologyUtilities {

    /** The warning code for a module that did not respond. */
    private static final int NOT_RESPONDING = 112;

    private VehicleTopologyUtilities() {
    }

    /** A warning for each module of the vehicle that did not respond when it was read. */
    public static List<Warning> getWarnings(Vehicle vehicle) throws TopologyDataException {
        List<Warning> warnings = new ArrayList<>();
        if (vehicle != null && vehicle.getTopology() != null && vehicle.getTopology().getCurrentDidList() != null) {
            for (NodeResponse response : vehicle.getTopology().getCurrentDidList()) {
                NodeResponseStatusImpl status = response.getResponseStatus();
                if (status != null && status.getResponseState() == NodeResponseStatusImpl.ResponseState.NO_RESPONSE) {
                    warnings.add(new Warning(NOT_RESPONDING, response.getNode().getAddressAsString()));
                }
            }
        }
        return warnings;
    }

    /**
     * The stored response of the DID of the module in the topology.
     *
     * @param moduleAddress the module's node address in hex, with or without "0x"
     * @return the response, or null when the module or the DID is not in the topology
     */
    public static DidResponse findDidResponse(VehicleTopology topology, int did, String moduleAddress)
            throws TopologyDataException {
        int address = Integer.parseInt(moduleAddress.replaceFirst("^0[xX]", ""), 16);
        if (topology != null && topology.getCurrentDidList() != null) {
            for (NodeResponse response : topology.getCurrentDidList()) {
                if (response.getNode() != null && response.getNode().getAddress() == address
                        && response.getDidResponses() != null) {
                    for (DidResponse didResponse : response.getDidResponses()) {
                        if (Integer.parseInt(didResponse.getDid().getIdentifier(), 16) == did) {
                            return didResponse;
                        }
                    }
                }
            }
        }
        return null;
    }

    /** Same as {@link #findDidResponse(VehicleTopology, int, String)} for a numeric node address. */
    public static DidResponse findDidResponse(VehicleTopology topology, int did, int moduleAddress)
            throws TopologyDataException {
        return findDidResponse(topology, did, Integer.toHexString(moduleAddress));
    }

    /**
     * Records a value written to a DID of a module in the topology: the DID's stored response is
     * replaced by the value, hex padded with leading zeros to the DID's length in bytes.
     *
     * @param nodeAddress the module's node address in hex, with or without "0x"
     * @param didId the DID in hex, without "0x"
     * @return whether the module is in the topology
     */
    public static boolean setVehicleDidValueInVM(VehicleTopology topology, String nodeAddress, String didId,
            long didLength, String didValue, DidType didType) throws TopologyDataException {
        int address = Integer.parseInt(nodeAddress.replaceFirst("^0[xX]", ""), 16);
        StringBuilder value = new StringBuilder(didValue);
        while (value.length() < didLength * 2) {
            value.insert(0, '0');
        }
        if (topology != null && topology.getCurrentDidList() != null) {
            for (NodeResponse response : topology.getCurrentDidList()) {
                if (response.getNode() != null && response.getNode().getAddress() == address
                        && response.getDidResponses() != null) {
                    response.getDidResponses().removeIf(
                            didResponse -> didResponse.getDid().getIdentifier().equalsIgnoreCase(didId));
                    response.getDidResponses().add(new DidResponse(new Did(didId.toUpperCase(), didType),
                            new DidResponseMessage(value.toString())));
                    return true;
                }
            }
        }
        return false;
    }
}
