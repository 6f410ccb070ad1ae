/*
 * Sends SecurityAccess requests for both SecurityAccess interfaces through one class and returns
 * the bytes the ECU answers after the sub-function. A call without data sends only the service id
 * and sub-function; a call with data appends it after them.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.impl.iso14229.mgmt;

import com.melbevan.etis.runtime.mdx.SubfunctionParameter;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.SimpleDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.AbstractActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.AbstractServiceFactory;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.transaction.SimpleDataResponseImpl;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.mgmt.SecurityAccess;
import com.melbevan.etis.runtime.utils.io.ByteCollection;

/**
 * SecurityAccess (ISO 14229 and GDS alike) over the ECU's transport: 27, the sub-function and
 * the key (or nothing); the bytes of the 67 answer after the sub-function are the seed.
 */
public class SecurityAccessImpl extends AbstractActiveService implements SecurityAccess,
        com.melbevan.etis.runtime.services.vehicle.comms.gds.mgmt.SecurityAccess {

    private static final int SID = 0x27;

    public SecurityAccessImpl(final AbstractServiceFactory factory) {
        super(factory);
    }

    @Override
    public TransactionResult<SimpleDataResponse<ByteCollection>> request(final SubfunctionParameter subfunction, final ByteCollection data)
        throws FordEtisRuntimeException {
        // Masking with 0x7F clears bit 7 before subfunction() sees the number, so 0x81 and 0x01
        // produce the same request.
        final ByteCollection request = new ByteCollection().append((byte) SID).append(subfunction(subfunction.getNumber() & 0x7F));
        // With null data only the service id and the sub-function go out.
        if (data != null) {
            request.append(data);
        }
        // For 67 01 AA BB the value is AA BB; Math.min keeps the copy in range, so an answer
        // shorter than two bytes yields an empty collection instead of an exception.
        return transact(request.toByteArray(), message -> new SimpleDataResponseImpl<>(
            ByteCollection.createWrap(java.util.Arrays.copyOfRange(message, Math.min(2, message.length), message.length))));
    }
}
