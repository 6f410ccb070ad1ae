/*
 * STAND-IN for the VCM M measurement library (com.bosch.vcmm.measurement). Called members only.
 */
package com.bosch.vcmm.measurement;

/**
 * Receives the measurement module's events (probe attached or removed, and so on).
 */
public interface ICallback {

    void callBackFunction(long timeStamp, long eventType, long subEvent, long extraInfo);
}
