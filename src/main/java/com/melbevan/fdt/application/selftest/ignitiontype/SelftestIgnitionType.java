package com.melbevan.fdt.application.selftest.ignitiontype;

import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Parameter;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SelftestIgnitionType holds the details of test to get correct ignition.
 */
public class SelftestIgnitionType {
  private static final Logger LOG = LoggerFactory.getLogger(SelftestIgnitionType.class);

  private boolean koeoExitEngineRunning;
  private boolean koeoChecked;
  private boolean keyOnExitSelected;

  /**
   * SelftestIgnitionType assign the global variables in the class.
   *
   * @param koeoExitEngineRunning selected or not as boolean value
   * @param koeoChecked selected or not as boolean value
   * @param keyOnExitSelected selected or not as boolean value
   */
  public SelftestIgnitionType(boolean koeoExitEngineRunning,
      boolean koeoChecked, boolean keyOnExitSelected) {
    this.koeoExitEngineRunning = koeoExitEngineRunning;
    this.koeoChecked = koeoChecked;
    this.keyOnExitSelected = keyOnExitSelected;
  }

  /**
   * Get value of koeoExitEngineRunning from user input.
   *
   * @return boolean value of user input for KOE test
   */
  public boolean isKoeoExitEngineRunning() {
    return koeoExitEngineRunning;
  }

  /**
   * Get value of koeoChecked from user input.
   * 
   * @return boolean value of user input for KOE test
   */
  public boolean isKoeoChecked() {
    return koeoChecked;
  }

  /**
   * Get value of keyOnExitSelected from user input.
   * 
   * @return boolean value of user input for KeyOn option
   */
  public boolean isKeyOnExitSelected() {
    return keyOnExitSelected;
  }

  public void setKoeoExitEngineRunning(boolean koeoExitEngineRunning) {
    this.koeoExitEngineRunning = koeoExitEngineRunning;
  }

  public void setKoeoChecked(boolean koeoChecked) {
    this.koeoChecked = koeoChecked;
  }

  public void setKeyOnExitSelected(boolean keyOnExitSelected) {
    this.keyOnExitSelected = keyOnExitSelected;
  }

  /**
   * getIgnitionType will get ignition type from the parametes of SELF_TEST_ID's,
   * if no ignition type found, default ignition type will be taken.
   *
   * @param module Current module heldby the Module class
   * @param testMenu KOEO or KOER
   * @param testId OnDemand or ContinuousTest ID
   * @return String as ignition type
   */
  public String getIgnitionType(Module module, String testMenu,
      String testId) {
    String selfTest = "SELF_TEST_";
    // The parameter name is built from the test id. For example, testId "CONT" looks up
    // "SELF_TEST_CONT_KEY_STATE".
    Parameter pKeyState = module.getParameter(selfTest + testId + "_KEY_STATE");
    String inginitionType = "";
    if (pKeyState != null) {
      // Known values are matched ignoring case and mapped to ignition names. Any other value is
      // returned exactly as stored.
      inginitionType = pKeyState.getValue();
      if (inginitionType.equalsIgnoreCase("KOER")) {
        inginitionType = "ENGINE_RUNNING";
      } else if (inginitionType.equalsIgnoreCase("ON")) {
        inginitionType = "KEY_ON";
      } else if (inginitionType.equalsIgnoreCase("OFF")) {
        inginitionType = "KEY_OFF";
      } else if (inginitionType.equalsIgnoreCase("ON_NOT_READY")) {
        inginitionType = "ON_NOT_READY";
      } else if (inginitionType.equalsIgnoreCase("READY")) {
        inginitionType = "READY";
      }
    }

    // default ignition type will be taken .
    if (inginitionType.isEmpty()) {
      inginitionType = getDefaultIgnitionType(testMenu, testId);
    }
    LOG.info("Ignition type: " + inginitionType);
    return inginitionType;
  }

  /**
   * getDefaultIgnitionType determines the ignition type when the module has no key state.
   * For CMDTCs or CONT the ignition type of keyOn is taken, unless the user selections clear it.
   * In case of Ondemand, testID with 0X will not have keyState,
   * so the menu selected KOEO/KOER will be taken as ignition type.
   *
   * @param menuTest KOEO or KOER
   * @param testId OnDemand or ContinuousTest ID
   * @return the default ignition type, or an empty string if none applies
   */
  private String getDefaultIgnitionType(String menuTest, String testId) {
    String defaultTest = "";
    // Locale.US keeps the "0X" prefix check independent of the default locale's case rules.
    String testVal = testId.toUpperCase(Locale.US);

    // CMDTCs or CONT gives KEY_ON. It gives "" when koeoChecked is set without
    // koeoExitEngineRunning, and keyOnExitSelected always forces "". This branch is tested before
    // the on-demand branches.
    if (menuTest.equalsIgnoreCase("CMDTCs") || testId.equalsIgnoreCase("CONT")) {
      defaultTest = "KEY_ON";
      if (koeoChecked) {
        if (koeoExitEngineRunning) {
          defaultTest = "KEY_ON";
        } else {
          defaultTest = "";
        }
      }
      if (keyOnExitSelected) {
        defaultTest = "";
      }
    } else if (testVal.startsWith("0X") && menuTest.equalsIgnoreCase("KOEO")) {
      defaultTest = "KOEO";
    } else if (testVal.startsWith("0X") && menuTest.equalsIgnoreCase("KOER")) {
      defaultTest = "ENGINE_RUNNING";
    }

    logOndemandFails(menuTest, testId, defaultTest);
    return defaultTest;
  }

  /**
   * Log that the default ignition type is used for a KOER continuous test without key state in MML.
   *
   * @param menuTest KOEO or KOER
   * @param testId OnDemand or ContinuousTest ID
   * @param defaultTest the default ignition type
   */
  private void logOndemandFails(String menuTest, String testId,
      String defaultTest) {
    // This only logs, and the returned default is not changed.
    if (testId.equalsIgnoreCase("CONT")
        && menuTest.equalsIgnoreCase("KOER")
        && defaultTest.equalsIgnoreCase("KEY_ON")) {
      LOG.info("KeyState not present in MML for CONT, taking default ignition type.");
    }
  }

}
