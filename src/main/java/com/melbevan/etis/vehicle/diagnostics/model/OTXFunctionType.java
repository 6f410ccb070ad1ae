package com.melbevan.etis.vehicle.diagnostics.model;

/**
 * What an OTX application does: collect data, or orchestrate other applications.
 */
public enum OTXFunctionType {
    DATA_COLLECTION,
    ORCHESTRATOR
}
