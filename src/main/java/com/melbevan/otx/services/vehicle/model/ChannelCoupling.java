package com.melbevan.otx.services.vehicle.model;

/**
 * How a measurement channel is coupled: DC or AC.
 */
public enum ChannelCoupling {
    MM_DC,
    MM_AC
}
