package com.melbevan.etis.runtime.services.vehicle.comms.iso14229.storeddata.response.data;

/**
 * One part of a decoded ISO 14229 ReadDTCInformation response.
 */
public interface DtcSnapshotRecordList {
}
