package com.melbevan.dsp.domain.vehicle.data.module.did;

/**
 * Turns the description id of an enumerated member into the text shown for it.
 */
public interface EnumeratedDidParameterDecoder {

    String decode(String descriptionId);
}
