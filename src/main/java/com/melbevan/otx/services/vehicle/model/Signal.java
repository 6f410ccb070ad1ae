package com.melbevan.otx.services.vehicle.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

/**
 * A signal of a module's definition: the module it is read from, and its title.
 */
public class Signal extends MDLItem {

    private Module module;

    private String title;

    public Signal() {
    }

    /**
     * A signal defined in code rather than read from the module's definition, as the tools build
     * for simulated sessions.
     *
     * @param id the signal's number in the definition database (not kept)
     * @param name the DID or PID the signal is read with
     * @param source the definition source, e.g. "GGDS" (not kept)
     * @param description the translation key of the description (not kept)
     */
    public Signal(int id, int name, String signalId, int lsb, int msb, String source, Module module,
            Set<Parameter> parameters, String title, String description) {
        super(name, signalId, lsb, msb, parameters == null ? null : new ArrayList<Parameter>(parameters));
        this.module = module;
        this.title = title;
    }

    /** A copy of the signal's definition. */
    protected Signal(Signal signal) {
        super(signal);
        this.module = signal.module;
        this.title = signal.title;
    }

    /** A copy of the signal's definition, read from the given module with the given parameters. */
    public Signal(Signal signal, Module module, Collection<Parameter> parameters) {
        super(signal.getName(), signal.getSignalId(), signal.getLsb(), signal.getMsb(),
                parameters == null ? null : new ArrayList<Parameter>(parameters));
        this.module = module;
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
