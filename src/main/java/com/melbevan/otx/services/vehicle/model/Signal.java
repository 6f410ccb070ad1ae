package com.melbevan.otx.services.vehicle.model;

/**
 * A signal of a module's definition: the module it is read from, and its title.
 */
public class Signal extends MDLItem {

    private Module module;

    private String title;

    public Signal() {
    }

    /** A copy of the signal's definition. */
    protected Signal(Signal signal) {
        super(signal);
        this.module = signal.module;
        this.title = signal.title;
    }

    public Module getModule() {
        return module;
    }

    public String getTitle() {
        return title;
    }

    /** The address of the module the signal is read from. */
    public int getNodeAddress() {
        return module.getNodeAddress();
    }

    /** Module, identifier and id, for example "7e0:f405:ECT". */
    public String toShortString() {
        return Integer.toHexString(getNodeAddress()) + ":" + Integer.toHexString(getName()) + ":" + getSignalId();
    }
}
