/*
 * Turns mode 06 responses for one OBDMID into display rows on a separate thread and hands them to
 * ProcessData at a fixed position. run picks out the responses with address 2024.
 * processPcmResponse reads the test IDs from the raw text to size the row array.
 * decodeAndCheckLimits fills the array and reports whether any value is outside its limits, which
 * puts "*" before the OBDMID name. After the hand-off the thread field is cleared, so getThread
 * returns true again and convert could start a new thread.
 */
package com.melbevan.fdt.application.mode6.configure;

import com.melbevan.etis.runtime.mdx.EnumMember;
import com.melbevan.etis.runtime.services.common.exceptions.DataDecodingException;
import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.data.OnboardTestData;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.data.OnboardTestResult;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.data.UnitAndScalingValueNew;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.transaction.SimpleDataResponseObdMode06;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.mode6.Mode6Impl;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.mode6.Mode6OBDMID;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ThreadConversion extends Common implements Runnable {
    private static final String M6_CONVERSION_NAME = "M6_CONVERT_";

    private Thread thread = null;

    /**
     * Returns true when no thread is held, that is before convert is called or after a response
     * has been handed to ProcessData.
     */
    public boolean getThread() {
        boolean noThread = false;
        if (thread == null)
            noThread = true;
        return noThread;
    }

    private final List<SimpleDataResponseObdMode06<OnboardTestResult>> results;
    private final String obdmID;
    private final ProcessData processdata;
    private final int position;
    private final Mode6Impl mode6Impl;

    public ThreadConversion(final List<SimpleDataResponseObdMode06<OnboardTestResult>> results, final String obdmID, final ProcessData processdata, final int position,
            final Mode6Impl mode6Impl) {
        super();
        this.results = results;
        this.obdmID = obdmID;
        this.processdata = processdata;
        this.position = position;
        this.mode6Impl = mode6Impl;
    }

    /**
     * Starts a thread only while the field is null, so a second call during a conversion does
     * nothing.
     */
    public void convert() {
        if (thread == null) {
            thread = new Thread(this, M6_CONVERSION_NAME + obdmID);
            thread.start();
        }
    }

    /**
     * Puts each test into obdMidData at the index mode6Impl.sortCorrectOrder gives for it, and
     * returns true if any value lies outside its limits.
     */
    private boolean decodeAndCheckLimits(final Mode6OBDMID[] obdMidData, final List<String> testIds, final List<OnboardTestData> tester,
            final SimpleDataResponseObdMode06<OnboardTestResult> response) {

        boolean outsideLimits = false;

        for (final OnboardTestData testResult : tester) {
            final int x = mode6Impl.sortCorrectOrder(testIds, testResult.getTest());
            obdMidData[x] = new Mode6OBDMID();
            final String testID = Integer.toHexString(testResult.getTest()).toUpperCase(Locale.ENGLISH);
            obdMidData[x].setTestID(testID);

            final String testDescription = Translator.getMessage("mode6.obdmid" + obdmID + ".testid" + testID);
            obdMidData[x].setDescription(testDescription);

            double max;
            double min;
            double value;
            String units;
            try {
                // Decoded values are rounded to two decimals, e.g. 12.345 becomes round(1234.5) =
                // 1235, then 12.35.
                max = Math.round(testResult.getMaxTestLimit().getDecodedValue(Double.class) * 100.0) / 100.0;
                min = Math.round(testResult.getMinTestLimit().getDecodedValue(Double.class) * 100.0) / 100.0;
                value = Math.round(testResult.getTestValue().getDecodedValue(Double.class) * 100.0) / 100.0;
                final UnitAndScalingValueNew uasValue = testResult.getUnitAndScaling();
                final int uasIntValue = (int) uasValue.getDecodedValue(EnumMember.class).getEnumValue();
                // The units message key ends in the uppercase hex of the unit and scaling ID, e.g.
                // ID 10 gives "mode6.unitsA".
                units = Translator.getMessage("mode6.units" + Integer.toHexString(uasIntValue).toUpperCase(Locale.ENGLISH));
            } catch (final DiagnosticServerException e1) {

                // When decoding fails, the raw encoded bytes are used instead. Commas and the
                // first and last characters of their text are removed, and the rest is parsed as
                // one hex number, so max, min and value stay unscaled and units is empty.
                String maxHex = testResult.getMaxTestLimit().getEncodedValue().toString().replace(",", "");
                maxHex = maxHex.substring(1, (maxHex.length() - 1));

                max = Integer.decode("0x" + maxHex);

                String minHex = testResult.getMinTestLimit().getEncodedValue().toString().replace(",", "");
                minHex = minHex.substring(1, (minHex.length() - 1));

                min = Integer.decode("0x" + minHex);

                String valueHex = testResult.getTestValue().getEncodedValue().toString().replace(",", "");
                valueHex = valueHex.substring(1, (valueHex.length() - 1));

                value = Integer.decode("0x" + valueHex);
                units = "";
                // The error is reported with the array index and the raw response, and the row is
                // still filled below.
                mode6Impl.configErrorReport("M6_TestID", "G1886073", e1, x + " position from 0 " + response.getRawData().toString());
            }
            obdMidData[x].setMax(max);
            obdMidData[x].setMin(min);
            obdMidData[x].setValue(value);
            obdMidData[x].setUnits(units);

            // A value equal to a limit counts as inside, e.g. value 5.0 with max 5.0 does not set
            // the flag.
            if ((value > max) || (value < min)) {
                if (!outsideLimits) {
                    outsideLimits = true;

                }
            }
        }

        return outsideLimits;
    }

    private void processPcmResponse(final SimpleDataResponseObdMode06<OnboardTestResult> response) {
        String oBDMID = Translator.getMessage("mode6.obdmid" + obdmID);
        final List<String> testIds = new ArrayList<String>();
        // The raw text is read from character 16 on, in blocks of 27 characters, with the test ID
        // at offsets 3 and 4 of each block. For example, 54 characters give two IDs, taken from
        // 3–5 and 30–32, and a trailing part shorter than 27 is ignored. Raw text shorter than 16
        // characters throws StringIndexOutOfBoundsException.
        final String responseText = response.getRawData().toString().substring(16);
        for (int q = 0; q < (responseText.length() / 27); q++) {
            final String testId = responseText.substring((3 + (27 * q)), 5 + (27 * q));
            // A repeated test ID is reported and not added, so the array has one slot per distinct
            // ID.
            if (testIds.contains(testId)) {
                final Exception exception = new Exception();
                mode6Impl.configErrorReport("M6_DupTest", "G1886073", exception, "duplicate testID: " + testId);
            } else {
                testIds.add(testId);
            }
        }

        try {
            final List<OnboardTestData> tester = response.getData().getOnboardTestDataList();
            final StringBuilder obdmIdBuilder = new StringBuilder();
            final Mode6OBDMID[] obdMidData = new Mode6OBDMID[testIds.size()];

            // If any value is out of limits, the name becomes "*" plus the translated name; ": 0x"
            // and obdmID are added in the call below.
            if (decodeAndCheckLimits(obdMidData, testIds, tester, response)) {
                obdmIdBuilder.append("*");
                obdmIdBuilder.append(oBDMID);
                oBDMID = obdmIdBuilder.toString();
            }

            // This call can block until every lower position has been added.
            processdata.processOBDMID(obdmID, obdMidData, oBDMID + ": 0x" + obdmID, position);
            thread = null;

        } catch (final DataDecodingException e) {
            // The error is reported and an empty entry is added for this position, so a conversion
            // waiting on a later position can continue.
            mode6Impl.configErrorReport("M6_Decode", "G1886073", e, position + " position from 0 " + response.getRawData().toString());
            processdata.processOBDMID(obdmID, new Mode6OBDMID[0], oBDMID + ": 0x" + obdmID, position);
            thread = null;
        }
    }

    @Override
    public void run() {
        for (final SimpleDataResponseObdMode06<OnboardTestResult> response : results) {
            // Only responses from address 2024 are converted; any others are skipped.
            if (response.getAddress() == 2024) {
                processPcmResponse(response);
            }
        }
    }
}
