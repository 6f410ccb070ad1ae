package com.melbevan.fdt.application.highpressurefueltest.common;

import com.melbevan.etis.runtime.services.common.exceptions.DataDecodingException;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.highpressurefueltest.HighPressureFuelTestImpl;
import com.melbevan.fdt.application.highpressurefueltest.comms.SystemSelect;
import com.melbevan.fdt.application.highpressurefueltest.select.ProcessHPFTPreConditions;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.services.vehicle.model.Module;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Brings up all the Pre-condition Pop-ups like Key state,
 * Gear state etc.
 */
public class HookupScreenAndPopup {

  private final HighPressureFuelTestImpl hpftImpl;
  private final SystemSelect systemSelect;
  /**
   * Set on the first call to getGearState(). isBrakePedalDepressed() needs it, so the gear check
   * must run first.
   */
  private ProcessHPFTPreConditions preCons;

  private static final Logger LOG =
      LoggerFactory.getLogger(HookupScreenAndPopup.class);
  /**
   * Set by getBatteryState(). isBrakeRequired() reads it, so the battery check must run before the
   * brake check.
   */
  private Module module;
  /**
   * Any failed check sets this to true. Only setExit() sets it back to false.
   */
  private boolean exit = false;
  private Common common;

  private Common getCommon() {
    if (common == null) {
      common = new Common();
    }
    return common;
  }

  public HookupScreenAndPopup(SystemSelect systemSelect, HighPressureFuelTestImpl hpftImpl) {
    this.systemSelect = systemSelect;
    this.hpftImpl = hpftImpl;

  }

  /**
   * This method will return state of the ignition boolean.
   *
   * @param testVal testVal
   */

  public boolean getIgnitionState(String testVal) {
    boolean validRpmValue = hpftImpl.getKeyStateManager().ignitionStateRequest(testVal);
    if (validRpmValue) {
      LOG.debug("Return to caller - verified requested Ignition State");
    } else {
      LOG.error("validRpmValue is not  valid..");
      exit = true;
    }
    return validRpmValue;
  }

  /**
   * This method will return state of the Battery boolean.
   *
   * @param testVal testVal
   */

  public boolean getBatteryState(String testVal) {
    // This refreshes the module on every battery check, before the state request.
    this.module = hpftImpl.getModuleBasedOnAddr(hpftImpl.getModuleAddress());
    LOG.debug("module: " + module);
    boolean validBatteryValue = hpftImpl.getCheckStatus().preCondtionsStateRequest(testVal);
    if (validBatteryValue) {
      LOG.debug("Return to caller - verified requested battery State");
    } else {
      LOG.error("validBatteryValue is not valid..");
      exit = true;
    }
    return validBatteryValue;
  }

  /**
   * This method will check DTCs in Module.
   *
   * @return boolean
   */
  public boolean checkDTC(BusyScreen busyScreen) {

    try {
      if (!hpftImpl.checkForDTCs()) {
        return true;
      }
      // The busy screen is closed only when a DTC is found, so the popup is not hidden behind it.
      busyScreen.closeBusyScreen();
      LOG.debug("CMP/CKP DTC is found, please correct the issue before continuing with the test/application.");

      if (hpftImpl.getCheckFailures().getFaliureState("FST_POPUP_DTCs_present")) {
        return true;
      } else {
        exit = true;
        return false;
      }

    } catch (FdtCommsException e) {
      // ok lets make sure the Key State is at Key On Engine off before reattempt
      boolean bKeyStatePassed = getIgnitionState("KOEO");
      if (!bKeyStatePassed) {
        LOG.error("User cancelled from Key State Popup ", e);
        if (hpftImpl.getCheckFailures().getFaliureState("FST_POPUP_RIF_UNABLE_TO_RUN")) {
          return checkDTC(busyScreen);
        } else {
          LOG.debug("User does not want to retest, exit the application");
          // User does not wish to attempt a retest
          return false;
        }
      } else {
        return checkDTC(busyScreen);
      }
    }
  }

  /**
   * This method will verify that Clutch is pushed, Gear is neutral.
   *
   * @param testVal testVal
   */

  public boolean getGearState(String testVal) throws FdtCommsException {

    String[] messages = new String[1];
    if (preCons == null) {
      preCons = systemSelect.getProcessHPFTPreConditions();
    }

    boolean validGearValue = checkGearValue();
    if (!validGearValue) {
      messages[0] = "fst.parkClutchCheck.m1";
      if (SimplePopupRunnable
          .showPopup("keystateManager.popup", messages, "fdt.cancel", "fdt.ok")) {
        return getGearState(testVal);
      }
      messages[0] = "fst.parkClutchCheck.m2";
      if (SimplePopupRunnable
          .showPopup("keystateManager.popup", messages, "fdt.cancel", "fdt.ok")) {
        return getGearState(testVal);
      }
      LOG.debug("Exit to Caller - Unable to verify requested clutch state");
      exit = true;
    } else {
      LOG.debug("Return to caller - verified requested clutch State");
    }

    return validGearValue;

  }

  private boolean checkGearValue() throws FdtCommsException {
    boolean validGearValue = false;
    try {
      validGearValue = preCons.validateGearCondition();
    } catch (DataDecodingException e) {
      // A decoding or runtime error counts as a failed gear check. Comms exceptions still go to
      // the caller.
      LOG.error("DataDecodingException or FdtCommsException thrown: " + e);
    } catch (ComplexToolException e) {
      LOG.error("ComplexToolException : " + e);
    } catch (FordEtisRuntimeException e) {
      LOG.error("RuntimeException : " + e);
    }
    return validGearValue;
  }

  /**
   * Verifies that the brake is depressed.
   *
   * @return boolean
   */
  public boolean isBrakePedalDepressed() throws FdtCommsException {
    if (!isBrakeRequired()) {
      return true;
    }
    String[] m1 = {"fst.brakePedalCheck.m1"};
    String[] m2 = {"fst.brakePedalCheck.m2"};
    if (!preCons.validateBrakePedalCondition()) {
      if (!SimplePopupRunnable
          .showPopup("keystateManager.popup", m1, "fdt.exit", "fdt.continue")) {
        if (!SimplePopupRunnable
            .showPopup("keystateManager.popup", m2, "fdt.exit", "fdt.continue")) {
          LOG.debug("Exit to Caller - Unable to verify requested clutch state");
          exit = true;
          return false;
        }
      }
      return isBrakePedalDepressed();
    } else {
      LOG.debug("Return to caller - verified requested Brake Pedal State");
    }
    return true;
  }

  /**
   * A brake is required when the module's DUALFUEL parameter is "TRUE" in any case, or when the
   * test uses the new crank PID.
   */
  private boolean isBrakeRequired() {
    return "TRUE".equalsIgnoreCase(CommonParamUtils.getModuleParameter(module, "DUALFUEL"))
           || hpftImpl.isNewCrankPID();
  }

  public boolean isExit() {
    return this.exit;
  }

  public void setExit(boolean exit) {
    this.exit = exit;
  }

  /**
   * Shows the key state instruction screens configured in the module parameters.
   *
   * @deprecated no longer recommended for use.
   * @param module     should be module object
   * @param testVal    should be testval name used in popup screens
   * @param screenNme must be valid screen name in instruction based popups
   * @return result of the instruction screen, false if no screen was shown
   */
  @Deprecated
  public boolean showScreenState(Module module, String testVal,
      String screenNme) {
    boolean popupContinue = false;
    String instructionScreen = "FST_POPUP_" + testVal + screenNme;
    String screenName = getKeyStateScreenName(module, instructionScreen);
    if (!screenName.equals("")) {
      List<String> screenList = Arrays.asList(screenName.split("\\s*~\\s*"));
      String screenValue = "";
      StringBuilder sb = new StringBuilder();
      if (!screenList.isEmpty() && !screenList.contains("NULL")
          && screenList.size() >= 2) {
        screenValue = screenList.get(0);
        for (int i = 1; i < screenList.size(); i++) {
          sb.append(screenList.get(i).
              toUpperCase(Locale.US)).append("~");
        }
        //Displays instruction screens depending on KeyState
        popupContinue = getCommon()
            .showKeyStateInstScreen(hpftImpl.getComplexToolApplication(), "highPressureFuelTestPopUp", screenValue, sb);
      }
    }
    return popupContinue;
  }

  /**
   * Gets the correct screen name value stored in the module parameters.
   *
   * @param module              should be module object
   * @param instructionScreen parameter that holds the screen name.
   * @return the screen name, or an empty string if none is set
   */
  public String getKeyStateScreenName(Module module, String instructionScreen) {
    String parameterValue;
    parameterValue = CommonParamUtils.getModuleParameter(module, instructionScreen);
    // Returns the module parameter as it is. An empty value stays empty.
    return parameterValue.isEmpty() ? "" : parameterValue;
  }

}
