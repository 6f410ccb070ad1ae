package com.melbevan.fdt.application.network.configure;

import com.melbevan.service.vehicle.topology.node.NodeResponse;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders node responses by node name, with names starting with "PCM" placed first.
 *
 */
public class AcronymComparator implements Comparator<NodeResponse>, java.io.Serializable {
    private static final long serialVersionUID = 1L;

    @Override
    public int compare(NodeResponse node1, NodeResponse node2) {

        // Names starting with PCM come before all others; names in the same group are ordered by name.
        if (node1.getNode().getName().startsWith("PCM") && !node2.getNode().getName().startsWith("PCM")) {
            return -1;
        }
        if (node2.getNode().getName().startsWith("PCM") && !node1.getNode().getName().startsWith("PCM")) {
            return 1;
        }
        return node1.getNode().getName().compareTo(node2.getNode().getName());
    }
}
