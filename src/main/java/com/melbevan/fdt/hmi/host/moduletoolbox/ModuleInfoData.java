package com.melbevan.fdt.hmi.host.moduletoolbox;

import com.melbevan.etis.vehicle.beans.evis.DTCList;

import java.util.ArrayList;
import java.util.List;

/**
 * Toolbox information about one module of the vehicle: its address, name and description, whether
 * it responded, its DTCs, and the tools that can run on it.
 */
public class ModuleInfoData {

    /** The module's node address. */
    private Integer address;

    /** The module acronym. */
    private String name;

    /** The translated module description. */
    private String description;

    /** The specification category of the module. */
    private String spec;

    /** Whether the module answered; false until a response is seen. */
    private boolean responding;

    /** The number of DTCs; -2 marks a module that answered over the air with a negative response. */
    private int numDTCs;

    /** The kind of DTCs the module reported. */
    private int dTCType;

    /** The module's DTCs. */
    private DTCList dtcList = new DTCList();

    /** Whether the module is a gateway to another network. */
    private boolean gatewayNode;

    /** The tools that can run on the module. */
    private List<Tool> tools = new ArrayList<Tool>();

    public final Integer getAddress() {
        return address;
    }

    public final void setAddress(Integer address) {
        this.address = address;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getSpec() {
        return spec;
    }

    public final void setSpec(String spec) {
        this.spec = spec;
    }

    public final boolean getResponding() {
        return responding;
    }

    public final void setResponding(boolean responding) {
        this.responding = responding;
    }

    public final int getNumDTCs() {
        return numDTCs;
    }

    public final void setNumDTCs(int numDTCs) {
        this.numDTCs = numDTCs;
    }

    public final int getDTCType() {
        return dTCType;
    }

    public final void setDTCType(int dTCType) {
        this.dTCType = dTCType;
    }

    public final DTCList getDtcList() {
        return dtcList;
    }

    public final void setDtcList(DTCList dtcList) {
        this.dtcList = dtcList;
    }

    public final boolean isGatewayNode() {
        return gatewayNode;
    }

    public final void setGatewayNode(boolean gatewayNode) {
        this.gatewayNode = gatewayNode;
    }

    public final List<Tool> getTools() {
        return tools;
    }

    public final void setTools(List<Tool> tools) {
        this.tools = tools;
    }
}
