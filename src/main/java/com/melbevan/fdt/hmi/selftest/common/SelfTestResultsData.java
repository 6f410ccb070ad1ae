/*
 * Carries the data of one self-test results view as plain fields with getters and setters and no
 * logic of its own. It holds the result and cleared-DTC timestamps as strings, the VIN and its
 * description, two client flags, the merged per-fault rows, per-module completion status, a server
 * message, the online-mode flag and a recording file name. Callers fill it through the setters and
 * read it back through the getters.
 */
package com.melbevan.fdt.hmi.selftest.common;

import java.util.List;

public class SelfTestResultsData {
    /**
     * Both timestamps are kept as the strings given; nothing here parses or checks their format.
     */
    private String timeStamp;
    private String clearedDTCTimeStamp;
    /**
     * This flag and the one at 114 default to false until set.
     */
    private boolean isFordUser;
    private String vin;
    private String vinDescription;
    private boolean isEtisClient;
    /**
     * Both list setters keep the reference they are given, so the caller and this object share one
     * list.
     */
    private List<SortModuleTestData> sortModuleData;
    private List<ModuleTestCompletionStatus> moduleTestCompletionStatus;
    private String ptsServerMsg;
    /**
     * Defaults to false, so an object that is never set reads as offline.
     */
    private boolean onlineMode;
    private String recFileName;
    
    
    public String getRecFileName() {
		return recFileName;
	}

	public void setRecFileName(String recFileName) {
		this.recFileName = recFileName;
	}

	public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getClearedDTCTimeStamp() {
        return clearedDTCTimeStamp;
    }

    public void setClearedDTCTimeStamp(String clearedDTCTimeStamp) {
        this.clearedDTCTimeStamp = clearedDTCTimeStamp;
    }

    public boolean isFordUser() {
        return isFordUser;
    }

    public void setFordUser(boolean isFordUser) {
        this.isFordUser = isFordUser;
    }

    public boolean isEtisClient() {
        return isEtisClient;
    }

    public void setEtisClient(boolean isEtisClient) {
        this.isEtisClient = isEtisClient;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getVinDescription() {
        return vinDescription;
    }

    public void setVinDescription(String vinDescription) {
        this.vinDescription = vinDescription;
    }
    
    
    public void setModuleTestCompletionStatus(List<ModuleTestCompletionStatus> moduleTestCompletionStatus) {
        this.moduleTestCompletionStatus = moduleTestCompletionStatus;
    }

    public List<ModuleTestCompletionStatus> getModuleTestCompletionStatus() {
        return moduleTestCompletionStatus;
    }

    public List<SortModuleTestData> getSortModuleData() {
        return sortModuleData;
    }

    public void setSortModuleData(List<SortModuleTestData> sortModuleData) {
        this.sortModuleData = sortModuleData;
    }

    

    public String getPtsServerMsg() {
        return ptsServerMsg;
    }

    
    public void setPtsServerMsg(String ptsServerMsg) {
        this.ptsServerMsg = ptsServerMsg;
    }

    
    public boolean isOnlineMode() {
        return onlineMode;
    }

    
    public void setOnlineMode(boolean onlineMode) {
        this.onlineMode = onlineMode;
    }

    
    
}
