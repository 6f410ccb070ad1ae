/*
 * Exposes a JavaScript function to the browser page that writes an author log entry for the
 * program parameter application and then moves the view on to the parameter entry condition
 * screen. Script arguments are not read, and the screen change only happens when the current view
 * is a ProgramParamApplicationView.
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
public class InstructionScreenContinueFunction extends BrowserFunction {

    private static final String JS_FUNCTION_NAME = "__fdtInstructionScreenContinue";
    private static final Logger LOG = LoggerFactory.getLogger(InstructionScreenContinueFunction.class);
    private ProgramParamHmiApplication programParamHmiApplication;

    public InstructionScreenContinueFunction(Browser browser, ProgramParamHmiApplication hmiApplication) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
        this.programParamHmiApplication = hmiApplication;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @Override
    public Object function(Object[] arguments) {
        LOG.info("In InstructionScreenContinueFunction ");
        // The entry is written on every call and before the view check, so it is recorded even
        // when no screen change follows.
        AuthorLogUtil.createAuthorLogInfo(programParamHmiApplication.getBundleApplication(), "ProgramParamApp" + " : " + " - ");
        HmiApplicationView applicationView = programParamHmiApplication.getHmiApplicationView();

        // Any other view type leaves the screen as it is, and script still gets null back.
        if (applicationView instanceof ProgramParamApplicationView) {
            ProgramParamApplicationView programParamView = (ProgramParamApplicationView) applicationView;
            programParamView.launchParamEntryConditionScreen();
        }


        return null;
    }
}
