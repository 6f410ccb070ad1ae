/*
 * Exposes the snapshot records both parsed, keyed by record number, and raw. isParseable tells
 * which view holds the answer's data.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.iso14229.storeddata.response;

import java.util.Set;

import com.melbevan.etis.runtime.services.vehicle.comms.core.exception.NoSuchDataException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.Response;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.storeddata.response.data.DtcSnapshotRecordList;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.storeddata.response.data.DtcStatus;
import com.melbevan.etis.runtime.utils.io.ByteCollection;

/**
 * The answer to ReadDTCInformation reportDTCSnapshotRecordByDTCNumber (0x19 0x04): the snapshot
 * records of one DTC, by record number.
 */
public interface DtcSnapshotRecordByDtcNumberResponse extends Response, Iterable<Byte> {

    /**
     * Snapshot record numbers, the keys for getData.
     */
    Set<Byte> getKeySet();

    /**
     * Throws NoSuchDataException when the record number has no data.
     */
    DtcSnapshotRecordList getData(Byte key) throws NoSuchDataException;

    Byte getReportType();

    /**
     * The status of the DTC the snapshots belong to.
     */
    DtcStatus getDtcAndStatusRecord();

    ByteCollection getRawSnapshotData();

    /**
     * When false, getUnparsableData holds what could not be decoded.
     */
    boolean isParseable();

    ByteCollection getUnparsableData();
}
