package com.melbevan.service.vehicle.topology.node;

import java.util.Date;
import java.util.Set;

/**
 * A node of the vehicle topology built by a tool from the module toolbox data rather than read
 * from the vehicle: its address, name, networks and the physical network it sits on.
 */
public class NodeImpl extends Node {

    private final String physicalNetworkName;

    /**
     * @param parent the gateway node the node is reached through; null when none
     * @param date when the node was read; null when it was not
     * @param level the node's depth below the tester
     */
    public NodeImpl(final SpecificationCategory specificationCat, final String name, final int address,
            final GatewayType gatewayType, final String physicalNetworkName, final Set<NetworkType> networks,
            final Node parent, final Date date, final int level) {
        super(address, name, networks, specificationCat, date);
        this.physicalNetworkName = physicalNetworkName;
    }

    @Override
    public String getPhysicalNetworkName() {
        final String setName = super.getPhysicalNetworkName();
        return setName != null ? setName : physicalNetworkName;
    }
}
