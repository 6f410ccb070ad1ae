/*
 * A bean for one Dtc record: module, number, description, failure, status, format and protocol as
 * free text, a DtcType naming the kind of self test, a user action, an intermediate id, a routine
 * id as raw bytes and an optional extended data list. Every field starts null, and the setters
 * store what they get without checks.
 */
package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;

/**
 * A DTC, or a test without DTCs, of a module's self test in the session feedback.
 */
public class Dtc implements JAXBSerialisable {

    private static final long serialVersionUID = 1L;

    private String module;
    private String num;
    private String description;
    private String failure;
    private String status;
    private String format;
    /**
     * Null when no type was set; otherwise one of KOEC, HISTORICAL, MODE_2, PERM,
     * DIAGNOSTIC_ROUTINE or KOEO_EVAP_LEAK.
     */
    private DtcType type;
    private String protocol;
    private String selfTestUserAction;
    private String intermediateId;
    /**
     * The array is kept and returned as the same reference, so changing it after setRoutineID or
     * after getRoutineID changes this record.
     */
    private byte[] routineID;
    /**
     * Unlike the list inside ExtendedDataListType, which is never null, this field is null until
     * setExtendedDataList is called, so readers must check it first.
     */
    private ExtendedDataListType extendedDataList;

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFailure() {
        return failure;
    }

    public void setFailure(String failure) {
        this.failure = failure;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public DtcType getType() {
        return type;
    }

    public void setType(DtcType type) {
        this.type = type;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getSelfTestUserAction() {
        return selfTestUserAction;
    }

    public void setSelfTestUserAction(String selfTestUserAction) {
        this.selfTestUserAction = selfTestUserAction;
    }

    public String getIntermediateId() {
        return intermediateId;
    }

    public void setIntermediateId(String intermediateId) {
        this.intermediateId = intermediateId;
    }

    public byte[] getRoutineID() {
        return routineID;
    }

    public void setRoutineID(byte[] routineID) {
        this.routineID = routineID;
    }

    public ExtendedDataListType getExtendedDataList() {
        return extendedDataList;
    }

    public void setExtendedDataList(ExtendedDataListType extendedDataList) {
        this.extendedDataList = extendedDataList;
    }
}
