package com.melbevan.fdt.application.selftest.tests;

import com.melbevan.dsp.domain.application.services.ServiceProcessorImpl;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.services.DiagSessionInput;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.fdt.application.core.iocontrol.DSPServiceUtils;
import com.melbevan.fdt.application.core.iocontrol.SecurityRequest;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.selftest.exceptions.SelftestAbortedException;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.popups.BarGraphPopUp;
import com.melbevan.fdt.hmi.host.popups.NotifierDialogPopup;
import com.melbevan.otx.services.security.exception.SecurityServiceException;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.model.Module;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description This class is primarily responsible for performing vehicle ready
 *              state checks.
 *
 */
public class KeyStateCheck {
    private static final Logger LOG = LoggerFactory.getLogger(KeyStateCheck.class);
    /**
     * Data identifiers read through getDIDValue. ENGINE_PULL_ROUTINE is passed to
     * verifyEnginePull.
     */
    static final int BAT_CHA_DISPL = 0x4801;
    static final int POWRPCK_STATE = 0x0599;
    static final int RPM_DID = 0xF40C;
    static final int ENGINE_PULL_ROUTINE = 0x405F;
    private static final String SELF_TEST_HEV_MIN_SOC = "SELF_TEST_HEV_MIN_SOC";
    /**
     * RPM value that checkOnOffstate treats as no response.
     */
    static final int NORESPONSE_RPM_VAL = -1;

    private final SelftestHelper selfTestHelper;
    /**
     * Shared by checkKOEO and checkPWRPACK. checkKOER resets it, so KOEO attempts do not count
     * toward the power pack limit.
     */
    private int readyStateFailCount = 0;
    private int readyStateFailCountForCheckReady = 0;
    private int checkKOEOCount = 0;
    private int noResponseCount = 0;
    private int noPCMResponseCount = 0;
    private int noBECMResponseCount = 0;
    private boolean koerRetry = false;
    /**
     * Single slot reused for every popup. Each caller overwrites slot 0 before showing a popup.
     */
    private final String[] messages = new String[1];
    private ServiceProcessorImpl serviceProcessorImpl = null;
    /**
     * Stays 0 unless the PCM has a non-empty SELF_TEST_HEV_MIN_SOC parameter. With 0, checkSOC
     * shows the graph only for negative readings.
     */
    private int minSoc = 0;
    private Module pcmModule = null;
    static final int PCM_NODE_ADDRESS = 0x7E0;
    /**
     * Cleared by the graph thread once the popup is gone and set back to true before each update
     * thread starts.
     */
    private boolean graphUpdating = true;
    private BarGraphPopUp graphPopup = null;

    public KeyStateCheck(SelftestHelper stHelper) {
        // initialize required objects
        this.selfTestHelper = stHelper;
        serviceProcessorImpl = ServiceProcessorImpl.getSingleton(null);
    }

    /**
     * Method which controls the ignition State check for various key states
     * like key off, key on, ready state and check ready etc. This method
     * calls corresponding methods for different states.
     *
     * @param ignitionStateType :
     *                          type of state for which ignition state(RPM) need to be checked
     * @return boolean result of checkRPMvalue : false - if rpm check failed,
     * true - if rpm check passed.
     */
    public boolean checkRPMvalue(String ignitionStateType) {
        // The PCM is looked up again on every call. KOEO and READY reset their retry counters
        // here and checkKOER resets its own counters and the shared ready-state counter.
        boolean validRpm = false;
        // get the key state (PCM) module using the getAllModules method from
        // the common utility.
        initPCMandBECMmodule();
        // A null state type throws NullPointerException from the string switch. Any unlisted value
        // passes as valid.
        switch (ignitionStateType) {
            case "READY":
                readyStateFailCountForCheckReady = 0;// reset the count
                validRpm = checkReady();
                break;
            case "KEY_OFF":
                validRpm = checkOffstate();
                break;
            case "KEY_ON":
                validRpm = checkOnstate();
                break;
            case "KOEO":
                checkKOEOCount = 0;// reset the count
                validRpm = checkKOEO();
                break;
            case "ENGINE_RUNNING":
                validRpm = checkKOER();
                break;
            default:
                validRpm = true;
                break;

        }
        return validRpm;
    }

    /**
     * This method will find the key state (PCM) module.
     */
    @SuppressWarnings("deprecation")
    private void initPCMandBECMmodule() {
        // initialize the required parameters
        final VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        // Keeps the last module whose node address matches the key state node address. If none
        // matches, pcmModule keeps its earlier value, which is null on the first call. Only
        // pcmModule is set here.
        final ListWrapper<Module> moduleList = selfTestHelper.getSelfTestImpl().getAllModules();
        for (Module module : moduleList) {
            if (module.getNodeAddress() == selfTestHelper.getSelfTestImpl().getKeyStateNodeAddress(vehicleData)) {
                pcmModule = module;
            }
        }
    }

    /**
     * This method will initialize the SOC minimum value.
     *
     */
    private void initSOCValue() {
        // A missing PCM or an empty parameter leaves minSoc unchanged. A non-numeric value throws
        // NumberFormatException.
        if (pcmModule != null
                && !CommonParamUtils.getModuleParameter(pcmModule, SELF_TEST_HEV_MIN_SOC).equals("")) {
            minSoc = Integer.parseInt(CommonParamUtils.getModuleParameter(pcmModule, SELF_TEST_HEV_MIN_SOC));
        }
    }

    /**
     * The following method will check
     * whether the vehicle is on Off state.
     *
     * @return boolean - true if validated successfully otherwise false
     */
    private boolean checkOffstate() {
        // check for Key off state
        return checkKeyOffstate();
    }

    /**
     * The following method will check the vehicle is in Key on state.
     *
     * @return boolean - true if the key state check passed otherwise false
     */
    private boolean checkOnstate() {
        return checkOnOffstate();
    }

    /**
     * The following method will check the RPM value for the Key ON state.
     *
     * @return boolean : false - if validation failed, true - if validated.
     */
    private boolean checkOnOffstate() {
        boolean validRpm = false;
        // Any reply, positive or negative, counts as key on. Only the no-response value fails.
        if (selfTestHelper.getDIDValue(RPM_DID) != NORESPONSE_RPM_VAL) {
            LOG.info("Positive or negative response for RPM");
            validRpm = true;
        } else {
            LOG.info("NoResponse for RPM");
        }
        return validRpm;
    }

    /**
     * The following method will check the RPM value for the Key Off state.
     *
     * @return boolean : false - if validation failed, true - if validated.
     */
    private boolean checkKeyOffstate() {
        boolean keyOff = false;
        // The RPM read comes first so that getResponse reflects it. No reply is taken as key off.
        // With a reply, the KSM service judges the RPM. Exceptions other than a negative response
        // leave keyOff false and show no popup.
        int rpm = selfTestHelper.getDIDValue(RPM_DID);
        // check response is fine
        try {
            if (selfTestHelper.getResponse()) {
                LOG.debug("Positive or negative response for RPM");
                // validate the RPM value and return accordingly.
                keyOff = selfTestHelper.getSelfTestImpl().getKsmService().validateIgnitionStateForKeyOff(rpm);
            } else {
                LOG.info("Key off state achieved");
                keyOff = true;
            }
        } catch (Exception ex) {
            LOG.error("", ex);
            if (ex.getMessage() != null && ex.getMessage().contains("Negative Response")) {
                LOG.info("Negative response  for RPM");
                messages[0] = Translator.getMessage("keystateManager.keystate.cannot.determined");
                showPopup(messages);
                keyOff = false;
            }
        }
        return keyOff;
    }

    /**
     * The following method will check if the vehicle is in Key On and Engine
     * Off condition. To reduce complexity and improve readability various
     * conditions are checked in different methods.
     *
     * @return boolean
     */
    private boolean checkKOEO() {
        // Polls the power pack state until it reads 0 or less. After three ready-state popups in
        // total, each further attempt goes through readRPM. checkKOEOCount allows three recursive
        // restarts (counts 0, 1 and 2). The no-response branch recurses without checking that
        // count and stops only when readRPM returns false or throws.
        int powerValue = 0;
        while (true) {
            // get the power pack value..
            if (readyStateFailCount >= 1) {
                // readyStateFailCount is not reset per call, so once it reaches 1 every later read
                // waits 1 s first.
                selfTestHelper.getSelfTestImpl().delayProcess(1000);
            }
            powerValue = selfTestHelper.getDIDValue(POWRPCK_STATE);
            if (selfTestHelper.getResponse()) {
                // positive response, compare the powerPack value
                if (powerValue <= 0) {
                    // value is 0 or less, KOEO is validated now.
                    LOG.info("KOEO validated !");
                    return true;// no need to proceed further
                } else if (powerValue > 0) {
                    // powerPack value is more than 0 , show ready state
                    // message
                    messages[0] = Translator.getMessage("keystateManager.ready.state");
                    // A true result from showKeyStatePopup is treated as an exit request and
                    // aborts the self test.
                    if (showKeyStatePopup(messages)) {
                        // stop here exit requested
                        throw new SelftestAbortedException("Tests aborted due to exit from Key state popup");
                    }
                    readyStateFailCount++;
                    if (readyStateFailCount >= 3) {
                        // read the rpm value and check
                        if (readRPM() && checkKOEOCount <= 2) {
                            // try for count of 3 times.
                            checkKOEOCount++;
                            return checkKOEO();// retry the recursive call
                        }
                        return false;// failed after 3 times, we should return
                    } else {
                        continue;
                    }
                }
            } else {
                // Negative or no response,read RPM and abort if no response
                if (readRPM()) {
                    return checkKOEO();// retry the recursive call
                }
                return false;
            }
        }
    }

    /** The following method will check the RPM value for the Key on Engine run. To reduce complexity and improve
     *  readability various conditions are checked in different methods.
     * @return boolean
     */
    public boolean checkKOER() {
        // Resets both no-response counters and the shared ready-state counter, so each KOER check
        // starts with a fresh budget; a retry from validateKOER keeps them. Worked
        // example: the first and second missing RPM replies show the key-on popup; the third
        // returns false without one.
        if (!koerRetry) {
            noResponseCount = 0;
            noPCMResponseCount = 0;
            readyStateFailCount = 0;
        }
        koerRetry = false;
        do {
            // read the RPM received
            selfTestHelper.getDIDValue(RPM_DID);
            // Negative or no response, then check for BECM and Battery status.
            if (selfTestHelper.getResponse()) {
                // reset the count value.
                noBECMResponseCount = 0;
                // Any RPM reply moves on to the SOC check. minSoc is re-read from the PCM
                // parameter on every SOC attempt.
                return checkBECMResponded();
            } else {
                // no response received. Throw popup routine
                if (!checkPCMNoResponseCount()) {
                    return false;
                }
            }
        } while (noPCMResponseCount < 3);
        return false;
    }

    /**
     * This method will check the no response count . If it is more than 3 throws popup otherwise performs actions
     * described in the method.
     * @return true if no response count is less than 3, false - if no connection
     */
    private boolean checkPCMNoResponseCount() throws SelftestAbortedException {
        // Increments first, then compares. Calls 1 and 2 show the popup and return true; call 3
        // and later return false. Here a false result from the OK popup aborts the test.
        noPCMResponseCount++;
        if (noPCMResponseCount >= 3) {
            return false;// failed after 3 times.
        } else {
            messages[0] = Translator.getMessage("keystateManager.key.on");
            if (!showPopup(messages)) {
                throw new SelftestAbortedException("Tests aborted due to exit from Key state popup");
            } else {
                return true;
            }
        }
    }

    /**
     * The following method is responsible for checking the BECM is available in the module list of PCM
     * @return boolean
     */
    private boolean checkBECMResponded() {
        // initialize SOC value
        initSOCValue();
        // initial response available for PCM and responses needs to check for
        // BECM...
        final int becmValue = selfTestHelper.getDIDValue(BAT_CHA_DISPL);
        // need to validate the SOC value
        if (selfTestHelper.getResponse()) {
            // check whether SOC is within range
            return checkSOC(becmValue);
        } else {
            // if no response , continue
            noBECMResponseCount++;
            // Waits 1 s between SOC reads. checkKOER resets noBECMResponseCount before the first
            // read.
            selfTestHelper.getSelfTestImpl().delayProcess(1000);
            if (noBECMResponseCount < 3) {
                // no response and try for count of three times
                return checkBECMResponded();// retry again
            } else {
                // After the third missing SOC reply, shows the charge messages and a continue or
                // exit prompt. It then goes to the power pack check without comparing SOC.
                messages[0] = Translator.getMessage("keystateManager.becm.charge");
                showPopup(messages);
                messages[0] = Translator.getMessage("keystateManager.excessively.charged");
                if (showKeyStatePopup(messages)) {
                    // stop here exit requested
                    throw new SelftestAbortedException("Tests aborted due to exit from Key state popup");
                }
                return checkPWRPACK();
            }
        }
    }

    /**
     * This method is responsible for checking the SOC is below the minimum value using an view with battery graph display.
     * @param becmValue : the battery SOC value
     * @return result of the power pack check
     */
    public boolean checkSOC(int becmValue) {
        // validate the SOC value
        if (becmValue < minSoc) {
            // show a popup with graph and start periodic update
            showPopupWithGraph(becmValue);
            // Returns only after the update thread ends, which happens once the graph popup is
            // null or disposed.
            startUpdateBatteryCharge();
            final int response = graphPopup.getUserSelection();
            // Selections 1 and 32 continue to the power pack check. Any other value aborts the
            // self test.
            if (response == 1 || response == 32) {
                // user action accepted, proceed with Powerpack check
                return checkPWRPACK();
            } else {
                // stop here exit requested
                throw new SelftestAbortedException("Tests aborted due to exit from Key state popup");
            }
        } else {
            return checkPWRPACK();// goto next step
        }
    }

    /**
     * This method will check the response for PWRPACK Value
     *
     * @return boolean - validate POWRPCK_Status value
     */

    private boolean checkPWRPACK() {
        // get the battery pack value
        int pwrPackValue = selfTestHelper.getDIDValue(POWRPCK_STATE);
        // check the response is fine
        if (selfTestHelper.getResponse()) {
            // check for the value below or equal to 0
            if (pwrPackValue <= 0) {
                // A power pack state of 0 or below moves on to the engine pull check.
                return validateKOER();
            } else {
                // show ready state
                messages[0] = Translator.getMessage("keystateManager.ready.state");
                showPopup(messages);
                // Below the shared limit of three, waits 1 s and reads again. At the limit, every
                // further non-zero reading goes through readRPM first.
                readyStateFailCount++;
                if (readyStateFailCount < 3) {
                    selfTestHelper.getSelfTestImpl().delayProcess(1000);
                    return checkPWRPACK();
                } else {
                    // Power pack has not been reduced hence
                    if (readRPM()) {
                        return checkPWRPACK();
                    } else {
                        return false;// abort condition
                    }
                }
            }
        } else {
            // no response qhich is not fine.
            noResponseCount++;
            if (readRPM()) {
                return checkPWRPACK();
            } else {
                return false;// abort condition
            }
        }
    }

    /**
     * This method will validate the KOER using the Ignition state manager
     * service.
     *
     * @return boolean
     */
    private boolean validateKOER() {
        int engineRunFailCount = 0;
        int rpmValue = 0;
        boolean response = false;
        // Without the key state module in the module list there is no module to run the engine
        // pull on, so KOER cannot be validated.
        if (pcmModule == null) {
            return false;
        }
        final String message = Translator.getMessage("keystateManager.setup.command");
        SecurityRequest securityRequest = new SecurityRequest();
        NotifierDialogPopup.notifyMain(Translator.getMessage("keystateManager.popup"), message,
                400, 80, 1);
        // Waits 2.7 s after the notice. It then opens security access on the PCM in a suppressed
        // extended session before verifying the engine pull routine.
        try {
            // sleep the thread for 2.7 seconds.
            TimeUnit.MILLISECONDS.sleep(2700);
            // check the module specifier
            final String modSpec = selfTestHelper.getStUtil().getModuleSpec(pcmModule.getNodeAddress());
            final boolean isGGDS = DSPServiceUtils.isGgdsModule(modSpec);
            // get the vehicle network type for the module address
            final VehicleNetwork networkType = selfTestHelper.getStUtil()
                    .getVehicleNetworkValue(pcmModule.getNodeAddress(), pcmModule.getNetworkType());
            securityRequest.requestSecurityAccess(pcmModule.getNodeAddress(), isGGDS, networkType,
                    DiagSessionInput.Session.EXTENTED_SESSION_SUPPRESSED, true);
            response = serviceProcessorImpl
                    .verifyEnginePull(pcmModule.getNodeAddress(), ENGINE_PULL_ROUTINE, isGGDS, networkType);
        } catch (VehicleCommsException | InterruptedException | SecurityServiceException ex) {
            LOG.error("Exception ", ex);
            // A negative response in offline mode whose message contains "33" shows the run-online
            // notice. If that notice returns false, flow falls through with response false and
            // fails. Any other negative response asks the user to cycle the key and repeats the
            // whole validation until the user exits.
            if (ex.getMessage() != null && ex.getMessage().contains("Negative Response")) {
                // frame popup and exit
                if (Common.checkOfflineMode() && ex.getMessage().contains("33")) {
                    String[] koerMsg = new String[1];
                    koerMsg[0] = Translator.getMessage("koer.run.online.once");
                    if (showKoerPopup(koerMsg)) {
                        return false;
                    }
                } else {
                    messages[0] = Translator.getMessage("keystateManager.off");
                    showPopup(messages);
                    messages[0] = Translator.getMessage("keystateManager.key.on");
                    if (showKeyStatePopup(messages)) {
                        // stop here exit requested
                        throw new SelftestAbortedException("Tests aborted due to exit from Key state popup");
                    }
                    return validateKOER();
                }
            } else {
                // other type of exceptions, check the no response count.
                if (!checkPCMNoResponseCount()) {
                    return false;
                }
                koerRetry = true;
                return checkKOER();// re-try for Key on engine run
            }
        }

        // The engine pull must succeed first; an RPM above 5 then counts as running. Worked
        // example: one initial read plus up to three reads after the KOER popup, so at most four
        // reads.
        if (response) {
            rpmValue = selfTestHelper.getDIDValue(RPM_DID);
            if (rpmValue > 5) {
                LOG.info("KOER validated , RPM value is : " + rpmValue);
                return true;
            } else {
                // rpm value is low
                do {
                    messages[0] = Translator.getMessage("keystateManager.koer");
                    showPopup(messages);

                    rpmValue = selfTestHelper.getDIDValue(RPM_DID);
                    if (rpmValue > 5) {
                        LOG.info("KOER validated , RPM value is : " + rpmValue);
                        return true;
                    }
                    engineRunFailCount++;
                } while (engineRunFailCount < 3);
            }
        }
        LOG.info("Failed to validate KOER !");
        return false;
    }

    /**
     * This method will show the KOER popup for Offline OBD scenario
     * @param koerMsgs : message text to be displayed in popup
     * @return the popup result
     */
    private boolean showKoerPopup(final String[] koerMsgs) {
        return SimplePopupRunnable
                .showPopup(Translator.getMessage("keystateManager.popup"),
                        koerMsgs,
                        "fdt.ok",
                        true);

    }

    /**
     * Any reply to the RPM DID is treated as engine off: the user is asked to switch off, then key
     * on, and true tells the caller to retry. With no reply, misses 1 and 2 (including misses
     * counted in checkPWRPACK) prompt for key on and return true; the third returns false.
     * Choosing exit at either prompt aborts the self test.
     */
    public boolean readRPM() {
        // get the RPM from PCM...
        selfTestHelper.getDIDValue(RPM_DID);
        // if there is to response to RPM DID,
        // engine might be running or off state.
        if (selfTestHelper.getResponse()) {
            // abort means engine is off
            messages[0] = Translator.getMessage("keystateManager.off");
            showPopup(messages);
            messages[0] = Translator.getMessage("keystateManager.key.on");
            if (showKeyStatePopup(messages)) {
                // stop here exit requested
                throw new SelftestAbortedException("Tests aborted due to exit from Key state popup");
            }
            return true;
        } else {
            // in case of no response,check for count is ok..
            noResponseCount++;
            if (noResponseCount < 3) {
                // show message to user
                messages[0] = Translator.getMessage("keystateManager.key.on");
                if (showKeyStatePopup(messages)) {
                    // stop here exit requested
                    throw new SelftestAbortedException("Tests aborted due to exit from Key state popup");
                }
                return true; // re-try again once again
            } else {
                // tried for the threshold and no response, return false/cancel
                return false;
            }
        }
    }

    /**
     * The following method will check if the vehicle is in ready state.
     *
     * @return boolean - true if the key state check passed otherwise false
     */
    private boolean checkReady() {
        // get thr powerpack value
        int powerPackValue = selfTestHelper.getDIDValue(POWRPCK_STATE);
        // check response is fine
        if (selfTestHelper.getResponse()) {
            // check for the value equal to 3
            if (powerPackValue == 3) {
                LOG.info("Ready State Validated !");
                return true;
            } else {
                // Any power pack value other than 3 shows the popup. While fewer than three
                // failures have been counted, it waits 1 s and re-reads; after that, each retry
                // goes through readRPM. checkRPMvalue resets the counter for each READY check.
                messages[0] = Translator.getMessage("keystateManager.check.ready.state");
                showPopup(messages);
                readyStateFailCountForCheckReady++;
                if (readyStateFailCountForCheckReady < 3) {
                    selfTestHelper.getSelfTestImpl().delayProcess(1000);
                    return checkReady();
                } else {
                    // read the rpm and check the rpm value
                    if (readRPM()) {
                        return checkReady();
                    } else {
                        return false;// abort condition
                    }
                }
            }
        } else {
            // No reply also retries through readRPM, without using the ready counter.
            if (readRPM()) {
                return checkReady();
            } else {
                return false;// abort condition
            }
        }

    }

    /**
    *
    * @param messages array of messages to be displayed in the popup
    * @return boolean option value
    */
   private boolean showKeyStatePopup(String[] messages) {
         // Returns the negation of the exit/continue popup result. Callers treat true as an exit
         // request.
         return !SimplePopupRunnable
               .showPopup(Translator.getMessage("keystateManager.popup"),
                     messages,
                   "fdt.exit",
                     "fdt.continue",
                     true);

  }

  /**
   *
   * @param messages array of messages to be displayed in the popup
   * @return boolean option value
   */
      private boolean showPopup(String[] messages) {
            // Single OK button. Most callers ignore the result; checkPCMNoResponseCount aborts
            // when it is false.
            return SimplePopupRunnable
                  .showPopup(Translator.getMessage("keystateManager.popup"),
                        messages,
                      "fdt.ok",
                        true);
   }

   /**
    * This method will show a pop up with graph to show the current battery charge status.
    */
   private void showPopupWithGraph(final int becmValue) {
      // Builds the popup on the display thread and opens it modeless, so the caller can go on to
      // start the update thread.
      DisplayUtils.syncExec(new Runnable() {

         @Override
         public void run() {
            graphPopup = new BarGraphPopUp(Translator.getMessage("keystateManager.popup"),
                  Translator.getMessage("keystateManager.battery.state"),
                  "fdt.exit",
                  becmValue,
                  minSoc);
            graphPopup.doModeless();
         }
      });
   }

   /**
    * This method will update the battery charge value in periodic interval.
    */
   public void startUpdateBatteryCharge() {
      // Reads the SOC DID about once a second and redraws the graph on the display thread until
      // the popup is gone. The caller blocks in join until then.
      final Thread graphViewThread = new HmiThread(new Runnable() {
         @Override
         public void run() {
            LOG.info("graph update thread has been started...");
            while (graphUpdating) {
               DisplayUtils.syncExec(new Runnable() {
                  @Override
                  public void run() {
                     try {
                        if (graphPopup != null && !graphPopup.isDisposed()) {
                           graphPopup.updateGraph(selfTestHelper.getDIDValue(BAT_CHA_DISPL), minSoc);
                        } else {
                           LOG.info("Stopping graph updating thread ");
                           graphUpdating = false;
                        }
                     } catch (Exception e) {
                        LOG.error("Uncaught exception was thrown whilst updating view!", e);
                        throw e;
                     }
                  }

               });
               // Uses this class's delayProcess, which swallows interruption, so interrupting this
               // thread does not end the loop.
               delayProcess(1000);
            }
            LOG.info("graph update thread has been thread has ended.");
         }
      }, "KEYSTATE GRAPH_THREAD");

      graphUpdating = true;
      graphViewThread.start();
      try {
         // If the waiting thread is interrupted, the method returns without waiting any further.
         graphViewThread.join();
      } catch (InterruptedException e) {
         LOG.error("Uncaught exception was thrown whilst updating view!", e);
      }

   }

    /**
     * The purpose of the method is to sleep the current thread.
     */
    public void delayProcess(long nMilliSeconds) {
        // The interrupt flag is not restored after it is caught.
        try {
            Thread.sleep(nMilliSeconds);
        } catch (InterruptedException ex) {
            // do not care if thread is interrupted while waiting
            LOG.info("Interrupted during sleep in KeyStateCheck", ex);
        }
    }
}
