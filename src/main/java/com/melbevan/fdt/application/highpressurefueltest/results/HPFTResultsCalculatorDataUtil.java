/*
 * Decodes a raw routine response into per-injector records and turns sampled times and pressures
 * into per-injector result values for an HPFTResultsCalculator that most methods receive as a
 * parameter. Shared state lives in the calculator's data object. interpretByteResult fills its
 * injector map, getFuelFlowResult reads its max and min pressure lists and writes its final values
 * map, and the time helpers read its time values. interpretRoutineTimecal calls getFuelFlowResult
 * once per stored pressure pair, and both append text to the caller's StringBuilder.
 */
package com.melbevan.fdt.application.highpressurefueltest.results;

import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.hmi.core.translation.Translator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HPFTResultsCalculatorDataUtil {

    private static final Logger LOG = LoggerFactory.getLogger(HPFTResultsCalculatorDataUtil.class);

    /**
     * Byte i is the result code, written in decimal and then a tab. Each later five-byte record
     * holds a flag byte, then a big-endian start timestamp and a big-endian end timestamp. In the
     * flag byte, the bits above bit 1 give the injector number and bit 0 gives the tested flag.
     * For example, bytes 0D 01 2C 02 58 give injector 3, tested 1, start 300 and end 600.
     */
    StringBuilder interpretByteResult(HPFTResultsCalculator hpftResultsCalculator, StringBuilder routineResult, int i, ByteCollection rawData) {
        int zeroBytesCount = 0;
        byte[] resCode = rawData.getArray(i, 1);
        String resCodeHex = HPFTResultsCalculator.byteArrayToHexString(resCode);
        int resCodeDec = Integer.parseInt(resCodeHex, 16);
        routineResult.append(resCodeDec);
        routineResult.append("\t");

        for (i = i + 1; i < rawData.getSize(); i += 5) {
            ArrayList<Integer> valueSubLists = new ArrayList<>();
            // True means all five bytes of the record are zero, and such records are counted
            // rather than decoded.
            boolean indicator = this.getNonzeroBytes(rawData, i);
            if (!indicator) {
                int injTested = hpftResultsCalculator.getProcessedValues(rawData.getArray(i, 1));
                injTested = injTested >> 2;
                LOG.info("Injector #:" + injTested);
                routineResult.append(injTested);
                routineResult.append(" ");

                int injectorFlagByte = hpftResultsCalculator.getProcessedValues(rawData.getArray(i, 1));
                int thisInjTested = injectorFlagByte;
                thisInjTested &= 0x01;
                LOG.info("Tested:" + thisInjTested);
                valueSubLists.add(thisInjTested);
                routineResult.append(thisInjTested);
                routineResult.append(" ");

                int startTS = hpftResultsCalculator.getProcessedValues(rawData.getArray((i + 1), 1));
                startTS = (startTS << 8) + hpftResultsCalculator.getProcessedValues(rawData.getArray((i + 2), 1));
                LOG.info("Start Timestamp: " + startTS);
                valueSubLists.add(startTS);
                routineResult.append(startTS);
                routineResult.append(" ");

                int endTS = hpftResultsCalculator.getProcessedValues(rawData.getArray((i + 3), 1));
                endTS = (endTS << 8) + hpftResultsCalculator.getProcessedValues(rawData.getArray((i + 4), 1));
                LOG.info("End Timestamp: " + endTS);
                valueSubLists.add(endTS);
                routineResult.append(endTS);
                routineResult.append("\t\t");

                // Only the first record for an injector number is stored, as [tested, start, end].
                // Later duplicates still reach the text.
                if (!hpftResultsCalculator.getData().getMapValues().containsKey(injTested)) {
                    hpftResultsCalculator.getData().getMapValues().put(injTested, valueSubLists);
                }
            } else {
                // The post-increment passes the value before it rises, so the first all-zero
                // record stores 0.
                hpftResultsCalculator.setZeroBytesCount(zeroBytesCount++);
            }
        }
        return routineResult;
    }

    /**
     * Walks the time and pressure lists up to the shorter list's length. Each pressure whose
     * paired time is less than 50 above timeStamp goes to getMaxMinPressureSublist, and the
     * running value is carried through. A null entry reuses the previous parsed value, starting at
     * 0. With timeStamp 1000, times 900 and 1040 qualify but 1050 does not.
     */
    int getMaxMinPressurecal(HPFTResultsCalculator hpftResultsCalculator, ArrayList<String> maxMinPressureValues, ArrayList<String> maxMinTimeValues,
            int timeStamp, boolean maxMin,
            int startPressure, int maxMinPressure) {
        int timeVal = 0;
        int pressVal = 0;
        int maxMinPressures = maxMinPressure;
        for (int k = 0; k < maxMinPressureValues.size() && k < maxMinTimeValues.size(); k++) {
            if (maxMinTimeValues.get(k) != null) {
                timeVal = Integer.parseInt(maxMinTimeValues.get(k));
            }
            if (maxMinPressureValues.get(k) != null) {
                pressVal = Integer.parseInt(maxMinPressureValues.get(k));
            }

            if (((timeVal - timeStamp) < 50)) {
                maxMinPressures = hpftResultsCalculator.getMaxMinPressureSublist(maxMin, pressVal, startPressure, maxMinPressures);
            }
        }

        return maxMinPressures;
    }

    /**
     * Averages the gaps between consecutive times over at most the first 21 values, skipping gaps
     * below 0 or above 20, and the division truncates. Times 0, 10, 21, 500 give gaps 10, 11 and
     * 479, so the result is 21 / 2 = 10. If no gap is accepted, the result is 0.
     */
    public int getAveragePeriod(HPFTResultsCalculator hpftResultsCalculator) {
        ArrayList<String> timeValues = hpftResultsCalculator.getData().getProcessHPFTSignals().getTimeValues();
        int periodSum = 0;
        int averagePeriod = 0;
        int count = 0;
        int timeDiff;
        for (int i = 0; i < 20 && i < timeValues.size(); i++) {
            if (i == timeValues.size() - 1) {
                break;
            }
            timeDiff = Integer.parseInt(timeValues.get(i + 1)) - Integer.parseInt(timeValues.get(i));
            if (timeDiff >= 0 && timeDiff <= 20) {
                count++;
                periodSum += timeDiff;
                averagePeriod = periodSum / count;
            }
        }
        return averagePeriod;

    }

    /**
     * Each pressure list loses one lowest and one highest value and is divided by the cylinder
     * count minus two, not by its own size. With two or fewer cylinders both averages stay 0. An
     * empty list makes Collections.min throw NoSuchElementException.
     */
    public void getFuelFlowResult(HPFTResultsCalculator hpftResultsCalculator, int maxPressure, int minPressure, int injNumbr, StringBuilder routineResult) {

        double avgMaxValue = 0;
        double avgMinValue = 0;
        int totalMaxPress = 0;
        int totalMinPress = 0;
        int numOfCylndr = hpftResultsCalculator.getData().getProcessHPFTSignals().getNumOfCylndr();
        for (int val : hpftResultsCalculator.getData().getMaxPressureValues()) {
            totalMaxPress += (val);
        }
        for (int val : hpftResultsCalculator.getData().getMinPressureValues()) {
            totalMinPress += (val);
        }

        int minFromMaxValues = Collections.min(hpftResultsCalculator.getData().getMaxPressureValues());
        int maxFromMaxValues = Collections.max(hpftResultsCalculator.getData().getMaxPressureValues());

        int minFromMinValues = Collections.min(hpftResultsCalculator.getData().getMinPressureValues());
        int maxFromMinValues = Collections.max(hpftResultsCalculator.getData().getMinPressureValues());

        final int flow = 70;
        if (numOfCylndr > 2) {
            avgMaxValue = (double) (totalMaxPress - minFromMaxValues - maxFromMaxValues) / (numOfCylndr - 2);
            avgMinValue = (double) (totalMinPress - minFromMinValues - maxFromMinValues) / (numOfCylndr - 2);
        }

        // The line runs from minPressure at time 0 to maxPressure at time 70. With 170 and 100 the
        // slope is 1, averages 150 and 130 give times 50 and 30, and the stored value is round(20
        // * 2) = 40.
        double slope = (double) (maxPressure - minPressure) / (flow);
        double intercept = maxPressure - (slope * (flow));
        double time1 = (avgMaxValue - intercept) / slope;
        double time2 = (avgMinValue - intercept) / slope;

        int timeValue = hpftResultsCalculator.round((time1 - time2) * 2);
        // Replaces any earlier value for the same injector.
        hpftResultsCalculator.getData().getFinalValues().put(injNumbr,timeValue);
        routineResult.append("\n\n");
        routineResult.append(Translator.getMessage("hpft.rawdata.file.msg3"));
        routineResult.append(" ");
        routineResult.append(time1);
        routineResult.append(" ");
        routineResult.append(time2);
        routineResult.append("\n");
        routineResult.append(Translator.getMessage("hpft.rawdata.file.msg4"));
        routineResult.append(" ");
        routineResult.append(injNumbr);
        routineResult.append(" ");
        routineResult.append(timeValue);

    }

    /**
     * True only when all five bytes from k to k + 4 read as hex 00.
     */
    boolean getNonzeroBytes(ByteCollection rawData, int k) {
        boolean indicator = false;
        int count = 0;

        for (int s = k; s < k + 5; s++) {

            String data = HPFTResultsCalculator.byteArrayToHexString(rawData.getArray(s, 1));
            if (data.equals("00")) {
                count++;
            }
        }
        LOG.debug("Number of zero bytes: " + count);
        if (count == 5) {
            indicator = true;
        }
        return indicator;
    }

    /**
     * k stays 0, so each list gives index 0 as the max pressure and index 1 as the min pressure.
     * Null or empty lists are skipped, and the output follows the map's iteration order.
     */
    public StringBuilder interpretRoutineTimecal(HPFTResultsCalculator hpftResultsCalculator, StringBuilder routineResult) {
        int k = 0;
        for (Map.Entry<Integer, ArrayList<Integer>> entry : hpftResultsCalculator.getData().getMinMaxPressures().entrySet()) {
            if (entry.getValue() != null) {
                if (entry.getValue().size() > 0) {
                    this.getFuelFlowResult(hpftResultsCalculator, entry.getValue().get(k), entry.getValue().get((k + 1)), entry.getKey(), routineResult);
                }
            }
        }
        return routineResult;
    }

    /**
     * Returns -1 unless lookUpTime lies strictly between the first and last time values. When
     * findValidLookupTimeClose leaves -1, the fallback scans at most nine indices below index and
     * never checks index 0. Because the scan descends, it keeps the lowest index where lookUpTime
     * minus the time is under ten periods. With period 10 and lookup 1000, times 950 and 920 at
     * indices 5 and 4 both qualify, and 4 is returned.
     */
    public int findValidTimeIndex(HPFTResultsCalculator hpftResultsCalculator, HPFTResultsCalculatorData hpftResultsCalculatorData, String lookUpTime, int averagePeriodMs) {
        int validTimeIndex = -1;
        ArrayList<String> timeValues = hpftResultsCalculatorData.getProcessHPFTSignals().getTimeValues();
        int index = 0;
        int lookUpTimeInt = Integer.valueOf(lookUpTime, 10);
        int timeValueMin = Integer.parseInt(timeValues.get(0));
        int timeValueMax = Integer.parseInt(timeValues.get(timeValues.size() - 1));

        if (lookUpTimeInt > timeValueMin && lookUpTimeInt < timeValueMax) {
            index = hpftResultsCalculator.getData().findValidLookupIndex(timeValues, lookUpTimeInt, index);
            validTimeIndex = hpftResultsCalculator.getData().findValidLookupTimeClose(index, timeValues, averagePeriodMs, lookUpTimeInt, validTimeIndex);
            if (validTimeIndex == -1) {

                for (int i = (index - 1); i > (index - 10) && i > 0; i--) {
                    int timeValInt = Integer.parseInt(timeValues.get(i));
                    if ((lookUpTimeInt - timeValInt) < (10 * averagePeriodMs)) {
                        validTimeIndex = i;
                    }
                }
            }
        }
        return validTimeIndex;
    }
}
