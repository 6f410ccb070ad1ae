package com.melbevan.otx.services.vehicle.model;

/**
 * How the measurement module delivers samples: streamed or in blocks.
 */
public enum ScopeMode {
    MM_STREAM,
    MM_BLOCK
}
