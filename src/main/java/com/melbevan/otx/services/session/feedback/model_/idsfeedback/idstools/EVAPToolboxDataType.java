/*
 * Holds one toolbox result: a parameter name and value as text, two run counters, the list of
 * per-check CpvCheckResultType entries and an XML timestamp. The list is final, starts empty and
 * is filled through its getter; the other fields are null until set.
 */
package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * EVAP toolbox runs and canister purge valve results in the session feedback.
 */
public class EVAPToolboxDataType implements JAXBSerialisable {

    private static final long serialVersionUID = 1L;

    private String parameterName;
    private String paramValue;
    /**
     * Nothing ties this count to the size of cpvCheckResults; a caller who records three runs must
     * also add the three results.
     */
    private BigInteger cpvCheckRuns;
    /**
     * A count only; this class holds no matching result list for it.
     */
    private BigInteger vbvCheckRuns;
    private final List<CpvCheckResultType> cpvCheckResults = new ArrayList<CpvCheckResultType>();
    private XMLGregorianCalendar timestamp;

    public String getParameterName() {
        return parameterName;
    }

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    public String getParamValue() {
        return paramValue;
    }

    public void setParamValue(String paramValue) {
        this.paramValue = paramValue;
    }

    public BigInteger getCpvCheckRuns() {
        return cpvCheckRuns;
    }

    public void setCpvCheckRuns(BigInteger cpvCheckRuns) {
        this.cpvCheckRuns = cpvCheckRuns;
    }

    public BigInteger getVbvCheckRuns() {
        return vbvCheckRuns;
    }

    public void setVbvCheckRuns(BigInteger vbvCheckRuns) {
        this.vbvCheckRuns = vbvCheckRuns;
    }

    /**
     * @return the live list of the canister purge valve check results
     */
    public List<CpvCheckResultType> getCpvCheckResults() {
        return cpvCheckResults;
    }

    public XMLGregorianCalendar getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(XMLGregorianCalendar timestamp) {
        this.timestamp = timestamp;
    }
}
