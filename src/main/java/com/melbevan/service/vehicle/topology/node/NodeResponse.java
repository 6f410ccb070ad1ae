/*
 * Records one module's reply: its node, DID responses and status, set together by the constructor.
 * Gateway children nest further NodeResponse objects into a tree, but have no setter here. The
 * tester access interfaces are set separately.
 */
package com.melbevan.service.vehicle.topology.node;

import com.melbevan.service.vehicle.topology.did.DidResponse;
import java.util.List;
import java.util.Set;

/**
 * How one module answered when the vehicle was read: its DIDs, its status, and the modules behind it when it is a gateway.
 */
public class NodeResponse {

    private Node node;

    /**
     * Returned as the live set, so code that stores DID values edits this set in place.
     */
    private Set<DidResponse> didResponses;

    private Set<NodeResponse> gatewayChildren;

    private NodeResponseStatusImpl responseStatus;

    private List<TesterAccessInterface> testerAccessInterface;

    public Node getNode() {
        return node;
    }

    public Set<DidResponse> getDidResponses() {
        return didResponses;
    }

    public Set<NodeResponse> getGatewayChildren() {
        return gatewayChildren;
    }

    public NodeResponseStatusImpl getResponseStatus() {
        return responseStatus;
    }

    public List<TesterAccessInterface> getTesterAccessInterface() {
        return testerAccessInterface;
    }

    public void setTesterAccessInterface(List<TesterAccessInterface> testerAccessInterface) {
        this.testerAccessInterface = testerAccessInterface;
    }

    /**
     * A null set and an empty set both count as no children.
     */
    public boolean hasGatewayChildren() {
        return gatewayChildren != null && !gatewayChildren.isEmpty();
    }

    /**
     * As with the children, null and empty both mean no DID responses.
     */
    public boolean hasResponses() {
        return didResponses != null && !didResponses.isEmpty();
    }

    public NodeResponse() {
    }

    public NodeResponse(Node node, Set<DidResponse> didResponses, NodeResponseStatusImpl responseStatus) {
        this.node = node;
        this.didResponses = didResponses;
        this.responseStatus = responseStatus;
    }
}
