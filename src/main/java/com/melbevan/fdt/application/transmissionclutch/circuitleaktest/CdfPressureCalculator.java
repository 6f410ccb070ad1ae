/*
 * Turns three pressure averages into clutch leakage percentages, showing busy screens while it
 * works. It hands two result maps to the shared test implementation: a short one for output and a
 * longer one for history. Both maps are fields reused on every call, so repeated calls overwrite
 * the same keys and pass the same map objects again.
 */
package com.melbevan.fdt.application.transmissionclutch.circuitleaktest;

import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.transmissionclutch.common.screens.HmiInteraction;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CdfPressureCalculator
{
    private static final Logger LOG = LoggerFactory.getLogger(CdfPressureCalculator.class);

    private TransmissionClutchLeakTestImpl transmissionClutchLeakTestimpl;
    /**
     * Holds only the A-clutch rate and the C-versus-A difference, while outputForHistory below
     * keeps all six inputs and results.
     */
    private Map<String, Double> outputCalculationValue = new HashMap<String, Double>();
    private Map<String, Double> outputForHistory = new HashMap<String, Double>();
    private HmiInteraction hmi;

    public CdfPressureCalculator(TransmissionClutchLeakTestImpl transmissionClutchLeakTestimpl)
    {
        this.transmissionClutchLeakTestimpl = transmissionClutchLeakTestimpl;
        this.hmi = new HmiInteraction(this.transmissionClutchLeakTestimpl);
    }

    public void outputCalculation(double averagePreRampA, double averageappliedA, double averageappliedC)
    {
        AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestimpl.getApplication(),
                "Started outputCalculation");
        hmi.showBusyScreen("transmission.leakage.rate");

        // Both rates use the pre-ramp A average as their base. For example, pre-ramp 100, applied
        // A 105 and applied C 110 give 5.0 and 10.0 percent. A zero base yields Infinity or NaN
        // under double arithmetic rather than an exception.
        double aClutchLeakageRate = ((averageappliedA - averagePreRampA) / averagePreRampA) * 100;
        double cClutchLeakageRate = ((averageappliedC - averagePreRampA) / averagePreRampA) * 100;
        hmi.showBusyScreen("transmission.compariion.clutch.leakage.rate");
        // Positive when the C rate exceeds the A rate; with the example above it is 5.0.
        double cVsAComparison = cClutchLeakageRate - aClutchLeakageRate;

        LOG.info("Average PreRamp A: " + averagePreRampA);
        LOG.info("Average AppliedA: " + averageappliedA);
        LOG.info("Average AppliedC: " + averageappliedC);
        LOG.info("A Clutch Leakage rate: " + aClutchLeakageRate);
        LOG.info("C Clutch Leakage rate: " + cClutchLeakageRate);
        LOG.info("C-clutch vs. A-clutch: " + cVsAComparison);

        outputCalculationValue.put("aClutchLeakageRateValue", aClutchLeakageRate);
        outputCalculationValue.put("cVsAComparisonValue", cVsAComparison);
        outputForHistory.put("averagePreRampA", averagePreRampA);
        outputForHistory.put("averageappliedA", averageappliedA);
        outputForHistory.put("averageappliedC", averageappliedC);
        outputForHistory.put("aClutchLeakageRate", aClutchLeakageRate);
        outputForHistory.put("cClutchLeakageRate", cClutchLeakageRate);
        outputForHistory.put("cVsAComparisonValue", cVsAComparison);

        // The history map is handed over before the output map, and both stay shared with this
        // calculator afterwards.
        transmissionClutchLeakTestimpl.setOutputCalculationValueForVH(outputForHistory);
        transmissionClutchLeakTestimpl.setOutputCalculationValue(outputCalculationValue);

        String logInfo = "Average PreRamp A: " + averagePreRampA + " ,Average AppliedA: " + averageappliedA
            + ", Average AppliedC: " + averageappliedC + ", A Clutch Leakage rate: " + aClutchLeakageRate
            + ", C Clutch Leakage rate: " + cClutchLeakageRate + ", C-clutch vs. A-clutch: " + cVsAComparison;
        AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestimpl.getApplication(), logInfo);
        hmi.closeBusyScreen();
    }
}
