package com.melbevan.fdt.application.core.iocontrol;

import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.otx.services.vehicle.model.Signal;

/**
 * A signal under output state control: the value the tool commands, the mask of the DID's bits
 * it covers and whether the module has taken the value.
 */
public class SuperSignal {

    private final Signal signal;
    private ByteCollection initialValue;
    private ByteCollection currentValue;
    private ByteCollection valueAdd;
    private ByteCollection mask;
    private int lsb;
    private boolean controlEnabled;

    /** A signal the module does not have (null) gives a super signal that no request can use. */
    public SuperSignal(final Signal signal) {
        this.signal = signal;
        this.lsb = signal == null ? 0 : signal.getLsb();
    }

    public Signal getSignal() {
        return signal;
    }

    /** Sets the commanded value; the first value set is kept as the initial one. */
    public void setValue(final ByteCollection value) {
        if (initialValue == null) {
            initialValue = value;
        }
        this.currentValue = value;
    }

    public ByteCollection getCurrentValue() {
        return currentValue;
    }

    public ByteCollection getInitialValue() {
        return initialValue;
    }

    /** Sets a value to command together with the current one, in the same request. */
    public void setValueAdd(final ByteCollection valueAdd) {
        this.valueAdd = valueAdd;
    }

    public ByteCollection getValueAdd() {
        return valueAdd;
    }

    public ByteCollection getMask() {
        return mask;
    }

    public void setMask(final ByteCollection mask) {
        this.mask = mask;
    }

    public int getLsb() {
        return lsb;
    }

    public void setLsb(final int lsb) {
        this.lsb = lsb;
    }

    public boolean isControlEnabled() {
        return controlEnabled;
    }

    public void setControlEnabled(final boolean controlEnabled) {
        this.controlEnabled = controlEnabled;
    }
}
