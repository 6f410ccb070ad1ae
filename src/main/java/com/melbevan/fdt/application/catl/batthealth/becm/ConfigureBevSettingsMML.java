package com.melbevan.fdt.application.catl.batthealth.becm;

import com.melbevan.fdt.application.catl.batthealth.CatlBattHealthImpl;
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
 * Reads MML parameters from the module and splits their values.
 */
public class ConfigureBevSettingsMML {

    /**
     * Logger for this class.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ConfigureBevSettingsMML.class);

    /**
     * The module we are interfacing with. Used to gather Module Parameters aka MML commands.
     *
     * @see #stringArrayMML(String)
     * @see #ConfigureBevSettingsMML(Module, CatlBattHealthImpl)
     */
    private Module module = null;

    /**
     * Instance of CatlBattHealthImpl class is used for logging and error reporting.
     */
    private CatlBattHealthImpl catlBattHealthImpl;

    /**
     * Constructor.
     *
     * @param module The hardware we are interfacing with
     * @param impl instance of CatlBattHealthImpl class
     * @see Module
     */
    public ConfigureBevSettingsMML(Module module, CatlBattHealthImpl impl) {
        this.module = module;
        this.catlBattHealthImpl = impl;
    }

    /**
     * Reads the given MML parameter from the module and splits its value.
     *
     * @param mmlParameter the MML parameter to read from the module.
     * @return vinExtSplit the MML Parameter value in String[] form (eg. "I:1,W:5"), or {"0"} if no value was returned
     */
    public String[] stringArrayMML(String mmlParameter) {
        // pass the MML parameter loaded from the beginning
        StringBuilder stBuildExt = new StringBuilder();

        LOG.info("Reading MML parameter: " + mmlParameter);
        AuthorLogUtil.createAuthorLogInfo(catlBattHealthImpl.getApplication(),
                "Reading MML parameter of Catl Batt Health:" + mmlParameter);

        // The module's full parameter text is read once per call. Nothing here caches it.
        stBuildExt.append(CommonParamUtils.getModuleParameter(module, mmlParameter));

        // "0" and "" both count as no value and lead to the error path below.
        if (!stBuildExt.toString().equals("0") && !stBuildExt.toString().equals("")) {

            // Splits it off to the parameter delineation (right of the :)
            // stBuildExt is the string which contains the complete parameter from
            // which we get the MML parameter value
            String vinExt = stBuildExt.substring(stBuildExt.indexOf(":") + 1, stBuildExt.length());

            // split drops trailing empty strings, so "3,4," gives {"3","4"}. A value with nothing
            // after the colon gives {""}.
            String[] vinExtSplit = vinExt.split(",");

            LOG.info("The value of MML parameter is: " + vinExt);
            AuthorLogUtil.createAuthorLogInfo(catlBattHealthImpl.getApplication(),
                    "The value of MML parameter of Catl Batt Health is:" + vinExt);

            return vinExtSplit;

        } else {
            // The fallback is {"0"}, so index 0 is always present for callers.
            String[] fallbackValues = {"0"};

            // logging statement for the UI to report to the user
            LOG.info("MML parameter returned no value");
            // Using this to log error because there was no MML value returned
            Exception e = new Exception("MML parameter is 0 or empty");

            // Besides returning the fallback, this logs the error, records it as a high-severity
            // MML data fatal error, and shows a popup naming the parameter.
            AuthorLogUtil.createAuthorLogInfo(catlBattHealthImpl.getApplication(),
                    "MML parameter returned value is:" + stBuildExt);
            // send exception mssg to the file
            AuthorLogUtil.createAuthorErrorLogSnapshot(catlBattHealthImpl.getApplication(), e.getMessage(), e);
            // creates a Defect for if the config parameters data could not be completely parsed due to MML readings
            AuthorLogUtil.storeApplicationError(catlBattHealthImpl.getApplication(), e,
                    ApplicationState.DATA_FATAL_ERROR, Severity.HIGH, ApplicationStateSubtype.MML);
            // utility popup implementation which displays popup message with the MML Parameter which raised error
            BattHealthUtility.dataFailurePopup(catlBattHealthImpl.getComplexToolApplication(),
                    "MML Parameter", mmlParameter);

            return fallbackValues;
        }
    }

    /**
     * Method determines what organization will mean for that vehicle. The first value of the version MML parameter
     * determines how the set up organization will be.
     *
     * @return string determines which organizational setup that we will use
     */
    public String determineProgram() {
        // simple check for program
        // first index will have a 0 or 1 in it
        return stringArrayMML("BECM_Batt_Display_Bev_Version_CATL")[0];
    }

}
