/*
 * Builds OBD mode 06 requests and decodes their answers in two ways. requestSupportedOBDMIDs sends
 * several OBDMIDs and keys each answer's four-byte support bitmaps by OBDMID, while request sends
 * one OBDMID and cuts its answer into nine-byte test records. Each record is copied into a
 * TestData, whose getters wrap fixed slices of it in RawValue objects that decode unsigned
 * big-endian numbers. Mode06Response carries the address, the raw answer and the decoded tests.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.iso15031.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.services.common.exceptions.DataDecodingException;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.SubFieldValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.AbstractActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.AbstractServiceFactory;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.transaction.KeyedDataResponseImpl;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.transaction.ResponseData;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.RequestOnboardTestResults;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.data.OnboardTestData;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.data.OnboardTestResult;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.data.UnitAndScalingValueNew;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.transaction.SimpleDataResponseObdMode06;
import com.melbevan.etis.runtime.utils.io.ByteCollection;

/**
 * OBD mode 06 (ISO 15031-5 on CAN): 06 and the OBDMIDs. A support OBDMID (00, 20, ...) answers
 * four bitmap bytes; a test OBDMID answers, for each test, the OBDMID, the test id, the unit and
 * scaling id and the two-byte value, minimum and maximum limits.
 */
public class RequestOnboardTestResultsImpl extends AbstractActiveService implements RequestOnboardTestResults {

    private static final int SID = 0x06;
    /**
     * A support record is the OBDMID plus these bitmap bytes, 1 + 4 = 5 bytes.
     */
    private static final int SUPPORT_BYTES = 4;
    /**
     * OBDMID, test ID, unit and scaling ID, then three two-byte numbers: 1 + 1 + 1 + 6 = 9 bytes.
     */
    private static final int TEST_RECORD_BYTES = 9;

    public RequestOnboardTestResultsImpl(final AbstractServiceFactory factory) {
        super(factory);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public TransactionResult<List<?>> requestSupportedOBDMIDs(final Short[] obdmids) throws FordEtisRuntimeException {
        final byte[] request = new byte[1 + obdmids.length];
        request[0] = SID;
        for (int i = 0; i < obdmids.length; i++) {
            // Only the low byte of each OBDMID is sent, so 160 goes out as A0.
            request[1 + i] = obdmids[i].byteValue();
        }
        return (TransactionResult) factory.transactByResponder(request, (address, message) -> {
            final Map<Short, List<?>> support = new LinkedHashMap<>();
            // Records start after the response byte at index 1 and step by 5; a trailing partial
            // record is dropped. Example: 46 00 FF FF FF FF 20 80 00 00 01 gives keys 0 and 32,
            // each with its four bytes.
            for (int offset = 1; offset + 1 + SUPPORT_BYTES <= message.length; offset += 1 + SUPPORT_BYTES) {
                final List<Byte> bitmap = new ArrayList<>();
                for (int i = 1; i <= SUPPORT_BYTES; i++) {
                    bitmap.add(message[offset + i]);
                }
                // The key is the unsigned OBDMID, so A0 becomes 160, not -96; a repeated OBDMID
                // replaces the earlier bitmap but keeps its first place in the LinkedHashMap.
                support.put((short) (message[offset] & 0xFF), bitmap);
            }
            return new KeyedDataResponseImpl<>(address, support, ByteCollection.createWrap(message));
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public TransactionResult<OnboardTestResult> request(final Did obdmid) throws FordEtisRuntimeException {
        // The OBDMID's number is cut to its low byte for the request.
        return (TransactionResult) factory.transactByResponder(new byte[] {SID, (byte) obdmid.getNumber()}, (address, message) -> {
            final List<OnboardTestData> tests = new ArrayList<>();
            // Nine-byte records follow the response byte, and leftover bytes at the end are
            // ignored. The OBDMID byte in each record is not compared with the requested one. A
            // 19-byte answer gives two tests.
            for (int offset = 1; offset + TEST_RECORD_BYTES <= message.length; offset += TEST_RECORD_BYTES) {
                tests.add(new TestData(Arrays.copyOfRange(message, offset, offset + TEST_RECORD_BYTES)));
            }
            // The list built above is given as the OnboardTestResult through a lambda.
            return new Mode06Response(address, ByteCollection.createWrap(message), () -> tests);
        });
    }

    /** One test record: OBDMID, test id, unit and scaling id, value, minimum, maximum. */
    private static final class TestData implements OnboardTestData {

        /**
         * A copy of one record, cut from the answer with copyOfRange.
         */
        private final byte[] record;

        TestData(final byte[] record) {
            this.record = record;
        }

        @Override
        public short getTest() {
            // Unsigned test ID from index 1, 0 to 255.
            return (short) (record[1] & 0xFF);
        }

        @Override
        public UnitAndScalingValueNew getUnitAndScaling() {
            // A new one-byte RawValue is made on each call, and the anonymous wrapper forwards
            // both methods to it, so the ID decodes as a plain number.
            final RawValue id = new RawValue(record, 2, 1);
            return new UnitAndScalingValueNew() {
                @Override
                public ByteCollection getEncodedValue() {
                    return id.getEncodedValue();
                }

                @Override
                public <T> T getDecodedValue(final Class<T> type) throws DataDecodingException {
                    return id.getDecodedValue(type);
                }
            };
        }

        @Override
        public SubFieldValue getTestValue() {
            // Value at bytes 3-4 and limits at 5-6 and 7-8, each a fresh two-byte RawValue on
            // every call.
            return new RawValue(record, 3, 2);
        }

        @Override
        public SubFieldValue getMinTestLimit() {
            return new RawValue(record, 5, 2);
        }

        @Override
        public SubFieldValue getMaxTestLimit() {
            return new RawValue(record, 7, 2);
        }
    }

    /** Unsigned bytes of a test record, decoded as a number. */
    private static final class RawValue implements SubFieldValue {

        private final ByteCollection bytes;

        RawValue(final byte[] record, final int offset, final int size) {
            bytes = ByteCollection.createWrap(Arrays.copyOfRange(record, offset, offset + size));
        }

        @Override
        public ByteCollection getEncodedValue() {
            return bytes;
        }

        @Override
        public <T> T getDecodedValue(final Class<T> type) throws DataDecodingException {
            // Builds an unsigned big-endian number: 01 F4 gives 0x01F4 = 500. Test records hold at
            // most two bytes per value, so the int cast keeps it.
            long value = 0;
            for (byte b : bytes.toByteArray()) {
                value = (value << 8) | (b & 0xFF);
            }
            if (type == Integer.class) {
                return type.cast((int) value);
            } else if (type == Long.class) {
                return type.cast(value);
            } else if (type == Double.class) {
                return type.cast((double) value);
            } else if (type == String.class) {
                return type.cast(Long.toString(value));
            }
            // Any type other than Integer, Long, Double or String fails here.
            throw new DataDecodingException("A test value is no " + type.getSimpleName());
        }
    }

    /** The answer of one ECU to a test OBDMID. */
    private static final class Mode06Response extends ResponseData implements SimpleDataResponseObdMode06<OnboardTestResult> {

        private final OnboardTestResult result;

        Mode06Response(final long address, final ByteCollection rawData, final OnboardTestResult result) {
            super(true, rawData, address);
            this.result = result;
        }

        @Override
        public OnboardTestResult getData() {
            return result;
        }
    }
}
