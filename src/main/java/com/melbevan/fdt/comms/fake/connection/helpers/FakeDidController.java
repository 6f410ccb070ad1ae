/*
 * Simulates control of one DID for a fake vehicle connection by forwarding freeze, short-term
 * adjustment and return-control requests to the static FakeShortTermAdjustments registry under
 * this controller's DID id. FakeSample later reads that registry when it builds signal values. The
 * list-based shortTermAdjustment ORs all values and masks into one record and turns its bytes into
 * a double. The double is a 0–100 percentage when FakeHelper.isTurboVaneApp() returns true,
 * otherwise a big-endian double. The only state kept per instance is the DID id and the time of
 * the last such adjustment. Reads return a successful response with no data.
 */
package com.melbevan.fdt.comms.fake.connection.helpers;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.SimpleDataResponse;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.comms.DidController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.otx.log.utils.Formatters;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FakeDidController implements DidController {
    private static final Logger LOG = LoggerFactory.getLogger(FakeDidController.class);

    private final int didId;
    /**
     * Milliseconds from System.currentTimeMillis() of the last list-based shortTermAdjustment;
     * stays 0 until one succeeds.
     */
    private long shortTermAdjustmentTimestamp = 0;


    /**
     * Default Constructor.
     *
     * @param didId The DID to manage.
     */
    public FakeDidController(int didId) {
        this.didId = didId;
        LOG.debug("created a FakeDidController for {}", Formatters.hex(didId));
    }

    @Override
    public void freezeCurrentState(ByteCollection mask) throws IllegalArgumentException, FdtCommsException {
        LOG.trace("did {} freezeCurrentState mask={}", Formatters.hex(didId), mask);
        // The mask is only logged; freezing applies to the whole DID, not to masked bits.
        FakeShortTermAdjustments.freezeCurrentState(didId);
    }

    @Override
    public void shortTermAdjustment(ByteCollection controlOptionBytes, ByteCollection mask)
        throws IllegalArgumentException, FdtCommsException {
        // Wraps the single pair so both overloads share the same combining and storing path.
        List<ValueWithMask> list = Collections.singletonList(new ValueWithMask(controlOptionBytes, mask));
        shortTermAdjustment(list);
    }

    @Override
    public void shortTermAdjustment(List<ValueWithMask> signalValues) throws IllegalArgumentException, FdtCommsException {
        // Rejected before anything is combined, so the stored value and the timestamp stay as they
        // were.
        if (null == signalValues || signalValues.isEmpty()) {
            throw new IllegalArgumentException("no signal values");
        }
        ByteCollection valueBytes = new ByteCollection(0);
        ByteCollection maskBytes = new ByteCollection(0);
        for (ValueWithMask entry : signalValues) {
            ByteCollection value = entry.getEncodedValueOfIOSignal();
            // The accumulator is resized to at least this entry's length before the OR, because it
            // starts at size 0.
            valueBytes.setSize(Math.max(valueBytes.getSize(), value.getSize()));
            valueBytes.or(value); // OR all the values together, e.g. from multiple state signals

            ByteCollection mask = entry.getMask();
            maskBytes.setSize(Math.max(maskBytes.getSize(), mask.getSize()));
            maskBytes.or(mask); // OR all the values together, e.g. from multiple state signals
        }

        LOG.trace("did {} shortTermAdjustment controlOptionRecord={}, mask={}", Formatters.hex(didId), valueBytes, maskBytes);

        byte[] vals = valueBytes.getArray(0);
        double dVal = 0;
        if (FakeHelper.isTurboVaneApp()) {
            // The first byte is read unsigned and scaled to a percentage, e.g. 0x80 = 128 gives
            // 128/255*100 = 50.196, rounded to 50, and 0xFF gives 100.
            dVal = Math.round((vals[0] & 0xFF) / 255d * 100d);
            // A rounded result of 19 is stored as 0, e.g. byte 48 gives 18.82 and byte 49 gives
            // 19.22, and both round to 19.
            if (dVal == 19) {
                dVal = 0;
            }
            LOG.info("New value after shortterm adjustment" + dVal);
        } else {
            // Otherwise, we assume we a sending a double-- so we update the DID value.
            ByteBuffer buffer = ByteBuffer.allocate(8);
            // The bytes fill the start of an 8-byte buffer and are read in ByteBuffer's default
            // big-endian order, so fewer than 8 bytes leave trailing zeros, and more than 8 make
            // put throw BufferOverflowException.
            buffer.put(vals).rewind();
            dVal = buffer.getDouble();
        }
        // Only this overload sets the timestamp; the 29bit and VW variants do nothing.
        shortTermAdjustmentTimestamp = System.currentTimeMillis();
        // FakeSample picks up the stored value through FakeShortTermAdjustments.apply on its next
        // sample for this DID.
        FakeShortTermAdjustments.setValue(didId, dVal);
    }

    @Override
    public void shortTermAdjustment29bit(ByteCollection encodedValueOfIOSignal) throws FdtCommsException {
    }

    @Override
    public void returnControlToECU(ByteCollection mask) throws IllegalArgumentException, FdtCommsException {
        LOG.trace("did {} returnControlToECU mask={}", Formatters.hex(didId), mask);
        FakeShortTermAdjustments.returnControlToECU(didId);
    }

    @Override
    public List<KeyedDataResponse<Did, DidValue>> readDidByIdentifier() throws FdtCommsException {
        List<KeyedDataResponse<Did, DidValue>> response = new ArrayList<>(1);
        // The map is empty, so FakeKeyedDataResponse.getData on this response throws
        // NoSuchDataException for every key.
        response.add(new FakeKeyedDataResponse<Did, DidValue>(true, new HashMap<Did, DidValue>()));
        return response;
    }

    @Override
    public List<SimpleDataResponse<Did>> writeDidByIdentifier(Object dataToWrite) throws FdtCommsException {
        // Returns null, not an empty list.
        return null;
    }

    @Override
    public void shortTermAdjustmentVW(int controlOptionRecord, ByteCollection controlOptionBytes, ByteCollection mask,
                                      int mCommControlOptionSize, int myControlOptionSize) throws FdtCommsException {
    }


    @Override
    public long getShortTermAdjustmentTimestamp() {
        // Returns 0 if no list-based adjustment has completed.
        return this.shortTermAdjustmentTimestamp;
    }
}
