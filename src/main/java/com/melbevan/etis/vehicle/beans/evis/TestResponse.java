/*
 * Gives read access to one module's answers: network type, node address text and per-request
 * results. Nothing here assigns the fields, so each getter returns null until they are set some
 * other way.
 */
package com.melbevan.etis.vehicle.beans.evis;

import com.melbevan.service.vehicle.topology.node.NetworkType;
import java.util.List;

/**
 * One module's answers to a network test.
 */
public class TestResponse {

    private NetworkType networkType;

    private String nodeAddress;

    private List<TestResultResponse> testResultResponses;

    public NetworkType getNetworkType() {
        return networkType;
    }

    public String getNodeAddress() {
        return nodeAddress;
    }

    public List<TestResultResponse> getTestResultResponses() {
        return testResultResponses;
    }
}
