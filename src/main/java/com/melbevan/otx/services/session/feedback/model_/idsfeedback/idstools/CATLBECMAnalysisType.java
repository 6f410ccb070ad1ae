/*
 * A data holder for one battery analysis result: the module order as text, the highest and lowest
 * cell voltages, module and row counts, and two lists of module groupings and ancillary data. The
 * lists start empty and have no setters, so callers fill them through the getters; the scalar
 * fields stay null until set.
 */
package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Battery health analysis of a CATL battery pack.
 */
public class CATLBECMAnalysisType implements JAXBSerialisable {

    private static final long serialVersionUID = 1L;

    private String moduleOrder;
    private BigDecimal maxCellVolt;
    private BigDecimal minCellVolt;
    private BigInteger numberOfModules;
    private BigInteger numberOfRows;
    /**
     * Never reassigned in this class, so the list is never null; entries added through
     * getModuleGrouping become part of this object.
     */
    private List<ModuleGroupingType> moduleGrouping = new ArrayList<>();
    private List<ModuleAncillaryDataType> moduleAncillaryData = new ArrayList<>();

    public String getModuleOrder() {
        return moduleOrder;
    }

    public void setModuleOrder(String moduleOrder) {
        this.moduleOrder = moduleOrder;
    }

    /**
     * BigDecimal keeps scale, so 3.7 and 3.70 are unequal under equals even though compareTo
     * returns 0.
     */
    public BigDecimal getMaxCellVolt() {
        return maxCellVolt;
    }

    /**
     * Stored as given; nothing checks that the maximum is at least minCellVolt.
     */
    public void setMaxCellVolt(BigDecimal maxCellVolt) {
        this.maxCellVolt = maxCellVolt;
    }

    public BigDecimal getMinCellVolt() {
        return minCellVolt;
    }

    public void setMinCellVolt(BigDecimal minCellVolt) {
        this.minCellVolt = minCellVolt;
    }

    public BigInteger getNumberOfModules() {
        return numberOfModules;
    }

    public void setNumberOfModules(BigInteger numberOfModules) {
        this.numberOfModules = numberOfModules;
    }

    public BigInteger getNumberOfRows() {
        return numberOfRows;
    }

    public void setNumberOfRows(BigInteger numberOfRows) {
        this.numberOfRows = numberOfRows;
    }

    public List<ModuleGroupingType> getModuleGrouping() {
        return moduleGrouping;
    }

    public List<ModuleAncillaryDataType> getModuleAncillaryData() {
        return moduleAncillaryData;
    }
}
