/*
 * Turns per-signal line pressure averages into pass flags and history values. For each signal in
 * the threshold map, it compares the applied average with the threshold and records the flag and
 * the three values. It then hands both maps to the impl and writes one combined author log line,
 * all behind a busy screen.
 */
package com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60;

import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.transmissionclutch.common.screens.HmiInteraction;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CalculatorClass. for line pressure
 */
public class LinePressureCalculator {

    private static final Logger LOG = LoggerFactory.getLogger(LinePressureCalculator.class);
    private HmiInteraction hmi;
    private TransmissionClutchTest10r60Impl transmissionClutchLeakTestimpl;
    /**
     * Both maps are fields kept across calls, so a later call overwrites the keys of the signals
     * it sees and leaves any others in place.
     */
    private Map<String, Double> outputCalculationValue = new HashMap<String, Double>();
    /**
     * Keys are a prefix plus the signal name. For example, signal SSA gives averagePreRampSSA,
     * averageappliedSSA and thresholdSSA.
     */
    private Map<String, Double> outputForHistory = new HashMap<>();

    /**
     * CalculatorClass object creation for line pressure.
     *
     * @param transmissionClutchLeakTestimpl
     */
    public LinePressureCalculator(TransmissionClutchTest10r60Impl transmissionClutchLeakTestimpl) {
        this.transmissionClutchLeakTestimpl = transmissionClutchLeakTestimpl;
        hmi = new HmiInteraction(this.transmissionClutchLeakTestimpl);
    }

    /**
     * This method is used for output calculation for CTT
     *
     * @param preRampValues
     *
     * @param appliedValues
     *
     * @param thresholdValues
     */
    public void outputCalculation(Map<String, Double> preRampValues, Map<String, Double> appliedValues,
        Map<String, Double> thresholdValues) {
        AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestimpl.getApplication(),
            "Started outputCalculation for line pressure");
        hmi.showBusyScreen("transmission.leakage.rate");
        boolean first = true;
        StringBuilder logInfo = new StringBuilder();

        // The threshold map drives the loop, so each of its signals must also be in appliedValues.
        // A missing one makes the unboxing on the next line throw NullPointerException.
        for (Map.Entry<String, Double> entry : thresholdValues.entrySet()) {
            String signal = entry.getKey();
            Double threshold = entry.getValue();
            double appliedValue = appliedValues.get(signal);
            double result;

            // Compare the current applied value with its threshold.
            if (appliedValue > threshold) {
                // The test is strict: with threshold 5.0, an applied 5.1 gives 1.0, but an applied
                // 5.0 gives 0.0.
                result = 1.0;
            } else {
                result = 0.0;
            }

            LOG.info("Average PreRamp " + signal + ": " + preRampValues.get(signal));
            LOG.info("Average Applied " + signal + ": " + appliedValues.get(signal));
            if (result == 0.0) {
                LOG.info("Threshold Value is not met for the signal : " + signal + " , value obtained : " + threshold);
            }

            outputCalculationValue.put(signal, result);
            outputForHistory.put("averagePreRamp" + signal, preRampValues.get(signal));
            outputForHistory.put("averageapplied" + signal, appliedValues.get(signal));
            outputForHistory.put("threshold" + signal, threshold);

            // Adds a separator only after the first entry, so the log line never starts with a
            // comma.
            if (!first) {
                logInfo.append(", ");
            }

            logInfo.append("Average PreRamp" + signal + ": " + preRampValues.get(signal)).append(", ")
                .append("Average Applied" + signal + ": " + appliedValues.get(signal)).append(", ")
                .append("Threshold" + signal + ": " + threshold);

            first = false;
        }

        hmi.showBusyScreen("transmission.compariion.clutch.leakage.rate");
        transmissionClutchLeakTestimpl.setOutputCalculationValueForVH(outputForHistory);
        transmissionClutchLeakTestimpl.setOutputCalculationValue(outputCalculationValue);
        AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestimpl.getApplication(), logInfo.toString());
        hmi.closeBusyScreen();

    }
}
