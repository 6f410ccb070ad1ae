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

        // Names shorter than three characters make substring throw. A first argument starting with
        // PCM returns -1 even when the second one does too.
        if (node1.getNode().getName().substring(0, 3).equals("PCM")) {
            return -1;
        }
        if (node2.getNode().getName().substring(0, 3).equals("PCM")) {
            return 1;
        }
        return node1.getNode().getName().compareTo(node2.getNode().getName());
    }
}
