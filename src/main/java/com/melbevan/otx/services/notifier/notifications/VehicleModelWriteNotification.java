/*
 * Immutable value pushed for one node written while the vehicle model is stored, carrying the
 * node's name, its counter and the total number of nodes.
 */
package com.melbevan.otx.services.notifier.notifications;

/**
 * Pushed for each node written while the vehicle model is stored.
 */
public class VehicleModelWriteNotification {

    private final String nodeName;

    /**
     * Stored as given. Nothing checks that it stays within totalNodes or that totalNodes is
     * positive.
     */
    private final int nodeCounter;

    private final int totalNodes;

    public VehicleModelWriteNotification(String nodeName, int nodeCounter, int totalNodes) {
        this.nodeName = nodeName;
        this.nodeCounter = nodeCounter;
        this.totalNodes = totalNodes;
    }

    public String getNodeName() {
        return nodeName;
    }

    public int getNodeCounter() {
        return nodeCounter;
    }

    public int getTotalNodes() {
        return totalNodes;
    }
}
