/*
 * Exposes one JavaScript function to the instruction page. When the page calls it, the application
 * view switches the instruction tab to the ultrasonic instruction page.
 */
package com.melbevan.fdt.hmi.ultrasonic.cracktest;

import com.melbevan.fdt.hmi.core.application.HmiApplicationView;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UltrasonicContinueFunction extends BrowserFunction {
    private static final Logger LOG = LoggerFactory
            .getLogger(UltrasonicContinueFunction.class);

    /**
     * The page must call this global name for function to run.
     */
    private static final String JS_FUNCTION_NAME = "__ultrasonicOnContinueAction";

    private UltrasonicHmiApplication ultrasonicHmiApplication;

    public UltrasonicContinueFunction(Browser browser, UltrasonicHmiApplication ultrasonicHmiApplication) {
        super(browser, JS_FUNCTION_NAME);
        this.ultrasonicHmiApplication = ultrasonicHmiApplication;
    }

    @Override
    public Object function(Object[] arguments) {
        // Assumes ultrasonicHmiApplication is non-null, which is the case only while the owning
        // UltrasonicBrowserFunction has not been disposed.
        HmiApplicationView hmiApplicationView = ultrasonicHmiApplication.getHmiApplicationView();
        LOG.info("ultrasonic browser function running");
        // Views of any other type are ignored, so the call only logs a message.
        if (hmiApplicationView instanceof UltrasonicApplicationView) {
            ((UltrasonicApplicationView) hmiApplicationView)
                    .ultrasonicInstructionScreen();
        }
        // The arguments from JavaScript are returned unchanged, so the page receives them back as
        // the result of the call.
        return arguments;
    }
}
