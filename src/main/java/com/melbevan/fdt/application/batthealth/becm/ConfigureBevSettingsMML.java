package com.melbevan.fdt.application.batthealth.becm;

import com.melbevan.fdt.application.batthealth.BattHealthImpl;
import com.melbevan.fdt.application.core.batthealth.BattHealthUtility;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to check MML Parameters and Vin code.
 */
public class ConfigureBevSettingsMML {

    private static final Logger LOG = LoggerFactory.getLogger(ConfigureBevSettingsMML.class);

    private Module module;
    private BattHealthImpl impl;

    // Array of programs supported to send message with 0x4092
    private final String[] bevVersionComp = {"727", "363", "363_ER"};

    /**
     * Configure bev settings mml.
     *
     * @param module the module
     * @param impl   the batt health impl
     */
    public ConfigureBevSettingsMML(Module module, BattHealthImpl impl) {
        this.module = module;
        this.impl = impl;
    }

    /**
     * Configure bev settings mml.
     *
     * @param module the module
     */
    public ConfigureBevSettingsMML(Module module) {
        // impl stays null here. stringArrayMML always calls impl.getApplication(), and
        // getVehicleLine does so when the value is empty or "0", so those paths need an instance
        // built with impl.
        this.module = module;
    }

    /**
     * Configure bev settings mml.
     */
    public ConfigureBevSettingsMML() {

    }

    /**
     * Configure bev settings mml.
     *
     * @param impl the impl
     */
    public ConfigureBevSettingsMML(BattHealthImpl impl) {
        this.impl = impl;
    }

    /**
     * Method for VIn decode.
     *
     * @param vin
     * @return Extended or Standard String
     */
    public String vinDecode(String vin) {
        String[] vinExtSplit = stringArrayMML("BECM_Batt_VIN_Extended");   //Reading MML parameter.
        // Uses the character at index 7, the eighth VIN character, so vin needs at least 8
        // characters.
        boolean batteryCapacity = checkIfExt(vin.substring(7, 8), vinExtSplit);  //Checking whether vehicle having standard or extended battery capacity.
        if (batteryCapacity) {
            return "Extended";
        }
        return "Standard";
    }

    /**
     * Method to check whether the specific vehicle has extended or standard battery.
     *
     * @param vinCode
     * @param mmlChoices
     * @return boolean value
     */
    public boolean checkIfExt(String vinCode, String[] mmlChoices) {
        //Set initial extended parameter.
        boolean foundMatch = false;

        //Loop through MML choices to see if there is a match
        for (int i = 0; i < mmlChoices.length; i++) {
            // Exact, case-sensitive comparison. The first match ends the loop.
            if (vinCode.equals(mmlChoices[i])) {
                foundMatch = true;
                break;
            }
        }
        return foundMatch;
    }

    /**
     * Method to check bevPhase3 value exist in mml.
     *
     * @return String
     */
    public String checkMMLForBattPhase3() {
        String mmlParameter = "BECM_batt_phase_3";
        StringBuilder stBuildExt = new StringBuilder();
        LOG.info("Reading MML parameter: BECM_batt_phase_3 ");
        String mmlBattPhase3Value = CommonParamUtils.getModuleParameter(module, "BECM_batt_phase_3");
        // Returns the text after the first ':'. For example, "X:727P3" gives "727P3". With no
        // colon, indexOf is -1, so the whole value is returned. An empty value is returned as-is.
        if (!mmlBattPhase3Value.isEmpty()) {
            LOG.info("Battery Phase 3 Value exist in mml.");
            stBuildExt.append(mmlBattPhase3Value);
            String batteryPhase3Value = stBuildExt.substring(stBuildExt.indexOf(":") + 1, stBuildExt.length());
            LOG.info("Battery Phase 3 Value : " + batteryPhase3Value);
            return batteryPhase3Value;
        }
        LOG.info("Battery Phase 3 Value does not exist in mml.");
        return mmlBattPhase3Value;
    }

    /**
     * Method to check whether the TVC functionality is needed in whole vehicles.
     *
     * @return boolean value
     */
    public boolean checkMMLForTVCDisplay() {
        String mmlParameter = "BECM_Batt_TargetVolt_Displ";
        // True only when the value is exactly "FALSE". Any other value, including an empty one,
        // gives false.
        boolean mmlForTVC = CommonParamUtils.getModuleParameter(module, "BECM_Batt_TargetVolt_Displ")
                .equals("FALSE");
        LOG.info("TVC value from mml: {}", mmlForTVC);
        return mmlForTVC;
    }

    /**
     * Return vehicle Line parameter
     *
     * @return String
     */
    public String getVehicleLine() {

        String mmlParameter = "BECM_Batt_Display_Bev_Version";
        StringBuilder stBuildExt = new StringBuilder();
        LOG.info("Reading MML parameter: BECM_Batt_Display_Bev_Version ");
        stBuildExt.append(CommonParamUtils.getModuleParameter(module, "BECM_Batt_Display_Bev_Version"));
        if (stBuildExt.toString()
                .equals("") || stBuildExt.toString()
                .equals("0")) {

            LOG.info("MML parameter returned no value");
            AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "MML parameter returned no value");
            Exception e = new Exception("There is no MML parameter");
            AuthorLogUtil.storeApplicationError(impl.getApplication(), e, ApplicationState.DATA_FATAL_ERROR, Severity.HIGH, ApplicationStateSubtype.MML);
            BattHealthUtility.dataFailurePopup(impl.getComplexToolApplication(), "MML Parameter", "BECM_Batt_Display_Bev_Version");
        }
        // Returns the text before the first ':'. A value without a colon, including the empty or
        // "0" case after the popup, is returned whole.
        int colonIndex = stBuildExt.indexOf(":");
        return colonIndex < 0 ? stBuildExt.toString() : stBuildExt.substring(0, colonIndex);

    }

    /**
     * Method for reading the MML parameter and splits the MML parameter based on comma and return list of string.
     *
     * @param mmlParameter
     * @return String of array
     */
    public String[] stringArrayMML(String mmlParameter) {

        StringBuilder stBuildExt = new StringBuilder();
        LOG.info("Reading MML parameter: " + mmlParameter);
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Reading MML parameter of Batt Health:" + mmlParameter);
        stBuildExt.append(CommonParamUtils.getModuleParameter(module, mmlParameter));
        if (!(stBuildExt.toString()
                .equals("") || stBuildExt.toString()
                .equals("0"))) {
            // The text after the first ':' is split on commas. For example, "X:A,B" gives
            // ["A","B"], and trailing empty entries are dropped by split.
            String vinExt = stBuildExt.substring(stBuildExt.indexOf(":") + 1, stBuildExt.length());
            String[] vinExtSplit = vinExt.split(",");  //Splitting MML parameter with ","
            LOG.info("The value of MML parameter is: " + vinExt);
            AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "The value of MML parameter of Batt Health is:" + vinExt);
            return vinExtSplit;
        }
        // After logging the fatal error and showing the popup, callers get the one-element array
        // {"0"} rather than null.
        String fallbackValues[] = {"0"};
        LOG.info("MML parameter returned no value");
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "MML parameter returned no value");
        Exception e = new Exception("There is no MML parameter");
        AuthorLogUtil.storeApplicationError(impl.getApplication(), e, ApplicationState.DATA_FATAL_ERROR, Severity.HIGH, ApplicationStateSubtype.MML);
        BattHealthUtility.dataFailurePopup(impl.getComplexToolApplication(), "MML Parameter", mmlParameter);
        return fallbackValues;
    }

    /**
     * This method will read mml parameter for current program and return current program
     *
     * @return The program identifier string
     */
    public String determineProgram() {
        // The first comma-separated entry after the colon.
        return stringArrayMML("BECM_Batt_Display_Bev_Version")[0];
    }

    /**
     * Determines whether the current program is supported to send message for 0x4092
     *
     * @return If program is supported or not
     */
    public boolean is4092MessageSupported() {
        String program = determineProgram();
        for (String s : bevVersionComp) {
            if (s.equalsIgnoreCase(program)) {
                LOG.info("Vehicle program is supported for 4092");
                return true;
            }
        }
        LOG.info("Vehicle program does not support 4092");
        return false;
    }
}
