package com.melbevan.etis.runtime.services.vehicle.comms.iso14229.storeddata.response.data;

/**
 * Values of a decoded ISO 14229 ReadDTCInformation response, by key.
 */
public interface KeyedData<K, V> {
}
