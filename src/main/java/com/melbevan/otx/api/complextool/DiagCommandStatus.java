package com.melbevan.otx.api.complextool;

import java.util.Date;

/**
 * The status and response of a diagnostic command.
 */
public class DiagCommandStatus {

    private String commandId;
    private DiagCommandStatusType status;
    private String response;
    private String statusMessage;
    private Date createTime;
    private Date updateTime;

    public String getCommandId() {
        return commandId;
    }

    public void setCommandId(String commandId) {
        this.commandId = commandId;
    }

    public DiagCommandStatusType getStatus() {
        return status;
    }

    public void setStatus(DiagCommandStatusType status) {
        this.status = status;
    }

    /**
     * @return the module's response in hex
     */
    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    /**
     * @return the text the remote side gave with the status, such as a partial response notice
     */
    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    /**
     * @return when the command was created
     */
    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    /**
     * @return when the status last changed
     */
    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
