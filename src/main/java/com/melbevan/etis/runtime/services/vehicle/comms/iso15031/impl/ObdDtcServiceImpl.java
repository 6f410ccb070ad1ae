/*
 * Sends a one-byte OBD request of the given mode and turns each answer into a list of DTCs, one
 * for each two-byte pair after the answer's first two bytes, each built by the supplied
 * IntFunction. Subclasses fix the mode and the DTC type in their constructor and call requestDtcs
 * from their request method.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.iso15031.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;

import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.AbstractActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.AbstractServiceFactory;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.transaction.ListDataResponseImpl;
import com.melbevan.etis.runtime.utils.io.ByteCollection;

/**
 * An OBD DTC request (mode 07 or 0A): each answer is the DTC count and the two-byte DTCs.
 *
 * @param <T> how one DTC is given
 */
abstract class ObdDtcServiceImpl<T> extends AbstractActiveService {

    private final int mode;
    /**
     * Maps a DTC's 16-bit number, 0 to 65535, to the element type T.
     */
    private final IntFunction<T> dtc;

    ObdDtcServiceImpl(final AbstractServiceFactory factory, final int mode, final IntFunction<T> dtc) {
        super(factory);
        this.mode = mode;
        this.dtc = dtc;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected <R> TransactionResult<R> requestDtcs() throws FordEtisRuntimeException {
        return (TransactionResult) factory.transactByResponder(new byte[] {(byte) mode}, (address, message) -> {
            final List<T> dtcs = new ArrayList<>();
            // Byte 0 is the answer's service byte and byte 1 the count, which is not read; pairs
            // start at index 2 and an odd last byte is skipped. Example: an answer 47 02 01 23 04
            // 56 gives 0x0123 and 0x0456.
            for (int i = 2; i + 1 < message.length; i += 2) {
                dtcs.add(dtc.apply(((message[i] & 0xFF) << 8) | (message[i + 1] & 0xFF)));
            }
            return new ListDataResponseImpl<>(address, dtcs, ByteCollection.createWrap(message));
        });
    }
}
