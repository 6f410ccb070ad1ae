/*
 * Holds one parsed trigger entry: module address, DID name, DID, trigger setting and two
 * parameters. SetupConfig fills each field as a raw string split from a comma-separated line.
 */
package com.melbevan.fdt.application.cfr.lua;

public class TriggerConfig {
    private String didName;
    private String did;
    private String modAddress;
    private String triggerSetting;
    private String paramOne;
    private String paramTwo;

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getTriggerSetting() {
        return triggerSetting;
    }

    /**
     * SetupConfig stores this value already wrapped in double quotes, so the getter returns the
     * quoted form rather than the raw field text.
     */
    public void setTriggerSetting(String triggerSetting) {
        this.triggerSetting = triggerSetting;
    }

    public String getParamOne() {
        return paramOne;
    }

    public void setParamOne(String paramaterOne) {
        this.paramOne = paramaterOne;
    }

    public String getParamTwo() {
        return paramTwo;
    }

    public void setParamTwo(String parameterTwo) {
        this.paramTwo = parameterTwo;
    }

    public String getModuleAddress() {
        return modAddress;
    }

    public void setModuleAddress(String address) {
        this.modAddress = address;
    }

    public String getDidName() {
        return didName;
    }

    public void setDidName(String didName) {
        this.didName = didName;
    }
}
