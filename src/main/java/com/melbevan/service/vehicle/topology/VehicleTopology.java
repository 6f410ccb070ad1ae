/*
 * Holds the vehicle's node responses as a set and its planned flash actions as a list. Both are
 * null after the no-arg constructor, and only the DID list has a setter. The getters declare
 * TopologyDataException but here just return the fields.
 */
package com.melbevan.service.vehicle.topology;

import com.melbevan.service.vehicle.flash.FlashAction;
import com.melbevan.service.vehicle.topology.exceptions.TopologyDataException;
import com.melbevan.service.vehicle.topology.node.NodeResponse;
import java.util.List;
import java.util.Set;

/**
 * The modules of a vehicle and what each answered when it was read, with the planned flash actions.
 */
public class VehicleTopology {

    /**
     * Returned as is rather than copied, so callers that add or remove node responses change this
     * topology directly.
     */
    private Set<NodeResponse> currentDidList;

    private List<FlashAction> flashActionList;

    public Set<NodeResponse> getCurrentDidList() throws TopologyDataException {
        return currentDidList;
    }

    public List<FlashAction> getFlashActionList() throws TopologyDataException {
        return flashActionList;
    }

    public VehicleTopology() {
    }

    public VehicleTopology(Set<NodeResponse> currentDidList, List<FlashAction> flashActionList) {
        this.currentDidList = currentDidList;
        this.flashActionList = flashActionList;
    }

    /** Same as {@link #getCurrentDidList()}. */
    public Set<NodeResponse> getVehicleCurrentDidList() throws TopologyDataException {
        return currentDidList;
    }

    public void setCurrentDidList(Set<NodeResponse> currentDidList) {
        this.currentDidList = currentDidList;
    }
}
