/*
 * Finds which Mode 6 monitor IDs the engine controller supports and reads the test results for
 * each one, repeating the whole pass after recoverable communication failures. processModule
 * drives a loop in which determineOBDMIDsupported turns support bitmaps into obdmidSupported
 * through findSupport and determineMonitorID. readObdmidTestID then requests each supported ID and
 * hands the replies either to a ThreadConversion per ID or to serialMode. The retry flag is shared
 * state: failure handlers set it and the loop in processModule reads it. The busy screen is
 * created in processModule, and the later steps that close or update it expect it to be set.
 */
package com.melbevan.fdt.application.mode6.configure;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.EnumMember;
import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.exception.NoSuchDataException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.data.OnboardTestData;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.data.OnboardTestResult;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.data.UnitAndScalingValueNew;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.transaction.SimpleDataResponseObdMode06;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.mode6.Mode6Impl;
import com.melbevan.fdt.comms.Comms;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.device.DeviceHandlingResponse;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.mode6.Mode6OBDMID;
import com.melbevan.otx.services.vci.command.RequestVehicleBatteryVoltage;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Build and maintain in a list of test IDs for OBDMIDs that are supported by
 * the vehicle, then query for data of each OBDMID supported. That data will be
 * processed by the ProcessData class, either serially or through
 * {@link ThreadConversion}.
 *
 */
public class ConfigureMode6 {
    /**
     * Supported monitor IDs in the order found. determineMonitorID only adds to this list; no
     * method here clears it.
     */
    private final List<Integer> obdmidSupported = new ArrayList<Integer>();
    /**
     * Running bit position across all support bitmaps. It is reset before each parse, so after n
     * bits it equals the monitor ID of bit n.
     */
    private int counterObd6; // Keep track of monitor IDs
    private static final Logger LOG = LoggerFactory.getLogger(ConfigureMode6.class);
    /**
     * Request address of the engine controller, used for the read in checkShutoff.
     */
    static final int PCM_NODE_ADDRESS = 0x7E0;
    protected final Mode6Impl mode6;
    /**
     * Set to true by a failure handler when checkKSM passes; processModule reads it to decide
     * whether to make another pass.
     */
    private boolean retry;
    private BusyScreen busyScreen = null;
    /**
     * Latest conversion started; readObdmidTestID polls its getThread to wait.
     */
    private ThreadConversion threadConversion;
    /**
     * Upper bound on passes of the read loop in processModule, counting the first one.
     */
    static final int RETRYATTEMPTS = 3;

    /**
     * Creates the configuration for the given Mode 6 application.
     *
     * @param mode6Impl
     */
    public ConfigureMode6(final Mode6Impl mode6Impl) {
        this.mode6 = mode6Impl;
    }

    /**
     *
     * @return List of OBDMIDs supported
     */
    public List<Integer> getObdmidSupported() {
        return obdmidSupported;
    }

    /**
     * Reads the supported OBDMIDs and their test results, retrying on
     * communication failures, then organizes the collected data.
     *
     * @throws VehicleServiceException
     */
    public void processModule() throws VehicleServiceException {
        // One ProcessData collects results across all passes and is organized only after the loop
        // ends.
        final ProcessData processdata = new ProcessData(this.mode6);
        busyScreen = new BusyScreen(mode6.getComplexToolApplication());
        // Counts passes made. The loop ends after three passes, when no handler sets retry, or
        // once the application stops running.
        int localRetries = 0;
        Comms commsMode6;
        do {
            busyScreen.showBusyScreen(Translator.getMessage("mode6.title"),
                    Translator.getMessage("mode6.busy.pingingsignals"));
            // Fetched anew on each pass, so a pass uses the comms service the application holds
            // after any recovery in an earlier pass.
            commsMode6 = mode6.getCommsService();
            // Cleared before each pass; only a failure handler wanting another attempt sets it to
            // true again.
            this.retry = false;
            determineOBDMIDsupported(commsMode6);
            readObdmidTestID(commsMode6, processdata);
            localRetries++;
        } while (retry && this.mode6.checkComplexToolApplication() && (localRetries < RETRYATTEMPTS));

        // Uses the comms object from the last pass; the do loop always assigns it at least once.
        commsMode6.removeOBDServiceFactory();
        busyScreen.closeBusyScreen();

        // produce popup unsupported
        if (localRetries >= RETRYATTEMPTS && retry && this.mode6.checkComplexToolApplication()) {
            // write Excessed Attempts
            mode6.configErrorReport("M6_noSupport", "G1886073", new NullPointerException("test"),
                    "Exceeed Attempts Mode 6 Could Not Run");
            // send text
            mode6TestUnsupportedPopUp();
        } else if (this.mode6.checkComplexToolApplication()) {
            // Reached when the passes did not run out with retry still set and the application is
            // running, for example after a clean first pass.
            processdata.organizeData();
        }

    }

    /**
     * Handles exit after unsupported test
     */
    public void mode6TestUnsupportedPopUp() {
        // Shows the hookup popup with an exit choice; the application is shut down only if the
        // user chose exit.
        this.mode6.getHookupHelper().showPopupHookupScreen("G1959417~EXIT");
        if (this.mode6.getHookupHelper().isHookupExit()) {
            this.mode6.getComplexToolApplication().stopAll();
            this.mode6.getComplexToolApplication().closeDeviceConnection();
        }
    }

    /**
     * This method determines the OBDMIDs supported.
     */
    public void determineOBDMIDsupported(final Comms commsMode6) {
        // Requests the six support bitmaps; each reply covers the next 32 monitor IDs, for example
        // 0x20 covers 0x21 to 0x40.
        final Short[] supportRangeIds = new Short[] { 0x0, 0x20, 0x40, 0x60, 0x80, (short) 0xA0 };
        try {
            final List<KeyedDataResponse<Short, List<?>>> obdmidRequest = commsMode6.requestSupportOBDMID(supportRangeIds);
            // Reset so that bit numbering in determineMonitorID starts again at monitor ID 0x01;
            // it then runs on across the blocks that follow.
            counterObd6 = 0;
            for (final KeyedDataResponse<Short, List<?>> response : obdmidRequest) {

                // Only replies from the engine controller's response address are parsed; replies
                // from other modules are ignored.
                if (response.getAddress() == 0x7E8) {
                    String responseText = response.getRawData().toString();
                    // The offsets read the text after its first 16 characters as 14-character
                    // blocks, one separator apart. Each block is a two-character support ID
                    // followed by four space-led two-digit hex bytes, so block 1 spans offsets 15
                    // to 28.
                    final String checker = responseText.substring(16);
                    // Block count by integer division: six blocks give 6*14+5 = 89 characters and
                    // 89/14 = 6, while two blocks give 29/14 = 2.
                    for (int block = 0; block < (checker.length() / 14); block++) {
                        String parse = checker.substring(15 * block, 14 + (15 * block));

                        // Drops the support ID, leaving the four bitmap bytes that findSupport
                        // reads.
                        parse = parse.substring(2);
                        findSupport(parse);
                    }

                }
            }
        } catch (final FdtCommsException e) {
            // On a comms failure the busy screen closes and checkKSM decides the outcome. If it
            // fails, the application stops with no retry; otherwise retry asks processModule for
            // another pass.
            busyScreen.closeBusyScreen();
            final boolean check = mode6.checkKSM();
            commsMode6.removeOBDServiceFactory();
            if (!check) {
                this.retry = false;
                mode6.getComplexToolApplication().stopAll();
                mode6.getComplexToolApplication().closeDeviceConnection();
            } else {
                this.retry = true;
            }
        }
    }

    /**
     * Determines the test ID information behind each OBDMID supported
     *
     * @param commsMode6,
     *            supplies data request
     * @param processdata,
     *            organizes and produces output
     */
    public void readObdmidTestID(final Comms commsMode6, final ProcessData processdata) {
        // Counts failed IDs so conversion positions stay consecutive: with indexes 0, 1 and 2 and
        // index 1 failing, index 2 is converted at position 1.
        int unsupportedMonitor = 0;
        for (int i = 0; i < obdmidSupported.size(); i++) {
            // Start Testing Data--using List for now
            busyScreen.updateBusyScreen(Translator.getMessage("mode6.title"), (i + 1) + "/" + obdmidSupported.size());

            // The request value is 0xF600 plus the monitor ID, so monitor 0x21 gives 0xF621.
            final int passValue = 0xF600 + obdmidSupported.get(i);
            try {
                final String obdmID = Integer.toHexString(obdmidSupported.get(i)).toUpperCase(Locale.ENGLISH);
                final List<SimpleDataResponseObdMode06<OnboardTestResult>> results = commsMode6.requestTestID(passValue);
                // Threaded conversion is the default. Only m6.format set to single selects
                // serialMode, which takes the raw index rather than the adjusted position.
                if (!"single".equals(System.getProperty("m6.format"))) {
                    newThreadConvert(results, obdmID, processdata, i-unsupportedMonitor);
                // After starting the last ID's conversion, waits in 10 ms steps until its
                // getThread returns true or the application stops.
                if (i == obdmidSupported.size() - 1) {
                    while (!threadConversion.getThread() && this.mode6.checkComplexToolApplication()) {
                        try {
                            Thread.sleep(10);
                        } catch (final InterruptedException e) {
                            LOG.info("Failed to wait");
                        }
                    }
                }
                } else {
                        serialMode(results, processdata, i);
                    }
            } catch (final FdtCommsException | DiagnosticServerException e1) {
                // A failed ID is reported and skipped, and disconnectErrorCheck decides whether
                // the whole loop must end.
                LOG.error(e1 + "Fail Mode6 Read results for: " + Integer.toHexString(passValue), e1);
                mode6.configErrorReport("M6_Monitor \r\n" + e1.getMessage(), "G1886073", e1,
                        "Mode 6 Missing Monitor ID: 0x" + Integer.toHexString(passValue));
                unsupportedMonitor = unsupportedMonitor +1;
                final boolean status = disconnectErrorCheck();
                if (status) {
                    LOG.info("Has been disconnected");
                    // Stops reading the remaining IDs once disconnectErrorCheck has shut the
                    // connection down.
                    break;
                }

            }
        }
        // Only wait when a conversion thread was actually started
        if ((unsupportedMonitor > 0) && !this.mode6.isTest()) {
            // After any failure, and outside test mode, waits for the latest conversion, since a
            // failed last ID skips the wait inside the loop. The null check covers the case where
            // no conversion ever started.
            while (this.threadConversion != null && !this.threadConversion.getThread()
                    && this.mode6.checkComplexToolApplication()) {
                try {
                    Thread.sleep(10);
                } catch (final InterruptedException e) {
                    LOG.info("Failed to wait");
                }
            }
        }
    }

    /**
     * Creates a new Thread for Converting and organizing results as data
     *
     * @param results
     *            The List of Responses
     * @param obdmID
     *            The Current OBDMID being tested
     * @param processdata
     *            The Current Page to be organized put in different pages
     * @param position
     *            The current overallPosition name to number order of tests
     */
    private void newThreadConvert(final List<SimpleDataResponseObdMode06<OnboardTestResult>> results,
            final String obdmID, final ProcessData processdata, final int position) {
        // Replaces the field, so only the most recent conversion can be waited on.
        threadConversion = new ThreadConversion(results, obdmID, processdata, position, this.mode6);
        threadConversion.convert();
    }

    /**
     * Finds out which numbers are supported using bit mapped values
     *
     * @param obdmid
     *            the current value to check
     */
    public void findSupport(final String obdmid) {

        // The four bytes each cover eight monitor IDs, high nibble first. Their digits sit at
        // offsets 1-2, 4-5, 7-8 and 10-11 of the 12-character string.
        for (int i = 0; i < 4; i++) {
            String value = obdmid.substring(1 + (3 * i), 3 + (3 * i));
            // An all-zero byte supports none of its eight IDs, so the counter just moves ahead by
            // eight.
            if (value.equals("00")) {
                counterObd6 = counterObd6 + 8; // FillerMap
            } else {
                // Each hex digit is decoded as a four-bit value for determineMonitorID; for
                // example, digit C gives 12.
                String first = "0x" + '0' + value.charAt(0);
                final int firstd = Integer.decode(first);
                determineMonitorID(firstd);

                String second = "0x" + '0' + value.charAt(1);
                final int secondd = Integer.decode(second);
                determineMonitorID(secondd);
            }
        }
    }

    /**
     * Determines what Monitor IDs are supported
     *
     * @param value
     */
    public void determineMonitorID(final int value) {
        int remaining = value;
        // Walks the bits from 8 down to 1, and the counter advances one ID per bit whether or not
        // the bit is set. For example, value 12 with the counter at 0 adds IDs 1 and 2 and leaves
        // the counter at 4.
        for (int i = 3; i >= 0; i--) {
            counterObd6++;
            if (remaining - Math.pow(2, i) >= 0) {
                remaining = (int) (remaining - Math.pow(2, i));
                // Multiples of 0x20 are the bits announcing the next support range, not monitors,
                // so they are left out.
                if ((counterObd6 != 0x20) && (counterObd6 != 0x40) && (counterObd6 != 0x60) && (counterObd6 != 0x80) && (counterObd6 != 0xA0)) {
                    obdmidSupported.add(counterObd6);
                }
            }

        }
    }

    /**
     * if the module has a disconnect error presents the disconnect if there is
     * no error it then returns for regular error
     */
    public boolean disconnectErrorCheck() {

        // A battery voltage of -1 is treated as the disconnect case; any other value goes straight
        // to checkShutoff.
        final Integer batVoltage = CommandUtil.invokeCommand(new RequestVehicleBatteryVoltage());
        if (batVoltage == -1) {
            this.retry = false;
            busyScreen.closeBusyScreen();
            final DeviceHandlingResponse deviceHandlingResponse = mode6.getComplexToolApplication().getDeviceConnection();
            // Unless the user chose to retry the device connection, everything stops and true
            // tells readObdmidTestID to break.
            if (DeviceHandlingResponse.OK_RETRY != deviceHandlingResponse) {
                mode6.getComplexToolApplication().stopAll();
                mode6.stopCommsSession();
                mode6.getComplexToolApplication().closeDeviceConnection();
                return true;
            } else {
                // After a reconnect, a failing checkKSM also stops everything. Otherwise the app
                // is started again and the method falls through to checkShutoff and returns false.
                final boolean check = mode6.checkKSM();
                if (!check) {
                    mode6.getComplexToolApplication().stopAll();
                    mode6.stopCommsSession();
                    mode6.getComplexToolApplication().closeDeviceConnection();
                    return true;
                } else {
                    mode6.startApp();
                    mode6.stopCommsSession();
                    mode6.getComplexToolApplication().closeDeviceConnection();
                }
            }

        }
        // Reached on every path that does not return true, including right after a restart.
        checkShutoff();
        return false;

    }

    /**
     * Lists one response's test IDs in the order they appear in its raw text, reporting and
     * skipping duplicates. The text after 16 characters is read as 27-character records with the
     * ID at offsets 3-4 of each, so the second ID sits at 30-31.
     */
    private List<String> reorganiseIds(final SimpleDataResponseObdMode06<OnboardTestResult> response) {
        final List<String> testIds = new ArrayList<String>();// testID
        String responseText = response.getRawData().toString();
        responseText = responseText.substring(16);
        for (int q = 0; q < (responseText.length() / 27); q++) {
            String testId = responseText.substring(3 + 27 * q, 5 + 27 * q);
            if (testIds.contains(testId)) {
                final Exception exception = new Exception();
                mode6.configErrorReport("M6_DupTest", "G1886073", exception, "duplicate testID: " + testId);

            } else {
                testIds.add(testId);
            }

        }
        return testIds;
    }

    /**
     * Fills obdMidData with one entry per test, at the index sortCorrectOrder gives for its test
     * ID. Returns true if any value lies outside its min to max range.
     */
    private boolean decodeAndCheckLimits(final Mode6OBDMID[] obdMidData, final List<String> testIds,
            final List<OnboardTestData> tester, final int position) {

        boolean outsideLimits = false;
        for (final OnboardTestData testResult : tester) {

            final int x = mode6.sortCorrectOrder(testIds, testResult.getTest());
            final String testID = Integer.toHexString(testResult.getTest()).toUpperCase(Locale.ENGLISH);

            obdMidData[x] = new Mode6OBDMID();
            final Mode6OBDMID m = obdMidData[x];
            m.setTestID(testID);

            // The description key joins the monitor ID at this position and the test ID, both in
            // upper-case hex, for example mode6.obdmid21.testid1.
            final String description = Translator.getMessage("mode6.obdmid"
                    + Integer.toHexString(obdmidSupported.get(position)).toUpperCase(Locale.ENGLISH) + ".testid" + testID);
            m.setDescription(description);

            double max;
            double min;
            double value;
            // Decode the values; fall back to the raw encoded values if decoding fails.
            String units;
            try {
                // Decoded limits and value are rounded to two decimals, so 3.14159 becomes 3.14.
                max = Math.round(testResult.getMaxTestLimit().getDecodedValue(Double.class) * 100.0) / 100.0;
                min = Math.round(testResult.getMinTestLimit().getDecodedValue(Double.class) * 100.0) / 100.0;
                value = Math.round(testResult.getTestValue().getDecodedValue(Double.class) * 100.0) / 100.0;
                final UnitAndScalingValueNew uasValue = testResult.getUnitAndScaling();
                // The unit key comes from the unit-and-scaling enum value in upper-case hex.
                final int uasIntValue = (int) uasValue.getDecodedValue(EnumMember.class).getEnumValue();
                units = Translator.getMessage("mode6.units" + Integer.toHexString(uasIntValue).toUpperCase(Locale.ENGLISH));
            } catch (final DiagnosticServerException e1) {
                // Fallback path: removes commas and the first and last characters of each encoded
                // value's text, reads the rest as one hex number, and leaves the units empty.
                String maxHex = testResult.getMaxTestLimit().getEncodedValue().toString().replace(",", "");
                maxHex = maxHex.substring(1, maxHex.length() - 1);
                max = Integer.decode("0x" + maxHex);

                String minHex = testResult.getMinTestLimit().getEncodedValue().toString().replace(",", "");
                minHex = minHex.substring(1, minHex.length() - 1);
                min = Integer.decode("0x" + minHex);

                String valueHex = testResult.getTestValue().getEncodedValue().toString().replace(",", "");
                valueHex = valueHex.substring(1, valueHex.length() - 1);
                value = Integer.decode("0x" + valueHex);
                units = "";
            }

            m.setValue(value);
            m.setMax(max);
            m.setMin(min);
            m.setUnits(units);

            // A value equal to either limit counts as inside.
            if ((value > max) || (value < min)) {
                if (!outsideLimits) {
                    outsideLimits = true;
                }
            }

        }
        return outsideLimits;
    }

    /**
     * Builds the entries for one engine-controller reply and passes them to processData. The label
     * is the monitor's translated name and hex ID, with an asterisk in front when any test is out
     * of limits, for example *Name: 21.
     */
    private void serialModePcmResponse(final ProcessData processData, final int position,
            final SimpleDataResponseObdMode06<OnboardTestResult> response) throws DiagnosticServerException {
        final StringBuilder obdmIdBuilder;

        String oBDMID = Translator.getMessage("mode6.obdmid" + Integer.toHexString(obdmidSupported.get(position)).toUpperCase(Locale.ENGLISH));

        final List<OnboardTestData> tester = response.getData().getOnboardTestDataList();

        final List<String> testIds = reorganiseIds(response);

        obdmIdBuilder = new StringBuilder();
        // Sized by the distinct test IDs that reorganiseIds found, so duplicate tests share a
        // slot.
        final Mode6OBDMID[] obdMidData = new Mode6OBDMID[testIds.size()];
        if (decodeAndCheckLimits(obdMidData, testIds, tester, position)) {
            obdmIdBuilder.append("*");
            obdmIdBuilder.append(oBDMID);
            oBDMID = obdmIdBuilder.toString();
        }

        processData.processOBDMID(Integer.toHexString(obdmidSupported.get(position)).toUpperCase(Locale.ENGLISH), obdMidData,
                oBDMID + ": " + Integer.toHexString(obdmidSupported.get(position)).toUpperCase(Locale.ENGLISH), position);

    }

    /**
     * This method will take the Mode 6 data and add it sequentially into
     * obdmData
     *
     * @param results
     *            Requested Values
     * @param processdata
     *            Current Page displaying values
     * @param position
     *            the Current overallPosition of the Name to keep number order
     * @throws DiagnosticServerException
     */

    public void serialMode(final List<SimpleDataResponseObdMode06<OnboardTestResult>> results,
            final ProcessData processdata, final int position) throws DiagnosticServerException {
        for (final SimpleDataResponseObdMode06<OnboardTestResult> response : results) {
            // Replies from addresses other than 0x7E8 in the list are ignored.
            if (response.getAddress() == 0x7E8) {
                serialModePcmResponse(processdata, position, response);
            }

        }
    }

    /**
     * Reads the engine RPM from the PCM; on a communication failure, handles
     * the lost connection.
     */
    public void checkShutoff() {

        try {
            // We are doing a Did request
            final ModuleController moduleController = mode6.getModuleController(PCM_NODE_ADDRESS);
            // Reads data identifier 0xF40C from the engine controller and only logs the encoded
            // values; null responses, null keys and missing data are skipped.
            final List<KeyedDataResponse<Did, DidValue>> readDataIDs = moduleController.readDidByIdentifier(new Integer[] { 0xF40C });
            for (final KeyedDataResponse<Did, DidValue> response : readDataIDs) {

                try {

                    if (response == null || response.getDataKeys() == null) {
                        continue;
                    }

                    for (final Did did : response.getDataKeys()) {
                        if (did == null) {
                            continue;
                        }

                        final DidValue data = response.getData(did);
                        LOG.info("Data 0xRPM value: " + data.getEncodedValue());
                    }

                } catch (final NoSuchDataException e) {
                    LOG.info("Bad Marlow data", e);
                    // Handle bad data present on incoming message
                }
            }

        }
        catch (final FdtCommsException e) {
            // A comms failure here closes the busy screen, and checkKSM picks between stopping
            // everything and restarting the app. Either way the comms session and device
            // connection are then closed.
            busyScreen.closeBusyScreen();
            final boolean check = mode6.checkKSM();
            if (!check) {
                mode6.getComplexToolApplication().stopAll();
            } else {
                mode6.startApp();
            }
            mode6.stopCommsSession();
            mode6.getComplexToolApplication().closeDeviceConnection();
        }

    }

}
