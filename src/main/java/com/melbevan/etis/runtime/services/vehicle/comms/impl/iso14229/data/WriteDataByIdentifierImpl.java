/*
 * Builds a WriteDataByIdentifier request of 2E, the DID number's high and low byte and the value's
 * bytes, and sends it through the transport of AbstractActiveService. The value may be a
 * ByteCollection, a byte array, or anything else, which is turned into text and parsed.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.impl.iso14229.data;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.SimpleDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.AbstractActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.AbstractServiceFactory;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.transaction.SimpleDataResponseImpl;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.WriteDataByIdentifier;
import com.melbevan.etis.runtime.utils.io.ByteCollection;

/**
 * WriteDataByIdentifier over the ECU's transport: 0x2E, the two-byte identifier and the value.
 */
public class WriteDataByIdentifierImpl extends AbstractActiveService implements WriteDataByIdentifier {

    private static final int SID = 0x2E;

    public WriteDataByIdentifierImpl(final AbstractServiceFactory factory) {
        super(factory);
    }

    @Override
    public TransactionResult<SimpleDataResponse<Did>> request(final Did did, final Object value) throws FordEtisRuntimeException {
        // The number is split high byte first, so 0xF190 becomes F1 90; bits above the low 16 are
        // dropped.
        final ByteCollection request = new ByteCollection().append((byte) SID)
            .append(new byte[] {(byte) (did.getNumber() >> 8), (byte) did.getNumber()});
        if (value instanceof ByteCollection) {
            request.append((ByteCollection) value);
        } else if (value instanceof byte[]) {
            request.append((byte[]) value);
        } else {
            // String.valueOf turns a null value into the text "null" before ByteCollection.parse
            // sees it.
            request.append(ByteCollection.parse(String.valueOf(value)));
        }
        // The response carries the requested DID, not data from the answer.
        return transact(request.toByteArray(), message -> new SimpleDataResponseImpl<>(did));
    }
}
