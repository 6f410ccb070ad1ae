/*
 * Compares averaged applied values against per-signal thresholds and records a pass flag for each
 * signal, together with pre-ramp, applied and threshold values for history. The thresholds map
 * drives the loop, so signals present only in the applied or pre-ramp maps are ignored. Results go
 * to the shared test implementation and to the author log, with a busy screen shown until the end.
 */
package com.melbevan.fdt.application.transmissionclutch.circuitleaktest;

import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.transmissionclutch.common.screens.HmiInteraction;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinePressureCalculator
{
    private static final Logger LOG = LoggerFactory.getLogger(LinePressureCalculator.class);

    private TransmissionClutchLeakTestImpl transmissionClutchLeakTestimpl;
    /**
     * These field-level maps are never cleared, so keys from an earlier call remain when a later
     * call uses different signals.
     */
    private Map<String, Double> outputCalculationValue = new HashMap<String, Double>();
    private Map<String, Double> outputForHistory = new HashMap<String, Double>();
    private HmiInteraction hmi;

    public LinePressureCalculator(TransmissionClutchLeakTestImpl transmissionClutchLeakTestimpl)
    {
        this.transmissionClutchLeakTestimpl = transmissionClutchLeakTestimpl;
        this.hmi = new HmiInteraction(this.transmissionClutchLeakTestimpl);
    }

    public void outputCalculation(Map<String, Double> preRampValues, Map<String, Double> appliedValues,
                                  Map<String, Double> thresholdValues)
    {
        AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestimpl.getApplication(),
                "Started outputCalculation for line pressure");
        hmi.showBusyScreen("transmission.leakage.rate");
        StringBuilder logInfo = new StringBuilder();

        boolean first = true;
        for (Map.Entry<String, Double> entry : thresholdValues.entrySet())
        {
            String signal = entry.getKey();
            Double threshold = entry.getValue();
            // Unboxing throws NullPointerException when a threshold signal has no applied value. A
            // missing pre-ramp value is only logged and stored as null.
            double appliedValue = appliedValues.get(signal);
            // Only a strictly greater value passes: applied 12.5 against threshold 12.0 gives 1.0,
            // while an equal value gives 0.0.
            double result = (appliedValue > threshold) ? 1.0 : 0.0;

            LOG.info("Average PreRamp " + signal + ": " + preRampValues.get(signal));
            LOG.info("Average Applied " + signal + ": " + appliedValues.get(signal));
            LOG.info("Threshold " + signal + ": " + threshold);
            if (result == 0.0)
            {
                LOG.info("Threshold Value is not met for the signal : " + signal + " , value obtained : " + appliedValue);
            }

            outputCalculationValue.put(signal, result);
            // History keys prefix the signal name. For example, signal "X" stores averagePreRampX,
            // averageappliedX and thresholdX.
            outputForHistory.put("averagePreRamp" + signal, preRampValues.get(signal));
            outputForHistory.put("averageapplied" + signal, appliedValues.get(signal));
            outputForHistory.put("threshold" + signal, threshold);

            // Adds a separator before every entry except the first, so the log text has no leading
            // comma.
            if (!first)
            {
                logInfo.append(", ");
            }
            logInfo.append("Average PreRamp" + signal + ": " + preRampValues.get(signal)).append(", ")
                .append("Average Applied" + signal + ": " + appliedValues.get(signal)).append(", ").append(
                    "Threshold" + signal + ": " + threshold);
            first = false;
        }

        hmi.showBusyScreen("transmission.compariion.clutch.leakage.rate");
        transmissionClutchLeakTestimpl.setOutputCalculationValueForVH(outputForHistory);
        transmissionClutchLeakTestimpl.setOutputCalculationValue(outputCalculationValue);
        AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestimpl.getApplication(), logInfo.toString());
        hmi.closeBusyScreen();
    }
}
