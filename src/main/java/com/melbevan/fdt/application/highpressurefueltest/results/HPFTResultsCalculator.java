package com.melbevan.fdt.application.highpressurefueltest.results;

import com.melbevan.etis.runtime.mdx.RoutineParam;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.RoutineParamValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.highpressurefueltest.select.ProcessHPFTSignals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns the routine response into a text report and per-injector max/min pressures, using the time
 * and pressure lists from ProcessHPFTSignals. Results accumulate in data and are never cleared
 * here, so interpreting twice appends to the same collections.
 */
public class HPFTResultsCalculator {

    static final Logger LOG = LoggerFactory.getLogger(HPFTResultsCalculator.class);

    /** ByteCollection bitwise manipulation; left shift by 8 bits (1 byte) **/
    static final int TS_FLAG_LSHIFT = 8;

    /** Timestamp bitwise manipulation; right shift by 2 bits **/
    static final int INJ_FLAG_RSHIFT = 2;

    /** Counter of the number of zero bytes in the injector cylinder numbers **/
    private int zeroBytesCount = 0;

    /**
     * @return int value for zeroBytesCount
     */
    public int getZeroBytesCount() {
        return zeroBytesCount;
    }

    /**
     * @param zeroBytesCount the value to set zeroBytesCount to
     */
    public void setZeroBytesCount(final int zeroBytesCount) {
        this.zeroBytesCount = zeroBytesCount;
    }

    /**
     * All collections start empty. setData replaces the whole set at once.
     */
    private HPFTResultsCalculatorData data =
            new HPFTResultsCalculatorData(new StringBuilder(), new ArrayList<Integer>(), new ArrayList<Integer>(),
                    new TreeMap<Integer, ArrayList<Integer>>(), new HashMap<Integer, Integer>(),
                    new ArrayList<Integer>(), new TreeMap<Integer, ArrayList<Integer>>());

    private final HPFTResultsCalculatorDataUtil utilData = new HPFTResultsCalculatorDataUtil();

    /**
     * HPFTResultsCalculator constructor.
     * @param processHPFTSignals ProcessHPFTSignals objects
     */
    public HPFTResultsCalculator(final ProcessHPFTSignals processHPFTSignals) {
        data.setProcessHPFTSignals(processHPFTSignals);
    }

    /**
     * Interprets raw data results returned by the routine.
     * @param result the raw data
     * @return string representation of results
     */
    StringBuilder interpretRoutineResults(final List<KeyedDataResponse<RoutineParam, RoutineParamValue>> result) {

        StringBuilder routineResult = new StringBuilder();
        // Only the last response's raw data is used, and it is null when the list is empty.
        final ByteCollection rawData = interpretRoutinerawresults(result);
        if (rawData != null) {
            LOG.debug("Routine Result raw data Size : " + rawData.getSize());
            // The first 8 bytes are left out of the hex dump. The same offset is passed to
            // interpretByteResult. For example, a 12-byte payload dumps 4 bytes as "0A 0B 0C 0D ".
            for (int s = 8; s < rawData.getSize(); s++) {
                routineResult.append(byteArrayToHexString(rawData.getArray(s, 1)));
                routineResult.append(" ");
            }
            routineResult.append("\n\n");
            routineResult = utilData.interpretByteResult(this, routineResult, 8, rawData);
            // This runs before the pressure buffer is appended, because calcPressureValues writes
            // its lines into that buffer.
            interpretRoutinePressurecal();

            routineResult.append("\n\n");
            routineResult = routineResult.append(data.getPressureBuffer());
            routineResult = utilData.interpretRoutineTimecal(this, routineResult);
        }
        return routineResult;
    }

    /**
     * Pulls the raw data out of the last response in the list.
     * @param result the list of raw data
     * @return ByteCollection raw data
     */
    private ByteCollection interpretRoutinerawresults(final List<KeyedDataResponse<RoutineParam, RoutineParamValue>> result) {
        ByteCollection rawData = null;
        for (KeyedDataResponse<RoutineParam, RoutineParamValue> keyedDataResponse : result) {
            rawData = keyedDataResponse.getRawData();
        }

        return rawData;
    }

    /**
     * Pressure calculation conducted after interpretation.
     */
    void interpretRoutinePressurecal() {

        for (Map.Entry<Integer, ArrayList<Integer>> entry : data.getMapValues().entrySet()) {
            //Get the minimum and max pressure
            int k = 0;
            // Entries that are null or already have a final value are skipped. Each list needs at
            // least 3 elements: index 1 is passed as the start timestamp and index 2 as the end
            // timestamp.
            if (entry.getValue() != null && !data.getFinalValues().containsKey(entry.getKey())) {
                data.calcPressureValues(this, entry.getValue().get(1), entry.getValue().get(2), entry.getKey());
            }

        }
    }

    /**
     * Retrieves the substitute max/min pressures from rapid capture data.
     * @param timeStr timestamp to look up
     * @param injNumber injector cylinder number
     * @param maxMinBoolean indicates if this is for max pressure or min pressure
     * @return Integer - substitute Pressure value
     */
    public int getSubstitutePressure(final String timeStr, final int injNumber, final boolean maxMinBoolean) {
        int index = 0;
        final int averagePeriodMs = utilData.getAveragePeriod(this);

        final int validTimeIndex = utilData.findValidTimeIndex(this, data, timeStr, averagePeriodMs);

        final ArrayList<String> timeValues = data.getProcessHPFTSignals().getTimeValues();
        int returnVal = 0;
        // A value of -1 means no capture sample was close enough. If capture began after the
        // lookup time, the first sample is used instead. Otherwise the cylinder is recorded as not
        // tested and 0 is returned. timeValues must not be empty.
        if (validTimeIndex != -1) {
            final int newEndTS = Integer.parseInt(timeValues.get(validTimeIndex));
            returnVal = getMaxMinPressure(validTimeIndex, newEndTS, maxMinBoolean);
        } else {
            final int timeValueMin = Integer.parseInt(timeValues.get(0));
            // A non-numeric timestamp throws NumberFormatException.
            final int lookUpTimeInt = Integer.valueOf(timeStr, 10);
            if (timeValueMin > lookUpTimeInt) {
                LOG.info("Rapid data capture started too late, so using first timestamp : " + timeValues.get(0));
                returnVal = getMaxMinPressure(index, timeValueMin, maxMinBoolean);
            } else {
                data.getNonTestedCylinders().add(injNumber);
            }
        }
        return returnVal;
    }

    /**
     * Rounds a value to the nearest integer, halves away from zero.
     * @param time value to round
     * @return int rounded value
     */
    int round(final double time) {
        final double dAbs = Math.abs(time);
        // Rounding works on the absolute value because the cast truncates toward zero. For
        // example, 2.5 gives 3, -2.5 gives -3 and 2.4 gives 2.
        final int i = (int) dAbs;
        final double result = dAbs - (double) i;
        if (result < 0.5) {
            return time < 0 ? -i : i;
        } else {
            return time < 0 ? -(i + 1) : i + 1;
        }
    }

    /**
     * Gets the max or min pressure value based on timestamp closest to the index value.
     * @param i index of time stamp closest to start/end time.
     * @param timeStamp startTime/endTime
     * @param maxMin boolean value
     * @return int max min pressure value
     */
    public int getMaxMinPressure(final int i, final int timeStamp, final boolean maxMin) {
        final ArrayList<String> pressureValues = data.getProcessHPFTSignals().getPressureValues();
        final ArrayList<String> timeValues = data.getProcessHPFTSignals().getTimeValues();
        final ArrayList<String> maxMinPressureValues = new ArrayList<String>();
        final ArrayList<String> maxMinTimeValues = new ArrayList<String>();
        int startPressure = 0;
        // A null reading at i leaves the reference pressure at 0.
        if (pressureValues.get(i) != null) {
            startPressure = Integer.parseInt(pressureValues.get(i));
        }
        // The window holds up to 10 samples before i and up to 9 after it, never i itself. With
        // i=15 and 20 samples, it takes indexes 5-14 and 16-19. With i=3, it takes 0-2 and 4-12.
        if (i >= 10) {
           maxMinPressureValues.addAll(pressureValues.subList(i - 10, i));
           maxMinTimeValues.addAll(timeValues.subList(i - 10, i));
        } else {
           maxMinPressureValues.addAll(pressureValues.subList(0, i));
           maxMinTimeValues.addAll(timeValues.subList(0, i));
        }

        maxMinPressureValues.addAll(pressureValues.subList(i + 1, Math.min(i + 10, pressureValues.size())));
        maxMinTimeValues.addAll(timeValues.subList(i + 1, Math.min(i + 10, timeValues.size())));

        int maxMinPressure = startPressure;
        maxMinPressure =
                utilData.getMaxMinPressurecal(this, maxMinPressureValues, maxMinTimeValues, timeStamp, maxMin,
                        startPressure, maxMinPressure);
        return maxMinPressure;
    }

    /**
     * @param maxMin true to pick the larger pressure, false to pick the smaller
     * @param pressVal pressure value to compare
     * @param startPressure pressure at the reference timestamp
     * @param maxMinPress current max/min pressure
     * @return the selected pressure value
     */
    int getMaxMinPressureSublist(final boolean maxMin, final int pressVal, final int startPressure, final int maxMinPress) {
        // The result is the larger (maxMin) or smaller of pressVal and startPressure. On a tie,
        // startPressure is returned.
        int maxMinPressure =maxMinPress;
        if (maxMin) {

            if (pressVal > startPressure) {
                maxMinPressure = pressVal;
            } else {
                    maxMinPressure = startPressure;
            }
        } else {

            if (pressVal < startPressure) {
                maxMinPressure =pressVal;
            } else {
                 maxMinPressure = startPressure;
            }
        }
        return maxMinPressure;
    }

    public ArrayList<Integer> getNonTestedCylinders() {
        return data.getNonTestedCylinders();
    }

    /**
     * Bytes are read as one big-endian unsigned number. For example, {0x01, 0x2C} gives "012C",
     * which is 300. More than 4 bytes, or 4 bytes with the top bit set, makes parseInt throw.
     */
    public int getProcessedValues(final byte[] rawData) {
        final String valueHex = byteArrayToHexString(rawData);
        return Integer.parseInt(valueHex, 16);
    }

    /**
     * Writes two uppercase hex digits per byte, using the unsigned value, so -1 becomes "FF". An
     * empty array gives "".
     */
    public static String byteArrayToHexString(final byte[] byteArray) {
        final StringBuilder dataStr = new StringBuilder("");
        for (byte b : byteArray) {
            dataStr.append(String.format("%02X", b));
        }
        return dataStr.toString();
    }

    public HPFTResultsCalculatorData getData() {
        return data;
    }

    public void setData(final HPFTResultsCalculatorData data) {
        this.data = data;
    }

    /**
     * Interprets all the routine results.
     * @param result the routine results
     * @return StringBuilder interpreted results
     */
    public StringBuilder interpretRoutineResponse(final List<KeyedDataResponse<RoutineParam, RoutineParamValue>> result) {

        StringBuilder routineResults = new StringBuilder();

        // A null or empty result gives an empty builder and a logged error.
        if (result != null && !result.isEmpty()) {
            routineResults = interpretRoutineResults(result);
        } else {
            LOG.error("No routine results recieved");
        }
        return routineResults;
    }

    /**
     * @return map of final values
     */
    public Map<Integer, Integer> getFinalValues() {
        return data.getFinalValues();
    }
}
