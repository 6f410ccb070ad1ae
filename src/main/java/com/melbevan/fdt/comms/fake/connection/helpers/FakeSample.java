/*
 * Builds a fake comms sample holding text values per signal. Each value first passes through
 * FakeShortTermAdjustments.apply, so a frozen or adjusted DID replaces the generated number before
 * it is stored as a three-decimal string. getRawValue returns that string's UTF-8 bytes.
 */
package com.melbevan.fdt.comms.fake.connection.helpers;

import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.etis.runtime.vci.j2534.mux.msg.MuxMessage;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.EventType;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FakeSample implements VehicleCommsSample {
    /**
     * Adding the same signal again replaces its earlier value.
     */
    private final Map<CommsSignal, String> signalValues = new HashMap<>();

    public FakeSample(Signal signal, double value) {
        addSignal(signal, value);
    }

    public void addSignal(Signal signal, double value) {
        // apply also records the value as the DID's last seen value and casts the signal to
        // FakeSignal to get its DID.
        value = FakeShortTermAdjustments.apply(signal, value);
        // Formats with the default locale, e.g. 12.3456 becomes "12.346", or "12,346" where the
        // comma is the decimal separator.
        String signalValueAsString = String.format("%.3f", value);

        // The assert runs only when assertions are enabled; otherwise a non-CommsSignal fails at
        // the cast with ClassCastException.
        assert (signal instanceof CommsSignal); // Comms signals only currently.
        CommsSignal commsSignal = (CommsSignal) signal;
        signalValues.put(commsSignal, signalValueAsString);
    }

    @Override
    public long getTimestamp() {
        // Samples carry no timestamp; it is always 0.
        return 0;
    }

    @Override
    public List<CommsSignal> getSignals() {
        // Returns a new list in HashMap order, not in insertion order.
        return new ArrayList<>(signalValues.keySet());
    }

    @Override
    public ByteCollection getRawValue(CommsSignal signal) throws IllegalArgumentException {
        String valueAsString = signalValues.get(signal);
        if (null == valueAsString) {
            // Signals never added to this sample are rejected, not returned as empty.
            throw new IllegalArgumentException("not in sample: " + signal);
        }
        byte[] signalValueAsBytes = valueAsString.getBytes(Charset.forName("UTF-8"));
        return ByteCollection.createWrap(signalValueAsBytes);
    }

    @Override
    public long getAddress() {
        return 0;
    }

    @Override
    public MuxMessage getRawMessage() {
        return null;
    }

    @Override
    public EventType getType() {
        return EventType.COMMS_SAMPLE;
    }

}
