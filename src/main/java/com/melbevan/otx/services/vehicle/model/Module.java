package com.melbevan.otx.services.vehicle.model;

import com.melbevan.otx.services.application.model.ModuleApplication;
import java.util.List;

/**
 * A module of the selected vehicle as its definition (MDL) describes it.
 */
public class Module {

    private int nodeAddress;

    private String acronym;

    private List<ModuleApplication> oTXs;

    private List<Parameter> parameters;

    public int getNodeAddress() {
        return nodeAddress;
    }

    public String getAcronym() {
        return acronym;
    }

    public List<ModuleApplication> getOTXs() {
        return oTXs;
    }

    public List<Parameter> getParameters() {
        return parameters;
    }

    /** The named parameter; null when the module has none. */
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

    public Module() {
    }

    public Module(int nodeAddress, String acronym) {
        this.nodeAddress = nodeAddress;
        this.acronym = acronym;
    }
}
