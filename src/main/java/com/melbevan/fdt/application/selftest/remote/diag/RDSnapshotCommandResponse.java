/*
 * Mutable holder for one snapshot command: its command id, a first-event flag, the module address,
 * the raw response and the input string of the snapshot request. It has only getters and setters
 * with no checks, so unset fields stay null, false or 0.
 */
package com.melbevan.fdt.application.selftest.remote.diag;

public class RDSnapshotCommandResponse {

    private String commandId;
    private boolean firstEvent;
    /**
     * Kept as an int, unlike the DTC response holder, whose address is set as a hex string.
     */
    private int moduleAddress;
    private String response;
    private String dtcSnapShotInputStr;

    public String getCommandId() {
        return commandId;
    }

    public void setCommandId(String commandId) {
        this.commandId = commandId;
    }

    public String getDtcSnapShotInputStr() {
        return dtcSnapShotInputStr;
    }


    public void setDtcSnapShotInputStr(String dtcSnapShotInputStr) {
        this.dtcSnapShotInputStr = dtcSnapShotInputStr;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public boolean isFirstEvent() {
        return firstEvent;
    }

    public void setFirstEvent(boolean firstEvent) {
        this.firstEvent = firstEvent;
    }

    public int getModuleAddress() {
        return moduleAddress;
    }

    public void setModuleAddress(int moduleAddress) {
        this.moduleAddress = moduleAddress;
    }

}
