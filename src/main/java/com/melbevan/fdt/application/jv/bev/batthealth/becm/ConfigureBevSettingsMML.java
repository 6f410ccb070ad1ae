/*
 * Reads two MML module parameters through CommonParamUtils for the module held by
 * JVBevBattHealthImpl. getVehicleLine returns the version text after the first colon and, when the
 * value is absent or "0", records a fatal data error and shows a failure popup.
 * showBatteryStateOfHealth turns the omit flag into a show flag.
 */
package com.melbevan.fdt.application.jv.bev.batthealth.becm;

import com.melbevan.fdt.application.core.batthealth.BattHealthUtility;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.jv.bev.batthealth.JVBevBattHealthImpl;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The <code>ConfigureBevSettingsMML</code> class is used to get the vehicle
 * line and BECM details
 */
public class ConfigureBevSettingsMML {

    private JVBevBattHealthImpl impl;
    private static final Logger LOG = LoggerFactory.getLogger(ConfigureBevSettingsMML.class);

    public ConfigureBevSettingsMML(JVBevBattHealthImpl impl) {
        this.impl = impl;
    }

    protected String getVehicleLine() {
        String mmlParameter = "BECM_Batt_Display_Bev_Version_JV";
        StringBuilder stBuildExt = new StringBuilder();
        LOG.info("Reading MML parameter: " + "BECM_Batt_Display_Bev_Version " );

        // A null parameter is appended as empty text, so it matches the empty or "0"
        // check below.
        String paramValue = CommonParamUtils.getModuleParameter(impl.getModule(), mmlParameter);
        stBuildExt.append(paramValue != null ? paramValue : "");

        // The error path logs, stores a DATA_FATAL_ERROR and shows a popup, but does not return
        // early; the method still goes on to the substring below.
        if (stBuildExt.toString().equals("") || stBuildExt.toString().equals("0")) {
            LOG.info("MML parameter returned no value");
            AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "MML parameter returned no value");
            Exception e = new Exception("There is no MML parameter");
            AuthorLogUtil.storeApplicationError(impl.getApplication(), e, ApplicationState.DATA_FATAL_ERROR,
                    Severity.HIGH, ApplicationStateSubtype.MML);
            BattHealthUtility.dataFailurePopup(impl.getComplexToolApplication(), "MML Parameter", "BECM_Batt_Display_Bev_Version_JV");
        }
        // Keeps only the text after the first colon: "V1:ABC" gives "ABC". With no colon indexOf
        // is -1, so the start is 0 and the whole text is returned; empty text returns "".
        return stBuildExt.substring((stBuildExt.indexOf(":") + 1), (stBuildExt.length()));
    }

    public boolean showBatteryStateOfHealth() {
        boolean showStateOfHealth;
        String mmlParameter = "BECM_Batt_OMIT_SOHDispl_740";
        String mmlBattStateOfHealth = CommonParamUtils.getModuleParameter(impl.getModule(), mmlParameter);

        LOG.info("MML value of BECM_Batt_OMIT_SOHDispl_740 :" + mmlBattStateOfHealth);
        // Only "true", in any letter case, hides the state of health; null or any other value
        // shows it.
        if (mmlBattStateOfHealth != null && mmlBattStateOfHealth.equalsIgnoreCase("true")) {
            showStateOfHealth = false;
        } else {
            showStateOfHealth = true;
        }
        return showStateOfHealth;
    }

}
