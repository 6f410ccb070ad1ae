/*
 * Records one step of a leakdown test: which FPLDEnumType step, the screen name, the specified
 * pressure range as text, the measured pressure with units, a SuccessType verdict and an XML
 * timestamp.
 */
package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Fuel pressure leakdown result in the session feedback.
 */
public class FPLDResultsType implements JAXBSerialisable {

    private static final long serialVersionUID = 1L;

    /**
     * One of the five FPLDEnumType steps, from PUMP_ON_PRESSURE_3_SECONDS through
     * LAST_SCREEN_LOGGED; null until set.
     */
    private FPLDEnumType fpldTestType;
    private String screenName;
    /**
     * Kept as text, so nothing here compares flpPressure against it; passFail is set separately
     * and not derived from the two.
     */
    private String specPressureRange;
    private FuelPressureType flpPressure;
    private SuccessType passFail;
    private XMLGregorianCalendar timestamp;

    /**
     * The accessors capitalise FPLD and FLP differently from the fields, and bean tools take the
     * property name from the accessors.
     */
    public FPLDEnumType getFPLDTestType() {
        return fpldTestType;
    }

    public void setFPLDTestType(FPLDEnumType fpldTestType) {
        this.fpldTestType = fpldTestType;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getSpecPressureRange() {
        return specPressureRange;
    }

    public void setSpecPressureRange(String specPressureRange) {
        this.specPressureRange = specPressureRange;
    }

    public FuelPressureType getFLPPressure() {
        return flpPressure;
    }

    public void setFLPPressure(FuelPressureType flpPressure) {
        this.flpPressure = flpPressure;
    }

    public SuccessType getPassFail() {
        return passFail;
    }

    public void setPassFail(SuccessType passFail) {
        this.passFail = passFail;
    }

    public XMLGregorianCalendar getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(XMLGregorianCalendar timestamp) {
        this.timestamp = timestamp;
    }
}
