/*
 * Checks vehicle readiness for a diesel high-pressure fuel test by reading data identifiers (DIDs)
 * from the engine module and comparing them with fixed pass values. The constructor picks the
 * module controller and A/C DID, then builds the precondition DID list and the matching signals;
 * intializeTempDidLists later replaces both lists for the temperature phase, so it must run before
 * validate("temp"). Each validation reads every listed DID in one request, fills a pass array and
 * a record appended to a shared history, and shows its screen only once per phase via showScreen.
 * processPreCondition repeats validation until it passes, and preConditionErrorCheck uses battery
 * voltage to choose between a retest and a teardown.
 */
package com.melbevan.fdt.application.dieselhpft.systemselect;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.services.common.exceptions.DataDecodingException;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.exception.NoSuchDataException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.dieselhpft.DieselHpftImpl;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.device.DeviceHandlingResponse;
import com.melbevan.fdt.hmi.dieselhpft.Precondition;
import com.melbevan.fdt.hmi.dieselhpft.PreconditionTestData;
import com.melbevan.fdt.hmi.dieselhpft.Temp;
import com.melbevan.fdt.hmi.dieselhpft.TempTestData;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.services.vci.command.RequestVehicleBatteryVoltage;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Process HP Diesel Pre-Condition signal values.
 */
public class ProcessPreConditions {
    /**
     * Owning application, used for comms, screens and teardown; each validate method throws
     * FdtCommsException when it is null.
     */
    private DieselHpftImpl dieselHPFT;
    private static final transient Logger LOG = LoggerFactory.getLogger(ProcessHPSignalsManual.class);
    /**
     * DIDs read by the current phase; their insertion order becomes the iteration order of the
     * read map used by every check.
     */
    private List<Integer> didList = new ArrayList<>();
    /**
     * Controller for dieselHPFT.getModuleAddress(); readDid reassigns it on each call, and
     * determineACtoUse points it at the PCM address.
     */
    private ModuleController moduleController;
    private ModuleController moduleControllerTCM;
    /**
     * Either HP_ROUTINE_MANUAL or HP_ROUTINE_ONBOARD; it selects the temperature check and, for
     * "onboard" with program p558, the TCM park override.
     */
    private String logic;
    /**
     * Subset of the supplied signals whose name equals a DID in didList; the temperature checks
     * decode values through these signals.
     */
    private List<Signal> signalsList;

    /**
     * Temperature thresholds must be strictly exceeded: 43.0 fails and 43.1 passes.
     */
    static final double ECT_PASS = 43.0;
    static final double ENGINE_OIL_PASS = 43.0;
    static final double FRT_PASS = 16.0;
    /**
     * Compared case-insensitively with the raw ByteCollection text of ACC_RELATIVE, not with a
     * converted value.
     */
    static final String ACC_MODE_PASS = "[FF]";
    /**
     * Compared with the signed first byte of the RPM DID, so only bytes 2 through 127 pass; 0x80
     * and above read as negative and fail.
     */
    static final double RPM_PASS = 1.0;
    /**
     * Park and gear checks compare the signed first byte with these; neutralPassPark of -128
     * matches a raw byte of 0x80.
     */
    private int parkPass = 70;
    private byte neutralPassPark = -128;
    private int neutralPassGear = 50;
    private int gearPass = 70;
    static final int AC_PASS = 0;
    static final int AC2_PASS = 0;

    /**
     * The precondition loop only logs RPM_DSD and accepts it without changing any pass value.
     */
    static final int RPM = 0xF40C;
    static final int RPM_DSD = 0x0308;
    /**
     * Returned by readDid when no controller, no response or no parsable value is available.
     */
    static final int DID_NORESPONSE = -1;
    static final int PARK = 0x1E1F;
    static final int ACC_PED_ONBOARD = 0x0914;
    static final int ACC_RELATIVE = 0x091B;
    static final int GEAR = 0x1E12;
    static final int BRAKE = 0x2B00;
    static final int EOM = 0x60E;

    static final int ECT = 0xF405;
    static final int FRT = 0x0522;
    static final int ENGINE_OIL = 0xF45C;
    /**
     * The PCM address is used by determineACtoUse and the TCM address by readTcmPark.
     */
    static final int PCM_NODE_ADDR = 0x7E0;
    static final int TCM_NODE_ADDR = 0x7E1;
    /**
     * Set in the constructor to 0x9801 or 0x099B; the value also selects which bit the A/C check
     * tests.
     */
    private int acDID = 0x099B; // 2459 in dec
    /**
     * Each validation appends one record to these histories, and the whole history is handed to
     * the screen.
     */
    private PreconditionTestData preTestData = new PreconditionTestData();
    private TempTestData tempTestData = new TempTestData();
    /**
     * Keeps a failing check from reopening its screen on every retry; intializeTempDidLists resets
     * it for the temperature phase.
     */
    private boolean showScreen = false;

    static final String HP_ROUTINE_MANUAL = "offboard";
    static final String HP_ROUTINE_ONBOARD = "onboard";

    /**
     * Taken from dieselHPFT.getDieselProgram(); "p558" enables the engine-oil DID and TCM park
     * check, and "h567" changes gearPass.
     */
    private String programType;

    /**
     * Processes HP Diesel Conditions
     *
     * @param hpImpl DieselHPFTImpl
     * @param hpftLogic Offboard or Onboard
     */
    public ProcessPreConditions(DieselHpftImpl hpImpl, String hpftLogic, List<Signal> signalsListWrapper)
        throws FdtCommsException {
        AuthorLogUtil.createAuthorLogInfo(hpImpl.getApplication(), "Checking preconditions");
        dieselHPFT = hpImpl;
        logic = hpftLogic;
        if (dieselHPFT != null) {
            try {
                // A comms failure here is logged and rethrown, so no partly built object is
                // returned.
                programType = dieselHPFT.getDieselProgram();
                moduleController = dieselHPFT.getModuleController(dieselHPFT.getModuleAddress());
                // Any A/C DID other than 0x9801 falls back to 0x099B.
                if (dieselHPFT.getAcDID() == 0x9801) {
                    setAC(0x9801);
                } else {
                    setAC(0x099B);
                }
            } catch (FdtCommsException e) {
                LOG.error("Failed to get module controller", e);
                throw e;
            }
        }
        if (programType.equals("h567")) {
            LOG.info("Park pass criteria for P558");
            // This makes gearPass equal to neutralPassGear, so for this program only a raw gear
            // byte of 50 passes.
            gearPass = 50;
        }
        // Probes PARK and then GEAR on the module, and throws RuntimeException if neither can be
        // read.
        intializePreconditionDidLists(hpftLogic, signalsListWrapper);
    }

    /**
     * 
     * @param check Precondition logic to pass to dieselHPFT.
     * @throws FdtCommsException
     * @throws FordEtisRuntimeException
     * @throws ComplexToolException
     */
    public boolean validate(String check)
        throws FdtCommsException, FordEtisRuntimeException, ComplexToolException {
        // Any check value other than "precondition" or "temp" gives false.
        boolean isValidated = false;
        if (check.equals("precondition")) {
            isValidated = validateDieselPreConditions();
        } else if (check.equals("temp")) {
            if (logic.equals(HP_ROUTINE_MANUAL)) {
                isValidated = validateDieselTempManual();
            } else {
                isValidated = validateDieselTempOnboard();
            }
        }
        return isValidated;
    }    

    /**
     * Boolean to test if screen is displayed.
     * 
     * @return showScreen
     */
    public boolean isShowScreen() {
        return showScreen;
    }

    /**
     * Boolean to set if screen is displayed.
     * 
     * @param showScreen
     */
    public void setShowScreen(boolean showScreen) {
        this.showScreen = showScreen;
    }

    /**
     * 
     * @return Precondition boolean individual test data
     * @throws FdtCommsException
     * @throws FordEtisRuntimeException
     * @throws ComplexToolException
     */
    public boolean validateDieselTempOnboard()
        throws FdtCommsException, FordEtisRuntimeException, ComplexToolException {
        if (dieselHPFT == null) {
            throw new FdtCommsException("dieselHPFT is null");
        }

        // One multi-DID read, keyed by DID number, covering the temperature DID and the pedal DID.
        Map<Integer, ByteCollection> readDataIDs = getReadDidsLinkedHashMap(didList);
        // Index 0 is temperature (ECT or engine oil), 1 is FRT and 2 is pedal.
        int[] passArray = {0,0,0};
        Temp tempData = new Temp();
        // These maxima only feed the screen record; the pass tests use the constants in
        // setTempDataForDieselCondtion.
        tempData.setMaxEct((int) ECT_PASS);
        tempData.setMaxFrt(1);

        setPassArray(readDataIDs, passArray, tempData);
        // The onboard check does not test FRT, so index 1 is forced to pass after the scan.
        passArray[1] = 1;

        // Appended before the decision so that the screen shows the latest reading.
        this.tempTestData.add(tempData);

        // Fails when temperature or pedal did not pass; the battery check runs on each such
        // failure, but the screen opens only the first time.
        if (passArray[0] == 0 || passArray[2] == 0) {
            preConditionErrorCheck(false);
            if (!showScreen) {
                AuthorLogUtil.createAuthorLogInfo(dieselHPFT.getApplication(), "ECT below minimum, showing screen");
                dieselHPFT.showTempScreen(this.tempTestData);
                showScreen = true;
            }
            return false;
        }
        return true;
    }

    private void setPassArray(Map<Integer, ByteCollection> readDataIDs, int[] passArray, Temp tempData)
        throws FdtCommsException, FordEtisRuntimeException, ComplexToolException {
        // Every DID is paired with every signal; non-matching pairs are decoded but then ignored
        // by setTempDataForDieselCondtion.
        for (Map.Entry<Integer, ByteCollection> entry : readDataIDs.entrySet()) {
            for (Signal signal : signalsList) {
                int didId = entry.getKey();
                String signalValue = getSignalValue(entry, signal);
                // For the relative pedal DID, the raw byte text is passed so that it can be
                // compared with ACC_MODE_PASS.
                if (didId == signal.getName() && signal.getName() == ACC_RELATIVE) {                    
                    setTempDataForDieselCondtion(didId, signal, entry.getValue().toString(), passArray, tempData);
                } else {
                    setTempDataForDieselCondtion(didId, signal, signalValue, passArray, tempData);
                }
            }
        }
    }

    private String getSignalValue(Map.Entry<Integer, ByteCollection> entry, Signal signal) throws ComplexToolException,
        FdtCommsException, FordEtisRuntimeException {
        ByteCollection data = entry.getValue();
        String signalValue = dieselHPFT.getCommsService().getConvertedValueInString(signal, data);
        // Normalises converted text for numeric parsing: null, empty or "False" becomes "0" and
        // "True" becomes "1"; any other non-numeric text makes the later parseDouble throw
        // NumberFormatException.
        if (signalValue == null || signalValue.isEmpty() || signalValue.equalsIgnoreCase("False")) {
            signalValue = "0";
        } else if (signalValue.equalsIgnoreCase("True")) {
            signalValue = "1";
        }
        return signalValue;
    }

    private void setTempDataForDieselCondtion(int didId, Signal signal, String signalValue, int[] passArray,
        Temp tempData) {

        // Each branch requires both the map key and the signal name to equal the DID; if several
        // signals share a DID, the last one decides the pass value.
        if (didId == ENGINE_OIL && signal.getName() == didId) {
            // Engine oil is stored through setEct, so the screen shows it in the ECT field; 43.9
            // is stored as 43 yet passes, because the comparison uses the unrounded value.
            tempData.setEct((int) Double.parseDouble(signalValue));
            tempData.setEctSignal(signal);
            if (Double.compare(Double.parseDouble(signalValue), ENGINE_OIL_PASS) > 0) {
                passArray[0] = 1;                
                LOG.info("Diesel ENGINE OIL condition satisfied");
            } else {
                passArray[0] = 0;
            }
        } else if (didId == ECT && signal.getName() == didId) {
            tempData.setEct((int) Double.parseDouble(signalValue));
            tempData.setEctSignal(signal);
            if (Double.compare(Double.parseDouble(signalValue), ECT_PASS) > 0) {
                passArray[0] = 1;                
                LOG.info("Diesel ECT condition satisfied");
            } else {
                passArray[0] = 0;
            }
        } else if (didId == FRT && signal.getName() == didId) {
            tempData.setFrt((int) Double.parseDouble(signalValue));
            tempData.setFrtSignal(signal);
            if (Double.compare(Double.parseDouble(signalValue), FRT_PASS) > 0) {
                passArray[1] = 1;                
                LOG.info("Diesel FRT satisfied");
            } else {
                passArray[1] = 0;
            }
        } else if (didId == ACC_PED_ONBOARD && signal.getName() == didId) {
            LOG.info("acc sigvalue: " + Double.parseDouble(signalValue));
            // The pedal passes only below 0.85: 0.5 passes, while 0.85 and above fail.
            if (Double.compare(Double.parseDouble(signalValue), 0.85) < 0) {
                passArray[2] = 1;                
                LOG.info("Diesel pedal satisfied");
            } else {
                passArray[2] = 0;
            }
        } else if (didId == ACC_RELATIVE && signal.getName() == didId) {
            LOG.info("acc rel sigvalue: " + signalValue);
            // Passes only when the text equals ACC_MODE_PASS, ignoring case.
            if (signalValue.equalsIgnoreCase(ACC_MODE_PASS)) {
                passArray[2] = 1;                
                LOG.info("Diesel Mode pedal satisfied");
            } else {
                passArray[2] = 0;
            }
        }
    }

    /**
     * 
     * @return Precondition boolean individual test data
     * @throws FdtCommsException
     * @throws FordEtisRuntimeException
     * @throws ComplexToolException
     */
    public boolean validateDieselTempManual()
        throws FdtCommsException, FordEtisRuntimeException, ComplexToolException {

        if (dieselHPFT == null) {
            throw new FdtCommsException("dieselHPFT is null");
        }

        Map<Integer, ByteCollection> readDataIDs = getReadDidsLinkedHashMap(didList);
        int[] passArray = {0, 0, 0};
        Temp tempData = new Temp();
        // The screen maximum of 60 differs from the pass threshold, which remains ECT_PASS.
        tempData.setMaxEct(60);
        tempData.setMaxFrt((int) FRT_PASS);

        // Unlike setPassArray, this hands the converted value to every DID, including
        // ACC_RELATIVE.
        setPassArrayFRT(readDataIDs, passArray, tempData);

        tempTestData.add(tempData);

        // Only temperature and FRT (indices 0 and 1) are checked, so the pedal result does not
        // affect the return value.
        for (int i = 0; i < 2; i++) {
            if (passArray[i] == 0) {
                if (!showScreen) {
                    dieselHPFT.showTempScreen(this.tempTestData);
                    showScreen = true;
                }
                return false;
            }
        }
        if (passArray[0] == 0 && passArray[1] == 0) {
            preConditionErrorCheck(false);
        }
        return true;
    }

    private void setPassArrayFRT(Map<Integer, ByteCollection> readDataIDs, int[] passArray, Temp tempData)
        throws FdtCommsException, FordEtisRuntimeException, ComplexToolException {        
        for (Map.Entry<Integer, ByteCollection> entry : readDataIDs.entrySet()) {
            for (Signal signal : signalsList) {
                int didId = entry.getKey();
                String signalValue = getSignalValue(entry, signal);
                setTempDataForDieselCondtion(didId, signal, signalValue, passArray, tempData);
            }
        }
    }

    /**
     * 
     * @return Precondition boolean individual test data
     * @throws FdtCommsException
     * @throws DataDecodingException
     */
    public boolean validateDieselPreConditions() throws FdtCommsException, DataDecodingException {
        if (dieselHPFT == null) {
            throw new FdtCommsException("dieselHPFT is null");
        }
        // Keys present depend on what the module answered; a DID that is absent leaves its index
        // at 0, which fails.
        Map<Integer, ByteCollection> readDataIDs = getReadDidsLinkedHashMap(didList);
        LOG.info("DID Map: " + readDataIDs.toString());
        // Index 0 is RPM, 1 is park or gear, 2 is brake, 3 is A/C and 4 is EOM.
        int[] passArray = {0, 0, 0, 0, 0};
        Precondition preData = new Precondition();
        preData.setKoer(false);
        preData.setPark(false);
        preData.setBrake(false);
        preData.setAC(false);
        preData.setEomPass(false);

        for (Map.Entry<Integer, ByteCollection> entry : readDataIDs.entrySet()) {
            int didId = entry.getKey();
            ByteCollection data = entry.getValue();

            // Computed for every entry but used only by the BRAKE branch, which needs both flags
            // clear.
            int brakeA = data.getBit(0, 1) ? 1 : 0;
            int brakeB = data.getBit(0, 2) ? 1 : 0;

            if (didId == RPM) {
                if (data.getByte(0) > RPM_PASS) {
                    passArray[0] = 1;
                    preData.setKoer(true);
                    LOG.info("Diesel RPM satisfied");
                } else {
                    passArray[0] = 0;
                    LOG.info("Diesel RPM not satisfied");
                }
            } else if (didId == PARK) {
                // For example, a first byte of 70 (parkPass) or 0x80 (which reads as -128) passes.
                if (data.getByte(0) == parkPass || data.getByte(0) == neutralPassPark) {
                    passArray[1] = 1;
                    preData.setPark(true);
                    LOG.info("Diesel Park condition satisfied");
                } else {
                    passArray[1] = 0;
                    LOG.info("Diesel Park value int: " + data.getByte(0));
                    LOG.info("Diesel Park value: " + data.getByte(0));
                }
            } else if (didId == GEAR) {
                if (data.getByte(0) == gearPass || data.getByte(0) == neutralPassGear) {
                    passArray[1] = 1;
                    preData.setPark(true);
                    LOG.info("Diesel Park Gear satisfied");
                } else {
                    passArray[1] = 0;
                    LOG.info("Diesel Park Gear value: " + data.getByte(0));
                }
            } else if (didId == BRAKE) {
                if (brakeA == 0 && brakeB == 0) {
                    passArray[2] = 1;
                    preData.setBrake(true);
                    LOG.info("Diesel Brake satisfied");
                } else {
                    passArray[2] = 0;
                    LOG.info("Diesel Brake value: " + data.getByte(0));
                }
            } else if (didId == acDID) {
                // Bit 31 is tested for 0x9801 and bit 8 for 0x099B.
                int value = (acDID == 0x9801) ? 31 : 8;
                LOG.info("Bit read is: " + value);
                // Masking to 0..255 lets a negative byte format as two hex digits, so -1 becomes
                // "FF".
                int dataValue = (data.getByte(0) & 0xFF);
                String hexValue = String.format("%02X", dataValue);
                LOG.info("Data :" +  data.toString() + " hexValue :" + hexValue + " Value :"  + value + "data.getBit(value) :" + data.getBit(value));
                // Passes only when the first byte is non-zero and the chosen bit is clear; a first
                // byte of 0x00 fails whatever the bit.
                if (((!"00".equalsIgnoreCase(hexValue)) && !data.getBit(value))) {
                    passArray[3] = 1;
                    preData.setAC(true);
                    LOG.info("AC satisfied");
                } else {
                    passArray[3] = 0;
                    LOG.info("AC not satisfied");
                }
            } else if (didId == EOM) {
                // EOM is re-read with its own request and parsed as a whole hex number rather than
                // taken from the map bytes; a value of 3 passes, and the -1 no-response value
                // fails.
                int eomValue = readDid(EOM);
                LOG.info("Diesel Active EOM value is :" + eomValue);
                if (eomValue == 0 || eomValue == 3 || eomValue == 8) {
                    passArray[4] = 1;
                    preData.setEomPass(true);
                    LOG.info("EOM satisfied");
                } else {
                    passArray[4] = 0;
                    LOG.info("EOM not satisfied");
                }
            } else if (didId == RPM_DSD) {
                LOG.info("RPM_DSD did check ");
            } else {
                LOG.warn("Unhandled didId: " + didId);
            }
        }

        // For onboard p558, the TCM reading replaces the park/gear result, and a TCM controller
        // failure propagates as FdtCommsException.
        if (logic.equals("onboard") && programType.equals("p558")) {
            if (readTcmPark()) {
                LOG.info("Park passed");
                passArray[1] = 1;
                preData.setPark(true);
            } else {
                LOG.info("Park failed");
                passArray[1] = 0;
            }

        }

        // Recorded before the decision so that the screen lists this attempt.
        preTestData.add(preData);

        // The bitwise OR is 0 only when all five checks failed; only then is exclusive access
        // released and the battery check run.
        if ((passArray[0] | passArray[1] | passArray[2] | passArray[3] | passArray[4]) == 0) {
            dieselHPFT.removeExclusive();
            preConditionErrorCheck(false);
        }
        // The first failing index shows the screen once and returns false.
        for (int i = 0; i < 5; i++) {
            if (passArray[i] == 0) {
                if (!showScreen) {
                    dieselHPFT.showPreconditionScreen(preTestData);
                    showScreen = true;
                }
                return false;
            }
        }
        return true;
    }

    private int readDid(final int didaddress) {
        int didResponse = DID_NORESPONSE;
        List<KeyedDataResponse<Did, DidValue>> dataResponseIDs = null;
        try {
            // Refreshes the controller on each call; if this fails, the previous controller is
            // kept.
            moduleController = dieselHPFT.getModuleController(dieselHPFT.getModuleAddress());
        } catch (FdtCommsException ex) {
            LOG.error("Error creating moduleController", ex);
        }
        if (moduleController != null) {
            Integer[] dids = {};
            try {
                dids = new Integer[1];
                dids[0] = didaddress;
                dataResponseIDs = moduleController.readDidByIdentifier(dids);
            } catch (FdtCommsException e1) {
                LOG.error("FdtCommsException readDidByIdentifier {}", didaddress, e1);
            }
        }
        // Null or empty responses yield DID_NORESPONSE.
        if (dataResponseIDs == null || dataResponseIDs.isEmpty()) {
            return didResponse;
        }

        KeyedDataResponse<Did, DidValue> response = dataResponseIDs.get(0);
        if ((response != null) && (response.getDataKeys() != null)) {
            try {
                for (Did did : response.getDataKeys()) {
                    DidValue data = response.getData(did);
                    ByteCollection encodedValue = data.getEncodedValue();
                    String encodedValueStr = encodedValue.toString();
                    // Strips brackets, commas and spaces from the text form, so text such as [01,
                    // 2C] becomes 012C, which parses as 300.
                    encodedValueStr = encodedValueStr.replaceAll("[\\[\\], ]", "");
                    // Keys with no bytes are skipped so that a later key can supply the value.
                    if (encodedValueStr.isEmpty()) {
                        continue;
                    }
                    // The first non-empty key decides; text too large for an int throws and is
                    // caught below, leaving -1.
                    didResponse = Integer.parseInt(encodedValueStr, 16);
                    LOG.info("Did address {} response value from encodedValueInt {}", didaddress, didResponse);
                    break;
                }
            } catch (Exception e) {
                LOG.error("validateKeyedDataResponse failed", e);
            }
        }
        return didResponse;
    }

    /**
     * Creates Precondition DIDs list
     * 
     * @param logic Offboard or Onboard precondition logic
     * @param allSignals Signal list for frozen vehicle
     */
    public void intializePreconditionDidLists(String logic, List<Signal> allSignals) {
        // Precondition list
        didList.add(RPM);
        // A successful dieselHPFT.readDid probe shows that the module supports PARK; otherwise
        // GEAR is tried, and if both fail the unchecked exception aborts construction.
        try {
            dieselHPFT.readDid(PARK);
            LOG.info("Using 0x1E1F for gear");
            didList.add(PARK);
        } catch (FdtCommsException e1) {
            try {
                dieselHPFT.readDid(GEAR);
                LOG.info("Using 0x1E12 for gear");
                didList.add(GEAR);
            } catch (FdtCommsException e2) {
                LOG.info("No Park Gear DIDs present");
                throw new RuntimeException(e2);
            }
        }
        didList.add(BRAKE);
        // Uses the acDID set earlier in the constructor; a later setAC does not update this list.
        didList.add(acDID);

        didList.add(EOM);
        // Keeps only the signals for these DIDs; the precondition check reads raw bytes and does
        // not use them.
        signalsList = createSignalsList(allSignals, didList);
    }

    /**
     * Creates Temp DIDs list
     * 
     * @param logic Offboard or Onboard temp logic
     * @param allSignals Signal list for frozen vehicle
     */
    public void intializeTempDidLists(String logic, List<Signal> allSignals) {
        // Both lists are cleared in place, so this must follow the constructor, which creates
        // signalsList.
        didList.clear();
        signalsList.clear();
        // Manual reads ECT and FRT, onboard p558 reads engine oil, and every other case reads ECT
        // only.
        if (logic.equals(HP_ROUTINE_MANUAL)) {
            didList.add(ECT);
            didList.add(FRT);
        } else if (logic.equals(HP_ROUTINE_ONBOARD) && programType.equals("p558")) {
            didList.add(ENGINE_OIL);
        } else {
            didList.add(ECT);
        }
        try {
            // The relative pedal DID is preferred; any read failure falls back to ACC_PED_ONBOARD.
            dieselHPFT.readDid(ACC_RELATIVE);
            LOG.info("Using 0x091B for pedal");
            didList.add(ACC_RELATIVE);
        } catch (FdtCommsException e1) {
            LOG.info("Using 0x0914 for pedal");
            didList.add(ACC_PED_ONBOARD);
        }
        signalsList = createSignalsList(allSignals, didList);
        // Lets the temperature screen open once, even if the precondition screen was already
        // shown.
        setShowScreen(false);
    }

    /**
     * Creates Diesel signals list
     * 
     * @param allSignals Signal list for frozen vehicle
     * @param didIdList DIDs used in precondition logic
     * @return Signal list specific to DIDs in each precondition logic category.
     */
    public List<Signal> createSignalsList(List<Signal> allSignals, List<Integer> didIdList) {
        List<Signal> signalsList = new ArrayList<Signal>();
        // The output is ordered by didIdList and then allSignals; a DID listed twice adds its
        // signals twice.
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
     * Process Precondition Logic
     * 
     * @param check  Type of precondition logic to run
     * @return boolean status if test passes or fails
     */
    public boolean processPreCondition(String check)
        throws FordEtisRuntimeException, FdtCommsException, ComplexToolException {
        boolean validatePreCondition = false;

        // Loops until a check passes; each failed attempt reads again and appends another record,
        // and only an exception stops it early.
        while (!validatePreCondition) {
            if (!dieselHPFT.checkComplexToolApplication()) {
                throw new FdtCommsException("Complex tool applciation is null");
            }

            validatePreCondition = validate(check);
        }
        return validatePreCondition;
    }

    /**
     * Reads mapped DIDs
     * 
     * @param didList Current precondition logic DIDs
     * @return LinkedHashMap<Integer, ByteCollection> did address and value
     */
    public LinkedHashMap<Integer, ByteCollection> getReadDidsLinkedHashMap(List<Integer> didList) {

        LinkedHashMap<Integer, ByteCollection> readDidMap = new LinkedHashMap<>();
        List<KeyedDataResponse<Did, DidValue>> readDataIDs = null;

        // One request for all DIDs in the list, sent through the controller set up in the
        // constructor or by readDid.
        readDataIDs = moduleController.readMultiDidDataByIdentifier(didList);

        // After the application finishes, comms are stopped and the device closed, but the
        // responses already read are still decoded and returned.
        if (dieselHPFT.isFinished()) {
            dieselHPFT.stopComms();
            dieselHPFT.getComplexToolApplication().closeDeviceConnection();
            LOG.info("exit from Result done");
        }

        if (!readDataIDs.isEmpty()) {
            for (KeyedDataResponse<Did, DidValue> response : readDataIDs) {
                try {
                    if ((response != null) && (response.getDataKeys() != null)) {
                        for (Did did : response.getDataKeys()) {
                            if (did != null) {
                                DidValue data = response.getData(did);
                                // Keyed by DID number; a repeated DID overwrites the earlier value
                                // while keeping its first insertion position.
                                readDidMap.put(did.getNumber(), data.getEncodedValue());
                            }
                        }
                    }
                } catch (Exception e) {
                    // A bad response is logged and skipped, and entries from other responses are
                    // kept.
                    LOG.error("Bad did data", e);
                }
            }
        }
        return readDidMap;
    }

    /**
     * Holds every precondition record appended by validateDieselPreConditions.
     */
    public PreconditionTestData getPreTestData() {
        return preTestData;
    }

    public void setPreTestData(PreconditionTestData preTestData) {
        this.preTestData = preTestData;
    }

    /**
     * Handle exit fail scenario when CC logic is Cranking
     */
    public void keyStateCheck() {
        // The popup result chooses the path: exit tears everything down, while any other answer
        // tears down and then starts a retest.
        dieselHPFT.getHookupHelper().showPopupHookupScreen("RC_Cranking_Error");
        if (dieselHPFT.getHookupHelper().isHookupExit()) {
            dieselHPFT.removeExclusive();
            dieselHPFT.getComplexToolApplication().stopAll();
            dieselHPFT.stopComms();
            dieselHPFT.getComplexToolApplication().closeDeviceConnection();
        } else {
            LOG.info("Retest");
            dieselHPFT.removeExclusive();
            dieselHPFT.stopCommsSession();
            dieselHPFT.stopComms();
            dieselHPFT.getComplexToolApplication().closeDeviceConnection();
            dieselHPFT.getHPRetestCommandReceiver().retest();
        }
    }

    /**
     * Handles retest add on
     * 
     * @param isRPM Checks if RPM exists
     */
    public void preConditionErrorCheck(boolean isRPM) {
        // Every call in this class passes false, so comms stay up unless the voltage path below
        // stops them.
        if (isRPM) {
            dieselHPFT.stopComms();
        }
        try {
            Integer batVoltage = CommandUtil.invokeCommand(new RequestVehicleBatteryVoltage());
            // A voltage of -1 leads to the device-connection prompt; any other reading acts only
            // when isRPM is true.
            if (batVoltage.intValue() == -1) {
                DeviceHandlingResponse deviceHandlingResponse = dieselHPFT.getComplexToolApplication()
                    .getDeviceConnection();
                if (DeviceHandlingResponse.OK_RETRY == deviceHandlingResponse) {
                    LOG.info("Device connection Okay Retry");
                    keyStateCheck();
                } else {
                    // Frees the application baton lock before teardown so that the retest can
                    // acquire it again.
                    ToolApplicationBatonListener applicationBatonListener =
                        ToolApplicationBatonListener.getInstance(dieselHPFT.getApplication().getProcUid());
                    applicationBatonListener.setLockFreeStatus(true);
                    dieselHPFT.removeExclusive();
                    dieselHPFT.stopCommsSession();
                    dieselHPFT.stopComms();
                    dieselHPFT.getComplexToolApplication().closeDeviceConnection();
                    dieselHPFT.getHPRetestCommandReceiver().retest();
                }
            } else {
                if (isRPM) {
                    keyStateCheck();
                }
            }
        } catch (Exception e) {
            // Any failure, including a null voltage during unboxing, releases the lock and tears
            // down without a retest.
            ToolApplicationBatonListener applicationBatonListener =
                ToolApplicationBatonListener.getInstance(dieselHPFT.getApplication().getProcUid());
            applicationBatonListener.setLockFreeStatus(true);
            dieselHPFT.removeExclusive();
            dieselHPFT.stopCommsSession();
            dieselHPFT.stopComms();
            dieselHPFT.getComplexToolApplication().closeDeviceConnection();
            LOG.error("Exception is", e);
        }
    }

    /**
     * Check TCM module for Park condition for onboard
     */
    public boolean readTcmPark() throws FdtCommsException {
        try {
            // A failure here is logged and rethrown to validateDieselPreConditions.
            moduleControllerTCM = dieselHPFT.getModuleController(TCM_NODE_ADDR);
        } catch (FdtCommsException e1) {
            LOG.info("Error creating TCM moduleController", e1);
            throw e1;
        }
        List<KeyedDataResponse<Did, DidValue>> readDataIDs = null;
        // Reads TCM DID 0x1E23 and decides from its first byte.
        readDataIDs = moduleControllerTCM.readDidByIdentifier(new Integer[] {0x1E23});
        if (!readDataIDs.isEmpty()) {
            for (KeyedDataResponse<Did, DidValue> response : readDataIDs) {
                try {
                    if ((response != null) && (response.getDataKeys() != null)) {
                        for (Did did : response.getDataKeys()) {
                            if (did != null) {
                                DidValue data = response.getData(did);
                                LOG.info("TCM read: " + data.getEncodedValue().getByte(0));
                                byte tester = data.getEncodedValue().getByte(0);
                                // The byte is signed, so values 0x80 and above become negative and
                                // cannot match the accepted values.
                                int pomAsInt = (int) tester;
                                // only the first non-null DID decides the result
                                if (pomAsInt == 0x46 || pomAsInt == 0x64 || pomAsInt == 0x32 || pomAsInt == 0x66) {
                                    return true;
                                }
                                return false;
                            }
                        }
                    }
                } catch (NoSuchDataException e) {
                    LOG.error("Bad Quill data", e);
                }
            }
        }
        // Returns false when no response holds a non-null DID.
        return false;
    }

    /**
     * Determines a/c Pid to read values
     */
    public void determineACtoUse() throws FdtCommsException {
        LOG.info("Read AC");
        try {
            // On failure the previous controller is kept and used for the read below.
            moduleController = dieselHPFT.getModuleController(PCM_NODE_ADDR);
        } catch (FdtCommsException e1) {
            LOG.info("Error creating PCM moduleController", e1);
        }
        // The response is discarded; the A/C DID is always set to 0x099B afterwards.
        moduleController.readDidByIdentifier(new Integer[] {0x099B});
        setAC(0x099B);
    }

    /**
     * Returns Precondition A/C logic
     * 
     * @return Value of A/C Pid
     */
    public int getAC() {
        // Returns the DID the A/C branch matches in validateDieselPreConditions.
        return acDID;
    }

    public void setAC(int airCondition) {
        // Changing this after construction changes the map key the A/C branch matches and the bit
        // it tests, but didList still holds the DID added when it was built.
        this.acDID = airCondition;
    }

    /**
     * Raw first-byte value that the PARK check accepts alongside neutralPassPark.
     */
    public int getParkPass() {
        return parkPass;
    }

    public void setParkPass(int parkPass) {
        // Takes effect on the next precondition validation, since the PARK branch reads this field
        // on each pass.
        this.parkPass = parkPass;
    }
}
