package com.melbevan.service.vehicle.topology.node;

import java.util.HashSet;

/**
 * The response record of a node a tool polls itself; it starts with no DID responses.
 */
public class NodeResponseImpl extends NodeResponse {

    public NodeResponseImpl(final Node node) {
        super(node, new HashSet<>(), null);
    }
}
