/*
 * Decides whether the engine module reports the readings needed before a relative compression test
 * can move on, then watches engine speed to detect cranking. The constructor takes the selected
 * option and cylinder count and builds the DID list and the matching signals, which both
 * validation paths then read in one multi-DID request per pass. Each pass grades the readings
 * against fixed thresholds into a pass array and stores the result in preTestData. It shows the
 * precondition screen once on failure and returns false, so processPreCondition keeps polling. An
 * empty read or a battery voltage of -1 leads to preConditionErrorCheck, which either offers a
 * retest through keyStateCheck or stops the session.
 */
package com.melbevan.fdt.application.relativecompression.systemselect;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.services.common.exceptions.DataDecodingException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.relativecompression.RelativeCompressionImpl;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.device.DeviceHandlingResponse;
import com.melbevan.fdt.hmi.relativecompression.Precondition;
import com.melbevan.fdt.hmi.relativecompression.PreconditionTestData;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.services.vci.command.RequestVehicleBatteryVoltage;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a logic class to confirm if the Diesel or Non-Diesel system can
 * proceed to KOEO phase
 *
 */
public class ProcessRCPreConditions {

    /**
     * reference to relative compression application
     */
    private final RelativeCompressionImpl relativeCompression;
    private static final Logger LOG = LoggerFactory.getLogger(ProcessRCSignals.class);
    /**
     * DIDs requested on every validation pass; filled once by intializeDidLists from the
     * constructor, and their order also sets the order of signalsList.
     */
    private final List<Integer> didList = new ArrayList<>();
    /**
     * Stays null when no RelativeCompressionImpl was given or the lookup in the constructor threw.
     */
    private ModuleController moduleController;
    private final int addIdx;
    /**
     * Only the signals whose getName() equals one of the DIDs in didList; each reading is decoded
     * through the signal with the same number.
     */
    private final List<Signal> signalsList;

    /**
     * Pass thresholds: the RPM, IGN_SW_ACC, APP_MODE, ENG_STATE and BOO1 readings must equal their
     * value, APP and APP1 must be at least theirs, and VPWR must be strictly above 11.5.
     */
    static final int IGN_SW_ACC_PASS = 1;
    static final double RPM_PASS = 0;
    static final int APP_MODE_PASS = 1;
    static final double APP_PASS = 90.0;
    static final double VPWR_PASS = 11.5;
    static final double APP1_PASS = 3.75;
    static final int ENG_STATE_PASS = 1;
    static final int BOO1_PASS = 1;
    /**
     * DID numbers read from the module; a reading is tied to a signal only when Signal.getName()
     * returns the same number.
     */
    static final int APP = 0x32B;
    static final int APP_MODE = 0x91B;
    static final int IGN_SW_ACC = 0xA45F;
    static final int APP1 = 0x914;
    static final int RPM = 0xF40C;
    static final int VPWR = 0xF442;
    static final int BOO1 = 0x2B00;
    static final int ENG_STATE = 0x333;
    /**
     * Values of addIdx: ADD_IDX_229, ADD_IDX_2291 and ADD_IDX_2293 select the non-diesel checks in
     * validate, and only ADD_IDX_2229 selects the diesel DID set in intializeDidLists.
     */
    static final int ADD_IDX_2229 = 0x8B5;
    static final int ADD_IDX_2291 = 0x8F3;
    static final int ADD_IDX_2293 = 0x8F5;
    static final int ADD_IDX_229 = 0xE5;

    /**
     * Gains one Precondition per validation pass and is what the precondition screen is given, so
     * it holds the history of every pass, not only the last one.
     */
    private PreconditionTestData preTestData = new PreconditionTestData();

    /**
     * Set after the precondition screen is first shown, so repeated failing passes do not show it
     * again until setShowScreen(false).
     */
    private boolean showScreen = false;
    /**
     * The DID and pass value for the diesel KOEO check; they are set only for ADD_IDX_2229
     * (IGN_SW_ACC with 5 cylinders, ENG_STATE otherwise) and are 0 for any other option.
     */
    private int dieselKoeo;
    private int dieselKoeoPass;

    /**
     * When true, processPreCondition stops polling after the current pass even if validation
     * failed.
     */
    private boolean toolrelease = false;

    /**
     * Constructor
     *
     * @param rcImpl
     * @param addIdx current selected option
     * @param signalsListWrapper wrapper for signals
     * @param numCyl number of cylinder
     */
    public ProcessRCPreConditions(final RelativeCompressionImpl rcImpl,
            final int addIdx, final List<Signal> signalsListWrapper, final int numCyl) {
        // A null rcImpl skips the controller lookup but still builds the DID and signal lists.
        this.relativeCompression = rcImpl;
        this.addIdx = addIdx;
        if (relativeCompression != null) {
            ToolApplicationBatonListener applicationBatonListener
                    = ToolApplicationBatonListener.getInstance(rcImpl.getApplication().getProcUid());
            try {
                moduleController = relativeCompression.getModuleController(relativeCompression.getModuleAddress());
            } catch (FdtCommsException e) {
                // On a failed lookup the baton lock is marked free and the error is logged;
                // moduleController stays null.
                applicationBatonListener.setLockFreeStatus(true);
                LOG.error("Failed to get module controller", e);
                logAuthorErrorLogSnapshot("Failed to get module controller", e);
            }
        }
        // Must run before createSignalsList, because the signal list is filtered by the DIDs this
        // call adds.
        intializeDidLists(addIdx, numCyl);
        signalsList = createSignalsList(signalsListWrapper, didList);
    }

    /**
     * This method checks for the pre-conditions for both Diesel and Non-Diesel
     * systems
     *
     * @return boolean based on the screen value
     * @throws FdtCommsException if unable to validate conditions
     * @throws DataDecodingException error in data
     */
    public boolean validate() throws FdtCommsException, DataDecodingException {
        boolean isValidated;
        // Any addIdx other than these three, ADD_IDX_2229 included, goes to the diesel checks.
        if ((addIdx == ProcessRCPreConditions.ADD_IDX_229)
                || (addIdx == ProcessRCPreConditions.ADD_IDX_2291)
                || (addIdx == ProcessRCPreConditions.ADD_IDX_2293)) {
            isValidated = validateNonDieselConditions();
        } else {
            isValidated = validateDieselConditions();
        }
        return isValidated;
    }

    /**
     *
     * @param rawData byte data to check
     * @return boolean result of check
     */
    private boolean check25BitResponse(final byte[] rawData) {
        // Reads BOO1 again with its own request and returns true when the first four bytes of
        // rawData, read as a big-endian int, are not zero. It returns false when signalsList has
        // no BOO1 signal, the new read gave fewer than two bytes, or rawData has fewer than four.
        // An empty read also triggers preConditionErrorCheck(true) through getReadDidsMap.
        boolean is25BitSet = false;
        List<Integer> didList = new ArrayList<>();
        Map<Integer, ByteCollection> didValuesMap;
        //adding 0x2B00
        didList.add(BOO1);

        //calling getReadDidsMap
        didValuesMap = getReadDidsMap(didList);
        //read signalsList, find the ByteRange
        int bit25Value = 0x0000;
        for (Signal signal : signalsList) {
            if (signal.getName() != BOO1) {
                continue;
            }
            ByteCollection rawValue = didValuesMap.get(BOO1);
            // The fresh read only gates the check; the value itself comes from rawData, the bytes
            // the caller already holds.
            if ((rawValue != null) && (rawValue.getSize() > 1) && (rawData.length > 3)) {
                //logic to put 4 bytes in hex into an int using bitwise operator
                int value = ((rawData[0] & 0xFF) << 24) | ((rawData[1] & 0xFF) << 16)
                        | ((rawData[2] & 0xff) << 8) | (rawData[3] & 0xff);
                bit25Value = value;
            }
            break;
        }
        if (bit25Value != 0x0000) {
            is25BitSet = true;
        }
        return is25BitSet;
    }

    /**
     * validating non-diesel condition
     *
     * @return boolean if all conditions are met
     * @throws DataDecodingException error in decoding
     * @throws FdtCommsException unable to validate
     */
    public boolean validateNonDieselConditions() throws DataDecodingException, FdtCommsException {
        // Slots in passArray: 0 IGN_SW_ACC equals 1, 1 RPM equals 0, 2 APP_MODE equals 1, 3 APP at
        // least 90, 4 VPWR above 11.5, 5 BOO1 brake. A DID missing from the read keeps its slot at
        // 0, which fails the pass.
        Map<Integer, ByteCollection> readDataIDs;
        readDataIDs = getReadDidsLinkedHashMap(didList);
        int[] passArray = {0, 0, 0, 0, 0, 0};
        Precondition preData = new Precondition();
        preData.setBatt(false);
        preData.setKoeo(false);
        preData.setWot(false);
        Map.Entry<Integer, ByteCollection> entry;
        // Each read entry is compared with every signal, so when two signals share a DID the last
        // one in signalsList decides that slot.
        for (Map.Entry<Integer, ByteCollection> entry1 : readDataIDs.entrySet()) {
            entry = entry1;
            for (Signal signal : signalsList) {
                int didId = entry.getKey();
                ByteCollection data = entry.getValue();
                if ((didId == ProcessRCPreConditions.RPM)
                        && (signal.getName() == didId)) {
                    if (Double.compare(relativeCompression.getCommsService().getConvertedValueInDouble(signal, data),
                            ProcessRCPreConditions.RPM_PASS) == 0) {
                        passArray[1] = 1;
                    } else {
                        passArray[1] = 0;
                    }
                } else if ((didId == ProcessRCPreConditions.IGN_SW_ACC)
                        && (signal.getName() == didId)) {
                    if (Double.compare(relativeCompression.getCommsService().getConvertedValueInDouble(signal, data),
                            ProcessRCPreConditions.IGN_SW_ACC_PASS) == 0) {
                        passArray[0] = 1;
                    } else {
                        passArray[0] = 0;
                    }
                } else if ((didId == ProcessRCPreConditions.VPWR)
                        && (signal.getName() == didId)) {
                    // Double.compare(...) > 0 is a strict test: a reading of exactly 11.5 fails
                    // and 11.6 passes.
                    if (Double.compare(relativeCompression.getCommsService().
                            getConvertedValueInDouble(signal, data),
                            ProcessRCPreConditions.VPWR_PASS) > 0) {
                        preData.setBatt(true);
                        passArray[4] = 1;
                    } else {
                        passArray[4] = 0;
                    }
                } else if ((didId == ProcessRCPreConditions.APP_MODE)
                        && (signal.getName() == didId)) {
                    if (Double.compare(relativeCompression.getCommsService().
                            getConvertedValueInDouble(signal, data),
                            ProcessRCPreConditions.APP_MODE_PASS) == 0) {
                        passArray[2] = 1;
                    } else {
                        passArray[2] = 0;
                    }
                } else if ((didId == ProcessRCPreConditions.APP)
                        && (signal.getName() == didId)) {
                    if (Double.compare(relativeCompression.getCommsService().
                            getConvertedValueInDouble(signal, data),
                            ProcessRCPreConditions.APP_PASS) >= 0) {
                        passArray[3] = 1;
                    } else {
                        passArray[3] = 0;
                    }
                } else if ((didId == ProcessRCPreConditions.BOO1)
                        && (signal.getName() == didId)) {
                    checkNonDieselBrakeAppliedResponse(signal, data, passArray, preData);
                }
            }
        }
        // APP_MODE and APP are alternatives: if either passes, both slots are set and WOT is
        // marked. For example APP_MODE 0 with APP 95.0 still passes both.
        if ((passArray[2] == 1) || (passArray[3] == 1)) {
            preData.setWot(true);
            passArray[2] = 1;
            passArray[3] = 1;
        }
        // KOEO is marked only when the IGN_SW_ACC and RPM slots both passed.
        if ((passArray[1] == 1) && (passArray[0] == 1)) {
            preData.setKoeo(true);
        }
        // Added before the error check and the early return, so failing passes are recorded too.
        preTestData.add(preData);
        // Every slot at 0, as with an empty read map, calls the error check with isRPM false. That
        // call acts only when the battery voltage command returns -1.
        if ((passArray[0] == 0) && (passArray[1] == 0)
                && (passArray[2] == 0) && (passArray[3] == 0)
                && (passArray[4] == 0) && (passArray[5] == 0)) {
            preConditionErrorCheck(false);
        }
        // The first slot still at 0 shows the screen (once per showScreen cycle) and returns
        // false; true needs all six slots.
        for (int i = 0; i < 6; i++) {
            if (passArray[i] == 0) {
                if (!showScreen) {
                    relativeCompression.showPreconditionScreen(preTestData);
                    showScreen = true;
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Sets slot 5 from BOO1. If decoding through the signal throws FdtCommsException, it falls
     * back to check25BitResponse on the raw bytes of the same reading. A DataDecodingException is
     * not caught and reaches the caller.
     */
    private void checkNonDieselBrakeAppliedResponse(final Signal signal, final ByteCollection data, final int[] passArray,
            final Precondition preData) throws FdtCommsException, DataDecodingException {
        try {
            LOG.info("Checking for bit 26 response");
            // Example: a converted value of 1.0 matches BOO1_PASS, so the brake is marked applied;
            // 0.0 or any other value leaves slot 5 at 0.
            if (Double.compare(relativeCompression.getCommsService().
                    getConvertedValueInDouble(signal, data),
                    ProcessRCPreConditions.BOO1_PASS) == 0) {
                passArray[5] = 1;
                preData.setBrake(true);
                LOG.info("Bit 26 : Non-Diesel Brake applied");
            } else {
                passArray[5] = 0;
                LOG.info("Bit 26 : Non-Diesel Brake not applied");
            }
        } catch (FdtCommsException ex) {
            LOG.info("Bit 26 not supported, falling back to bit 25.");
            // Copies every byte of the reading so the fallback can test the first four.
            byte[] rawData = data.getArray(0, data.getSize());

                if (check25BitResponse(rawData)) {
                passArray[5] = 1;
                preData.setBrake(true);
                LOG.info("Bit 25 : Non-Diesel Brake applied");
                } else {
                passArray[5] = 0;
                LOG.info("Bit 25 : Non-Diesel Brake not applied");
                }
            }
        }

    /**
     * Returns boolean value for Show Screen
     *
     * @return boolean variable for showScreen
     */
    public boolean isShowScreen() {
        return showScreen;
    }

    /**
     * Sets boolean showScreen
     *
     * @param showScreen value of show screen
     */
    public void setShowScreen(final boolean showScreen) {
        this.showScreen = showScreen;
    }

    /**
     * Validating if all diesel conditions met
     *
     * @return boolean result of validation
     * @throws FdtCommsException unable to validate
     * @throws DataDecodingException unable to decode
     */
    public boolean validateDieselConditions() throws FdtCommsException, DataDecodingException {
        // Slots in passArray: 0 APP1 at least 3.75 (WOT), 1 dieselKoeo equals dieselKoeoPass, 2
        // RPM equals 0, 3 VPWR above 11.5, 4 BOO1 brake. A null relativeCompression throws here
        // before any read.
        Map<Integer, ByteCollection> readDataIDs;
        if (relativeCompression == null) {
            throw new FdtCommsException("RelativeCompressionImpl is null");
        }
        readDataIDs = getReadDidsLinkedHashMap(didList);

        int[] passArray = {0, 0, 0, 0, 0};
        Precondition preData = new Precondition();
        preData.setBatt(false);
        preData.setKoeo(false);
        preData.setWot(false);
        Map.Entry<Integer, ByteCollection> entry;
        for (Map.Entry<Integer, ByteCollection> entry1 : readDataIDs.entrySet()) {
            entry = entry1;
            for (Signal signal : signalsList) {
                int didId = entry.getKey();
                ByteCollection data = entry.getValue();
                if ((didId == ProcessRCPreConditions.RPM)
                        && (signal.getName() == didId)) {
                    if (Double.compare(relativeCompression.getCommsService().
                            getConvertedValueInDouble(signal, data),
                            ProcessRCPreConditions.RPM_PASS) == 0) {
                        passArray[2] = 1;
                    } else {
                        passArray[2] = 0;
                    }
                } else if ((didId == dieselKoeo)
                        && (signal.getName() == didId)) {
                    if (Double.compare(relativeCompression.getCommsService().
                            getConvertedValueInDouble(signal, data),
                            dieselKoeoPass) == 0) {
                        passArray[1] = 1;
                    } else {
                        passArray[1] = 0;
                    }
                } else if ((didId == ProcessRCPreConditions.VPWR)
                        && (signal.getName() == didId)) {
                    if (Double.compare(relativeCompression.getCommsService().
                            getConvertedValueInDouble(signal, data),
                            ProcessRCPreConditions.VPWR_PASS) > 0) {
                        passArray[3] = 1;
                        preData.setBatt(true);
                        LOG.info("Diesel bat condition satisfied");
                        logAuthorLogInfo("Diesel bat condition satisfied");
                    } else {
                        passArray[3] = 0;
                    }
                } else if ((didId == ProcessRCPreConditions.APP1)
                        && (signal.getName() == didId)) {
                    // Example: an APP1 reading of 3.75 passes and 3.74 fails; a pass also marks
                    // WOT directly, with no alternative DID as in the non-diesel path.
                    if (Double.compare(relativeCompression.getCommsService().
                            getConvertedValueInDouble(signal, data),
                            ProcessRCPreConditions.APP1_PASS) >= 0) {
                        passArray[0] = 1;
                        preData.setWot(true);
                        LOG.info("Diesel WOT satisfied");
                        logAuthorLogInfo("Diesel WOT satisfied");
                    } else {
                        passArray[0] = 0;
                    }
                } else if ((didId == ProcessRCPreConditions.BOO1)
                        && (signal.getName() == didId)) {
                    checkDieselBrakeAppliedResponse(signal, data, passArray, preData);
                }
            }
        }
        // KOEO is marked only when both the KOEO DID and RPM slots passed.
        if ((passArray[1] == 1) && (passArray[2] == 1)) {
            preData.setKoeo(true);
        }
        preTestData.add(preData);
        // With all five slots at 0 the error check runs with isRPM false before the screen is
        // shown.
        if ((passArray[0] == 0) && (passArray[1] == 0)
                && (passArray[2] == 0) && (passArray[3] == 0)
                && (passArray[4] == 0)) {
            preConditionErrorCheck(false);
        }
        // Same rule as the non-diesel path: any 0 slot shows the screen once and returns false.
        for (int i = 0; i < 5; i++) {
            if (passArray[i] == 0) {
                if (!showScreen) {
                    relativeCompression.showPreconditionScreen(preTestData);
                    showScreen = true;
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Same decode-then-fallback brake test as the non-diesel version, writing slot 4 and also
     * adding a line to the author log when the brake passes through the signal.
     */
    private void checkDieselBrakeAppliedResponse(final Signal signal, final ByteCollection data, final int[] passArray, final Precondition preData) throws FdtCommsException, DataDecodingException {
        try {
            LOG.info("Checking for bit 26 response");
            if (Double.compare(relativeCompression.getCommsService()
                    .getConvertedValueInDouble(signal, data), ProcessRCPreConditions.BOO1_PASS) == 0) {
                passArray[4] = 1;
                preData.setBrake(true);
                logAuthorLogInfo("Diesel brake satisfied");
                LOG.info("Bit 26 : Diesel Brake applied");
            } else {
                passArray[4] = 0;
                LOG.info("Bit 26 : Diesel Brake not applied");
            }
        } catch (FdtCommsException ex) {
            LOG.info("Bit 26 not supported, falling back to bit 25.");
            byte[] rawData = data.getArray(0, data.getSize());
            if (check25BitResponse(rawData)) {
                passArray[4] = 1;
                preData.setBrake(true);
                LOG.info("Bit 25 : Diesel Brake applied");
            } else {
                passArray[4] = 0;
                LOG.info("Bit 25 : Diesel Brake not applied");
            }
        }
    }

    /**
     * Checks if RPM is above 50 indicating cranking
     *
     * @return boolean result of crank check
     * @throws FdtCommsException if unable to validate
     */
    public boolean checkRPMForCrank() throws FdtCommsException {
        // Reads only RPM and decodes the first two bytes itself rather than through the comms
        // service. It returns true when the result is above 50, and false when signalsList has no
        // RPM signal or the read is empty.
        boolean isCranking = false;
        List<Integer> didList = new ArrayList<>();
        Map<Integer, ByteCollection> didValuesMap;
        //adding RPM
        didList.add(ProcessRCPreConditions.RPM);

        //calling getReadDidsMap
        int rpmLevel = 0;
        didValuesMap = getReadDidsMap(didList);
        //read signalsList, find the ByteRange
        for (Signal signal : signalsList) {
            if (signal.getName() != ProcessRCPreConditions.RPM) {
                continue;
            }
            ByteCollection rawValue = didValuesMap.get(ProcessRCPreConditions.RPM);
            // With no RPM entry or fewer than two bytes, rpmLevel stays 0 and the result is false.
            if ((rawValue != null) && (rawValue.getSize() > 1)) {
                // Only the first two bytes are used, even if the reading is longer.
                byte[] rpmByte = rawValue.getArray(0, 2);
                int rpmNibOne = Integer.valueOf(rpmByte[0]);
                int rpmNibTwo = Integer.valueOf(rpmByte[1]);
                // The raw 16-bit value divided by 4 is the level. Example: bytes 0x01 0x90 give
                // 256 + 144 = 400, then 400 / 4 = 100, which is above 50, so cranking. The & 65535
                // removes sign extension from the high byte: 0xFF 0xFF gives -256 + 255 = -1,
                // masked to 65535, then 16383.
                rpmLevel = ((rpmNibOne << 8) + (rpmNibTwo & 255) & 65535) / 4;
            }
            break;
        }
        if (rpmLevel > 50) {
            isCranking = true;
        }
        return isCranking;
    }

    /**
     * extract data from di/reads and store into collection
     *
     * @param didList list of did numbers
     * @return
     */
    public Map<Integer, ByteCollection> getReadDidsMap(final List<Integer> didList) {
        // Returns DID number to encoded bytes for one multi-DID read. A response that throws is
        // logged and skipped, keeping any DIDs already stored. An empty read list is treated as
        // the engine having been shut off: the countdown receiver is unregistered,
        // preConditionErrorCheck(true) runs, and an empty map is returned.
        Map<Integer, ByteCollection> readDidMap = new HashMap<>();
        List<KeyedDataResponse<Did, DidValue>> readDataIDs;
        readDataIDs = moduleController.readMultiDidDataByIdentifier(didList);
        if (!readDataIDs.isEmpty()) {
            for (KeyedDataResponse<Did, DidValue> response : readDataIDs) {
                try {
                    if ((response != null) && (response.getDataKeys() != null)) {

                        for (Did did : response.getDataKeys()) {
                            if (did != null) {
                                DidValue data = response.getData(did);
                                // A repeated DID number overwrites the earlier entry; a null
                                // DidValue throws here and is caught below, dropping the rest of
                                // that response.
                                readDidMap.put(did.getNumber(), data.getEncodedValue());
                            }
                        }
                    }
                } catch (Exception e) {
                    LOG.error("Bad did data", e);
                    logAuthorErrorLogSnapshot("Bad did data", e);
                }
            }
        } else {
            LOG.error("Data is empty from engine shut off");
            logAuthorLogInfo("Data is empty from engine shut off");
            relativeCompression.unregisterCountdownCompleteCommandReceiver();
            preConditionErrorCheck(true);
        }
        return readDidMap;
    }

    /**
     * Initialising DID lists for different combination of Addidx an numCyl
     *
     * @param addIdx selected option
     * @param numCyl number of siilinder
     */
    public void intializeDidLists(final int addIdx, final int numCyl) {
        //Adding DID's specific to addIdx
        if (addIdx == ProcessRCPreConditions.ADD_IDX_2229) {

            didList.add(ProcessRCPreConditions.APP1);
            if (numCyl == 5) {
                didList.add(ProcessRCPreConditions.IGN_SW_ACC);
                dieselKoeo = ProcessRCPreConditions.IGN_SW_ACC;
                dieselKoeoPass = ProcessRCPreConditions.IGN_SW_ACC_PASS;
            } else {
                didList.add(ProcessRCPreConditions.ENG_STATE);
                dieselKoeo = ProcessRCPreConditions.ENG_STATE;
                dieselKoeoPass = ProcessRCPreConditions.ENG_STATE_PASS;
            }
        } else {
            didList.add(ProcessRCPreConditions.APP_MODE);
            didList.add(ProcessRCPreConditions.APP);
            didList.add(ProcessRCPreConditions.IGN_SW_ACC);
        }
        //Adding all common DID's
        didList.add(ProcessRCPreConditions.BOO1);
        didList.add(ProcessRCPreConditions.RPM);
        didList.add(ProcessRCPreConditions.VPWR);
    }

    /**
     * creating list of signals
     *
     * @param allSignals list of all signals
     * @param didIdList list of ids
     * @return
     */
    public List<Signal> createSignalsList(final List<Signal> allSignals, final List<Integer> didIdList) {
        // Output order follows didIdList, not allSignals; signals whose number is in no DID are
        // dropped, and a repeated DID or signal adds the signal again.
        List<Signal> signalsList = new ArrayList<>();
        for (int didID : didIdList) {
            for (Signal signal : allSignals) {
                if (signal.getName() == didID) {
                    signalsList.add(signal);
                }
            }
        }
        return signalsList;
    }

    /**
     * Processing pre-condition, wait till validation
     *
     * @return boolean result of pre-conditions
     * @throws DataDecodingException with decoding error
     * @throws FdtCommsException in case of error in communications
     */
    public boolean processPreCondition() throws DataDecodingException, FdtCommsException {
        // Keeps calling validate with no pause until it passes or toolrelease is set; in both
        // cases the method returns true. It throws when checkComplexToolApplication reports false.
        boolean validatePreCondition = false;
        while (!validatePreCondition) {
            if (relativeCompression.checkComplexToolApplication()) {
                validatePreCondition = validate();
            } else {
                throw new FdtCommsException("Complex tool applciation is null");
            }
            // Checked after validate, so setting toolrelease ends the loop only after the current
            // read finishes.
            if (toolrelease) {
                validatePreCondition = true;
            }
        }
        return validatePreCondition;
    }

    /**
     * Returns value return
     *
     * @return boolean value for toolrelease
     */
    public boolean getToolrelease() {
        return toolrelease;
    }

    /**
     * Sets toolrelease value
     *
     * @param moved value for toolrelease
     */
    public void setToolrelease(final boolean moved) {
        this.toolrelease = moved;
    }

    /**
     * Making sure if already cranked
     *
     * @return boolean with data decoded
     * @throws DataDecodingException error on decoding
     * @throws FdtCommsException unable to process comms
     */
    public boolean checkIsCranked() throws DataDecodingException, FdtCommsException {
        // Polls until the application's cranked flag is set, filling that flag from
        // checkRPMForCrank on each pass while the application is not finished. It ends by throwing
        // once isFinished reports true.
        boolean isCranked = false;
        while (!isCranked) {
            if (relativeCompression.isCrankedDone()) {
                isCranked = true;
            }
            // The finished test also runs on the pass where isCranked was just set, so a finished
            // application throws instead of returning true.
            if (!relativeCompression.isFinished()) {
                //using check Rpm method
                if (!relativeCompression.isCrankedDone()) {
                    // Stores the RPM result, so the next pass returns once isCrankedDone reports
                    // true.
                    relativeCompression.setCrankedDone(checkRPMForCrank());
                }
            } else {
                // Stops the session and comms and closes the device before throwing, so the caller
                // receives a closed connection.
                relativeCompression.stopCommsSession();
                relativeCompression.stopComms();
                relativeCompression.getComplexToolApplication().closeDeviceConnection();
                LOG.info("Entered catch exception RPM");
                throw new FdtCommsException("Complex tool applciation is null");
            }
        }
        return isCranked;
    }

    /**
     * extract data from di/reads and store into collection
     *
     * @param didList list of dids
     * @return
     */
    public LinkedHashMap<Integer, ByteCollection> getReadDidsLinkedHashMap(final List<Integer> didList) {
        // Same extraction as getReadDidsMap but in insertion order, which sets the order the
        // validators walk the readings. An empty read returns an empty map with no error handling
        // here.
        LinkedHashMap<Integer, ByteCollection> readDidMap = new LinkedHashMap<>();
        List<KeyedDataResponse<Did, DidValue>> readDataIDs = null;
        readDataIDs = moduleController.readMultiDidDataByIdentifier(didList);
        // Runs after the read has returned, so a finished application still has this pass's data
        // processed after comms are stopped and the device is closed.
        if (relativeCompression.isFinished()) {
            relativeCompression.stopComms();
            relativeCompression.getComplexToolApplication().closeDeviceConnection();
            LOG.info("exit from Result done");
            logAuthorLogInfo("exit from Result done");
        }
        if (!readDataIDs.isEmpty()) {
            for (KeyedDataResponse<Did, DidValue> response : readDataIDs) {
                try {
                    if ((response != null) && (response.getDataKeys() != null)) {

                        for (Did did : response.getDataKeys()) {
                            if (did != null) {
                                DidValue data = response.getData(did);
                                readDidMap.put(did.getNumber(), data.getEncodedValue());
                            }
                        }
                    }
                } catch (Exception e) {
                    LOG.error("Bad did data", e);
                    logAuthorErrorLogSnapshot("Bad did data", e);
                }
            }
        }
        return readDidMap;
    }

    /**
     * Returns preTestData object
     *
     * @return precondition test data
     */
    public PreconditionTestData getPreTestData() {
        return preTestData;
    }

    /**
     * sets precondition test data
     *
     * @param preTestData test data object
     */
    public void setPreTestData(final PreconditionTestData preTestData) {
        this.preTestData = preTestData;
    }

    /**
     * Showing Key state check Pop up in case of cranking error
     */
    public void keyStateCheck() {
        // The popup result decides the path: exit stops everything and closes the device;
        // otherwise the session is stopped, flags reset and a retest requested.
        relativeCompression.getHookupHelper().showPopupHookupScreen("RC_Cranking_Error");
        if (relativeCompression.getHookupHelper().isHookupExit()) {
            relativeCompression.getComplexToolApplication().stopAll();
            relativeCompression.stopComms();
            relativeCompression.getComplexToolApplication().closeDeviceConnection();
        } else {
            LOG.info("Retest");
            relativeCompression.stopCommsSession();
            relativeCompression.stopComms();
            // Flags are reset and the device closed before retest is called, so the retest begins
            // without the old connection.
            relativeCompression.setFlagsDone();
            relativeCompression.getComplexToolApplication().closeDeviceConnection();
            relativeCompression.getRCRetestCommandReceiver().retest();
        }
    }

    /**
     * Checking for Pre-condition error
     *
     * @param isRPM boolean if RPM is valid
     */
    public void preConditionErrorCheck(final boolean isRPM) {
        // isRPM is true only when a DID read came back empty. It stops comms first, and after a
        // valid battery reading it still offers the key-state popup; with isRPM false and a valid
        // reading nothing happens.
        if (isRPM) {
            relativeCompression.stopComms();
        }
        Integer batVoltage = CommandUtil.invokeCommand(new RequestVehicleBatteryVoltage());
        // A reading of -1 from the battery voltage command leads to the device connection check;
        // OK_RETRY goes to the key-state popup, any other response logs the last exception and
        // stops everything.
        if (batVoltage.intValue() == -1) {
            DeviceHandlingResponse deviceHandlingResponse = relativeCompression.getComplexToolApplication().getDeviceConnection();
            if (DeviceHandlingResponse.OK_RETRY == deviceHandlingResponse) {
                LOG.info("Device connection Okay Retry");
                logAuthorLogInfo("Device connection Okay, Retry");
                keyStateCheck();
            } else {
                logAuthorErrorLogSnapshot("Device connection failure, User pressed cancel", relativeCompression
                        .getComplexToolApplication().getLastException());
                relativeCompression.getComplexToolApplication().stopAll();
                relativeCompression.stopComms();
                relativeCompression.getComplexToolApplication().closeDeviceConnection();
            }
        } else {
            if (isRPM) {
                keyStateCheck();
            }
        }
    }

    /**
     * Writes an error snapshot to the author log; a failure to reach the complex tool application
     * is only logged, so callers carry on.
     */
    private void logAuthorErrorLogSnapshot(String expMessage, Exception exp) {
        try {
            AuthorLogUtil.createAuthorErrorLogSnapshot(relativeCompression.getComplexToolApplication().getApplication(), expMessage,
                    exp);
        } catch (ComplexToolException e) {
            LOG.error("RC: unable to get complex tool application", e);
        }
    }

    /**
     * Adds an info line to the author log and, like the error helper, only logs a failure to get
     * the application.
     */
    private void logAuthorLogInfo(String expMessage) {
        try {
            AuthorLogUtil.createAuthorLogInfo(relativeCompression.getComplexToolApplication().getApplication(), expMessage);
        } catch (ComplexToolException e) {
            LOG.error("RC: unable to get complex tool application", e);
        }
    }
}
