/*
 * Sends one InputOutputControlByIdentifier request for an MDX DID and returns the control status
 * record the module answers with. The request is built in order in a ByteCollection and sent
 * through AbstractActiveService's transact, whose decoder slices the record out of the answer.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.impl.iso14229.data;

import java.util.Arrays;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.IoControlParameter;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.SimpleDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.AbstractActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.AbstractServiceFactory;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.transaction.SimpleDataResponseImpl;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.storeddata.InputOutputControlByIdentifier;
import com.melbevan.etis.runtime.utils.io.ByteCollection;

/**
 * InputOutputControlByIdentifier over the ECU's transport: 0x2F, the two-byte identifier, the
 * control parameter byte, the control state and the mask; the 0x6F answer's bytes after the
 * identifier and parameter are the control status record.
 */
public class InputOutputControlByIdentifierImpl extends AbstractActiveService implements InputOutputControlByIdentifier {

    private static final int SID = 0x2F;

    public InputOutputControlByIdentifierImpl(final AbstractServiceFactory factory) {
        super(factory);
    }

    @Override
    public TransactionResult<SimpleDataResponse<ByteCollection>> request(final Did did, final IoControlParameter parameter,
            final ByteCollection controlState, final ByteCollection controlMask) throws FordEtisRuntimeException {
        final ByteCollection request = new ByteCollection().append((byte) SID)
            .append(new byte[] {(byte) (did.getNumber() >> 8), (byte) did.getNumber(), parameter.getNumber()});
        // A null control state or mask is left out, so a request with neither sends only four
        // bytes.
        if (controlState != null) {
            request.append(controlState);
        }
        if (controlMask != null) {
            request.append(controlMask);
        }
        // Slicing from index 4 skips 6F, the two identifier bytes and the echoed parameter; the
        // start is clamped to the length, so an answer of four bytes or fewer gives an empty
        // record.
        return transact(request.toByteArray(), message -> new SimpleDataResponseImpl<>(
            ByteCollection.createWrap(Arrays.copyOfRange(message, Math.min(4, message.length), message.length))));
    }
}
