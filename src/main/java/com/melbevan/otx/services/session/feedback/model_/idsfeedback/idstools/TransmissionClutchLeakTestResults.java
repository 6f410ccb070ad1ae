/*
 * Carries the outcome of a clutch circuit leak test as flat fields. These are a test type,
 * pre-ramp and applied averages for circuits A to F, three thresholds and three results each
 * shared by a pair of circuits, leakage rates for the A and C clutches and their comparison, and
 * an overall PASS or FAIL. Every measured figure is stored as a String, so no units, number format
 * or rounding are applied here. All fields start null and are filled through their setters.
 */
package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;

/**
 * The measured pressures, leakage rates and results of a transmission clutch circuit leak test.
 */
public class TransmissionClutchLeakTestResults implements JAXBSerialisable {

    private static final long serialVersionUID = 1L;

    private String testType;
    /**
     * Pre-ramp averages, one field per circuit letter A to F, kept as text.
     */
    private String averagePreRampA;
    private String averagePreRampB;
    private String averagePreRampC;
    private String averagePreRampD;
    private String averagePreRampE;
    private String averagePreRampF;
    /**
     * Applied averages, again one per letter A to F, matching the pre-ramp fields above.
     */
    private String averageAppliedA;
    private String averageAppliedB;
    private String averageAppliedC;
    private String averageAppliedD;
    private String averageAppliedE;
    private String averageAppliedF;
    /**
     * Thresholds cover pairs of circuits rather than single ones: A with D, B with E, C with F, so
     * six applied averages meet three thresholds.
     */
    private String thresholdAorD;
    private String thresholdBorE;
    private String thresholdCorF;
    /**
     * Results follow the same pairing as the thresholds; they are text, separate from the typed
     * overall result below.
     */
    private String resultAorD;
    private String resultBorE;
    private String resultCorF;
    /**
     * Leakage rates exist only for the A and C clutches; no field holds a rate for B, D, E or F.
     */
    private String aClutchLeakageRate;
    private String cClutchLeakageRate;
    /**
     * The A-versus-C comparison is stored as given; this class does not derive it from the two
     * rates above.
     */
    private String cClutchVsAClutchRate;
    /**
     * The only typed verdict: PASS or FAIL, or null when never set.
     */
    private SuccessType result;

    public String getTestType() {
        return testType;
    }

    public void setTestType(String testType) {
        this.testType = testType;
    }

    public String getAveragePreRampA() {
        return averagePreRampA;
    }

    public void setAveragePreRampA(String averagePreRampA) {
        this.averagePreRampA = averagePreRampA;
    }

    public String getAveragePreRampB() {
        return averagePreRampB;
    }

    public void setAveragePreRampB(String averagePreRampB) {
        this.averagePreRampB = averagePreRampB;
    }

    public String getAveragePreRampC() {
        return averagePreRampC;
    }

    public void setAveragePreRampC(String averagePreRampC) {
        this.averagePreRampC = averagePreRampC;
    }

    public String getAveragePreRampD() {
        return averagePreRampD;
    }

    public void setAveragePreRampD(String averagePreRampD) {
        this.averagePreRampD = averagePreRampD;
    }

    public String getAveragePreRampE() {
        return averagePreRampE;
    }

    public void setAveragePreRampE(String averagePreRampE) {
        this.averagePreRampE = averagePreRampE;
    }

    public String getAveragePreRampF() {
        return averagePreRampF;
    }

    public void setAveragePreRampF(String averagePreRampF) {
        this.averagePreRampF = averagePreRampF;
    }

    public String getAverageAppliedA() {
        return averageAppliedA;
    }

    public void setAverageAppliedA(String averageAppliedA) {
        this.averageAppliedA = averageAppliedA;
    }

    public String getAverageAppliedB() {
        return averageAppliedB;
    }

    public void setAverageAppliedB(String averageAppliedB) {
        this.averageAppliedB = averageAppliedB;
    }

    public String getAverageAppliedC() {
        return averageAppliedC;
    }

    public void setAverageAppliedC(String averageAppliedC) {
        this.averageAppliedC = averageAppliedC;
    }

    public String getAverageAppliedD() {
        return averageAppliedD;
    }

    public void setAverageAppliedD(String averageAppliedD) {
        this.averageAppliedD = averageAppliedD;
    }

    public String getAverageAppliedE() {
        return averageAppliedE;
    }

    public void setAverageAppliedE(String averageAppliedE) {
        this.averageAppliedE = averageAppliedE;
    }

    public String getAverageAppliedF() {
        return averageAppliedF;
    }

    public void setAverageAppliedF(String averageAppliedF) {
        this.averageAppliedF = averageAppliedF;
    }

    public String getThresholdAorD() {
        return thresholdAorD;
    }

    public void setThresholdAorD(String thresholdAorD) {
        this.thresholdAorD = thresholdAorD;
    }

    public String getThresholdBorE() {
        return thresholdBorE;
    }

    public void setThresholdBorE(String thresholdBorE) {
        this.thresholdBorE = thresholdBorE;
    }

    public String getThresholdCorF() {
        return thresholdCorF;
    }

    public void setThresholdCorF(String thresholdCorF) {
        this.thresholdCorF = thresholdCorF;
    }

    public String getResultAorD() {
        return resultAorD;
    }

    public void setResultAorD(String resultAorD) {
        this.resultAorD = resultAorD;
    }

    public String getResultBorE() {
        return resultBorE;
    }

    public void setResultBorE(String resultBorE) {
        this.resultBorE = resultBorE;
    }

    public String getResultCorF() {
        return resultCorF;
    }

    public void setResultCorF(String resultCorF) {
        this.resultCorF = resultCorF;
    }

    /**
     * By the JavaBeans naming rule, two leading capitals after get keep the property name as
     * AClutchLeakageRate rather than the field's aClutchLeakageRate; the same holds for the C
     * getters below.
     */
    public String getAClutchLeakageRate() {
        return aClutchLeakageRate;
    }

    public void setAClutchLeakageRate(String aClutchLeakageRate) {
        this.aClutchLeakageRate = aClutchLeakageRate;
    }

    public String getCClutchLeakageRate() {
        return cClutchLeakageRate;
    }

    public void setCClutchLeakageRate(String cClutchLeakageRate) {
        this.cClutchLeakageRate = cClutchLeakageRate;
    }

    public String getCClutchVsAClutchRate() {
        return cClutchVsAClutchRate;
    }

    public void setCClutchVsAClutchRate(String cClutchVsAClutchRate) {
        this.cClutchVsAClutchRate = cClutchVsAClutchRate;
    }

    public SuccessType getResult() {
        return result;
    }

    public void setResult(SuccessType result) {
        this.result = result;
    }
}
