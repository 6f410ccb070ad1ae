package com.melbevan.otx.services.vehicle.model;

/**
 * How two measurement channels are combined, if at all.
 */
public enum ChannelMathFunction {
    NONE,
    CH_PLUS,
    CH_MINUS,
    CH_PRODUCT
}
