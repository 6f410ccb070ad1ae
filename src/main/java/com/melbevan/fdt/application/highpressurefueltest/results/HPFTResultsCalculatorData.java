/*
 * Holds the working state of one HPFT results calculation and works out each injector's pressure
 * pair from rapid-capture samples. HPFTResultsCalculator creates it with empty collections and
 * sets the signal source. It then calls calcPressureValues for each injector in mapValues that has
 * a non-null value and no entry in finalValues. calcPressureValues matches the injector's start
 * and end timestamps against the captured time list and calls back into the calculator for the
 * nearby pressures. Results go into the two pressure lists, minMaxPressures and the text buffer.
 * The two lookup helpers scan that same time list.
 */
package com.melbevan.fdt.application.highpressurefueltest.results;

import com.melbevan.fdt.application.highpressurefueltest.select.ProcessHPFTSignals;
import com.melbevan.fdt.hmi.core.translation.Translator;

import java.util.ArrayList;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HPFTResultsCalculatorData {

    private static final Logger LOG = LoggerFactory.getLogger(HPFTResultsCalculatorData.class);

    /**
     * Source of the captured time and pressure lists, which the calculator reads at the same
     * index. The constructor does not set it, so setProcessHPFTSignals must come before
     * calcPressureValues.
     */
    private ProcessHPFTSignals processHPFTSignals;
    private StringBuilder pressureBuffer;
    private ArrayList<Integer> maxPressureValues;
    private ArrayList<Integer> minPressureValues;
    private Map<Integer, ArrayList<Integer>> minMaxPressures;

    /**
     * Each collection is stored by reference through its setter without copying, so the caller and
     * this object share the same instances.
     */
    public HPFTResultsCalculatorData(StringBuilder pressureBuffer, ArrayList<Integer> maxPressureValues,
                                     ArrayList<Integer> minPressureValues,
                                     Map<Integer, ArrayList<Integer>> minMaxPressures,
                                     Map<Integer, Integer> finalValues,
                                     ArrayList<Integer> nonTestedCylinders,
                                     Map<Integer, ArrayList<Integer>> mapValues) {

        setPressureBuffer(pressureBuffer);

        setMaxPressureValues(maxPressureValues);
        setMinPressureValues(minPressureValues);
        setMinMaxPressures(minMaxPressures);
        setFinalValues(finalValues);
        setNonTestedCylinders(nonTestedCylinders);
        setMapValues(mapValues);

    }

    /**
     * These are declared after the constructor, but they have no initializers, so they hold
     * exactly what the constructor's setters stored.
     */
    private Map<Integer, Integer> finalValues;
    private ArrayList<Integer> nonTestedCylinders;
    private Map<Integer, ArrayList<Integer>> mapValues;

    /**
     * Finds the valid index of the look up time close to the start or end time.
     * @param index number where loop should start
     * @param timeValues arraylist of timestamps from rapid capture signal
     * @param averagePeriodMs average period between timestamps
     * @param lookUpTimeInt Start/end timestamp
     * @param validTimeInd index returned when none is within range
     * @return the index of the last timestamp within range of the start/end timestamp
     */
    int findValidLookupTimeClose(final int index, final ArrayList<String> timeValues, final int averagePeriodMs,
                                  final int lookUpTimeInt, final int validTimeInd) {
        // The scan covers at most ten entries starting at index and stops early at the end of the
        // list. A later qualifying entry overwrites an earlier one, so the last qualifying index
        // is returned, or validTimeInd when none qualifies.
        int validTimeIndex = validTimeInd;
        for (int i = index; i < index + 10; i++) {
            if (i >= timeValues.size()) {
                break;
            }
            final int timeValInt = Integer.parseInt(timeValues.get(i));
            // The difference is signed, so when averagePeriodMs is positive any time earlier than
            // the look-up time also passes. Example: averagePeriodMs 4 gives a limit of 40. Times
            // 104, 120 and 140 against 100 give differences of 4, 20 and 40, so 120 is the last
            // one kept.
            if (timeValInt - lookUpTimeInt < 10 * averagePeriodMs) {
                    validTimeIndex = i;
            }
        }
        return validTimeIndex;
    }

    /**
     * Finds the index of the valid look up time.
     * @param timeValues arraylist of timestamps from rapid capture signal
     * @param lookUpTimeInt Start/end timestamp
     * @param ind index returned when no later timestamp exists
     * @return the index of the first timestamp after the start/end timestamp
     */
    int findValidLookupIndex(final ArrayList<String> timeValues, final int lookUpTimeInt, final int ind) {
        int index = ind;
        // The first time strictly greater than the look-up time wins. With times 10, 20, 30 and
        // look-up 20, the index of 30 is returned. If no time is later, ind is returned. Every
        // entry checked must parse as a decimal int, or parseInt throws.
        for (int i = 0; i < timeValues.size(); i++) {
            final int timeValInt = Integer.parseInt(timeValues.get(i));
            if (timeValInt > lookUpTimeInt) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Calculates the max and min pressure values for an injector.
     * @param hpftResultsCalculator HPFTResultsCalculator object
     * @param startTS starttimestamp
     * @param endTS endtimestamp
     * @param injNumbr Injector number
     */
    public void calcPressureValues(final HPFTResultsCalculator hpftResultsCalculator, final int startTS, final int endTS,
                                    final int injNumbr) {
        final ArrayList<String> timeValues = getProcessHPFTSignals().getTimeValues();
        // Timestamps are matched as decimal text, so a stored time with leading zeros or spaces
        // never equals these strings and falls through to the substitute path below.
        final String startTime = Integer.toString(startTS);
        final String endTime = Integer.toString(endTS);
        final ArrayList<Integer> valueSubLists = new ArrayList<Integer>();
        LOG.debug("Time arraylist: " + timeValues);
        boolean foundEndTime = false;
        boolean foundStartTime = false;
        int maxPressure = 0;
        int minPressure = 0;

        // The loop does not stop at a match, so if a time appears more than once, the pressure
        // from its last occurrence is kept. Null entries are skipped.
        for (int i = 0; i < timeValues.size(); i++) {
            final String timeVal = timeValues.get(i);
            if (timeVal != null && timeVal.equals(startTime)) {
                // The start time gives the maximum pressure (true) and the end time gives the
                // minimum (false), each taken from the samples around the matching index.
                maxPressure = hpftResultsCalculator.getMaxMinPressure(i, startTS, true);
                foundStartTime = true;
            }
            //Get the min pressure
            if (timeVal != null && timeVal.equals(endTime)) {
                minPressure = hpftResultsCalculator.getMaxMinPressure(i, endTS, false);
                foundEndTime = true;
            }
        }
        // A timestamp that is not found falls back to getSubstitutePressure, which can return 0
        // and add the injector to nonTestedCylinders.
        if (!foundStartTime) {
            LOG.info("Start Time missing: " + startTime + "   Cylinder Number: " + injNumbr);
            maxPressure = hpftResultsCalculator.getSubstitutePressure(startTime, injNumbr, true);
        }
        if (!foundEndTime) {
            LOG.info("End Time missing: " + endTime + "   Cylinder Number: " + injNumbr);
            minPressure = hpftResultsCalculator.getSubstitutePressure(endTime, injNumbr, false);

        }
        // Both lists receive a value on every call, zeros included, so their positions follow call
        // order rather than injector number.
        getMaxPressureValues().add(maxPressure);
        getMinPressureValues().add(minPressure);
        // Only an injector with both pressures positive gets a [max, min] entry. A repeated
        // injNumbr replaces its earlier entry.
        if (minPressure > 0 && maxPressure > 0) {
            valueSubLists.add(maxPressure);
            valueSubLists.add(minPressure);
            getMinMaxPressures().put(injNumbr, valueSubLists);
        }

        // Each call appends one line made of msg1, max, min, msg2, start time and end time,
        // separated by spaces.
        getPressureBuffer().append(Translator.getMessage("hpft.rawdata.file.msg1"));
        getPressureBuffer().append(" ");
        getPressureBuffer().append(maxPressure);
        getPressureBuffer().append(" ");
        getPressureBuffer().append(minPressure);
        getPressureBuffer().append(" ");
        getPressureBuffer().append(Translator.getMessage("hpft.rawdata.file.msg2"));
        getPressureBuffer().append(" ");
        getPressureBuffer().append(startTime);
        getPressureBuffer().append(" ");
        getPressureBuffer().append(endTime);
        getPressureBuffer().append("\n");
    }

    public ProcessHPFTSignals getProcessHPFTSignals() {
        return processHPFTSignals;
    }

    public void setProcessHPFTSignals(final ProcessHPFTSignals processHPFTSignals) {
        this.processHPFTSignals = processHPFTSignals;
    }

    /**
     * The calculator reads each value list at indexes 1 and 2 as the injector's start and end
     * timestamps.
     */
    public Map<Integer, ArrayList<Integer>> getMapValues() {
        return mapValues;
    }

    public void setMapValues(final Map<Integer, ArrayList<Integer>> mapValues) {
        this.mapValues = mapValues;
    }

    /**
     * getSubstitutePressure in the calculator appends to this list without checking for
     * duplicates. So an injector whose start and end times both fail can appear twice.
     */
    public ArrayList<Integer> getNonTestedCylinders() {
        return nonTestedCylinders;
    }

    public void setNonTestedCylinders(final ArrayList<Integer> nonTestedCylinders) {
        this.nonTestedCylinders = nonTestedCylinders;
    }

    public ArrayList<Integer> getMaxPressureValues() {
        return maxPressureValues;
    }

    public void setMaxPressureValues(final ArrayList<Integer> maxPressureValues) {
        this.maxPressureValues = maxPressureValues;
    }

    public ArrayList<Integer> getMinPressureValues() {
        return minPressureValues;
    }

    public void setMinPressureValues(final ArrayList<Integer> minPressureValues) {
        this.minPressureValues = minPressureValues;
    }

    /**
     * When computing pressures, the calculator skips any injector already present as a key here.
     */
    public Map<Integer, Integer> getFinalValues() {
        return finalValues;
    }

    public void setFinalValues(final Map<Integer, Integer> finalValues) {
        this.finalValues = finalValues;
    }

    public StringBuilder getPressureBuffer() {
        return pressureBuffer;
    }

    public void setPressureBuffer(final StringBuilder pressureBuffer) {
        this.pressureBuffer = pressureBuffer;
    }

    public Map<Integer, ArrayList<Integer>> getMinMaxPressures() {
        return minMaxPressures;
    }

    public void setMinMaxPressures(final Map<Integer, ArrayList<Integer>> minMaxPressures) {
        this.minMaxPressures = minMaxPressures;
    }




}
