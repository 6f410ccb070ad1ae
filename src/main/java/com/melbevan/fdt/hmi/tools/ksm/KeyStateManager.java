/*
 * Works out whether the vehicle's ignition is in a requested state: key off, key on, engine off
 * with key on (KOEO), engine running, or a hybrid's ready state. It reads engine rpm, ignition and
 * power-pack values through the CommsServicesReadPCM given to the constructor, and prompts the
 * user until the state is reached or they choose Exit. ignitionStateRequest is the main entry
 * point and routes to getIgnitionState, the hybrid checks or a plain prompt. getIgnitionState
 * stores the rpm reading in a field that the rpm-based checks behind checkRPMvalue then read. On a
 * failed check it prompts and calls itself to read again. Counters and flags live on the instance,
 * so each result depends on earlier calls, and Exit releases the application baton.
 */
package com.melbevan.fdt.hmi.tools.ksm;

import com.melbevan.etis.vehicle.manufacturer.VehicleManufacturer;
import com.melbevan.etis.vehicle.manufacturer.VehicleProgram;
import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.fdt.application.core.comms.IgnitionState;
import com.melbevan.fdt.application.core.utils.DataErrorPopup;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.services.TesterPresentService;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.commands.DLLivedisplayCommsInteruptPopupCommand;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.tools.common.ApplicationUtil;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.command.GetVehicleData;
import com.melbevan.otx.services.vehicle.model.Module;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Key State Manager Class is responsible for verifying key state
 */
public class KeyStateManager {

    private static final Logger LOG = LoggerFactory.getLogger(KeyStateManager.class);
    /**
     * Every vehicle read, popup-related cleanup and module lookup in this class goes through this
     * object.
     */
    private CommsServicesReadPCM commsServicesReadPCM = null;
    /**
     * Static, so it is shared by every instance; set through useFunctionalHandling(boolean,
     * Module). When true, the retry paths offer an extra three-choice popup on every second failed
     * attempt.
     */
    private static boolean useFunctionalHandling;
    /**
     * Toggles between 0 and 1. The first qualifying failed prompt raises it to 1, and the next one
     * resets it to 0 and shows the three-choice popup.
     */
    private int retryPingSignals = 0;

    /**
     * Engine-speed threshold. A reading above 5 counts as engine running, and 0 to 5 is treated as
     * key on with the engine off, apart from the program-specific rules in the validate methods.
     */
    static final int KOEO_KOER_RPM_VAL = 5;
    static final int KOEO_KOER_RPM400_VAL = 400;
    /**
     * getIgnitionState compares the rpm to this value to decide whether the functional-handling
     * three-choice popup may be offered.
     */
    static final int NORESPONSE_RPM_VAL = -1;
    static final int PCM_NODE_ADDRESS = 2016;
    /**
     * Last rpm value, either read from the vehicle or passed to checkGivenRPMvalue. The private
     * checks read it instead of taking a parameter, so it must be set before checkRPMvalue runs.
     * Negative values are status codes rather than speeds (-2, -5, -400, -500 and -2000 get their
     * own handling).
     */
    private int rpm;
    private boolean rpmEngineRunningKOEOCheck;
    /**
     * Cleared at the start of each ignitionStateRequest and set by showKeyStatePopup, so it tells
     * whether the latest request prompted the user.
     */
    private boolean isKeyStatePopupShown;
    private static final String KEYSTATE_UNKNOWN = "KEYSTATE_UNKNOWN";
    /**
     * One-slot text buffer reused by most popups here, so each popup overwrites the text of the
     * previous one.
     */
    private String[] messages = new String[1];
    /**
     * IGN_SW is the identifier checkOnNotReady passes to readIgnitionPid. An rpm of
     * NEGATIVERESPONSE_RPM_VAL makes the key checks fall back to the ignition PID instead of
     * treating the reading as no response.
     */
    static final int IGN_SW = 42079, NEGATIVERESPONSE_RPM_VAL = -2;
    /**
     * These three keys are placed in the popup as they stand, with ':' entries between them;
     * unlike the other popups, this class does not pass them through Translator.
     */
    private static final String KEYSTATE_MSG_ONE = "key.off.no.pcm.response";
    private static final String KEYSTATE_MSG_TWO = "chk.ign.press.continue";
    private static final String KEYSTATE_MSG_THREE = "to.try.without.pcm.press.no.pcm";
    /**
     * An rpm of this value makes checkKeyOnOffstate read the ignition PID rather than report key
     * off. checkKOEO does not single it out.
     */
    static final int MDX_DATA_ERROR = -500;
    /**
     * Procedure id of the application holding the baton. It starts empty and is filled by
     * getIgnitionState after a failed check and by releaseBaton. The A45F routing, app stopping
     * and data-logger checks all use it.
     */
    private String applicationID = "";
    /**
     * Set when the ignition PID read returns null. getIgnitionState reads and clears it after
     * checkRPMvalue.
     */
    private boolean mdxErrorA45F = false;
    /**
     * Last power-pack reading. The ready checks treat 3 as the ready state.
     */
    private int powerPackValue;
    /**
     * Counts non-ready power-pack reads in checkReady. It is reset only in the READY branch of
     * checkRPMvalue while live display is on, so otherwise the early delayed retries are used up
     * once per instance.
     */
    private int readyStateFailCountForCheckReady = 0;
    /**
     * Counts negative rpm reads in readRPMForReadyState. It is reset in the same place as
     * readyStateFailCountForCheckReady.
     */
    private int noResponseCount = 0;
    private boolean checkLiveDisplay = false;
    /**
     * When true, the next KOEO or engine-running prompt gets the PCM status text appended.
     * showKeyStatePopup clears it after every prompt.
     */
    private boolean retryState = false;
    /**
     * Set when the rpm read returns -5 or the ignition PID reports OTA_NEGATIVE_RESPONSE. While it
     * is set and the A45F level is not valid, checkIgnitionUsingA45F returns false without
     * prompting.
     */
    private boolean otaNegResponse = false;
    /**
     * Each showKeyStatePopup call lowers it by one, and nothing in this class raises it again.
     * getIgnitionState gives up on a failed check when it is zero and the baton owner is one of
     * two listed application ids.
     */
    private int retryLimit = 3;
    /**
     * Set when the user chooses Exit in the hybrid checks, so callers can tell an abort from a
     * plain failed check.
     */
    private boolean exitButtonClicked = false;
    /**
     * Both hybrid KOEO counters are reset only by a HYBRID_KOE0 request. They bound the prompts in
     * checkHybridKOEO.
     */
    private int readyStateFailCount = 0;
    private int checkKOEOCount = 0;
    /**
     * Separate buffer so the hybrid KOEO prompt does not share text with the other popups.
     */
    private String[] messagesHEVKOEO = new String[1];


    /**
     * Constructor
     *
     * @param commsServices
     */
    public KeyStateManager(CommsServicesReadPCM commsServices) {
        // Holds the given services object for every later read; the constructor performs no reads
        // itself.
        this.commsServicesReadPCM = commsServices;
    }

    /**
     * @return the rpmEngineRunningKOEOCheck
     */
    public boolean isRpmEngineRunningKOEOCheck() {
        return rpmEngineRunningKOEOCheck;
    }

    /**
     * @return true if Keystate popup is shown
     */
    public boolean isKeyStatePopupShown() {
        return isKeyStatePopupShown;
    }

    /**
     * @return current ignition state
     */
    public String getCurrentIgnitionState() {
        // The read result becomes the shared rpm used by the checks below. They run in order and
        // the first match wins. For example, rpm 1200 gives ENGINE_RUNNING, and rpm 0 on a program
        // that is neither JMC_V837 nor MEB passes checkKOEO and gives KOEO. rpm -1 fails KOER and
        // KOEO and then passes checkOffstate, giving KEY_OFF. The checks can read the ignition PID
        // and show popups along the way.
        rpm = this.commsServicesReadPCM.getRPMKSM();
        // -5 returns before any check runs, so no popup or PID read happens for it.
        if (rpm == -5) {
            return "OTA_NEGATIVE_RESPONSE";
        } else if (rpm != -400) {
            if (checkKOER()) {
                return "ENGINE_RUNNING";
            } else if (checkKOEO()) {
                return "KOEO";
            } else if (checkOffstate()) {
                return "KEY_OFF";
            } else {
                return "KEY_ON";
            }
        } else {
            return KEYSTATE_UNKNOWN;
        }
    }

    /**
     * @return the otaNegResponse
     */
    public boolean isOtaNegResponse() {
        return otaNegResponse;
    }

    /**
     * @param otaNegResponse the otaNegResponse to set
     */
    public void setOtaNegResponse(boolean otaNegResponse) {
        this.otaNegResponse = otaNegResponse;
    }

    public boolean isExitButtonClicked() {
        return exitButtonClicked;
    }

    public void setExitButtonClicked(boolean exitButtonClicked) {
        this.exitButtonClicked = exitButtonClicked;
    }

    /**
     * Method to check rpm value
     *
     * @param ignitionStateType
     * @return True or false
     */

    public boolean checkGivenRPMvalue(String ignitionStateType, int rpmVal) {
        // Lets a caller test a known value instead of reading the vehicle. It overwrites the
        // shared rpm, so a later getRpm returns this value.
        rpm= rpmVal;
        return checkRPMvalue(ignitionStateType);
    }

    /**
     * Maps a state name to its check. Any name not listed is reported as valid, and READY stays
     * false when the fuel-type check fails.
     */
    public boolean checkRPMvalue(String ignitionStateType) {
        boolean validRpm = false;
        switch (ignitionStateType) {
            case "KEY_OFF":
                validRpm = checkOffstate();
                break;
            case "KEY_ON":
                validRpm = checkOnstate();
                break;
            case "READY":
                if (ApplicationUtil.checkVehicleFuelType(commsServicesReadPCM)) {
                    // In live display mode each READY check starts with fresh retry counters, so
                    // repeated checks get the full budget again.
                    if (checkLiveDisplay) {
                        readyStateFailCountForCheckReady = 0;
                        noResponseCount = 0;
                    }
                    validRpm = checkReady();
                }
                break;
            case "KOEO":
                validRpm = checkKOEO();
                break;
            case "ENGINE_RUNNING":
                validRpm = checkKOER();
                break;
            case "ENGINE_RUNNING_400":
                validRpm = checkKOER400();
                break;
            case "ON_NOT_READY":
                validRpm = checkOnNotReady();
                break;
            default:
                validRpm = true;
                break;
        }
        return validRpm;
    }

    /**
     * This method is to check ON NOT READY state
     *
     * @return true or false
     */
    private boolean checkOnNotReady() {
        // Key on but not ready means the ignition PID reads ON and the power-pack value is exactly
        // 0; any other ignition value returns false without reading the power pack.
        IgnitionState ignSwValue = commsServicesReadPCM.readIgnitionPid(IGN_SW);
        if (ignSwValue == IgnitionState.ON) {
            int pwrPackValue = commsServicesReadPCM.getPWRPACKDIDValue();
            LOG.info("ON NOT READY STATE Validated..");
            return (pwrPackValue == 0) ? true : false;
        }
        return false;
    }

    /**
     * Method to check ready state
     *
     * @return True Or False
     */
    public boolean checkReady() {
        // Power pack 3 means ready. Another non-negative value prompts and retries after one
        // second while fewer than 3 failures have been counted. After that, or at once for a
        // negative value, it hands over to readRPMForReadyState and checks again if that returns
        // true. For example, three reads of 1 give two delayed retries, and the third read goes to
        // the key-cycle prompt. The recursion ends on ready, on an Exit, which throws, or when
        // readRPMForReadyState returns false.
        powerPackValue = commsServicesReadPCM.readPowerPackDID();
        LOG.info("powerpackvalue" + powerPackValue);
        if (powerPackValue >= 0) {
            if (powerPackValue == 3) {
                LOG.info("Ready State Validated");
                return true;
            } else {
                messages[0] = Translator.getMessage("keystateManager.check.ready.state");
                showPopup(messages);

                readyStateFailCountForCheckReady = readyStateFailCountForCheckReady + 1;

                if (readyStateFailCountForCheckReady < 3) {
                    delayProcess(1000L);
                    return checkReady();
                } else {
                    if (readRPMForReadyState()) {
                        return checkReady();
                    }
                }
            }
        } else {
            if (readRPMForReadyState()) {
                return checkReady();
            }
        }
        return false;
    }

    public boolean checkHybridKOER() {
        // A power pack of 3 goes through handleValidPowerPackState. Any other non-negative value
        // sends the engine pull-up request, prompts the user, then requires rpm above 5 after a
        // fresh read. A negative power pack returns false without any prompt.
        powerPackValue = commsServicesReadPCM.readPowerPackDID();
        LOG.info("powerpackvalue" + powerPackValue);
        if (powerPackValue >= 0 ) {
            if (powerPackValue == 3) {
                return handleValidPowerPackState();
            } else {
                sendEnginePullRequest();
                messages[0] = Translator.getMessage("keystateManager.koer");
                if (!showKeyStatePopupReady(messages)) {
                    LOG.info("User Pressed Exit in Popup - Test Aborted");
                    setExitButtonClicked(true);
                    return false;
                }
                readRPM();
                return checkKOER();
            }
        }
        return false;
    }

    /**
     * Pauses one second before each read. Callers use it right after a prompt or pull-up request.
     */
    private void readRPM() {
        delayProcess(1000L);
        rpm = this.commsServicesReadPCM.getRPMKSM();
    }

    /**
     * Whatever happens before it, the result comes from the final read and requires rpm above 5.
     * For example, a first read of 3 shows the ready-to-drive prompt and sends the pull-up
     * request; a second read of 900 then returns true. A negative first read skips both branches
     * and goes straight to the second read.
     */
    private boolean handleValidPowerPackState() {
        readRPM();
        if (rpm > KOEO_KOER_RPM_VAL) {
            sendEnginePullRequest();
        }
        if (rpm <= KOEO_KOER_RPM_VAL && rpm >= 0) {
            LOG.info("Ready State Validated");
            messages[0] = Translator.getMessage("ready.to.drive");
            if (!showKeyStatePopupReady(messages)) {
                LOG.info("User Pressed Exit in Popup - Test Aborted");
                setExitButtonClicked(true);
                return false;
            }
            sendEnginePullRequest();
        }
        readRPM();
        return checkKOER();
    }

    /**
     * A non-negative rpm shows the key-off message and then a key-on prompt with Exit and
     * Continue. A negative rpm skips the key-off message, and on the third such read it returns
     * false without prompting. Exit throws DataLoggerException instead of returning false, so the
     * abort reaches past checkReady to its caller.
     */
    public boolean readRPMForReadyState() {
        readRPM();
        if (rpm >= 0) {
            messages[0] = Translator.getMessage("keystateManager.off");
            showPopup(messages);
            messages[0] = Translator.getMessage("keystateManager.key.on");
            if (!showKeyStatePopupReady(messages)) {
                LOG.info("Pressed Exit in Popup - Test Aborted");
                throw new DataLoggerException("Test Aborted Due to Exit Button");
            }
            return true;
        } else {
            noResponseCount++;
            if (noResponseCount >= 3)
                return false;
            messages[0] = Translator.getMessage("keystateManager.key.on");
            if (!showKeyStatePopupReady(messages)) {
                LOG.info("Pressed Exit in Popup - Test Aborted");
                throw new DataLoggerException("Test Aborted Due to Exit Button");
            }
            return true;
        }
    }

    /**
     * The popup offers Exit and Continue, and every caller in this class treats false as the Exit
     * choice.
     */
    public boolean showKeyStatePopupReady(String[] messages) {
        return SimplePopupRunnable.showPopup(Translator.getMessage("keystateManager.popup"), messages, "fdt.exit", "fdt.continue", true);
    }


    /**
     * An interrupt ends the sleep early and is only logged, so the caller carries on as if the
     * full delay had passed.
     */
    public void delayProcess(long nMilliSeconds) {
        try {
            Thread.sleep(nMilliSeconds);

        } catch (InterruptedException e) {
            LOG.info("DelayProcess", e);
        }
    }

    public void setLiveDisplay(boolean isLiveDisplay) {
        this.checkLiveDisplay = isLiveDisplay;
    }

    public void setRetryState(boolean retryState) {
        this.retryState = retryState;
    }

    /**
     * This method is to check Keyoff State
     *
     * @return True or False
     */
    private boolean checkOffstate() {
        // Key off and key on are exact opposites here. A case checkKeyOnOffstate reports as not
        // off, such as rpm -2 on a JMC manufacturer, therefore counts as key on.
        return checkKeyOnOffstate();
    }

    /**
     * This method is to check Key ON State
     *
     * @return True or False
     */
    private boolean checkOnstate() {
        return !checkKeyOnOffstate();
    }

    /**
     * A negative rpm other than -2 and -500 means the PCM did not answer and is taken as key off;
     * rpm -1, for example, returns true. A non-negative rpm, -500, or -2 on a manufacturer other
     * than JMC goes to validateIgnitionStateForKeyOff. -2 on a JMC manufacturer returns false
     * without further reads.
     */
    private boolean checkKeyOnOffstate() {
        boolean keyOff = false;
        if (rpm < 0 && rpm != NEGATIVERESPONSE_RPM_VAL && rpm != MDX_DATA_ERROR) {
            keyOff = true;
        } else {
            if (rpm >= 0) {
                LOG.info("Positive response for RPM : " + rpm);
            } else {
                if (rpm == MDX_DATA_ERROR) {
                    LOG.info("MDX data error handling,using 0xA45F pid");
                } else {
                    VehicleData vehicleManufacturer = CommandHelper.getCommandInvoker().invoke(new GetVehicleData());
                    if (vehicleManufacturer.getVehicleManufacturer() == VehicleManufacturer.JMC) {
                        LOG.info("Negative response for RPM");
                        return keyOff;
                    } else {
                        LOG.info("Negative response for RPM ,using 0xA45F pid");
                    }
                }
            }
            keyOff = this.validateIgnitionStateForKeyOff(rpm);
        }
        return keyOff;
    }

    /**
     * A negative rpm other than -2 is never KOEO, and unlike the key-off check this includes -500.
     * -2 returns false on a JMC manufacturer and otherwise goes to validateIgnitionStateForKOEO
     * along with all non-negative values.
     */
    private boolean checkKOEO() {
        boolean keyOn = false;

        if (rpm < 0 && rpm != NEGATIVERESPONSE_RPM_VAL) {
            keyOn = false;
        } else {
            if (rpm >= 0) {
                LOG.info("Positive response for RPM : " + rpm);
            } else {
                VehicleData vehicleManufacturer = CommandHelper.getCommandInvoker().invoke(new GetVehicleData());
                if (vehicleManufacturer.getVehicleManufacturer() == VehicleManufacturer.JMC) {
                    LOG.info("Negative response for RPM");
                    return keyOn;
                } else {
                    LOG.info("Negative response for RPM ,using 0xA45F pid");
                }
            }

            keyOn = this.validateIgnitionStateForKOEO(rpm);
        }

        return keyOn;
    }

    /**
     * This method is to check Key or ignition is in Engine Run State
     *
     * @return True or False
     */
    private boolean checkKOER() {
        // Strictly greater than 5, so an rpm of exactly 5 is not engine running.
        boolean validRpm = false;

        if (rpm > KOEO_KOER_RPM_VAL) {
            LOG.debug("RPM is greater than 5");
            validRpm = true;
        } else {
            LOG.debug("RPM is less than 5");
        }
        return validRpm;
    }

    /**
     * Method to validate ignition state for keyOff
     *
     * @param rpmValue
     * @return True or False
     */
    @SuppressWarnings("static-access")
    public boolean validateIgnitionStateForKeyOff(int rpmValue) {
        // For program JMC_V837 the value is compared with 1 instead of being read as an engine
        // speed. Otherwise rpm above 5 is engine running, so not off. 0 to 5 depends on the MEB
        // rule, and a negative value reads the ignition PID. A null PID result sets mdxErrorA45F
        // and reports key off, and getIgnitionState then shows its data-issue popup.
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        VehicleData vehicleManufacturer = commandInvoker.invoke(new GetVehicleData());
        if (vehicleManufacturer.getVehicleProgram() == VehicleProgram.JMC_V837) {
            return handleJMCV837(rpmValue);
        }
        if (rpmValue > KOEO_KOER_RPM_VAL) {
            LOG.info("State is KOER");
            return false;
        } else if (rpmValue <= KOEO_KOER_RPM_VAL && rpmValue >= 0) {
            return handleFordandMEB(rpmValue, vehicleManufacturer);
        } else {
            IgnitionState ignitionStatus = commsServicesReadPCM.readIgnitionPid(0);
            if (ignitionStatus == null) {
                mdxErrorA45F = true;
                return mdxErrorA45F;
            }
            return handleIgnitionState(ignitionStatus);
        }
    }

    /**
     * NO_RESPONSE and OFF count as key off, and OFF also shows a PCM-awake notice.
     * NEGATIVE_RESPONSE shows a cannot-distinguish notice and is still accepted as off.
     * OTA_NEGATIVE_RESPONSE sets otaNegResponse and, like ON and any other value, is not off.
     */
    private boolean handleIgnitionState(IgnitionState ignitionStatus) {
        switch (ignitionStatus) {
            case NO_RESPONSE:
                LOG.info("Key off state achieved");
                return true;
            case NEGATIVE_RESPONSE:
                LOG.info("Negative response  for 0xA45F pid");
                messages[0] = Translator.getMessage("keystateManager.keystate.cannot.distinguished");
                showPopup(messages);
                return true;
            case OTA_NEGATIVE_RESPONSE:
                LOG.info("OTA Negative response  for 0xA45F pid");
                otaNegResponse = true;
                return false;
            case ON:
                LOG.info("KeyOn state achieved");
                return false;
            case OFF:
                LOG.info("Key off state achieved ");
                messages[0] = Translator.getMessage("keystateManager.keystate.pcm.awake");
                showPopup(messages);
                return true;
            default:
                return false;
        }
    }

    /**
     * Only reached for rpm 0 to 5. On an MEB vehicle, 0 means key off and 1 to 5 mean key on; any
     * other vehicle in this range is always key on.
     */
    private boolean handleFordandMEB(int rpmValue, VehicleData vehicleManufacturer) {
        if (vehicleManufacturer.isMEBVehicle()) {
            if (rpmValue >= 1) {
                LOG.info("State is KEY ON");
                return false;
            } else {
                LOG.info("State is KEY OFF");
                return true;
            }

        }
        LOG.info("State is KEY ON");
        return false;
    }

    /**
     * Exactly 1 is key on; every other value, negative ones included, is key off.
     */
    private boolean handleJMCV837(int keyStateValue) {
        if (keyStateValue == 1) {
            LOG.info("State is KEY ON");
            return false;
        } else {
            LOG.info("State is KEY OFF");
            return true;
        }
    }

    /**
     * Mirrors validateIgnitionStateForKeyOff with the answers reversed: JMC_V837 needs exactly 1,
     * rpm above 5 fails, and 0 to 5 passes except rpm 0 on MEB. For negative values a JMC
     * manufacturer fails without a PID read. Otherwise only an ignition PID of ON passes; a null
     * result sets mdxErrorA45F and fails.
     */
    private boolean validateIgnitionStateForKOEO(int rpmValue) {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        VehicleData vehicleManufacturer = commandInvoker.invoke(new GetVehicleData());
        if (vehicleManufacturer.getVehicleProgram() == VehicleProgram.JMC_V837) {
            if (rpmValue == 1) {
                LOG.info("State is KEY ON");
                return true;
            } else {
                LOG.info("State is KEY OFF");
                return false;
            }
        } else if (rpmValue > KOEO_KOER_RPM_VAL) {
            LOG.info("State is KOER");
            return false;
        } else if (rpmValue <= KOEO_KOER_RPM_VAL && rpmValue >= 0) {
            if (vehicleManufacturer.isMEBVehicle()) {
                if (rpmValue >= 1) {
                    LOG.info("State is KEY ON");
                    return true;
                } else {
                    LOG.info("State is KEY OFF");
                    return false;
                }
            }
            LOG.info("State is KEY ON");
            return true;

        } else {
            if (vehicleManufacturer.getVehicleManufacturer() == VehicleManufacturer.JMC) {
                return false;
            } else {
                IgnitionState ignitionStatus = commsServicesReadPCM.readIgnitionPid(0);
                if (ignitionStatus == null) {
                    mdxErrorA45F = true;
                    return false;
                }
                switch (ignitionStatus) {
                    case NO_RESPONSE:
                        LOG.info("Key off state achieved");
                        return false;
                    case NEGATIVE_RESPONSE:
                        LOG.info("Negative response  for 0xA45F");
                        messages[0] = Translator.getMessage("keystateManager.keystate.cannot.distinguished");
                        showPopup(messages);
                        return false;
                    case OTA_NEGATIVE_RESPONSE:
                        LOG.info("OTA Negative response  for 0xA45F");
                        otaNegResponse = true;
                        return false;
                    case ON:
                        LOG.info("KeyOn state achieved");
                        return true;
                    case OFF:
                        LOG.info("Key off state achieved ");
                        messages[0] = Translator.getMessage("keystateManager.keystate.pcm.awake");
                        showPopup(messages);
                        return false;
                    default:
                        return false;
                }
            }
        }
    }

    /**
     * Method to check ignition state for requested state
     *
     * @param testType
     * @return True Or False
     */
    public boolean ignitionStateRequest(String testType) {
        // For the three engine states, when checkVehicleFuelType holds, nothing is read. The
        // result is just the user's answer to a prompt, and ENGINE_RUNNING_400 is prompted as
        // ENGINE_RUNNING. HYBRID_KOE0 resets both hybrid counters before checking, and an unlisted
        // test type returns false.
        boolean bReturn = false;
        isKeyStatePopupShown = false;
        switch (testType) {
            case "ENGINE_RUNNING":
            case "ENGINE_RUNNING_400":
            case "KOEO":
                if (ApplicationUtil.checkVehicleFuelType(commsServicesReadPCM)) {
                    if ("ENGINE_RUNNING_400".compareToIgnoreCase(testType) == 0) {
                        bReturn = showKeyStatePopup("ENGINE_RUNNING");
                    } else {
                        bReturn = showKeyStatePopup(testType);
                    }
                    LOG.debug("Exit to Caller - Unable to verify requested Ignition State");
                } else {
                    // A fresh flag per request, shared by the recursive getIgnitionState calls,
                    // records whether any prompt was shown during this request.
                    AtomicBoolean bPopupDisplayed = new AtomicBoolean(false);
                    bReturn = getIgnitionState(testType, bPopupDisplayed);
                }
                break;
            case "HYBRID_KOER":
                bReturn = this.checkHybridKOER();
                break;

            case "KEY_OFF":
            case "KEY_ON":
                AtomicBoolean bPopupDisplayed = new AtomicBoolean(false);
                bReturn = getIgnitionState(testType, bPopupDisplayed);
                break;
            case "HYBRID_KOE0":
                readyStateFailCount = 0;
                checkKOEOCount = 0;
                bReturn = this.checkHybridKOEO();
                break;
            default:
                break;
        }

        return bReturn;
    }

    /**
     * Method to check ignition state for user requested state
     *
     * @param testVal1
     * @param bPopupDisplayed
     * @return True Or False
     */
    private boolean getIgnitionState(String testVal1, AtomicBoolean bPopupDisplayed) {
        // testVal picks the prompt text, mapping ENGINE_RUNNING_400 to ENGINE_RUNNING, while
        // checkRPMvalue gets the original testVal1. That way the 400 rpm threshold still applies,
        // for example, to a reading of 350, which prompts as engine running but fails.
        boolean validRpmValue = false;
        String testVal = testVal1;
        BatonOwner batonOwner = null;

        if (testVal.compareToIgnoreCase("ENGINE_RUNNING_400") == 0) {
            testVal = "ENGINE_RUNNING";
        }
        // KEY_OFF for an application id that ApplicationUtil.isA45F accepts is decided from the
        // ignition PID instead of rpm.
        if (testVal.equals("KEY_OFF") && ApplicationUtil.isA45F(applicationID)) {
            return checkIgnitionUsingA45F(testVal1, bPopupDisplayed);
        } else {
            // The special codes are tested in order. -5 sets otaNegResponse and stops matching
            // apps unless a data-logger app is running. A diagnostic session address of 0 shows
            // the vehicle-data-missing popup, and it is checked before -400 and -2000, so it wins
            // over them. -400 fails silently, and -2000 shows the data-error popup.
            rpm = this.commsServicesReadPCM.getRPMKSM();
            if (rpm == -5) {
                LOG.info("Keystate rpm Negative Response: ");
                otaNegResponse = true;
                if (!commsServicesReadPCM.getComplexToolApplication().checkDataLoggerApp()) {
                    stopApplicableApps();
                }
                return false;
            } else if ((CommsServicesReadPCM.getDiagSessionAddr() == 0)) {
                String[] popupMessages = new String[4];
                popupMessages[0] = Translator.getMessage("exception.vehicleid.vehicle.info");
                popupMessages[1] = Translator.getMessage("service.status.vehicle.model");
                popupMessages[2] = Translator.getMessage("data.missing");
                popupMessages[3] = Translator.getMessage("fdt.no.PCM");
                SimplePopupRunnable.showPopup(Translator.getMessage("service.status.vehicle.model"), popupMessages, "fdt.ok", true);
                return validRpmValue;
            } else if (rpm == -400) {
                return validRpmValue;
            } else if (rpm == -2000) {
                DataErrorPopup.showErrorpopup();
                return validRpmValue;
            }

            // This call may set mdxErrorA45F through the validate methods, which is why the flag
            // is checked straight after it.
            validRpmValue = this.checkRPMvalue(testVal1);
            // validateIgnitionStateForKeyOff and validateIgnitionStateForKOEO set this flag when
            // the ignition PID read returns null. The flag is cleared before the popup, so the return below always yields false.
            if (this.mdxErrorA45F) {
                LOG.debug("Exit to Caller - mdx error for A45F pid");
                mdxErrorA45F = false;
                String[] popupMessages = new String[5];
                popupMessages[0] = Translator.getMessage("data.missing");
                popupMessages[1] = Translator.getMessage("close.application");
                popupMessages[2] = Translator.getMessage("return.to.toolbox");
                popupMessages[3] = Translator.getMessage("refresh.tool.data");
                popupMessages[4] = Translator.getMessage("send.report.a.problem");
                SimplePopupRunnable.showPopup(Translator.getMessage("fdt.dataIssue"), popupMessages, "fdt.ok", true);
                return mdxErrorA45F;
            }

            if (!validRpmValue) {
                // The baton owner's id is captured here and later decides the retry-limit exit,
                // data-logger handling and A45F routing.
                bPopupDisplayed.set(true);
                batonOwner = CommandHelper.getCommandInvoker().invoke(new GetBatonOwner());
                applicationID = batonOwner.getApplication().getProcUid();
                // Retry limit is being checked
                if ((retryLimit == 0)
                        && (applicationID.equals("G1823199") || applicationID
                            .equals("G1913058"))) {
                    releaseBaton();
                    return false;
                }

                // Continue leads to a fresh read through recursion. With functional handling and
                // an rpm of -1, every second Continue also shows the three-choice popup. A choice
                // of 2 succeeds when the functional diagnostic session reads 1, with data-logger
                // apps getting the interrupt popup's result instead. 1 rechecks, and 0 or anything
                // else returns false. A choice of 2 with another session value also rechecks.
                if (showKeyStatePopup(testVal)) {
                    if (useFunctionalHandling && rpm == NORESPONSE_RPM_VAL) {
                        if (retryPingSignals <= 0) {
                            retryPingSignals++;
                        } else if (retryPingSignals > 0) {
                            retryPingSignals = 0;
                            int userAction = showKeyStatePopupWithAdditionalUserSelection(testVal1);
                            if (userAction == 2) {
                                if (commsServicesReadPCM.readDiagSessionFunctional() == 1) {
                                    if (ApplicationUtil.checkDataLoggerApp(applicationID)) {
                                        return CommandHelper.getCommandInvoker().invoke(
                                                new DLLivedisplayCommsInteruptPopupCommand());
                                    }
                                    return true;
                                }
                            } else if (userAction == 1) {
                                LOG.trace(" Check Ignition State !!");
                            } else {
                                return false;
                            }
                        }
                    }

                    // The recursion has no depth bound of its own. It ends on success, on Exit, or
                    // on the retry-limit exit above, and each prompt lowers retryLimit.
                    validRpmValue = this.getIgnitionState(testVal1, bPopupDisplayed);
                } else {
                    // showKeyStatePopup has already released the baton on Exit. A data-logger app
                    // also gets the interrupt popup, but the result here is false either way.
                    LOG.debug("Exit to Caller - Unable to verify requested Ignition State");
                    if (ApplicationUtil.checkDataLoggerApp(applicationID)) {
                        boolean bScroll = CommandHelper.getCommandInvoker().invoke(
                                new DLLivedisplayCommsInteruptPopupCommand());
                        if (!bScroll) {
                            return false;
                        }
                    }
                }
            } else if (bPopupDisplayed.get()) {
                // Reached only by the call that sees the check pass after an earlier prompt, so a
                // data-logger app gets the interrupt popup once, and false if it declines.
                LOG.debug("Return to caller - verified requested Ignition State");
                if (ApplicationUtil.checkDataLoggerApp(applicationID)) {
                    boolean bScroll = CommandHelper.getCommandInvoker().invoke(
                            new DLLivedisplayCommsInteruptPopupCommand());
                    if (!bScroll) {
                        return false;
                    }
                }
            }

            return validRpmValue;
        }

    }

    private void stopApplicableApps() {
        // otaNegResponse is cleared only when the app check passes and the apps are stopped;
        // otherwise the flag stays set.
        if (ApplicationUtil.checkApp(applicationID)) {
            otaNegResponse = false;
            this.commsServicesReadPCM.getComplexToolApplication().stopAll();
        }
    }

    private void stopEvapApp() {
        if (ApplicationUtil.checkApp(applicationID)) {
            this.commsServicesReadPCM.getComplexToolApplication().stopAll();
        }
    }

    /*
     * Method Check for Ignition level using A45F
     * @param testVal Ignition state
     */
    private boolean checkIgnitionUsingA45F(String testVal, AtomicBoolean bPopupDisplayed) {
        // A valid ignition level returns true at once. An invalid level with otaNegResponse set
        // returns false without prompting. Otherwise it prompts, and Exit returns false. Continue
        // goes through the same every-second three-choice popup as getIgnitionState, without the
        // rpm condition, then rechecks through getIgnitionState, which routes KEY_OFF back here.
        IgnitionState ignitionLevel;
        boolean validA45F = false;
        ignitionLevel = this.commsServicesReadPCM.readIgnitionPid(0);
        validA45F = ApplicationUtil.checkIgnitionLevel(this, ignitionLevel);
        if (validA45F || !otaNegResponse) {
            if (!validA45F) {
                bPopupDisplayed.set(true);
                if (showKeyStatePopup(testVal)) {
                    if (useFunctionalHandling) {
                        if (retryPingSignals <= 0) {
                            retryPingSignals++;
                        } else if (retryPingSignals > 0) {
                            retryPingSignals = 0;
                            int userAction = showKeyStatePopupWithAdditionalUserSelection(testVal);
                            if (userAction == 2) {
                                if (commsServicesReadPCM.readDiagSessionFunctional() == 1) {
                                    return true;
                                }
                            } else if (userAction == 1) {
                                LOG.trace(" Check Ignition State !!");
                            } else {
                                return false;
                            }
                        }
                    }
                    validA45F = getIgnitionState(testVal, bPopupDisplayed);
                }
            }
        } else {
            return false;
        }
        return validA45F;
    }

    /**
     * Method to show Keystate popup Message with YES NO Option
     *
     * @param keyPosition
     * @return True Or False
     */
    public boolean showKeyStatePopup(String keyPosition) {
        // Builds its own message array, so it does not overwrite the shared messages buffer. Every
        // call clears retryState and lowers retryLimit whatever the answer, and Exit releases the
        // baton before returning false.
        isKeyStatePopupShown = true;
        String[] messages = new String[1];
        String message;
        switch (keyPosition) {
            case "KEY_OFF":
            case "OFF":
                message = Translator.getMessage("keystateManager.off");
                messages[0] = message;
                break;
            case "KEY_ON":
            case "ON":
            case "KOEO":
                message = Translator.getMessage("keystateManager.koeo");
                if (this.retryState) {
                    message += Translator.getMessage("keystateManager.pcm.status");
                }
                messages[0] = message;
                break;
            case "KOER":
            case "ENGINE_RUNNING":
                message = Translator.getMessage("keystateManager.koer");
                if (this.retryState) {
                    message += Translator.getMessage("keystateManager.pcm.status");
                }
                messages[0] = message;
                break;
            default:
                message = Translator.getMessage("keystateManager.unknown");
                messages[0] = message;
                break;
        }
        boolean result = SimplePopupRunnable.showPopup(Translator.getMessage("keystateManager.popup"), messages, "fdt.exit",
                "fdt.continue", true);
        this.retryState = false;
        // Retry limit is decreased
        retryLimit--;
        if (result == false) {
            releaseBaton();
        }
        return result;
    }

    /**
     * Does nothing when there is no owner or owning application. Otherwise it runs the comms
     * cleanup, records the owner's id, marks its baton listener lock-free and only then releases
     * the baton.
     */
    private void releaseBaton() {
        BatonOwner batonOwner;
        batonOwner = CommandHelper.getCommandInvoker().invoke(new GetBatonOwner());
        if ((null != batonOwner) && (null != batonOwner.getApplication())) {
            this.commsServicesReadPCM.cleanUp();
            applicationID = batonOwner.getApplication().getProcUid();
            ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(batonOwner
                    .getApplication().getProcUid());
            applicationBatonListener.setLockFreeStatus(true);
            BatonManager.releaseApplicationBaton(batonOwner.getApplication());
        }
    }

    /**
     * Show Key State Popup With Additional User Selection
     *
     * @return
     */
    public int showKeyStatePopupWithAdditionalUserSelection(String keyPosition) {
        // Buttons are Exit, Continue and No PCM, and callers read the result as 0, 1 and 2 in that
        // order. Only 0 releases the baton here; the caller handles the other choices.
        String[] messages =  { KEYSTATE_MSG_ONE, ":", KEYSTATE_MSG_TWO, ":", KEYSTATE_MSG_THREE };
        int userAction = SimplePopupRunnable.showPopup("keystateManager.popup", messages, "fdt.exit", "fdt.continue",
                "fdt.no.PCM", false, true);
        if (userAction == 0) {
            releaseBaton();

        }
        return userAction;
    }

    /**
     * Method to check the diag session response
     *
     * @param diagSessionValue
     * @return True Or False
     */
    public boolean checkDiagSessionResponse(int diagSessionValue) {
        // 1 is valid. -2 shows a cannot-determine notice and fails, and any other value fails
        // without a message.
        boolean validResponse = false;
        if (diagSessionValue == 1) {
            validResponse = true;
        } else if (diagSessionValue == -2) {
            LOG.info("Negative response  for diagSession");
            messages[0] = Translator.getMessage("keystateManager.keystate.cannot.determined");
            showPopup(messages);
            validResponse = false;
        }
        return validResponse;
    }

    /**
     * Method to get the RPM value
     *
     * @return Rpm Value
     */
    public int getRpm() {
        // Returns the stored value without reading, so it reflects the last read or the value
        // given to checkGivenRPMvalue.
        return this.rpm;
    }

    /**
     * Method to check for KOER400
     *
     * @return
     */
    private boolean checkKOER400() {
        // Strictly greater than 400, so an rpm of exactly 400 fails.
        boolean validRpm = false;
        if (rpm > KOEO_KOER_RPM400_VAL) {
            LOG.debug("RPM is greater than 400");
            validRpm = true;
        } else {
            LOG.debug("RPM is less than 400");
        }
        return validRpm;
    }

    /**
     * Method to check for KOEO For Hybrid
     *
     * @return True or False
     */

    public boolean checkHybridKOEO() {
        // A power pack of 0 or below, including a negative read, is accepted as KOEO. A positive
        // value prompts the user to leave the ready state, and Exit stops matching apps, sets
        // exitButtonClicked and returns false. From the second pass on, each read waits one second
        // first, and an interrupt there restores the thread's interrupt flag.
        int powerValue = 0;
        do {
            if (readyStateFailCount >= 1) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    LOG.info("DelayProcess", e);
                    Thread.currentThread().interrupt();
                }
            }
            LOG.info("Read Powerpack DiD");
            powerValue = this.commsServicesReadPCM.readPowerPackDID();
            LOG.info("PowerPAckDid Value- " + powerValue);
            if (powerValue <= 0) {
                LOG.info("KOEO validated!");
                return true;
            } else {
                LOG.info("Ignition is in ready state");
                messagesHEVKOEO[0] = Translator.getMessage("keystateManager.ready.state");
                if (!showKeyStatePopupReady(messagesHEVKOEO)) {
                    LOG.error("Test aborted due to exit from Key state popup");
                    stopEvapApp();
                    setExitButtonClicked(true);
                    return false;
                }
                readyStateFailCount++;
            }
        } while (readyStateFailCount < 3);
        // readyStateFailCount is reset only per request, so after the first pass the do-while
        // body runs only once per call. For example, the first call prompts up to 3 times. Each of
        // the three recursions (checkKOEOCount 0, 1 and 2) then prompts once more. That makes at
        // most 6 prompts before false is returned.
        if (checkKOEOCount <= 2) {
            checkKOEOCount = checkKOEOCount + 1;
            return checkHybridKOEO();
        }
        return false;
    }

    public boolean checkHybrid() {
        return this.commsServicesReadPCM.determineHybrid();
    }

    /**
     * showMessages
     *
     * @param messages
     * @return
     */
    private boolean showPopup(String[] messages) {
        // Shows a notice with a single OK button; callers in this class ignore the returned value.
        return SimplePopupRunnable.showPopup(Translator.getMessage("keystateManager.popup"), messages, "fdt.ok", true);
    }

    /**
     * True only when exactly one module is selected, it is not null, and its node address equals
     * PCM_NODE_ADDRESS; a null or empty selection gives false.
     */
    public boolean isSelectedModuleOnlyPCM() {
        boolean onlyPCM = false;
        if (commsServicesReadPCM.getSelectedModules() != null && commsServicesReadPCM.getSelectedModules().size() == 1) {
            if (commsServicesReadPCM.getSelectedModules().get(0) != null)
                if (commsServicesReadPCM.getSelectedModules().get(0).getNodeAddress() == PCM_NODE_ADDRESS) {
                    onlyPCM = true;
                }
        }
        return onlyPCM;
    }

    public int getReadDiagSessionEnabledValue() {
        // The property defaults to 0 when it is not set.
        return PropertyManager.getIntProperty("enable.diagSession.read", 0);
    }

    /**
     * Returns the shared static flag, so the answer is the same on every instance.
     */
    public static boolean sendFunctionalRequest() {
        return useFunctionalHandling;
    }

    /**
     * Sets the shared flag for all instances and passes the same setting and module on to
     * TesterPresentService.
     */
    public static void useFunctionalHandling(boolean useFunctionalHandling, Module selectedModule) {
        KeyStateManager.useFunctionalHandling = useFunctionalHandling;
        TesterPresentService.useFunctionalHandling(useFunctionalHandling,selectedModule);
    }

    /**
     * Comms failures are logged and swallowed, so callers go on to read rpm even when the routine
     * was not sent.
     */
    public void sendEnginePullRequest() {
        try {
            LOG.info("Sending engine pullup routine");
            ModuleController moduleController = commsServicesReadPCM.getModuleController(PCM_NODE_ADDRESS);
            EngPullUpRoutine pullUpRoutine =  new EngPullUpRoutine(moduleController);
            pullUpRoutine.sendRoutine();
            LOG.info("Pullup routine sent successfully");
        } catch (FdtCommsException e) {
            LOG.error("Error sending engine pullup routine");
        }

    }
}
