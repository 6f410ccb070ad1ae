package com.melbevan.fdt.hmi.tools.checkstate;

import com.melbevan.fdt.application.core.comms.CommsServicesValidateDIDValues;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks the status of battery before running the test based on it displays the
 * pop-up on screen .
 *
 */
public class CheckStatus {

    private static final Logger LOG = LoggerFactory.getLogger(CheckStatus.class);
    private CommsServicesValidateDIDValues commsServicesValidateDID = null;
    /**
     * The check is strictly greater than, so exactly 11.5 fails.
     */
    static final double BATTERY_PASS_VAL = 11.5;
    private double batteryVoltage;
    private boolean validDIDValue;

    /**
     * Constructor
     * 
     * @param commsServices
     */
    public CheckStatus(final CommsServicesValidateDIDValues commsServices) {
        this.commsServicesValidateDID = commsServices;

    }

    /**
     * Checks whether the battery voltage is above the pass value.
     *
     * @param ignitionStateType
     * @return true if the battery voltage passes
     */
    private boolean checkDIDValue(final String ignitionStateType) {

        // The result depends only on the batteryVoltage field, which validateRequestedCondition
        // reads just before calling this.
        boolean status = false;

        if (batteryVoltage > BATTERY_PASS_VAL) {
            LOG.info("Battery is greater than 11.5");
            status = true;
        } else {
            LOG.info("Battery is less than 11.5");
        }

        return status;

    }

    /**
     * Reset at the start of each showModelPopup call, so a stale true never leaks into a later
     * call.
     */
    private boolean popupContinue = false;

    /**
     * Common utilities.
     */
    private Common common;

    /**
     * Get the instance of Common class
     * 
     * @return - {@link Common}
     */
    private Common getCommon() {
        if (common == null) {
            common = new Common();
        }
        return common;
    }

    /**
     * Check if the existing state of vehicle is same as requested state
     * 
     * @param testType
     * @return boolean
     */

    public boolean preCondtionsStateRequest(final String testType) {
        boolean bReturn = false;

        // For fuel types H and E, the battery check is skipped. The popup key then becomes
        // "FST_POPUP_" + testType, because the prefix part is empty.
        if (checkVehicleFuelType()) {
            bReturn = showModelPopup("", testType);
            LOG.info("Exit to Caller - Unable to verify requested State");
        } else {
            bReturn = validateRequestedCondition(testType);
        }
        return bReturn;
    }

    /**
     * Vehicle type check: valid vehicle type - fuel type is H or E. The
     * logic checks the H &E fuel type. Otherwise, validate the pre-conditions
     * and gives precondition menu.
     * 
     * @return
     */
    private boolean checkVehicleFuelType() {
        final String fuelType = commsServicesValidateDID
                .getKeyStateScreenName("SELF_TEST_FUEL_TYPE");
        // A null fuel type matches neither value and leads to the battery check.
        return "H".equals(fuelType) || "E".equals(fuelType);
    }

    /**
     * Validate the Battery check
     * 
     * @param testVal
     */
    private boolean validateRequestedCondition(final String testVal) {

        // A single-element array is reused for the first and then the second message.
        String[] messages = new String[1];

        // Get the value of signal to check state from MML and display error pop
        // up
        batteryVoltage = commsServicesValidateDID.getDIDValue();

        LOG.info("Value of signal received: {}", batteryVoltage);
        validDIDValue = checkDIDValue(testVal);

        if (!validDIDValue) {

            messages[0] = "fst.batteryCheck.m1";

            // If both popups return false, the method gives up. If either returns true, the
            // voltage is read again and the check repeats.
            if (!SimplePopupRunnable.showPopup("keystateManager.popup", messages, "fdt.exit", "fdt.continue")) {

                messages[0] = "fst.batteryCheck.m2";

                if (!SimplePopupRunnable.showPopup("keystateManager.popup", messages, "fdt.exit", "fdt.continue")) {

                    return false;
                }
            }
            // The inner call's return value is discarded. The validDIDValue field it overwrites
            // carries the outcome back to the return below.
            validateRequestedCondition(testVal);
        } else {
            LOG.info("Return to caller - verified requested State");
        }

        return validDIDValue;
    }

    /**
     * Display the status popup message based on the current signal value.
     * 
     * @param testVal
     * @param screenNme
     */
    @Deprecated
    private boolean showModelPopup(final String testVal, final String screenNme) {
        popupContinue = false;
        // Example: testVal "" and screenNme "X" give "FST_POPUP_X".
        final String instructionScreen = "FST_POPUP_" + testVal + screenNme;
        LOG.info("Instruction popup name: " + instructionScreen);

        // Load pop-up msg from MML file
        final String screenName = commsServicesValidateDID.getKeyStateScreenName(instructionScreen);
        LOG.info("Popup name from MML: " + screenName);

        // An empty name shows no popup and returns false.
        if (!"".equals(screenName)) {
            // remove leading and ending spaces then tokenize
            final List<String> screenList = Arrays.asList(screenName.split("\\s*" + "~" + "\\s*"));
            String screenValue = "";
            final StringBuilder sb = new StringBuilder();

            // At least a screen name plus one entry is needed, and any "NULL" token suppresses the
            // popup.
            if (!screenList.isEmpty() && !screenList.contains("NULL") && screenList.size() >= 2) {
                screenValue = screenList.get(0);
                // The remaining tokens are uppercased with the US locale, each followed by "~":
                // [Scr, a, b] gives "A~B~".
                for (int i = 1; i < screenList.size(); i++) {
                    sb.append(screenList.get(i).toUpperCase(Locale.US)).append("~");
                }
                // Call common method to show the specific model screens
                popupContinue = getCommon().showKeyStateInstScreen(
                        commsServicesValidateDID.getComplexToolApplication(), "SelfTestPopUp", screenValue, sb);
            }

        }
        return popupContinue;
    }

}
