/*
 * Reads several DIDs in one request and splits the answer into one DidValueImpl per DID, keyed by
 * the Did objects that were asked for. The synchronous call lets the factory pass the answering
 * module's address to decode, while the asynchronous one uses the factory's target address; both
 * prefix that address to the raw answer.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.impl.iso14229.data;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.async.AsyncTransaction;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.AbstractActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.AbstractServiceFactory;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.transaction.KeyedDataResponseImpl;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.ReadDataByIdentifier;
import com.melbevan.etis.runtime.utils.io.ByteCollection;

/**
 * ReadDataByIdentifier over the ECU's transport: 0x22 and the two-byte identifiers; each record of
 * the 0x62 answer is the identifier and the DID's bytes, of the DID's MDX size (the rest of the
 * answer for the last DID). The raw data is the answer as a J2534 device delivers it: the
 * module's four-byte CAN id, then the 0x62 answer.
 */
public class ReadDataByIdentifierImpl extends AbstractActiveService implements ReadDataByIdentifier {

    private static final int SID = 0x22;

    public ReadDataByIdentifierImpl(final AbstractServiceFactory factory) {
        super(factory);
    }

    @Override
    public TransactionResult<KeyedDataResponse<Did, DidValue>> request(final Did... dids) throws FordEtisRuntimeException {
        return factory.transactByResponder(encode(dids), (address, message) -> decode(address, message, dids));
    }

    @Override
    public AsyncTransaction<KeyedDataResponse<Did, DidValue>> asyncRequest(final Did... dids) {
        return asyncTransact(encode(dids), message -> decode(factory.getTargetAddress(), message, dids));
    }

    private static byte[] encode(final Did... dids) {
        // One byte for the service and two per DID: two DIDs give a five-byte request such as 22
        // F1 90 F1 88.
        final byte[] request = new byte[1 + 2 * dids.length];
        request[0] = (byte) SID;
        for (int i = 0; i < dids.length; i++) {
            request[1 + 2 * i] = (byte) (dids[i].getNumber() >> 8);
            request[2 + 2 * i] = (byte) dids[i].getNumber();
        }
        return request;
    }

    private static KeyedDataResponse<Did, DidValue> decode(final long address, final byte[] message, final Did... dids) {
        final Map<Did, DidValue> values = new LinkedHashMap<>();
        // Offset 1 skips 0x62.
        int offset = 1;
        while (offset + 2 <= message.length) {
            final int number = ((message[offset] & 0xFF) << 8) | (message[offset + 1] & 0xFF);
            offset += 2;
            Did did = null;
            // Matching is by number alone; if two requested Did objects share a number, the later
            // one in the array wins, because the loop does not stop at the first match.
            for (Did candidate : dids) {
                if (candidate.getNumber() == number) {
                    did = candidate;
                }
            }
            // An identifier that was not requested stops parsing, and any records after it are
            // left out of the map.
            if (did == null) {
                break;
            }
            final boolean last = values.size() == dids.length - 1;
            // Asking for 0xF190 of MDX size 17 and 0xF188, the answer 62 F1 90, 17 bytes, F1 88, n
            // bytes gives the first record bytes 3 to 19, and the second, as the last expected
            // DID, all n bytes left; a DID without a positive MDX size also takes the rest.
            final int size = last || did.getByteSize() <= 0 ? message.length - offset
                : (int) Math.min(did.getByteSize(), message.length - offset);
            final ByteCollection value = ByteCollection.createWrap(java.util.Arrays.copyOfRange(message, offset, offset + size));
            values.put(did, new DidValueImpl(did, value));
            offset += size;
        }
        // ByteBuffer writes the address big-endian, and the cast keeps only its low 32 bits.
        final byte[] raw = ByteBuffer.allocate(4 + message.length).putInt((int) address).put(message).array();
        return new KeyedDataResponseImpl<>(address, values, ByteCollection.createWrap(raw));
    }
}
