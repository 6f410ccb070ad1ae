package com.melbevan.otx.services.vehicle.model;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A signal of a module's definition: the module it is read from, and its title.
 */
public class Signal extends MDLItem {

    private Module module;

    private String title;

    private String helpTextId;

    public Signal() {
    }

    /**
     * A signal defined in code rather than read from the module's definition, as the tools build
     * for simulated sessions.
     *
     * @param id the signal's number in the definition database (not kept)
     * @param name the DID or PID the signal is read with
     * @param source the definition source, e.g. "GGDS" (not kept)
     * @param description the translation key of the signal's help text
     */
    public Signal(int id, int name, String signalId, int lsb, int msb, String source, Module module,
            Collection<Parameter> parameters, String title, String description) {
        super(name, signalId, lsb, msb, parameters == null ? null : new ArrayList<Parameter>(parameters));
        this.module = module;
        this.title = title;
        this.helpTextId = description;
    }

    /** A copy of the signal's definition. */
    protected Signal(Signal signal) {
        super(signal);
        this.module = signal.module;
        this.title = signal.title;
        this.helpTextId = signal.helpTextId;
    }

    /** A copy of the signal's definition, read from the given module with the given parameters. */
    public Signal(Signal signal, Module module, Collection<Parameter> parameters) {
        super(signal.getName(), signal.getSignalId(), signal.getLsb(), signal.getMsb(),
                parameters == null ? null : new ArrayList<Parameter>(parameters));
        this.module = module;
        this.title = signal.title;
        this.helpTextId = signal.helpTextId;
    }

    public Module getModule() {
        return module;
    }

    public String getTitle() {
        return title;
    }

    /**
     * @return the signal's type, as its definition's DATALOGGER_SIGNAL_TYPE parameter names it
     *         (such as READ or $2FONLY); null when the definition gives none
     */
    public String getType() {
        return getParameterStringValue("DATALOGGER_SIGNAL_TYPE");
    }

    /** @return the translation key of the signal's help text */
    public String getHelpTextId() {
        return helpTextId;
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
