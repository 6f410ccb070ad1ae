package com.melbevan.service.vehicle.topology.did;

/**
 * How a DID of the vehicle topology is laid out.
 */
public enum DidType {
    ASSEMBLY,
    BITMAPPED,
    DYNAMIC,
    PACKETED,
    SINGLE_VALUE,
    STRATEGY
}
