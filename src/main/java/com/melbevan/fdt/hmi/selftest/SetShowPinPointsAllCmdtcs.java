/*
 * Handles the page's __fdtSetShowPinPointLinks call. It reads one Boolean from the page and stores
 * it as the skip-pinpoint-links preference. It then records a Selftest tool-action event
 * describing the checkbox change and saves the preferences. A true value means skip, so it is
 * logged as unchecking the checkbox.
 */
package com.melbevan.fdt.hmi.selftest;

import com.melbevan.fdt.hmi.core.application.ToolActionEventLogger;
import com.melbevan.fdt.hmi.host.popups.ApplicationPreferencesHelper;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ToolActionType;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is called when All CMDTCs Test Get Links to Pinpoint Tests Checkbox event is fired.
 */
@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class SetShowPinPointsAllCmdtcs extends BrowserFunction {

    private static final String JS_FUNCTION_NAME = "__fdtSetShowPinPointLinks";
    /**
     * Define a logger.
     */
    private static final Logger LOG = LoggerFactory.getLogger(SetShowPinPointsAllCmdtcs.class);
    /**
     * The shared preferences helper: function sets the flag on it and then asks it to save.
     */
    private ApplicationPreferencesHelper appPrefHelper = ApplicationPreferencesHelper.getInstance();

    /**
     * Constructor of {@link SetShowPinPointsAllCmdtcs}.
     * 
     * @param browser
     *            the SWT HTML Browser
     * @param selfTestHmiApplication
     *            the selftest host application
     */
    public SetShowPinPointsAllCmdtcs(Browser browser, SelfTestHmiApplication selfTestHmiApplication) {
        // Only registers the JavaScript name; the selftest application argument is not stored.
        super(browser, JS_FUNCTION_NAME);
    }

    @Override
    public Object function(Object[] arguments) {
        // The page must pass a Boolean first; a null fails on unboxing with NullPointerException,
        // and another type with ClassCastException.
        final boolean isSkipPinPointsTestLink = (Boolean) arguments[0];
        appPrefHelper.setSkipPinPointsTestLink(isSkipPinPointsTestLink);
        ToolActionType toolActionType = new ToolActionType();
        toolActionType.setToolName("Selftest");
        // The flag is the inverse of the checkbox: skipping the links means the box was unchecked.
        if (isSkipPinPointsTestLink) {
            toolActionType.setActionType("Unchecking All CMDTCs Test Get Links to Pinpoint Tests Checkbox");
        } else {
            toolActionType.setActionType("Checking All CMDTCs Test Get Links to Pinpoint Tests Checkbox");
        }
        ToolActionEventLogger.generateEventForToolAction(toolActionType, "G1823198");
        // Saving comes after both the flag update and the event, so the stored preferences hold
        // the value just set.
        appPrefHelper.saveApplicationPreferences();

        return null;
    }

}
