package com.melbevan.service.vehicle.topology.node;

/**
 * A warning the vehicle model raises about a module, with its code and source.
 */
public class Warning {

    private int code;

    private String nodeAddress;

    private String source;

    private String warningCode;

    public Warning(int code, String nodeAddress) {
        this.code = code;
        this.nodeAddress = nodeAddress;
        this.warningCode = String.valueOf(code);
    }

    public int getCode() {
        return code;
    }

    public String getNodeAddress() {
        return nodeAddress;
    }

    public String getSource() {
        return source;
    }

    public String getWarningCode() {
        return warningCode;
    }
}
