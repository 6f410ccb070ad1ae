/*
 * Sends one mode 02 request for a set of (PID, frame) pairs and reads each answer as back-to-back
 * records of PID byte, frame byte and value. It matches each record's header against the asked
 * pairs to learn the value's size from the PID's MDX size. Values are keyed by the asked
 * FreezeFramePID, in answer order.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.iso15031.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.AbstractActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.AbstractServiceFactory;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.transaction.KeyedDataResponseImpl;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.RequestPowertrainFreezeFrameData;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.data.FreezeFramePID;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.data.FreezeFrameValue;
import com.melbevan.etis.runtime.utils.io.ByteCollection;

/**
 * OBD mode 02: 02 and (PID, frame) pairs; each record of the 42 answer is the PID, the frame and
 * the PID's value of its MDX size.
 */
public class RequestPowertrainFreezeFrameDataImpl extends AbstractActiveService implements RequestPowertrainFreezeFrameData {

    public RequestPowertrainFreezeFrameDataImpl(final AbstractServiceFactory factory) {
        super(factory);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public TransactionResult<FreezeFrameValue> requestVariableSizePIDs(final FreezeFramePID[] pids) throws FordEtisRuntimeException {
        final ByteCollection request = new ByteCollection().append((byte) 0x02);
        for (FreezeFramePID pid : pids) {
            // Only the low byte of the PID number is sent.
            request.append(new byte[] {(byte) pid.getPid().getNumber(), pid.getFrame()});
        }
        return (TransactionResult) factory.transactByResponder(request.toByteArray(), (address, message) -> {
            final Map<FreezeFramePID, FreezeFrameValue> values = new LinkedHashMap<>();
            int offset = 1;
            while (offset + 2 <= message.length) {
                FreezeFramePID pid = null;
                for (FreezeFramePID candidate : pids) {
                    // Matches on the unsigned low PID byte and the frame; with duplicate asked
                    // pairs the last match wins, since the loop does not stop.
                    if ((candidate.getPid().getNumber() & 0xFF) == (message[offset] & 0xFF) && candidate.getFrame() == message[offset + 1]) {
                        pid = candidate;
                    }
                }
                if (pid == null) {
                    // A header that matches no asked pair ends the parse, because its value size,
                    // and so the start of the next record, is unknown.
                    break;
                }
                // A short last record keeps what is left. Example: PID 0C of size 2 and answer 42
                // 0C 00 1A F8 give size min(2, 5-1-2) = 2 and value 1A F8, and offset 5 ends the
                // loop.
                final int size = (int) Math.min(pid.getPid().getByteSize(), message.length - offset - 2);
                values.put(pid, new FreezeFrameValue(ByteCollection.createWrap(java.util.Arrays.copyOfRange(message, offset + 2, offset + 2 + size))));
                offset += 2 + size;
            }
            return new KeyedDataResponseImpl<>(address, values, ByteCollection.createWrap(message));
        });
    }
}
