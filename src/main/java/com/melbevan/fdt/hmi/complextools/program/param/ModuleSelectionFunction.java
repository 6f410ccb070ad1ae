/*
 * Exposes a JavaScript function to the browser page that takes the option the user picked, logs it
 * as viewing or modifying vehicle configuration data, and opens the matching option tab. The
 * option string goes unchanged from script to launchParamOptionTab, which runs only when the
 * current view is a ProgramParamApplicationView.
 */
package com.melbevan.fdt.hmi.complextools.program.param;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class ModuleSelectionFunction extends BrowserFunction {
    private static final String JS_FUNCTION_NAME = "__fdtOptionView";
    private static final Logger LOG = LoggerFactory.getLogger(ModuleSelectionFunction.class);
    private ProgramParamHmiApplication programParamHmiApplication;

    public ModuleSelectionFunction(Browser browser, ProgramParamHmiApplication hmiApplication) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
        this.programParamHmiApplication = hmiApplication;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @Override
    public Object function(Object[] arguments) {
        LOG.info("In ModuleSelectionFunction ");
        // Script must pass at least one argument, and the first must be a string or null, or this
        // index or cast fails.
        String optionValue = (String) arguments[0];
        // Only the exact value "option2" logs "View"; anything else, null included, logs "Modify",
        // e.g. "option1" gives "Modify the vehicle configuration data".
        AuthorLogUtil.createAuthorLogInfo(programParamHmiApplication.getBundleApplication(), "ProgramParamApp" + " : option selected - "
                + ((optionValue != null && optionValue.equals("option2")) ? "View" : "Modify") + " the vehicle configuration data");
        HmiApplicationView applicationView = programParamHmiApplication.getHmiApplicationView();

        if (applicationView instanceof ProgramParamApplicationView) {
            ProgramParamApplicationView programParamView = (ProgramParamApplicationView) applicationView;
            programParamView.launchParamOptionTab(optionValue);
        }
        return null;
    }

}
