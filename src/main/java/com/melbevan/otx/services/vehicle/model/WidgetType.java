package com.melbevan.otx.services.vehicle.model;

/**
 * How a signal is shown live.
 */
public enum WidgetType {
    DIGITAL,
    BAR,
    HISTO,
    XY
}
