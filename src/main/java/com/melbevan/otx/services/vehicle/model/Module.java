package com.melbevan.otx.services.vehicle.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.melbevan.otx.services.application.model.ModuleApplication;
import com.melbevan.service.vehicle.topology.node.NetworkType;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A module of the selected vehicle as its definition (MDL) describes it.
 */
public class Module implements Comparable<Module> {

    private int nodeAddress;

    private String acronym;

    @JsonIgnore
    private List<ModuleApplication> oTXs;

    private List<Parameter> parameters;

    private String title;

    private String spec;

    private NetworkType networkType;

    private boolean dataIssue;

    private String moidref;

    private String uid;

    private boolean onCdl;

    private Set<Integer> preselectedMDLItemMdlIds = new HashSet<>();

    public int getNodeAddress() {
        return nodeAddress;
    }

    public String getAcronym() {
        return acronym;
    }

    @JsonIgnore
    public List<ModuleApplication> getOTXs() {
        return oTXs;
    }

    @JsonIgnore
    public void setOTXs(List<ModuleApplication> oTXs) {
        this.oTXs = oTXs;
    }

    public List<Parameter> getParameters() {
        return parameters;
    }

    public void setParameters(List<Parameter> parameters) {
        this.parameters = parameters;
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

    /**
     * A module defined in code, as the tools build for their own devices.
     *
     * @param name the module's name in the definition (not kept)
     */
    public Module(String moidref, String name, String title, String uid, int nodeAddress, String spec, boolean onCdl) {
        this.moidref = moidref;
        this.title = title;
        this.uid = uid;
        this.nodeAddress = nodeAddress;
        this.spec = spec;
        this.onCdl = onCdl;
    }

    /** The reference of the module's definition. */
    public String getMoidref() {
        return moidref;
    }

    /** The reference of the module's title: the title this model holds. */
    public String getTitleref() {
        return title;
    }

    public String getUid() {
        return uid;
    }

    /** Whether the module is on the vehicle's configured module list. */
    public boolean isOnCdl() {
        return onCdl;
    }

    public void setAcronym(String acronym) {
        this.acronym = acronym;
    }

    /** The module's name, for example "Powertrain Control Module". */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The diagnostic specification the module follows, for example "GDS" or "GGDS". */
    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    /** The network the module is reached on. */
    public NetworkType getNetworkType() {
        return networkType;
    }

    public void setNetworkType(NetworkType networkType) {
        this.networkType = networkType;
    }

    /** Whether the module's data in the master lists has an issue. */
    public boolean getDataIssue() {
        return dataIssue;
    }

    public void setDataIssue(boolean dataIssue) {
        this.dataIssue = dataIssue;
    }

    /** @return the MDL ids of the module's signals that tools select beforehand */
    public Set<Integer> getPreselectedMDLItemMdlIds() {
        return preselectedMDLItemMdlIds;
    }

    /** Orders modules by node address; 0 for the same module. */
    @Override
    public int compareTo(Module other) {
        return Integer.compare(nodeAddress, other.nodeAddress);
    }
}
