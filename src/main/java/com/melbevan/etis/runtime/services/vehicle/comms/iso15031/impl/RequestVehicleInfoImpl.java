/*
 * Sends OBD mode 09 requests in two forms. requestSupport asks several support info types at once
 * and keys each answer's four-byte bitmaps by the info type whose low byte matches the record's
 * header. request asks one info type and returns everything after the echoed info type as a single
 * DidValue. Both keep the whole answer as raw data beside the decoded values.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.iso15031.impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.AbstractActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.AbstractServiceFactory;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.transaction.KeyedDataResponseImpl;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.transaction.ListDataResponseImpl;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.iso14229.data.DidValueImpl;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.RequestVehicleInfo;
import com.melbevan.etis.runtime.utils.io.ByteCollection;

/**
 * OBD mode 09: 09 and the info type; the 49 answer repeats the info type before its data.
 */
public class RequestVehicleInfoImpl extends AbstractActiveService implements RequestVehicleInfo {

    private static final int SID = 0x09;
    /** A support info type (00, 20, ...) answers four bitmap bytes. */
    private static final int SUPPORT_BYTES = 4;

    public RequestVehicleInfoImpl(final AbstractServiceFactory factory) {
        super(factory);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public TransactionResult<DidValue> requestSupport(final Did[] infoTypes) throws FordEtisRuntimeException {
        final byte[] request = new byte[1 + infoTypes.length];
        request[0] = SID;
        for (int i = 0; i < infoTypes.length; i++) {
            // Only the low byte of each info type number is sent.
            request[1 + i] = (byte) infoTypes[i].getNumber();
        }
        return (TransactionResult) factory.transactByResponder(request, (address, message) -> {
            final Map<Did, DidValue> values = new LinkedHashMap<>();
            // Five-byte records follow the response byte at index 1, and a trailing partial record
            // is skipped. Example: 49 00 54 40 00 00 gives the info type numbered 0 the bytes 54
            // 40 00 00.
            for (int offset = 1; offset + 1 + SUPPORT_BYTES <= message.length; offset += 1 + SUPPORT_BYTES) {
                for (Did infoType : infoTypes) {
                    // Records whose header matches no asked info type are ignored; if two asked
                    // info types share a low byte, both get the record.
                    if ((infoType.getNumber() & 0xFF) == (message[offset] & 0xFF)) {
                        values.put(infoType, new DidValueImpl(infoType,
                            ByteCollection.createWrap(Arrays.copyOfRange(message, offset + 1, offset + 1 + SUPPORT_BYTES))));
                    }
                }
            }
            return new KeyedDataResponseImpl<>(address, values, ByteCollection.createWrap(message));
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public TransactionResult<DidValue> request(final Did infoType) throws FordEtisRuntimeException {
        // Data starts at index 2, after the response byte and the echoed info type. Math.min turns
        // a one-byte or empty answer into empty data instead of an exception.
        return (TransactionResult) factory.transactByResponder(new byte[] {SID, (byte) infoType.getNumber()},
            (address, message) -> new ListDataResponseImpl<DidValue>(address, Collections.singletonList(
                new DidValueImpl(infoType, ByteCollection.createWrap(Arrays.copyOfRange(message, Math.min(2, message.length), message.length)))),
                ByteCollection.createWrap(message)));
    }
}
