package com.melbevan.otx.services.vehicle.model;

import java.util.List;

/**
 * An item of a module's definition (MDL): its number (the DID or PID it is read with), id, bit
 * range within that identifier's data, and named parameters.
 */
public class MDLItem {

    private int name;

    private String signalId;

    private int lsb;

    private int msb;

    private List<Parameter> parameters;

    private boolean preSelected;

    public MDLItem() {
    }

    /** An item of the given number, id, bit range and parameters. */
    protected MDLItem(int name, String signalId, int lsb, int msb, List<Parameter> parameters) {
        this.name = name;
        this.signalId = signalId;
        this.lsb = lsb;
        this.msb = msb;
        this.parameters = parameters;
    }

    /** A copy of the item's definition. */
    protected MDLItem(MDLItem item) {
        this.name = item.name;
        this.signalId = item.signalId;
        this.lsb = item.lsb;
        this.msb = item.msb;
        this.parameters = item.parameters;
    }

    public int getName() {
        return name;
    }

    /** @return the MDL id of the item: its DID number */
    public int getMdlId() {
        return name;
    }

    public String getSignalId() {
        return signalId;
    }

    public int getLsb() {
        return lsb;
    }

    public int getMsb() {
        return msb;
    }

    public List<Parameter> getParameters() {
        return parameters;
    }

    /** The module the item belongs to; a {@link Signal} knows it, a plain item has none. */
    public Module getModule() {
        return null;
    }

    /** The item's title; a {@link Signal} or {@link Command} holds one, a plain item has none. */
    public String getTitle() {
        return null;
    }

    /** The address of the item's module. */
    public int getNodeAddress() {
        return getModule().getNodeAddress();
    }

    /** The acronym of the item: its id, for example "RPM". */
    public String getAcronym() {
        return signalId;
    }

    /** The value of the named parameter; null when the item has none. */
    public String getParameterStringValue(String id) {
        if (parameters != null) {
            for (Parameter parameter : parameters) {
                if (id.equals(parameter.getId())) {
                    return parameter.getValue();
                }
            }
        }
        return null;
    }

    /** The named parameter; null when the item has none. */
    public Parameter getParameter(String id) {
        if (parameters != null) {
            for (Parameter parameter : parameters) {
                if (id.equals(parameter.getId())) {
                    return parameter;
                }
            }
        }
        return null;
    }

    /** The diagnostic specification of the item's module, for example "GGDS". */
    public String getSpec() {
        return getModule().getSpec();
    }

    /** Whether the item is selected when its module is first shown. */
    public boolean isPreSelected() {
        return preSelected;
    }

    /** Whether the item is measured by the VCM M rather than read from a module; see {@link MMSignal}. */
    public boolean isVcmm() {
        return false;
    }
}
