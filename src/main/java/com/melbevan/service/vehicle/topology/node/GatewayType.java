package com.melbevan.service.vehicle.topology.node;

/**
 * Whether a node of the vehicle topology is reached through a gateway.
 */
public enum GatewayType {
    TRUE,
    FALSE
}
