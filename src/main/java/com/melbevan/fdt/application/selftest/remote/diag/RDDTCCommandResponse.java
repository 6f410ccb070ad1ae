package com.melbevan.fdt.application.selftest.remote.diag;

/**
 * One remote DTC read (19 02) sent to a module: its command id, the module, and the module's
 * answer once the command has finished.
 */
public class RDDTCCommandResponse {

    private String commandId;

    private String moduleAddress;

    private String moduleName;

    private String response;

    public String getCommandId() {
        return commandId;
    }

    public void setCommandId(String commandId) {
        this.commandId = commandId;
    }

    /** The module address in hex. */
    public String getModuleAddress() {
        return moduleAddress;
    }

    public void setModuleAddress(String moduleAddress) {
        this.moduleAddress = moduleAddress;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    /** The answer as hex text; null until the command finished. */
    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
