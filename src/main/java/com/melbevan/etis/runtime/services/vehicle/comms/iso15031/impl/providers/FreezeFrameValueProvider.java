package com.melbevan.etis.runtime.services.vehicle.comms.iso15031.impl.providers;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.services.vehicle.comms.core.exception.NoSuchDataException;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.transaction.KeyedDataResponseImpl;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.data.FreezeFrameValue;
import com.melbevan.etis.runtime.utils.io.ByteCollection;

/**
 * Cuts a PID's value out of a mode 02 answer (42, PID, frame, value): the bytes after the PID
 * and frame number, of the PID's MDX size.
 */
public class FreezeFrameValueProvider implements KeyedDataResponseImpl.ValueProvider<Did, FreezeFrameValue> {

    @Override
    public FreezeFrameValue getValue(final Did pid, final ByteCollection rawData) throws NoSuchDataException {
        final int size = (int) pid.getByteSize();
        if (rawData != null && rawData.getSize() >= 3 + size && (rawData.getByte(1) & 0xFF) == (pid.getNumber() & 0xFF)) {
            return new FreezeFrameValue(rawData.extract(3, size));
        }
        throw new NoSuchDataException("No freeze frame value of PID " + pid.getNumber());
    }
}
