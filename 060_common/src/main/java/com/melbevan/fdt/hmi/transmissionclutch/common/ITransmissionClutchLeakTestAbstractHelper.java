package com.melbevan.fdt.hmi.transmissionclutch.common;

/**
 * @category Abstract Impl Helpers
 */
public interface ITransmissionClutchLeakTestAbstractHelper {
}
