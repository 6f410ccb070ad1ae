package com.melbevan.fdt.application.mode6.configure;

import com.melbevan.dsp.domain.vehicle.comms.api.VehicleMessage;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.data.module.did.DidParameter;
import com.melbevan.dsp.domain.vehicle.data.module.did.NumericDidParameter;
import com.melbevan.dsp.domain.vehicle.module.did.DataIdentifier;
import com.melbevan.dsp.domain.vehicle.module.did.Subfield;
import com.melbevan.dsp.domain.vehicle.virtualnetwork.VirtualNetworkHelper;
import com.melbevan.etis.runtime.vci.j2534.api.J2534Exception;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.utils.KeyState;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.core.utils.UnitsConverter;
import com.melbevan.fdt.application.mode6.Mode6Impl;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.device.DeviceHandlingResponse;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.mode6.Mode6OBDMID;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * class for ConfigureMode6DSP.
 *
 * Gets supported OBDMID's and sends to ProcessData.java to process and build document.
 */
public class ConfigureMode6DSP {
    private static final Logger LOG = LoggerFactory.getLogger(ConfigureMode6DSP.class);
    private final Mode6Impl mode6Impl;
    /**
     * Running bit position across all supported-ID bitmaps read so far, starting at 0; every
     * bitmap bit moves it on by one, so it must be reset before the first bitmap of a discovery
     * and the bitmaps must be fed in range order.
     */
    private int counterObd6;
    /**
     * Supported monitor IDs in ascending order, filled by determineMonitorID; its index also
     * drives the busy-screen progress and the position given to ProcessData.
     */
    private final List<Integer> obdmidSupported = new ArrayList<Integer>();
    private final BusyScreen busyScreen;
    private final Units unitConvert;
    /**
     * Cap on the automatic retries made when a discovery request gets no reply.
     */
    static final int RETRYATTEMPTS = 3;
    /**
     * Only ever incremented in this class and shared by both discovery paths, so at most three
     * automatic retries happen over the life of this object, not three per run.
     */
    private int retryAttempts = 0;
    /**
     * Once set, nothing in this class clears it; processModule checks it before every later step
     * so a failure that was already handled, or a nested retry that already did the work, stops
     * the remaining reads and processing.
     */
    private boolean supress = false;
    /**
     * Fixed in the constructor; selects the DID path over the service 0x06 path and also picks the
     * record stride used in decodeAndCheckLimits and decodeTestIDs.
     */
    private boolean supportDidRead = false;
    /**
     * Receives the organizing step on the DID path in place of ProcessData.organizeData.
     */
    private ConfigureMode6UDS confMode6uds;

    /**
     * constructor for ConfigureMode6DSP.
     * @param mode6 Mode6Impl
     */
    public ConfigureMode6DSP(final Mode6Impl mode6) {
        unitConvert = new Units();
        mode6Impl = mode6;
        confMode6uds = new ConfigureMode6UDS(mode6);
        busyScreen = new BusyScreen(mode6.getComplexToolApplication());
        // Building this object already talks to the vehicle: readPathSwitch sets up the DSP and
        // sends a DID read, and any failure or unexpected reply leaves the service 0x06 path
        // selected.
        if (readPathSwitch()) {
            supportDidRead = true;
        }
    }

    /**
     * Reads DID F810 to check whether the monitor IDs are read by DID.
     *
     * @return hasPathSwitch
     */
    private boolean readPathSwitch() {

        LOG.info("Read DID:  F810");

        try {
            // Only the low byte of the argument reaches the request, because readPathSwitchDid
            // sends F8 followed by (byte) 0xF810, which is 0x10. Any VehicleCommsException
            // escaping the read counts as no path switch.
            return readPathSwitchDid(0xF810);

        } catch (final VehicleCommsException e) {
            LOG.error("Failed to send Vehicle Comms.", e);
            return false;
        }
    }

    /**
     * processModule.
     *
     * Sends Domain m6 to ProcessData.java to process.
     */
    public void processModule() {

        // A stopped application returns before the busy screen and also before the final
        // disconnect.
        if (mode6Impl.getStopApp()) {
            return;
        }
        // The listener for this process; it is released by processMode6 or processMode6UDS once
        // reads finish, or by mode6Retry on a comms failure.
        final ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(mode6Impl
                .getApplication().getProcUid());

        busyScreen.showBusyScreen(Translator.getMessage("mode6.title"),
                Translator.getMessage("mode6.busy.pingingsignals"));
        AuthorLogUtil.createAuthorLogInfo(mode6Impl.getApplication(),
                "Busy Screen for Retrieving supported OBDMIDs/TESTIDs started");

        LOG.info("DSP Domain m6");
        AuthorLogUtil.createAuthorLogInfo(mode6Impl.getApplication(), "DSP Domain m6");

        try {
            AuthorLogUtil.createAuthorLogInfo(mode6Impl.getApplication(), "DSP setup");
            // A failed setup does not abort the run; the baton is released and discovery is still
            // attempted.
            mode6Impl.setupDSP();
        } catch (final VehicleCommsException e) {
            applicationBatonListener.setLockFreeStatus(true);
            LOG.error("Fail to setup comms");
        }

        final ProcessData processdata = new ProcessData(mode6Impl);

        try {
            if (!supportDidRead) {

                // Resets the counter and list itself and sends one request for all six bitmap
                // ranges.
                findSupportedMode6MonitorIDs();

            } else {

                // Reset here, not inside findSupportedMode6MonitorIDsDid, because the three calls
                // below must share one running counter: with both records in each reply, F600 and
                // F620 fill positions 1 to 64, F640 and F660 65 to 128, F680 and F6A0 129 to 192.
                counterObd6 = 0;
                obdmidSupported.clear();
                // find supported monitor IDs: DIDs F600 - F6A0
                findSupportedMode6MonitorIDsDid(0x00, 0x20);
                // Each later range read is skipped once an earlier one set supress, for example
                // after no reply.
                if (!supress) {
                    findSupportedMode6MonitorIDsDid(0x40, 0x60);
                }
                if (!supress) {
                    findSupportedMode6MonitorIDsDid(0x80, 0xA0);
                }

                // Found all supported DIDs now organize
                if (!supress) {
                    // Runs only after every range has been read, so it sees the complete
                    // obdmidSupported list.
                    confMode6uds.execute();
                }
            }

            // A retry deeper in the chain sets supress after its nested processModule returns, so
            // this outer call skips processing the data a second time.
            if (!supress) {
                if (!supportDidRead) {
                    processMode6(processdata, applicationBatonListener);
                } else {
                    processMode6UDS(processdata, applicationBatonListener);
                }
            }
        } catch (final VehicleCommsException e) {
            // Any VehicleCommsException from discovery or reading ends up here, which may restart
            // processModule or stop the tool application.
            mode6Retry(applicationBatonListener, e);
        }
        try {
            // Runs after success and after a handled failure alike, including after a nested
            // processModule has already finished.
            mode6Impl.disconnectDSP();
        } catch (final VehicleCommsException e) {
            LOG.error("fail to disconnect", e);
        }
    }

    /**
     * Feeds each ID's decoded records into processdata through decodeTestIDs, yet finishes with
     * confMode6uds.organizeData rather than processdata.organizeData.
     */
    private void processMode6UDS(final ProcessData processdata,
            final ToolApplicationBatonListener applicationBatonListener) throws VehicleCommsException {

        // get supported monitor by ID
        getSupportedMonitorIdDid(processdata);

        // disconnect DSP
        AuthorLogUtil.createAuthorLogInfo(mode6Impl.getApplication(), "DSP Disconnect");

        try {
            mode6Impl.disconnectDSP();
        } catch (final VehicleCommsException e) {
            LOG.error("fail to disconnect", e);
        }
        // The baton is released only after the disconnect attempt, so the connection is let go
        // before another application can take the baton.
        applicationBatonListener.setLockFreeStatus(true);

        confMode6uds.organizeData();

    }

    /**
     * Order is read every ID, disconnect, release the baton, then organize, so building the
     * document happens with comms already released.
     */
    private void processMode6(final ProcessData processdata,
            final ToolApplicationBatonListener applicationBatonListener) throws VehicleCommsException {

        // get supported monitor by ID
        getSupportedMonitorId(processdata);

        // disconnect DSP
        AuthorLogUtil.createAuthorLogInfo(mode6Impl.getApplication(), "DSP Disconnect");

        try {
            mode6Impl.disconnectDSP();
        } catch (final VehicleCommsException e) {
            LOG.error("fail to disconnect", e);
        }

        // unlock baton
        applicationBatonListener.setLockFreeStatus(true);
        processdata.organizeData();
    }

    private void mode6Retry(final ToolApplicationBatonListener applicationBatonListener, final Exception e) {
        // Released first so the baton is free whatever choice the user makes below.
        applicationBatonListener.setLockFreeStatus(true);
        // unlock baton
        if (e.getCause() instanceof J2534Exception) {
            busyScreen.closeBusyScreen();
            final DeviceHandlingResponse deviceHandlingResponse = mode6Impl.getComplexToolApplication()
                    .getDeviceConnection();
            if (DeviceHandlingResponse.OK_RETRY == deviceHandlingResponse) {
                processModule();
            } else {
                LOG.error("Fail reading Mode 6 Data");
                AuthorLogUtil.createAuthorLogInfo(mode6Impl.getApplication(), "User clicked Cancel");
                mode6Impl.getComplexToolApplication().stopAll();
            }
        } else {
            // Any other cause is not retried: the busy screen closes and the tool application
            // stops.
            busyScreen.closeBusyScreen();
            LOG.error("Fail reading Mode 6 Data", e);
            mode6Impl.getComplexToolApplication().stopAll();
        }
    }

    /**
     * findSupportedMode6MonitorIDs.
     *
     * @throws VehicleCommsException
     *             -
     */
    public void findSupportedMode6MonitorIDs() throws VehicleCommsException {

        AuthorLogUtil.createAuthorLogInfo(mode6Impl.getApplication(), "Find Supported Mode 6 Monitor IDs");

        // Reset so a retry or restart numbers IDs from 1 again instead of appending to earlier
        // results.
        counterObd6 = 0;
        obdmidSupported.clear();

        final List<VehicleMessage> messages = new ArrayList<VehicleMessage>();
        // Eleven bytes: the 0x7E0 address as a big-endian int in bytes 0 to 3, service byte 0x06
        // at byte 4, then the six range bytes 00, 20, 40, 60, 80 and A0, so a single request asks
        // for every bitmap.
        final ByteBuffer message = ByteBuffer.allocate(11);
        message.putInt(0x7E0);
        message.put(4, (byte) 0x06);
        message.put(5, (byte) 0x00);
        message.put(6, (byte) 0x20);
        message.put(7, (byte) 0x40);
        message.put(8, (byte) 0x60);
        message.put(9, (byte) 0x80);
        message.put(10, (byte) 0xA0);
        messages.add(new VehicleMessage(VehicleNetwork.HS, message.array()));

        // get the vehicle response
        final List<VehicleMessage> vehicleResponses = mode6Impl.sendDSPDomainCommsRequest(messages, 1, false, 250);
        // no response from vehicle - Set Timeout of 250ms
        if (vehicleResponses.isEmpty()) {
            // check if response was negative
            busyScreen.closeBusyScreen();

            // Read before the negative-response check so both answers are known when choosing
            // between stop, retry or popup.
            final boolean check = mode6Impl.useDataNeutralKeyState();
            // A pending negative response is consumed here: the flag is cleared, processing is
            // suppressed and the tool application stops without a popup.
            if (KeyState.hasOTANegResponse()) {
                supress = true;
                KeyState.setOTANegResponse(false);
                mode6Impl.getComplexToolApplication().stopAll();
                return;
            }
            // supress is set only after the nested processModule returns, so the nested run does
            // the reading and this caller skips its own processing.
            if (check && retryAttempts < RETRYATTEMPTS) {
                retryAttempts += 1;
                LOG.info("Retry attempt: " + retryAttempts);
                processModule();
                supress = true;
            } else if (check) {
                final String[] mess = { "iocontrolfailure.subfunction.notsupported" };
                SimplePopupRunnable.showPopup("mode6.title", mess, "fdt.exit");

                supress = true;

                // Built only to feed the error snapshot and stored application error; it is never
                // thrown.
                final Exception e = new Exception("No Response from the DSP Domain");
                LOG.info("AuthorLogUtil : createAuthorErrorLogSnapshot called");
                AuthorLogUtil.createAuthorErrorLogSnapshot(mode6Impl.getApplication(),
                        "No Response from the DSP Domain", e);

                LOG.info("AuthorLogUtil : storeApplicationError called");
                AuthorLogUtil.storeApplicationError(mode6Impl.getApplication(), e, ApplicationState.APP_ERROR,
                        Severity.HIGH, ApplicationStateSubtype.VEHICLE_NO_RESPONSE);
            }
        } else {
            // decode
            for (final VehicleMessage vM : vehicleResponses) {
                // Replies of 12 characters or fewer hold under five bytes and carry no records, so
                // they are skipped.
                if (vM.getDataAsString().length() > 12) {
                    // Drops the first five bytes (15 characters); what remains are five-byte
                    // records, an ID byte and four bitmap bytes, each 14 characters plus a
                    // separating space.
                    final String supportedInfotype = vM.getDataAsString().substring(15);
                    // Dividing by 14 rather than 15 still counts the last record, which has no
                    // trailing space: six records give 30 bytes, 89 characters, and 89 / 14 = 6.
                    for (int record = 0; record < supportedInfotype.length() / 14; record++) {
                        /**
                         * Record 0 is characters 0 to 13, record 1 is 15 to 28, and so on at a
                         * 15-character stride.
                         */
                        String parse = supportedInfotype.substring(15 * record, 14 + 15 * record);
                        /**
                         * Drops the ID byte, so "20 80 00 00 01" becomes " 80 00 00 01", which
                         * findSupport reads at offsets 1, 4, 7 and 10.
                         */
                        parse = parse.substring(2);
                        findSupport(parse);
                    }
                }
            }
            AuthorLogUtil.createAuthorLogInfo(mode6Impl.getApplication(), "Supported OBDMID :" + obdmidSupported);
        }

    }

    /**
     * getSupportedMonitorId.
     *
     * @param processdata
     *            ProcessData
     * @throws VehicleCommsException
     *             -
     */
    public void getSupportedMonitorId(final ProcessData processdata) throws VehicleCommsException {

        AuthorLogUtil.createAuthorLogInfo(mode6Impl.getApplication(), "Get Supported Monitor Id");

        // Counts IDs that gave no reply so the positions passed to ProcessData stay contiguous.
        int unsupportedMonitorIDs = 0;

        for (int i = 0; i < obdmidSupported.size(); i++) {
            busyScreen.updateBusyScreen(Translator.getMessage("mode6.title"), i + 1 + "/" + obdmidSupported.size());
            // Example: ID 0x21 gives 0x0621, and putShort at index 4 writes the bytes 06 21
            // big-endian right after the address.
            final int modeAndMonitorId = 0x0600 + obdmidSupported.get(i);
            final List<VehicleMessage> messages = new ArrayList<VehicleMessage>();
            final ByteBuffer message = ByteBuffer.allocate(6);
            message.putInt(0x7E0);
            message.putShort(4, (short) (modeAndMonitorId));
            messages.add(new VehicleMessage(VehicleNetwork.HS, message.array()));

            // The longer 500 ms timeout suits full test-result replies, compared with the 250 ms
            // used for discovery.
            final List<VehicleMessage> vehicleResponses = mode6Impl.sendDSPDomainCommsRequest(messages, 1, false, 500);
            // no response from vehicle

            if (vehicleResponses.isEmpty()) {
                // Sets up code to skip
                unsupportedMonitorIDs = unsupportedMonitorIDs + 1;
                // The text passed in contains "??" on purpose, so every silent ID is reported as a
                // configuration error.
                checkMissingText(
                        "nsMID:0x" + Integer.toHexString(obdmidSupported.get(i)), "?? no support MonitorID");
            } else {
                // decode
                for (final VehicleMessage vM : vehicleResponses) {
                    if (vM.getDataAsString().length() > 12) {
                        // Skips five bytes; the first two characters left are the echoed ID and
                        // the rest are the test records, each starting with a space.
                        final String supportedInfotype = vM.getDataAsString().substring(15);
                        // Example: with IDs at i = 0, 1 and 2 and i = 1 silent, the reply for i =
                        // 2 is stored at position 1.
                        decodeTestIDs(processdata, supportedInfotype.substring(0, 2),
                                supportedInfotype.substring(2), i - unsupportedMonitorIDs);
                    }
                }
            }
        }

        // Closes the progress screen that the loop kept updating as "n/total".
        busyScreen.closeBusyScreen();

    }

    /**
     * findSupport.
     *
     * Set of code to decode supported Monitor ID and turn to integer list.
     *
     * @param obdmid
     *            String
     */
    public void findSupport(final String obdmid) {
        // Reads the four bitmap bytes at offsets 1, 4, 7 and 10 of a string like " 80 00 00 01".
        for (int i = 0; i < 4; i++) {
            final String value = obdmid.substring(1 + 3 * i, 3 + 3 * i);
            // only adds positive responses - values not equal to 00
            if (value.equals("00")) {
                // An all-zero byte still moves the counter past its eight positions, keeping later
                // bits aligned without testing each one.
                counterObd6 += 8;
            } else {
                // Prefixing "0x0" lets Integer.decode read one hex digit, so "A" becomes 10; the
                // high nibble goes first so bits are taken most significant first.
                String first = "0x0" + value.charAt(0);
                final int firstd = Integer.decode(first);
                determineMonitorID(firstd);
                first = "0x0" + value.charAt(1);
                final int secondd = Integer.decode(first);
                determineMonitorID(secondd);
            }
        }
    }

    /**
     * determineMonitorID.
     *
     * @param value
     *            int
     */
    public void determineMonitorID(final int value) {
        // Tests bits 3 down to 0 by subtracting powers of two, moving the counter for every bit
        // whether set or not, so each nibble always takes four positions. Example: counter 0 and
        // nibble 8 gives positions 1 to 4 with only bit 3 set, so ID 1 is added.
        int remaining = value;
        for (int i = 3; i >= 0; i--) {
            counterObd6++;

            if (remaining - Math.pow(2, i) >= 0) {
                remaining -= Math.pow(2, i);

                // Positions 32, 64, 96, 128 and 160 end the first five bitmaps and are never
                // recorded as monitor IDs; a record " 80 00 00 01" adds 1 but drops 32.
                if (counterObd6 != 32 && counterObd6 != 64 && counterObd6 != 96 && counterObd6 != 128
                        && counterObd6 != 160) {
                    obdmidSupported.add(counterObd6);
                }
            }
        }
    }

    /**
     * Decode the OBDMID array into its individual components, checking for out of range values.
     *
     * @param obdMidData
     *            array of Mode6OBDMID objects
     * @param testIds
     *            string consisting of all test IDs for this mon
     * @param monitorId
     *            the monitorId hex string
     * @return boolean true if value outside min/max range
     */
    private boolean decodeAndCheckLimits(final Mode6OBDMID[] obdMidData, final String testIds,
            final String monitorId) {
        boolean outsideLimits = false;
        // Record i starts at i * 24 in DID replies and i * 27 in service 0x06 replies, which hold
        // one extra byte between records. Within a record the test ID is at characters 1 to 2, the
        // unit at 4 to 5, and value, min and max at 7 to 11, 13 to 17 and 19 to 23, each two-byte
        // field read as "XX XX" with the space removed.
        for (int i = 0; i < obdMidData.length; i++) {
            // Makes DSP and DID Inc work together - may need to refactor
            final int iterator = i * (supportDidRead ? 24 : 27); // this is TID iterator

            // Test ID number
            final String testID = testIds.substring(1 + iterator, 3 + iterator);
            // Fills the caller's array in place; testIds must hold at least obdMidData.length
            // records, or substring throws StringIndexOutOfBoundsException.
            obdMidData[i] = new Mode6OBDMID();
            obdMidData[i].setTestID(testID);
            final int tester = Integer.decode("0x" + testID);// testid number
            // Decoding and re-encoding drops a leading zero and uppercases, so test ID "0a" gives
            // the key suffix "testidA", the same form decodeTestIDs uses for the monitor ID.
            final String testIdHex = Integer.toHexString(tester).toUpperCase(Locale.ENGLISH);
            final String testDescription = Translator.getMessage("mode6.obdmid" + monitorId + ".testid" + testIdHex);
            // Reports the test description if its translation comes back with "??".
            checkMissingText("testID", testDescription);
            obdMidData[i].setDescription(testDescription);
            // Units
            final String unitString = testIds.substring(4 + iterator, 6 + iterator); // unit number
            final int unit = Integer.decode("0x" + unitString);
            // Built like the test ID key, so unit byte "0a" looks up "mode6.units" plus "A".
            final String units = Translator.getMessage("mode6.units"
                    + Integer.toHexString(unit).toUpperCase(Locale.ENGLISH));
            checkMissingText("unit", units);
            obdMidData[i].setUnits(units);

            // value
            final double value = unitConvert.getUnits(unit,
                    testIds.substring(7 + iterator, 12 + iterator).replace(" ", ""));
            // min
            final double min = unitConvert.getUnits(unit,
                    testIds.substring(13 + iterator, 18 + iterator).replace(" ", ""));
            // max
            final double max = unitConvert.getUnits(unit,
                    testIds.substring(19 + iterator, 24 + iterator).replace(" ", ""));

            // if value outside limits, return true
            obdMidData[i].setValue(value);
            obdMidData[i].setMin(min);
            obdMidData[i].setMax(max);

            // Once any record is out of range the flag stays true, but every record is still
            // decoded and logged.
            if ((value > max || value < min) && !outsideLimits) {
                outsideLimits = true;
            }
            AuthorLogUtil.createAuthorLogInfo(mode6Impl.getApplication(), "Monitor Id : " + monitorId + " Description : "
                    + testDescription + " Test Id : " + testID + " Min : " + min + " Max : " + max + " Value " + value);
        }
        return outsideLimits;
    }

    /**
     * decodeTestIDs.
     *
     * Takes decoded info and uses into to create xml document.
     *
     * @param processdata
     *            ProcessData
     * @param mID
     *            String
     * @param testIDs
     *            String
     * @param position
     *            int
     */
    public void decodeTestIDs(final ProcessData processdata, final String mID, final String testIDs, final int position) {
        // The left-to-right mark keeps the "0x" ID in order when the translated text runs right to
        // left.
        final String ltrMark = "\u200E";
        // Translated numbers into hex representation
        final int monID = Integer.decode("0x" + mID);
        // "01" becomes 1 and then "1", matching the key format built in decodeAndCheckLimits.
        final String monitorID = Integer.toHexString(monID).toUpperCase(Locale.ENGLISH);

        // Must use the same strides as decodeAndCheckLimits. Example in DID mode: 48 characters
        // gives (48 + 3) / 24 = 2 records.
        final int loopLength = (testIDs.length() + 3) / (supportDidRead ? 24 : 27);

        // translate monitor ID key from XML
        String oBDMID = Translator.getMessage("mode6.obdmid" + monitorID);

        final StringBuilder obdmIdBuilder = new StringBuilder();

        // Sized by the stride count above; in service 0x06 mode one 24-character record gives (24
        // + 3) / 27 = 1, and two records, 24 + 27 = 51 characters, give 54 / 27 = 2.
        final Mode6OBDMID[] obdMidData = new Mode6OBDMID[loopLength];

        // Decode OBDMID data, return true if any values outside range
        final boolean outsideRange = decodeAndCheckLimits(obdMidData, testIDs, monitorID);

        // A leading asterisk on the monitor label marks that at least one test value fell outside
        // its min and max.
        if (outsideRange) {
            // prepend asterisk to monitor ID translation string
            obdmIdBuilder.append("*");
            obdmIdBuilder.append(oBDMID);
            oBDMID = obdmIdBuilder.toString();
        }

        // check for ?? and report error
        checkMissingText("monID", oBDMID);
        // The label reads translation, ": ", the mark, then "0x" and the ID, such as "*text: 0x1",
        // and position sets where ProcessData files it.
        processdata.processOBDMID(monitorID, obdMidData, oBDMID + ": " + ltrMark + "0x"
                + monitorID, position);

    }

    /**
     * checkMissingText.
     * @param missingValue String
     * @param checkQuestionMark String
     */
    public void checkMissingText(final String missingValue, final String checkQuestionMark) {
        // A "??" in the text is treated as a missing translation; the first argument becomes the
        // error key with an "M6_" prefix, and the exception is passed to the report only, never
        // thrown.
        if (checkQuestionMark.contains("??")) {

            mode6Impl.configErrorReport("M6_" + missingValue, "G1886073", new NullPointerException("test"),
                    checkQuestionMark);
        }
    }

    /**
     * Reads the supported monitor ID DIDs F6(valueOne) and F6(valueTwo).
     *
     * @param valueOne int
     * @param valueTwo int
     * @throws VehicleCommsException -
     */
    public void findSupportedMode6MonitorIDsDid(final int valueOne, final int valueTwo) throws
    VehicleCommsException {

        // Send request

        final List<VehicleMessage> messages = new ArrayList<VehicleMessage>();
        // Nine bytes: the address, service 0x22, then two DIDs, F6 valueOne and F6 valueTwo, so
        // (0x00, 0x20) sends 22 F6 00 F6 20. The counter is not reset here; the caller resets it
        // once before the first pair.
        final ByteBuffer message = ByteBuffer.allocate(9); // DID
        message.putInt(0x7E0);
        message.put(4, (byte) 0x22);
        message.put(5, (byte) 0xF6);
        message.put(6, (byte) valueOne);
        message.put(7, (byte) 0xF6);
        message.put(8, (byte) valueTwo);
        messages.add(new VehicleMessage(VehicleNetwork.HS, message.array()));

        // get the vehicle response
        final List<VehicleMessage> vehicleResponses = mode6Impl.sendDSPDomainCommsRequest(messages, 0x01, false, 250);
        // no response from vehicle - Set Timeout of 250ms
        if (vehicleResponses.isEmpty()) {
            // check if response was negative
            busyScreen.closeBusyScreen();

            // Same negative-response handling as the service 0x06 path.
            final boolean check = mode6Impl.useDataNeutralKeyState();
            if (KeyState.hasOTANegResponse()) {
                supress = true;
                KeyState.setOTANegResponse(false);
                mode6Impl.getComplexToolApplication().stopAll();
                return;
            }
            // Unlike the service 0x06 path, the else branch also covers a false key-state check,
            // so the popup appears whenever no retry is made.
            if (check && retryAttempts < RETRYATTEMPTS) {
                retryAttempts += 1;
                LOG.info("Retry attempt: " + retryAttempts);
                processModule();
            } else {
                final String[] mess = { "iocontrolfailure.subfunction.notsupported" };
                SimplePopupRunnable.showPopup("mode6.title", mess, "fdt.exit");
            }

            // Set in every empty-reply case that reaches here, and after the nested processModule
            // in the retry case, so the caller stops after this pair.
            supress = true;
        } else {
            // decode
            for (final VehicleMessage vM : vehicleResponses) {
                if (vM.getDataAsString().length() > 12) {
                    // Drops the first five bytes, leaving six-byte records of 18 characters each.
                    final String supportedInfotype = vM.getDataAsString().substring(15);
                    // Dividing by 17 still counts the last record, which has no trailing space:
                    // two records give 12 bytes, 35 characters, and 35 / 17 = 2.
                    for (int record = 0; record < supportedInfotype.length() / 17; record++) {
                        /**
                         * Skips one byte and takes the next five, the ID byte plus four bitmap
                         * bytes; the next line then drops the ID byte as in the service 0x06 path.
                         */
                        String parse = supportedInfotype.substring(3 + 18 * record, 17 + 18 * record);
                        parse = parse.substring(2);
                        findSupport(parse);
                    }
                }
            }
        }

    }

    /**
     * Reads the test results of each supported monitor ID by DID.
     *
     * @param processdata ProcessData
     * @throws VehicleCommsException -
     */
    public void getSupportedMonitorIdDid(final ProcessData processdata) throws VehicleCommsException {
        // Plays the same role as in getSupportedMonitorId, keeping stored positions contiguous
        // when an ID stays silent.
        int unsupportedMonitorIDs = 0;

        for (int i = 0; i < obdmidSupported.size(); i++) {
            busyScreen.updateBusyScreen(Translator.getMessage("mode6.title"), i + 1 + "/"
                    + obdmidSupported.size());

            final List<VehicleMessage> messages = new ArrayList<VehicleMessage>();
            // Seven bytes: the address, service 0x22, then DID F6 plus the ID, so ID 0x21 reads
            // DID F621.
            final ByteBuffer message = ByteBuffer.allocate(7);
            message.putInt(0x7E0);
            message.put(4, (byte) 0x22);
            message.put(5, (byte) 0xF6);
            // The Integer is unboxed to int and then cut to one byte, which holds because
            // discovery only yields positions up to 192.
            message.put(6, (byte) (int) obdmidSupported.get(i));
            messages.add(new VehicleMessage(VehicleNetwork.HS, message.array()));

            final List<VehicleMessage> vehicleResponses = mode6Impl.sendDSPDomainCommsRequest(messages, 1, false, 500);

            if (vehicleResponses.isEmpty()) {
                // Sets up code to skip
                unsupportedMonitorIDs = unsupportedMonitorIDs + 1;
                checkMissingText(
                        "nsMID:0x" + Integer.toHexString(obdmidSupported.get(i)), "?? no support MonitorID");
            } else {
                // decode

                for (final VehicleMessage vM : vehicleResponses) {
                    if (vM.getDataAsString().length() > 12) {
                        // Skips six bytes, one more than the service 0x06 path, so the first two
                        // characters left are the ID byte and the rest are 24-character test
                        // records.
                        final String supportedInfotype = vM.getDataAsString().substring(18);
                        decodeTestIDs(processdata, supportedInfotype.substring(0, 2),
                                supportedInfotype.substring(2), i - unsupportedMonitorIDs);
                    }

                }
            }
        }

        // Closes the progress screen once every ID has been tried.
        busyScreen.closeBusyScreen();

    }

    /**
     * Get codes cleared list for SSM.
     * @return Map
     * @throws VehicleCommsException -
     */
    public Map<String, String> getCodesClearedList() throws VehicleCommsException {

        try {
            // A setup failure is only logged; each didReadTwentyTwo call below sets up the DSP
            // again.
            mode6Impl.setupDSP();
        } catch (final VehicleCommsException e1) {
            LOG.error("Failed to setup comms {}", e1);
        }

        final Map<String, String> codesClearedList = new HashMap<String, String>();
        //create dids
        final DataIdentifier didF421 = VirtualNetworkHelper.getDidProviderObject().getDidByAddress(0xf421, null, 0x7E0);
        final DataIdentifier didF430 = VirtualNetworkHelper.getDidProviderObject().getDidByAddress(0xf430, null, 0x7E0);
        final DataIdentifier didF431 = VirtualNetworkHelper.getDidProviderObject().getDidByAddress(0xf431, null, 0x7E0);

        //Get Subfields to convert to units
        final Subfield didF421Subfield = didF421.getSubfields().get(0);
        final Subfield didF430Subfield = didF430.getSubfields().get(0);
        final Subfield didF431Subfield = didF431.getSubfields().get(0);

        //Get shortname to get translation
        final String didF421Name = Translator.getSignalTitle(didF421Subfield.getShortName());
        final String didF430Name = Translator.getSignalTitle(didF430Subfield.getShortName());
        final String didF431Name = Translator.getSignalTitle(didF431Subfield.getShortName());

        //Create unit Converter
        final UnitsConverter didF421UnitConverter = createUnitConverter(didF421Subfield);
        final UnitsConverter didF430UnitConverter = createUnitConverter(didF430Subfield);
        final UnitsConverter didF431UnitConverter = createUnitConverter(didF431Subfield);

        // F430 gets no unit name; its value is shown as a bare count.
        final String didF421Unit = didF421UnitConverter.getUserUnitName();
        final String didF431Unit = didF431UnitConverter.getUserUnitName();

        // Get Data Identifiers
        final String didF421Raw = didReadTwentyTwo(0x7E0, 0xF421, 1.0, 2);
        final String didF430Raw = didReadTwentyTwo(0x7E0, 0xF430, 1.0, 1);
        final String didF431Raw = didReadTwentyTwo(0x7E0, 0xF431, 1.0, 2);
        // Must stay before the parsing: a stopped application makes didReadTwentyTwo return an
        // empty string, which Double.parseDouble cannot parse. The map returned is then empty.
        if (mode6Impl.getStopApp()) {
            return codesClearedList;
        }
        String didF421Value = String.valueOf(didF421UnitConverter.convertToUserUnits(Double.parseDouble(
                didF421Raw)));
        String didF430Value = String.valueOf(
                didF430UnitConverter.convertToUserUnits(Double.parseDouble(didF430Raw)));
        String didF431Value = String.valueOf(
                didF431UnitConverter.convertToUserUnits(Double.parseDouble(didF431Raw)));

        // truncate F421 and F431 to one decimal place, F430 to a whole number
        didF421Value = didF421Value.substring(0, (didF421Value.indexOf('.')) + 2);
        // Cuts rather than rounds: "12.98" became "12.9" above, and "7.0" becomes "7" here.
        didF430Value = didF430Value.substring(0, didF430Value.indexOf('.'));
        didF431Value = didF431Value.substring(0, (didF431Value.indexOf('.')) + 2);

        codesClearedList.put(didF421Name, didF421Value + " " + didF421Unit);
        codesClearedList.put(didF430Name, didF430Value);
        codesClearedList.put(didF431Name, didF431Value + " " + didF431Unit);
        return codesClearedList;

    }

    /**
     *
     * @param sf Subfield
     * @return UnitsConverter
     */
    private UnitsConverter createUnitConverter(final Subfield sf) {

        final DidParameter converter = sf.getConverter();

        // if the converter is a Numeric DID parameter - get the units.
        if (converter instanceof NumericDidParameter) {
            final String unitString = ((NumericDidParameter) converter).getUnit();
            return new UnitsConverter(unitString);
        }
        // Returns null whenever the subfield's converter is not a NumericDidParameter.
        return null;
    }

    /**
     * Reads a DID with service 22.
     *
     * @param moduleAddress int
     * @param didAddress int
     * @param performConversion double
     * @param returnSize int
     * @return String
     * @throws VehicleCommsException -
     */
    public String didReadTwentyTwo(final int moduleAddress, final int didAddress, final double performConversion,
            final int returnSize) throws VehicleCommsException {

        // stop if the application was stopped
        if (mode6Impl.getStopApp()) {
            // An empty string, not a number, tells the caller nothing was read.
            return "";
        }

        final ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(mode6Impl
                .getApplication().getProcUid());

        // Stays 0 when no reply arrives or a non-J2534 failure occurs, so the method then returns
        // "0.0".
        double returnValue = 0;

        final ByteBuffer message = ByteBuffer.allocate(7); // DID
        // Relative puts after putInt fill bytes 4 to 6 in order: 0x22 then the DID high and low
        // bytes, so 0xF421 sends 22 F4 21.
        message.putInt(moduleAddress);
        message.put((byte) 0x22);
        message.put((byte) (didAddress >>> 8));
        message.put((byte) didAddress);

        final List<VehicleMessage> messages = new ArrayList<VehicleMessage>();
        List<VehicleMessage> vehicleResponse = new ArrayList<VehicleMessage>();
        messages.add(new VehicleMessage(VehicleNetwork.HS, message.array()));

        try {
            AuthorLogUtil.createAuthorLogInfo(mode6Impl.getApplication(), "DSP setup");
            mode6Impl.setupDSP();
        } catch (final VehicleCommsException e) {
            LOG.error("Fail to setup comms", e);
        }

        try {

            // Uses a 200 ms timeout and passes true where the other requests in this class pass
            // false.
            vehicleResponse = mode6Impl.sendDSPDomainCommsRequest(messages, 1, true, 200);
        } catch (final VehicleCommsException e) {

            LOG.error("Fail to setup comms for service 22 F421, F430, F431 DID", e);
            applicationBatonListener.setLockFreeStatus(true);

            // A J2534Exception cause offers the user a retry, which repeats this read with the
            // same arguments; any other answer sets the stop flag, which getCodesClearedList
            // checks before parsing.
            if (e.getCause() instanceof J2534Exception) {

                final DeviceHandlingResponse deviceHandlingResponse = mode6Impl.getComplexToolApplication()
                        .getDeviceConnection();

                if (DeviceHandlingResponse.OK_RETRY == deviceHandlingResponse) {

                    // Retry Reading service 22 DID
                    return didReadTwentyTwo(moduleAddress, didAddress, performConversion, returnSize);

                } else {

                    mode6Impl.setStopApp(true);
                    mode6Impl.getComplexToolApplication().stopAll();
                }
            }

        }
        // decode
        for (final VehicleMessage vMessage : vehicleResponse) {

            // Takes the last returnSize bytes: with returnSize 2 and data ending " 01 2C", the
            // last six characters become "012C", that is 300, returned as "300.0" after dividing
            // by 1.0. With several replies the last one wins.
            if (performConversion >= 1) {
                final String didValue = vMessage.getDataAsString()
                        .substring(vMessage.getDataAsString().length() - returnSize * 3).replace(" ", "");
                final int rawValue = Integer.decode("0x" + didValue);
                returnValue = rawValue / performConversion;
            } else {
                // A divisor below 1 returns the first reply's raw text instead of a number.
                return vMessage.getDataAsString();
            }
        }
        return Double.toString(returnValue);

    }

    /**
     * Reads DID F8(valueOne).
     *
     * @param valueOne int
     * @return Boolean pathswitch
     * @throws VehicleCommsException -
     *             .
     */
    private Boolean readPathSwitchDid(final int valueOne) throws VehicleCommsException {
        // Its baton is released only if the send fails.
        final ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(mode6Impl
                .getApplication().getProcUid());

        final List<VehicleMessage> messages = new ArrayList<VehicleMessage>();
        List<VehicleMessage> vehicleResponses = new ArrayList<VehicleMessage>();
        // Seven bytes: the address, service 0x22, F8, then the low byte of valueOne, so 0xF810
        // sends 22 F8 10.
        final ByteBuffer message = ByteBuffer.allocate(7); // DID
        message.putInt(0x7E0);
        message.put(4, (byte) 0x22);
        message.put(5, (byte) 0xF8);
        message.put(6, (byte) valueOne);
        messages.add(new VehicleMessage(VehicleNetwork.HS, message.array()));

        try {
            AuthorLogUtil.createAuthorLogInfo(mode6Impl.getApplication(), "DSP setup");
            mode6Impl.setupDSP();
        } catch (final VehicleCommsException e) {
            LOG.error("Fail to setup comms", e);
        }

        try {

            // Any exception other than a J2534 one is only logged, leaving the empty list so the
            // method reports false.
            vehicleResponses = mode6Impl.sendDSPDomainCommsRequest(messages, 1, false, 500);
        } catch (final VehicleCommsException e) {

            LOG.error("Fail to setup comms for service 22 F810 DID", e);
            applicationBatonListener.setLockFreeStatus(true);

            if (e.getCause() instanceof J2534Exception) {
                final DeviceHandlingResponse deviceHandlingResponse = mode6Impl.getComplexToolApplication()
                        .getDeviceConnection();

                // The retry repeats the read with the same 0xF810 argument.
                if (DeviceHandlingResponse.OK_RETRY == deviceHandlingResponse) {

                    // Retry Reading service 22 DID
                    return readPathSwitchDid(0xF810);

                } else {
                    mode6Impl.setStopApp(true);
                    mode6Impl.getComplexToolApplication().stopAll();
                }
            }
        }
        if (vehicleResponses.isEmpty()) {
            LOG.info("No Response F810 DID Read");
        } else {
            for (final VehicleMessage vM : vehicleResponses) {
                if (vM.getDataAsString().length() > 1) {
                    final String didResponse = vM.getDataAsString().substring(0, vM.getDataAsString().length());
                    LOG.info("F810 Return value: " + didResponse);
                    final String[] didResponseArray = didResponse.split(" ");
                    // if response has more than 7 bytes and the last byte is 01, then has pathswitch
                    if (didResponseArray.length > 7) {
                        if (didResponseArray[didResponseArray.length - 1].equals("01")) {
                            return true;
                        }
                    }
                }
            }
        }
        try {
            // Reached when no reply qualifies; the DSP is disconnected before reporting false.
            mode6Impl.disconnectDSP();
        } catch (final VehicleCommsException e) {
            LOG.error("fail to disconnect", e);
        }
        return false;
    }
}
