/*
 * Describes one battery module within JVBECMAnalysisType as a list of cell data, a list of
 * thermistor groupings and a tier level. Both lists start empty and have no setters, so callers
 * add entries through the getters; tierLevel stays null until setTierLevel is called.
 */
package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * The cells and thermistors of one battery module.
 */
public class ModuleGroupingType implements JAXBSerialisable {

    private static final long serialVersionUID = 1L;

    private List<CellDataType> cellData = new ArrayList<>();
    private List<ThermistorGroupingType> thermistorGrouping = new ArrayList<>();
    private BigInteger tierLevel;

    public List<CellDataType> getCellData() {
        return cellData;
    }

    public List<ThermistorGroupingType> getThermistorGrouping() {
        return thermistorGrouping;
    }

    public BigInteger getTierLevel() {
        return tierLevel;
    }

    public void setTierLevel(BigInteger tierLevel) {
        this.tierLevel = tierLevel;
    }
}
