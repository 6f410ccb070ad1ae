/*
 * Holds one failure-info record as a mutable bean with eleven instance fields, each read by a
 * plain getter and written by a setter that calls the inherited checkImmutable() before assigning.
 * Nested objects and the two lists are kept by reference, so an instance links into a graph of
 * other model objects instead of copying them. Nothing is validated, so nulls and empty lists are
 * stored as given.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.Dependency;
import com.melbevan.etis.runtime.mdx.DtcContinuousParameters;
import com.melbevan.etis.runtime.mdx.DtcFailureInfo;
import com.melbevan.etis.runtime.mdx.DtcFtb;
import com.melbevan.etis.runtime.mdx.DtcRoutineFailCriteria;
import com.melbevan.etis.runtime.mdx.DtcRoutineMonitoringSupported;
import com.melbevan.etis.runtime.mdx.FaultRepairInformation;

import java.util.List;

public class DtcFailureInfoImpl extends AbstractMdxObject implements DtcFailureInfo {

    /**
     * Java serialization compares this id with the one in a stream; changing it makes data written
     * under the old id fail to read back.
     */
    private static final long serialVersionUID = -2345612869252652752L;

    private String description;

    private DtcFtb dtcFtb;

    /**
     * Primitive, so it reads false before any set call and can never be null, unlike the other
     * fields.
     */
    private boolean dtcContinuousMonitoringSupported;

    private DtcContinuousParameters dtcContinuousParameters;

    private DtcRoutineMonitoringSupported dtcRoutineMonitoringSupported;

    /**
     * Null until set; an empty list is kept as empty, not turned into null.
     */
    private List<DtcRoutineFailCriteria> dtcRoutineFailCriteria;

    private FaultRepairInformation faultRepairInformation;

    private String ecuConnectorPin;

    private String audience;

    private List<Dependency> depRef;

    private String id;

    /**
     * Leaves every reference field null and the flag false, so a reader must allow for unset
     * parts.
     */
    public DtcFailureInfoImpl() { 
        // default constructor
    }

    
    public String getDescription() {
        return description;
    }

    
    public void setDescription(String description) {
        // The guard runs first, so when it throws the old description is kept and nothing is
        // half-written.
        checkImmutable();
        this.description = description;
    }

    
    public DtcFtb getDtcFtb() {
        return dtcFtb;
    }

    
    public void setDtcFtb(DtcFtb dtcFtb) {
        checkImmutable();
        this.dtcFtb = dtcFtb;
    }

    
    public boolean isDtcContinuousMonitoringSupported() {
        return dtcContinuousMonitoringSupported;
    }

    
    public void setDtcContinuousMonitoringSupported(boolean dtcContinuousMonitoringSupported) {
        checkImmutable();
        this.dtcContinuousMonitoringSupported = dtcContinuousMonitoringSupported;
    }

    
    public DtcContinuousParameters getDtcContinuousParameters() {
        return dtcContinuousParameters;
    }

    
    public void setDtcContinuousParameters(DtcContinuousParameters dtcContinuousParameters) {
        checkImmutable();
        this.dtcContinuousParameters = dtcContinuousParameters;
    }

    
    public DtcRoutineMonitoringSupported getDtcRoutineMonitoringSupported() {
        return dtcRoutineMonitoringSupported;
    }

    
    public void setDtcRoutineMonitoringSupported(
                    DtcRoutineMonitoringSupported dtcRoutineMonitoringSupported) {
        checkImmutable();
        this.dtcRoutineMonitoringSupported = dtcRoutineMonitoringSupported;
    }

    
    public List<DtcRoutineFailCriteria> getDtcRoutineFailCriteria() {
        return dtcRoutineFailCriteria;
    }

    
    public void setDtcRoutineFailCriteria(List<DtcRoutineFailCriteria> dtcRoutineFailCriteria) {
        checkImmutable();
        // The caller's list itself is stored, not a copy, so later edits to it show through the
        // getter without passing through checkImmutable().
        this.dtcRoutineFailCriteria = dtcRoutineFailCriteria;
    }

    
    public FaultRepairInformation getFaultRepairInformation() {
        return faultRepairInformation;
    }

    
    public void setFaultRepairInformation(FaultRepairInformation faultRepairInformation) {
        checkImmutable();
        this.faultRepairInformation = faultRepairInformation;
    }

    
    public String getEcuConnectorPin() {
        return ecuConnectorPin;
    }

    
    public void setEcuConnectorPin(String ecuConnectorPin) {
        checkImmutable();
        this.ecuConnectorPin = ecuConnectorPin;
    }

    
    public String getAudience() {
        return audience;
    }

    
    public void setAudience(String audience) {
        checkImmutable();
        this.audience = audience;
    }

    
    public List<Dependency> getDepRef() {
        return depRef;
    }

    
    public void setDepRef(List<Dependency> depRef) {
        checkImmutable();
        // The same by-reference rule as the fail-criteria list applies to this dependency list.
        this.depRef = depRef;
    }

    
    public String getId() {
        return id;
    }

    
    public void setId(String id) {
        checkImmutable();
        this.id = id;
    }

}
