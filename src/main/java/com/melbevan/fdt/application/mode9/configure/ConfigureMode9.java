/*
 * Reads OBD mode 9 vehicle information. It first requests the supported-infotype bitmaps and
 * decodes them into a sorted list of infotype numbers. It then requests each of those infotypes
 * and converts every subfield to text, handing the rows to GetInfoTypeData, which sorts them and
 * passes them to the result screen. The methods share mutable state: the supported list, the bit
 * counter, the retry flag and the busy screen. processModule must run first, because it creates
 * the busy screen that the other methods close or update. Up to three passes are made while a
 * comms failure keeps setting retry.
 */
package com.melbevan.fdt.application.mode9.configure;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.SubField;
import com.melbevan.etis.runtime.services.common.exceptions.DataDecodingException;
import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.SubFieldValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.exception.NoSuchDataException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.ListDataResponse;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.mode9.Mode9Impl;
import com.melbevan.fdt.comms.Comms;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.fdt.hmi.core.device.DeviceHandlingResponse;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.services.vci.command.RequestVehicleBatteryVoltage;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;

import java.io.UnsupportedEncodingException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Business logic for Ford specific Mode 9 diagnostics.
 *
 * All business logic methods for the application are provided here.
 */

public class ConfigureMode9 {

    /**
     * Logging instance.
     */

    private static final transient Logger LOG = LoggerFactory.getLogger(
            ConfigureMode9.class);

    /**
     * Infotype numbers reported as supported. It is filled by determineMonitorID and sorted by
     * processModule. It is not cleared between retry passes, so duplicates are kept out by the
     * membership check in determineMonitorID.
     */
    private final List<Integer> infoTypeSupported = new ArrayList();
    /**
     * The infotype number of the bitmap bit currently being examined. It is reset to 0 before the
     * first bitmap and to 32 before the second, then advanced once per bit, or by 8 for a zero
     * byte.
     */
    private int counterInfoTypeSupport;
    /**
     * Translated label of the subfield last processed in readInfoType. Its final value for a
     * responder is the label passed with that responder's row.
     */
    private String description;

    /**
     * Accumulates rows from every responder and infotype. processModule calls finishSort and then
     * passtoResultScreen on it only after a successful run.
     */
    private final GetInfoTypeData passData = new GetInfoTypeData();
    /**
     * Single-element array passed as the extra-values argument for standard infotypes. This class
     * assigns none of its elements.
     */
    private final String[] add = new String[1];

    protected final Mode9Impl mode9;
    /**
     * Set by determineInfoTypeSupported when the bitmap request fails, and read by the loop in
     * processModule to decide on another pass.
     */
    private boolean retry;
    /**
     * Null until processModule runs. closeBusyScreen and updateBusyScreen calls elsewhere depend
     * on it having been created.
     */
    private BusyScreen busyScreen = null;
    /**
     * Maximum number of passes through the bitmap-and-read sequence in processModule.
     */
    final static int RETRYATTEMPTS = 3;
    /**
     * Module address that checkShutoff reads from to probe whether the link is still alive.
     */
    public static final int PCM_NODE_ADDRESS = 0x07E0;

    public ConfigureMode9(Mode9Impl mode9Impl) {
        this.mode9 = mode9Impl;
    }

    /**
     * Returns the live list itself, not a copy, so callers see later additions and the sort.
     */
    public List<Integer> getInfoTypeSupported() {
        return this.infoTypeSupported;
    }

    /**
     * Sequencing control for reading mode9.
     *
     * @throws VehicleServiceException
     */
    public void processModule() throws VehicleServiceException {
        HmiComplexToolApplication<?> m9App = mode9.getComplexToolApplication();
        busyScreen = new BusyScreen(m9App);
        int localRetries = 0;
        Comms commsm9;
        // Each pass re-shows the busy screen, fetches comms again and runs both phases. The loop
        // repeats only while retry is set, the application is still running and fewer than three
        // passes have been made.
        do {
            busyScreen.showBusyScreen(Translator.getMessage("mode9.title"), Translator.getMessage("mode9.busy.pingingsignals"));
            commsm9 = mode9.getCommsService();
            // Cleared at the start of each pass so that only a failure in this pass triggers
            // another.
            retry = false;
            determineInfoTypeSupported(commsm9);
            // Sorting makes readInfoType query infotypes in ascending order, so the "i/n" progress
            // shown matches that order.
            Collections.sort(this.infoTypeSupported);
            AuthorLogUtil.createAuthorLogInfo(mode9.getApplication(), "total number of supported info type :" + infoTypeSupported.size());
            readInfoType(commsm9);
            localRetries++;
        } while (retry && mode9.checkComplexToolApplication() && localRetries < RETRYATTEMPTS);
        // All three passes failed and the application is still running. The OBD factory is
        // removed, a report is sent and the unsupported popup is shown. If the application was
        // stopped, neither branch runs.
        if ((localRetries >= RETRYATTEMPTS) && retry && mode9.checkComplexToolApplication()) {
            AuthorLogUtil.createAuthorLogInfo(mode9.getApplication(), "Exceeed retry attempts Mode 9 Could Not Run");
            busyScreen.closeBusyScreen();
            commsm9.removeOBDServiceFactory();
            // A newly created exception only carries the report message; nothing was thrown here.
            writeErrorReport(new NullPointerException("test"), "Exceeed Attempts Mode 9 Could Not Run");
            mode9TestUnsupportedPopUp();
        } else if (mode9.checkComplexToolApplication()) {
            commsm9.removeOBDServiceFactory();
            busyScreen.closeBusyScreen();
            // finishSort must precede passtoResultScreen so that the result screen receives the
            // sorted rows.
            passData.finishSort();
            passData.passtoResultScreen(mode9);
        }
    }

    public void mode9TestUnsupportedPopUp() {
        mode9.getHookupHelper().showPopupHookupScreen("G1959417~EXIT");
        // The whole complex tool application is stopped only when the hookup helper reports that
        // the exit choice was taken.
        if (mode9.getHookupHelper().isHookupExit()) {
            mode9.getComplexToolApplication().stopAll();
        }
    }

    /**
     * Picks a text format from the infotype number. Infotypes 2, 15 and 19 give raw ASCII.
     * Infotype 6 gives upper-case hex of the decoded integer, so 255 becomes "FF". Infotype 13
     * gives ASCII after trimming zero padding big-endian, and 4 and 10 after trimming it
     * little-endian. The listed counter infotypes give the decoded long in decimal. Any other
     * infotype, or a decode failure, yields "0".
     */
    public String doConvert(SubFieldValue sfValue, Integer testId) {
        switch (testId) {
            case 19:
            case 15:
            case 2: {
                LOG.info("ASCII Conversion");
                ByteCollection encodeValue = sfValue.getEncodedValue();
                try {
                    // US-ASCII is a charset every Java platform must support, so the catch below
                    // is not expected to run.
                    String value = new String(encodeValue.toArray(), "US-ASCII");
                    LOG.info(testId + ": " + value);
                    return value;
                } catch (UnsupportedEncodingException e) {
                    LOG.info("Conversion Failed");
                    return "0";
                }
            }
            case 6: {
                LOG.info("HEX Conversion");
                try {
                    Integer val = sfValue.getDecodedValue(Integer.class);
                    LOG.info(testId + ": " + Integer.toHexString(val).toUpperCase(Locale.ENGLISH));
                    return Integer.toHexString(val).toUpperCase(Locale.ENGLISH);
                } catch (DiagnosticServerException e) {
                    LOG.info("Conversion Failed");
                    return "0";
                }
            }
            case 13: {
                LOG.info("ASCII Conversion Big");
                ByteCollection encodeValue = sfValue.getEncodedValue();
                try {
                    encodeValue.trimPadding(ByteOrder.BIG_ENDIAN, (byte) 0x0000);
                    String value = new String(encodeValue.toArray(), "US-ASCII");
                    LOG.info(testId + ": " + value);
                    return value;
                } catch (UnsupportedEncodingException e) {
                    LOG.info("Conversion Failed");
                    return "0";
                }
            }
            case 4:
            case 10: {
                LOG.info("ASCII Conversion Little");
                ByteCollection encodeValue = sfValue.getEncodedValue();
                try {
                    encodeValue.trimPadding(ByteOrder.LITTLE_ENDIAN, (byte) 0x0000);
                    String value = new String(encodeValue.toArray(), "US-ASCII");
                    LOG.info(testId + ": " + value);
                    return value;
                } catch (UnsupportedEncodingException e) {
                    LOG.info("Conversion Failed");
                    return "0";
                }
            }
            case 8:
            case 11:
            case 34:
            case 36:
            case 18:
            case 20:
            case 22:
            case 23:
            case 24:
            case 25:
            case 29: {
                LOG.info("Decimal Conversion");
                try {
                    Long val = sfValue.getDecodedValue(Long.class);
                    LOG.info("Mode9 SfValue decoded: " + val.toString());
                    return val.toString();
                } catch (DiagnosticServerException e) {
                    LOG.info("Couldn't decode");
                    return "0";
                }

            }

            default:
                return "0";
        }
    }

    /**
     * The purpose of this function is to translate each hexadecimal into decimal
     * to determine what is the supported info type
     *
     * @param infotype
     */
    public void findSupport(String infotype) {
        // Reads four bytes as two-hex-digit pairs at offsets 1, 4, 7 and 10, so the string must
        // have at least 12 characters. A zero byte just advances the counter by 8. Otherwise each
        // hex digit goes to determineMonitorID, which advances the counter by 4. For example, byte
        // "C0" at counter 0 adds infotypes 1 and 2, and the counter ends at 8.
        for (int i = 0; i < 4; i++) {
            String value = infotype.substring((1 + (3 * i)), (3 + (3 * i)));
            if (!value.equals("00")) {
                String first = value.substring(0, 1);
                // Integer.decode throws NumberFormatException if the character is not a hex digit.
                int firstd = Integer.decode("0x" + first);
                determineMonitorID(firstd);
                String second = value.substring(1, 2);
                int secondd = Integer.decode("0x" + second);
                determineMonitorID(secondd);
            } else {
                counterInfoTypeSupport = counterInfoTypeSupport + 8;
            }
        }
    }

    /**
     * The purpose of thise function is to determine what is the supported monitor ID
     *
     * @param value
     */
    public void determineMonitorID(int value) {
        int remaining = value;
        AuthorLogUtil.createAuthorLogInfo(mode9.getApplication(), "determine supported InfoTypes Part 2");

        // Walks the nibble's bits from high to low, incrementing the counter before each test, so
        // bit 3 maps to counter+1. For example, value 5 (0101) at counter 4 adds infotypes 6 and 8
        // and leaves the counter at 8.
        for (int i = 3; i >= 0; i--) {
            boolean newInfoType = true;
            counterInfoTypeSupport++;
            if ((remaining - (Math.pow(2, i))) >= 0) {
                remaining = (int) (remaining - (Math.pow(2, i)));
                LOG.info("Compared to: " + counterInfoTypeSupport);
                for (Integer x : infoTypeSupported) {
                    // Skips infotypes already present, which happens across passes or responders.
                    // While the list is non-empty, this check also drops 0x14 and 0x20.
                    if (x == counterInfoTypeSupport || counterInfoTypeSupport == 0x14 || counterInfoTypeSupport == 0x20) {
                        newInfoType = false;
                        break;
                    }
                }
                if (newInfoType == true) {
                    LOG.info("New Supported: " + counterInfoTypeSupport);
                    AuthorLogUtil.createAuthorLogInfo(mode9.getApplication(), "New Info type Supported: " + counterInfoTypeSupport);
                    infoTypeSupported.add(counterInfoTypeSupport);
                }
            }
        }
    }

    /**
     * Sends a diagnostic request to read supported InfoType
     */
    public void determineInfoTypeSupported(Comms commsm9) {

        try {
            LOG.info("Entering Call to request InfoType Supported");
            AuthorLogUtil.createAuthorLogInfo(mode9.getApplication(), "Entering Call to request InfoType Supported");
            // One response is returned per responding module. Each module's bits are merged into
            // the single shared list.
            List<KeyedDataResponse<Did, DidValue>> mode9RequestSupportResults = commsm9.requestSupport();
            LOG.info("Size: " + mode9RequestSupportResults.size());
            for (KeyedDataResponse<Did, DidValue> response : mode9RequestSupportResults) {
                LOG.info("Response.get returns 0x00: " + response.get("didValue.00").toString());
                String secondBitmap = null;
                // A NullPointerException while fetching didValue.20 is treated as this responder
                // having no second bitmap.
                try {
                    LOG.info("Response.get returns 0x20: " + response.get("didValue.20").toString());
                    secondBitmap = response.get("didValue.20").toString();
                } catch (NullPointerException  e) {
                    LOG.error("No return for 0x20");
                }

                String firstBitmap = response.get("didValue.00").toString();
                counterInfoTypeSupport = 0;
                findSupport(firstBitmap);
                AuthorLogUtil.createAuthorLogInfo(mode9.getApplication(), "Determine InfoType for did value 0x00:" + firstBitmap);
                if(secondBitmap != null) {
                    // The second bitmap covers infotypes 0x21 to 0x40, so counting restarts at 32.
                    counterInfoTypeSupport = 32;
                    AuthorLogUtil.createAuthorLogInfo(mode9.getApplication(), "Determine InfoType for did value 0x20:" + secondBitmap);
                    findSupport(secondBitmap);
                }
            }

        } catch (FdtCommsException e) {
            // On comms failure, another pass is always requested. When checkKSM returns false, the
            // application is also stopped, which ends the loop in processModule through
            // checkComplexToolApplication.
            busyScreen.closeBusyScreen();
            boolean check = mode9.checkKSM();
            commsm9.removeOBDServiceFactory();
            if (!check) {
                retry=true;
                mode9.getComplexToolApplication().stopAll();
            } else {
                retry = true;
            }
            LOG.error(e + "Failed Read Mode 9 Request InfoType Supported 0x00", e);
        }
    }

    /**
     * Sends diagnostic request for each supported InfoType
     */
    public void readInfoType(Comms commsm9) {
        int runs = 0;
        // The index is driven manually so that the retry branch in the catch can repeat the same
        // infotype with i--.
        for (int i = 0; i < infoTypeSupported.size(); i++) {
            AuthorLogUtil.createAuthorLogInfo(mode9.getApplication(), "started reading info type:" + infoTypeSupported.get(i));
            boolean largeInfotype = false;
            if (mode9.checkComplexToolApplication()) {
                busyScreen.updateBusyScreen(Translator.getMessage("mode9.title"), ((i + 1) + "/" + this.infoTypeSupported.size()));
                AuthorLogUtil.createAuthorLogInfo(mode9.getApplication(), "Sending each infotype and responding back with modules for specific Infotype");

                // The request identifier is the infotype offset by 0xF800, so infotype 2 is
                // requested as 0xF802.
                int passValue = infoTypeSupported.get(i) + 0xF800;
                String responder = null;
                try {

                    List<ListDataResponse<DidValue>> mode9InfoTypeResults = commsm9.requestInfoType(passValue);

                    for (ListDataResponse<DidValue> responders : mode9InfoTypeResults) {
                        responder = responders.getRawData().toString();
                        List<DidValue> didValues7E8 = responders.getData();

                        // Tracks the slot in array and extra for the current subfield, restarting
                        // for each responder.
                        int counterInfotype = 0;
                        int infotype = 0;

                        // Only the first DidValue of each responder is decoded.
                        DidValue didValue7E8 = didValues7E8.get(0);

                        String[] array = new String[((Did) didValue7E8.getSubFieldContainerObject()).getSubField().size()];
                        String[] extra = new String[((Did) didValue7E8.getSubFieldContainerObject()).getSubField().size()];
                        int counter = 1;
                        for (SubField sf : ((Did) didValue7E8.getSubFieldContainerObject()).getSubField()) {
                            LOG.info("SF size: " + ((Did) didValue7E8.getSubFieldContainerObject()).getSubField().size());
                            SubFieldValue sfValue = didValue7E8.getSubFieldValue(sf);

                            // Characters 6 and 7 of the subfield id are read as the hex infotype
                            // number, which selects the format in doConvert.
                            String sfID = sf.getId().substring(6, 8);
                            infotype = Integer.decode("0x" + sfID);

                            // These infotypes return several labelled counters. Once one is seen,
                            // largeInfotype stays true for the rest of this infotype's responders.
                            if (infotype == 0x8 || infotype == 0xB || infotype == 0x16 || infotype == 0x17 || infotype == 0x18 || infotype == 0x19 || infotype == 0x1D || infotype == 0x22 || infotype == 0x24) {
                                largeInfotype = true;
                            }
                            if (largeInfotype == false) {
                                LOG.info("Infotype: " + infotype);
                                description = Translator.getMessage("mode9.testId" + Integer.toHexString(infotype).toUpperCase(Locale.ENGLISH));
                            } else {
                                LOG.info("Infotype: " + infotype);
                                // Counter-style subfields get a numbered label suffix such as ".1"
                                // or ".2". Because counter is incremented afterwards, addUnits
                                // receives the next number and subtracts one.
                                description = Translator.getMessage("mode9.testId" + Integer.toHexString(infotype).toUpperCase(Locale.ENGLISH) + "." + counter);
                                counter++;
                            }
                            LOG.info("Mode9 SF GETNAME: " + description);
                            LOG.info("SfValue  Raw encoded: " + sfValue.getEncodedValue());
                            String value = doConvert(sfValue, infotype);

                            if (largeInfotype == false) {
                                array[counterInfotype] = value;
                                if (infotype == 0x14) {
                                    array[counterInfotype] = array[counterInfotype] + Translator.getMessage("mode6.units25");
                                    LOG.info("Check for InfoType 0x14: " + array[counterInfotype]);
                                }
                            } else {
                                // For counter infotypes, the label goes in array and the value in
                                // extra. Units are appended only for infotypes above 0xB.
                                array[counterInfotype] = description;
                                extra[counterInfotype] = value;
                                if (infotype > 0xB) {
                                    extra[counterInfotype] = extra[counterInfotype] + addUnits(description, infotype, counter);
                                }
                            }
                            counterInfotype++;
                        }
                        //for any other standard InfoType(Non IUMPR)
                        if ((!largeInfotype && ((infotype != 0xA)))) {
                            passData.looping(array, add, (int) responders.getAddress(), description);
                        }
                        //for InfoType Formatted differently (IUMPR)
                        else if (largeInfotype && (infotype != 0xA)) {
                            passData.looping(array, extra, (int) responders.getAddress(), Translator.getMessage("mode9.testId" + Integer.toHexString(infotype).toUpperCase(Locale.ENGLISH)));
                        }
                        //for entire InfoType as one (IUMPR)
                        else {
                            // Infotype 0xA is passed as one string joining the first three
                            // subfield values. This needs at least three subfields, or an
                            // ArrayIndexOutOfBoundsException is thrown.
                            String[] joined = {array[0] + array[1] + array[2]};
                            passData.looping(joined, extra, (int) responders.getAddress(), description);
                        }
                    }
                } catch (FdtCommsException | DataDecodingException e) {
                    // A true result means the session was stopped, so the remaining infotypes are
                    // abandoned.
                    boolean status = disconnectErrorCheck();
                    if(status){
                        return;
                    }
                    LOG.info(e + "Missing Mode9  InfoType:" + Integer.toHexString(passValue) , e);
                    // InfoType 0x06 is retried after a delay before reporting it missing
                    if ((passValue == 0xF806) && (runs < 10)) {
                        // Together with the loop's i++, this repeats infotype 6 after a 10-second
                        // wait, up to 10 times. runs is shared across the whole call, so the limit
                        // counts all waits.
                        i--;
                        delaymTime(10);
                        runs++;
                    } else {
                        // responder holds the last raw response text, or null if the failure came
                        // before any responder.
                        writeErrorReport(e,"Mode 9 InfoType Missing: 0x" + Integer.toHexString(passValue) + responder);
                    }
                }
            }
        }
    }

    public boolean disconnectErrorCheck() {
        // A voltage of -1 is taken as a lost device connection.
        Integer batVoltage = CommandUtil.invokeCommand(new RequestVehicleBatteryVoltage());
        if (batVoltage == -1) {
            busyScreen.closeBusyScreen();
            DeviceHandlingResponse deviceHandlingResponse = mode9.getComplexToolApplication().getDeviceConnection();
            // Any answer other than OK_RETRY stops the application and the comms session, and
            // returns true.
            if (DeviceHandlingResponse.OK_RETRY != deviceHandlingResponse) {
                mode9.getComplexToolApplication().stopAll();
                mode9.stopCommsSession();
                return true;
            } else {
                LOG.info("Device connection Okay Retry");
                AuthorLogUtil.createAuthorLogInfo(mode9.getApplication(), "checking for the Device connection and Retrying");
                boolean check = mode9.checkKSM();
                if (!check) {
                    mode9.getComplexToolApplication().stopAll();
                    mode9.stopCommsSession();
                    return true;
                } else {
                    // After a successful key-state check, the application is restarted and the
                    // comms session stopped. Execution then still falls through to checkShutoff
                    // and returns false.
                    mode9.startApp();
                    mode9.stopCommsSession();
                }
            }
        }
        checkShutoff();
        return false;
    }

    public void delaymTime(int seconds){
        // Converts seconds to milliseconds, so 10 waits 10000 ms. An interrupt ends the wait early
        // and is only logged.
        int millis = seconds*1000;
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            LOG.info("Thread sleep interrupted: " + e);
        }
    }

    public void checkShutoff() {
        try {
            ModuleController moduleController = mode9.getModuleController(PCM_NODE_ADDRESS);
            // A single identifier read whose values are only logged. Its real purpose is to
            // surface an FdtCommsException when the module no longer answers.
            List<KeyedDataResponse<Did, DidValue>> readDataIDs = moduleController.readDidByIdentifier(new Integer[]{0xF40C});

            for (KeyedDataResponse<Did, DidValue> response : readDataIDs) {
                try {
                    if (response != null && response.getDataKeys() != null) {
                        for (Did did : response.getDataKeys()) {
                            if (did != null) {
                                DidValue data = response.getData(did);
                                LOG.info("Data 0xRPM value: " + data.getEncodedValue());

                            }
                        }
                    }
                } catch (NoSuchDataException e) {
                    // A response that lacks data for a key is logged, and the remaining responses
                    // are still processed.
                    LOG.info("Bad Quill data", e);
                }
            }
        } catch (FdtCommsException e) {
            busyScreen.closeBusyScreen();
            boolean check = mode9.checkKSM();
            if (!check) {
                mode9.getComplexToolApplication().stopAll();
            } else {
                mode9.startApp();
                LOG.info("Shutting down Mode9");
                AuthorLogUtil.createAuthorLogInfo(mode9.getApplication(), "Checking and Shutting off the Mode9");
            }
            // The comms session is stopped after any comms failure here, whichever key-state
            // branch ran.
            mode9.stopCommsSession();
        }
    }

    public void writeErrorReport(Exception e, String errorIssue) {
        try {
            // A failure to send the report is ignored, so reporting never interrupts the reading
            // flow.
            mode9.sendErrorReport(e, errorIssue);
        } catch (ComplexToolException ignored) {
        }
    }

    public String addUnits(String description, int infotype, int counter) {
        // The key is the decimal infotype followed by the zero-based subfield index. For example,
        // 0x17 is 23, and with counter 3 the index is 2, giving "232", which yields "km". Any key
        // not listed, such as one for infotype 0x19 or 0x1D, yields "s". The description is only
        // logged.
        String combinedValue = Integer.toString(infotype) + Integer.toString(counter - 1);
        switch (combinedValue) {
            case "221":
            case "222":
            case "223":
            case "224":
                return "";
            case "232":
            case "231":
                LOG.info("units" + description + " " + combinedValue + "km");
                return "km";
            case "233":
            case "234":
                LOG.info("units" + description + " " + combinedValue + "L");
                return "L";
            case "241":
            case "242":
                LOG.info("units" + description + " " + combinedValue + "km/hr2");
                return "km/hr2";
            case "243":
            case "244":
                LOG.info("units" + description + " " + combinedValue + "kWh");
                return "kWh";
            default:
                LOG.info("default units" + description + " " + combinedValue + "s");
                return "s";
        }
    }
}
