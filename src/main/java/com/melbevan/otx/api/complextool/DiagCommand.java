package com.melbevan.otx.api.complextool;

/**
 * A diagnostic request sent to a module, as carried by remote diagnostics.
 */
public class DiagCommand {

    private String nodeAddress;
    private String request;
    private String commandId;

    public DiagCommand() {
    }

    /**
     * @param nodeAddress the address of the module the request goes to
     * @param request the diagnostic request in hex
     * @param commandId the id the command's status is matched by
     */
    public DiagCommand(String nodeAddress, String request, String commandId) {
        this.nodeAddress = nodeAddress;
        this.request = request;
        this.commandId = commandId;
    }

    public String getNodeAddress() {
        return nodeAddress;
    }

    public String getRequest() {
        return request;
    }

    /** The diagnostic request of the command, as the communication log shows it. */
    public String getCommand() {
        return request;
    }

    public String getCommandId() {
        return commandId;
    }
}
