/*
 * Describes one numbered phase with two results of the same HPFSTBTimeResultsType, one for build
 * up and one for drop down; all three fields are null until set.
 */
package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;
import java.math.BigInteger;

/**
 * One phase of the diesel high-pressure fuel test in the session feedback.
 */
public class HPFSTBPhaseResultsType implements JAXBSerialisable {

    private static final long serialVersionUID = 1L;

    /**
     * A BigInteger with no range check; nothing here makes phase numbers unique or ordered within
     * the list in HPFSTBResultsType.
     */
    private BigInteger phaseNumber;
    private HPFSTBTimeResultsType buildUpResults;
    private HPFSTBTimeResultsType dropDownResults;

    public BigInteger getPhaseNumber() {
        return phaseNumber;
    }

    public void setPhaseNumber(BigInteger phaseNumber) {
        this.phaseNumber = phaseNumber;
    }

    /**
     * The accessor names add an HPFSTB prefix that the fields lack.
     */
    public HPFSTBTimeResultsType getHPFSTBBuildUpResults() {
        return buildUpResults;
    }

    public void setHPFSTBBuildUpResults(HPFSTBTimeResultsType buildUpResults) {
        this.buildUpResults = buildUpResults;
    }

    public HPFSTBTimeResultsType getHPFSTBDropDownResults() {
        return dropDownResults;
    }

    public void setHPFSTBDropDownResults(HPFSTBTimeResultsType dropDownResults) {
        this.dropDownResults = dropDownResults;
    }
}
