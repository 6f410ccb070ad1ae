package com.melbevan.fdrs.masterlists;

import com.melbevan.fdrs.comms.rnd.model.mdl2.api.SignalType;

import java.util.List;

/**
 * A signal of the master lists (MDL2): its id, the module (node address in hex) and DID (hex) it
 * is read from, its bit range, the module specification, its converter, the complex tools that
 * use it and its parameters.
 */
public class Signal implements SignalType {

    private String signalId;

    private String nodeAddress;

    private String didName;

    private int lsb;

    private int msb;

    private String spec;

    private String converterId;

    private ComplexTools complexTools;

    private List<Parameter> parameters;

    @Override
    public String getSignalId() {
        return signalId;
    }

    public void setSignalId(String signalId) {
        this.signalId = signalId;
    }

    public String getNodeAddress() {
        return nodeAddress;
    }

    public void setNodeAddress(String nodeAddress) {
        this.nodeAddress = nodeAddress;
    }

    public String getDidName() {
        return didName;
    }

    public void setDidName(String didName) {
        this.didName = didName;
    }

    @Override
    public int getLsb() {
        return lsb;
    }

    public void setLsb(int lsb) {
        this.lsb = lsb;
    }

    @Override
    public int getMsb() {
        return msb;
    }

    public void setMsb(int msb) {
        this.msb = msb;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    /** The id of the signal's converter; null when the signal has none. */
    public String getConverterId() {
        return converterId;
    }

    public void setConverterId(String converterId) {
        this.converterId = converterId;
    }

    public ComplexTools getComplexTools() {
        return complexTools;
    }

    public void setComplexTools(ComplexTools complexTools) {
        this.complexTools = complexTools;
    }

    /** The signal's parameters for the tools, such as its UNITS_GROUP; null when it has none. */
    public List<Parameter> getParameters() {
        return parameters;
    }

    public void setParameters(List<Parameter> parameters) {
        this.parameters = parameters;
    }
}
