/*
 * Reads DTCs by status mask, or one DTC's snapshot record, by sending 19 with sub-function 02 or
 * 04 and parsing the answer in StatusRecords or Snapshots. The blocking calls take the address of
 * the answering module from transactByResponder; the async status call uses the factory's target
 * address. StatusRecords groups four-byte records by their two-byte DTC number, while Snapshots
 * reads only the status byte and hands the snapshot bytes over raw.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.impl.iso14229.storeddata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.melbevan.etis.runtime.mdx.Dtc;
import com.melbevan.etis.runtime.mdx.DtcFailureType;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.exception.NoSuchDataException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.async.AsyncTransaction;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.AbstractActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.AbstractServiceFactory;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.transaction.ResponseData;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.storeddata.ReadDTCInformation;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.storeddata.response.DtcAndStatusRecordListResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.storeddata.response.DtcSnapshotRecordByDtcNumberResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.storeddata.response.data.DtcAndStatusRecord;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.storeddata.response.data.DtcSnapshotRecordList;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.storeddata.response.data.DtcStatus;
import com.melbevan.etis.runtime.utils.io.ByteCollection;

/**
 * ReadDTCInformation over the ECU's transport. 19 02 mask answers 59 02, the status availability
 * mask and records of a three-byte DTC (two-byte DTC number, failure type) and its status; 19 04
 * DTC record answers 59 04, the DTC, its status and the snapshot records.
 */
public class ReadDTCInformationImpl extends AbstractActiveService implements ReadDTCInformation {

    private static final int SID = 0x19;
    private static final int BY_STATUS_MASK = 0x02;
    private static final int SNAPSHOT_BY_DTC_NUMBER = 0x04;

    public ReadDTCInformationImpl(final AbstractServiceFactory factory) {
        super(factory);
    }

    @Override
    public TransactionResult<DtcAndStatusRecordListResponse> reportDtcAndStatusRecordListByStatusMask(final ByteCollection masks)
        throws FordEtisRuntimeException {
        // The constructor reference receives the responder's address and the answer bytes.
        return factory.transactByResponder(byStatusMask(masks), StatusRecords::new);
    }

    @Override
    public AsyncTransaction<DtcAndStatusRecordListResponse> asyncReportDtcAndStatusRecordListByStatusMask(final ByteCollection masks) {
        return asyncTransact(byStatusMask(masks), message -> new StatusRecords(factory.getTargetAddress(), message));
    }

    @Override
    public TransactionResult<DtcSnapshotRecordByDtcNumberResponse> reportDtcSnapshotRecordByDtcNumber(final Dtc dtc,
            final DtcFailureType failureType, final Byte snapshotNumber) throws FordEtisRuntimeException {
        final int number = dtc.getNumber();
        // The DTC number is sent as two bytes, high byte first, with higher bits dropped; a null
        // failure type sends 0 and a null snapshot number sends 0xFF.
        final byte[] request = {SID, SNAPSHOT_BY_DTC_NUMBER, (byte) (number >> 8), (byte) number,
            (byte) (failureType == null ? 0 : failureType.getNumber()), snapshotNumber == null ? (byte) 0xFF : snapshotNumber};
        return factory.transactByResponder(request, Snapshots::new);
    }

    private static byte[] byStatusMask(final ByteCollection masks) {
        // The whole mask collection is appended, whatever its length.
        return new ByteCollection().append((byte) SID).append((byte) BY_STATUS_MASK).append(masks).toByteArray();
    }

    /** A failure type of a DTC with its status. */
    private static final class Record implements DtcAndStatusRecord {
        /**
         * Read by StatusRecords through casts, which hold because it only ever adds Record
         * instances.
         */
        private final short failureType;
        private final short status;

        Record(final short failureType, final short status) {
            this.failureType = failureType;
            this.status = status;
        }
    }

    /** The records of a 59 02 answer, by two-byte DTC number. */
    private static final class StatusRecords extends ResponseData implements DtcAndStatusRecordListResponse {

        private final short availabilityMask;
        /**
         * Insertion order follows the answer; a DTC number seen with several failure types keeps
         * one record per occurrence, in answer order.
         */
        private final Map<Integer, List<DtcAndStatusRecord>> records = new LinkedHashMap<>();

        StatusRecords(final long address, final byte[] message) {
            super(true, ByteCollection.createWrap(message), address);
            // An answer of two bytes or fewer gives mask 0 and no records.
            availabilityMask = message.length > 2 ? (short) (message[2] & 0xFF) : 0;
            // Only whole four-byte records are read: for a ten-byte answer the record at index 3
            // is read, and the two bytes from index 7 are ignored because 7 + 3 is not below 10.
            for (int i = 3; i + 3 < message.length; i += 4) {
                // Bytes i and i+1 form the key unsigned, so 12 34 gives 0x1234; bytes i+2 and i+3
                // are the failure type and the status.
                final int dtc = ((message[i] & 0xFF) << 8) | (message[i + 1] & 0xFF);
                records.computeIfAbsent(dtc, d -> new ArrayList<>()).add(new Record((short) (message[i + 2] & 0xFF), (short) (message[i + 3] & 0xFF)));
            }
        }

        @Override
        public Short getDTCStatusAvailabilityMask() {
            return availabilityMask;
        }

        @Override
        public Short getReportType() {
            return BY_STATUS_MASK;
        }

        @Override
        public Set<Integer> getKeySet() {
            return records.keySet();
        }

        @Override
        public List<DtcAndStatusRecord> getData(final Integer key) throws NoSuchDataException {
            final List<DtcAndStatusRecord> list = records.get(key);
            if (list == null) {
                // Throws for an unknown number, while getStatus and getFailureTypes return an
                // empty list for one.
                throw new NoSuchDataException("No DTC " + Integer.toHexString(key));
            }
            return list;
        }

        @Override
        public Iterator<Integer> iterator() {
            return records.keySet().iterator();
        }

        @Override
        public Map<Integer, List<DtcAndStatusRecord>> getAllRecords() {
            // A read-only view of the live map; the lists inside are not wrapped.
            return Collections.unmodifiableMap(records);
        }

        @Override
        public List<Short> getStatus(final int index) {
            // The 0xFF mask passes every status bit.
            return getStatus(index, (byte) 0xFF);
        }

        @Override
        public List<Short> getStatus(final int index, final byte maxRequestedStatus) {
            final List<Short> statuses = new ArrayList<>();
            for (DtcAndStatusRecord record : records.getOrDefault(index, Collections.emptyList())) {
                // Each status is ANDed with the mask and kept unsigned: status 0x2F with mask 0x09
                // gives 0x09. The byte 0xFF sign-extends to all ones, so it leaves the status
                // unchanged.
                statuses.add((short) (((Record) record).status & maxRequestedStatus & 0xFF));
            }
            return statuses;
        }

        @Override
        public List<Short> getFailureTypes(final int index) {
            final List<Short> types = new ArrayList<>();
            for (DtcAndStatusRecord record : records.getOrDefault(index, Collections.emptyList())) {
                types.add(((Record) record).failureType);
            }
            return types;
        }
    }

    /**
     * A 59 04 answer. Its snapshot records are left unparsed: their layout is the module's.
     */
    private static final class Snapshots extends ResponseData implements DtcSnapshotRecordByDtcNumberResponse {

        /**
         * The whole answer: 59, 04, three DTC bytes, the status at index 5, then the snapshot
         * records from index 6.
         */
        private final byte[] message;

        Snapshots(final long address, final byte[] message) {
            super(true, ByteCollection.createWrap(message), address);
            this.message = message;
        }

        @Override
        public Set<Byte> getKeySet() {
            // No keys, so iterator yields nothing.
            return Collections.emptySet();
        }

        @Override
        public DtcSnapshotRecordList getData(final Byte key) throws NoSuchDataException {
            // Always throws, since records are never parsed.
            throw new NoSuchDataException("Snapshot record " + key + " is not parsed");
        }

        @Override
        public Byte getReportType() {
            return SNAPSHOT_BY_DTC_NUMBER;
        }

        /** @return the status byte of the DTC */
        @Override
        public DtcStatus getDtcAndStatusRecord() {
            // Index 5 follows 59, 04 and the three DTC bytes; a shorter answer reports status 0.
            final int status = message.length > 5 ? message[5] & 0xFF : 0;
            return new DtcStatus() {
                @Override
                public String toString() {
                    // Shown as two uppercase hex digits, e.g. 2F.
                    return String.format("%02X", status);
                }
            };
        }

        @Override
        public Iterator<Byte> iterator() {
            return getKeySet().iterator();
        }

        @Override
        public ByteCollection getRawSnapshotData() {
            // Math.min keeps the copy in range, so an answer of six bytes or fewer gives an empty
            // collection.
            return ByteCollection.createWrap(Arrays.copyOfRange(message, Math.min(6, message.length), message.length));
        }

        @Override
        public boolean isParseable() {
            return false;
        }

        @Override
        public ByteCollection getUnparsableData() {
            // The same bytes as getRawSnapshotData, since isParseable is always false.
            return getRawSnapshotData();
        }
    }
}
