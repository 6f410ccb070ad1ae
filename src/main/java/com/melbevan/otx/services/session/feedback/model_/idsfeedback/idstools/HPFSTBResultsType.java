/*
 * Groups an engine coolant temperature with an ordered list of per-phase results for the whole
 * test.
 */
package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;
import java.util.ArrayList;
import java.util.List;

/**
 * Results of the diesel high-pressure fuel test in the session feedback.
 */
public class HPFSTBResultsType implements JAXBSerialisable {

    private static final long serialVersionUID = 1L;

    private TemperatureType engineCoolantTemperature;
    /**
     * Final, starts empty and has no setter; getHPFSTBPhaseResults returns this same list, so
     * phases are added through it and keep their insertion order.
     */
    private final List<HPFSTBPhaseResultsType> phaseResults = new ArrayList<HPFSTBPhaseResultsType>();

    public TemperatureType getEngineCoolantTemperature() {
        return engineCoolantTemperature;
    }

    public void setEngineCoolantTemperature(TemperatureType engineCoolantTemperature) {
        this.engineCoolantTemperature = engineCoolantTemperature;
    }

    public List<HPFSTBPhaseResultsType> getHPFSTBPhaseResults() {
        return phaseResults;
    }
}
