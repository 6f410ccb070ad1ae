package com.melbevan.fdt.application.core.batthealth;

import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The error popups shared by the battery health tools: data missing from the vehicle or the MML,
 * a configuration file that can't be parsed, and a configuration parameter missing from it. The
 * last two end the tool once the user has read them.
 */
public final class BattHealthUtility {

    private static final Logger LOG = LoggerFactory.getLogger(BattHealthUtility.class);

    private static final String TITLE = "batt.health.title";

    private BattHealthUtility() {
    }

    /**
     * Tells the user that a piece of data the tool needs (a module, an MML parameter, the vehicle
     * line) is missing or not supported; the caller decides whether to go on.
     */
    public static void dataFailurePopup(HmiComplexToolApplication<?> complexToolApplication, String dataName,
            String value) {
        LOG.error("Battery health data failure: {} {}", dataName, value);
        showPopup(new String[] {Translator.getMessage("app.error"), dataName + ": " + value});
    }

    /**
     * Tells the user that the configuration file could not be read, stores the error and ends the
     * tool.
     */
    public static void dataParsingErrorPopup(HmiComplexToolApplication<?> complexToolApplication,
            Application application, Exception e, String fileName) {
        LOG.error("Battery health configuration file {} could not be parsed", fileName, e);
        AuthorLogUtil.storeApplicationError(application, e, ApplicationState.DATA_FATAL_ERROR, Severity.HIGH,
                ApplicationStateSubtype.MML);
        showPopup(new String[] {Translator.getMessage("app.error"), fileName + ": " + e.getMessage()});
        stop(complexToolApplication);
    }

    /**
     * Tells the user that a configuration parameter is missing, stores the error and ends the tool.
     */
    public static void configParamMissingPopup(HmiComplexToolApplication<?> complexToolApplication,
            Application application, Exception e) {
        LOG.error("Battery health configuration parameter missing", e);
        AuthorLogUtil.storeApplicationError(application, e, ApplicationState.DATA_FATAL_ERROR, Severity.HIGH,
                ApplicationStateSubtype.MML);
        showPopup(new String[] {Translator.getMessage("app.error"), String.valueOf(e.getMessage())});
        stop(complexToolApplication);
    }

    private static void showPopup(String[] messages) {
        SimplePopupRunnable.showPopup(Translator.getMessage(TITLE), messages, "fdt.exit", true);
    }

    private static void stop(HmiComplexToolApplication<?> complexToolApplication) {
        if (complexToolApplication != null) {
            complexToolApplication.stopApplication();
        }
    }
}
