/*
 * Exposes a JavaScript function to the page shown in the SWT browser. When the page calls it with
 * a JSON array of chosen resets, the array becomes a list of ResetItem objects. That list is
 * logged to both the normal and author logs and passed to the reset selection tab. Nothing happens
 * unless the owning application currently shows a ResetApplicationView.
 */
package com.melbevan.fdt.hmi.complextools.reset;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resets browser function that will be called from javascript
 */
@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class ExecuteResetsFunction extends BrowserFunction {
    /**
     * SWT registers the function on the page under this name, so page script must call exactly
     * this name.
     */
    private static final String JS_FUNCTION_NAME = "__fdtExecuteReset";
    private static final transient Logger LOG = LoggerFactory.getLogger(ExecuteResetsFunction.class);
    private ResetHmiApplication resetHmiApplication;
    private Logger authorLog;

    /**
     * @param browser Browser instance
     * @param resetHmiApplication owning reset application
     */
    public ExecuteResetsFunction(final Browser browser, ResetHmiApplication resetHmiApplication) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
        this.resetHmiApplication = resetHmiApplication;
    }

    /**
     * This method is executed when user selects the resets and clicks the execute button
     */
    @Override
    @JsonIgnoreProperties(ignoreUnknown = true)
    public Object function(Object[] arguments) {
        HmiApplicationView hmiApplicationView = resetHmiApplication.getHmiApplicationView();
        // A call made while another view type is active changes nothing but still returns the
        // arguments.
        if (hmiApplicationView instanceof ResetApplicationView) {
            // Starting with an empty list means a JSON parse failure still hands an empty
            // selection to the tab instead of stopping.
            List<ResetItem> list = new ArrayList<>();
            try {
                // The first argument must be a JSON array string, and a two-element array yields a
                // two-item list. A missing or non-string argument throws an uncaught exception.
                list = new ObjectMapper().readValue((String) arguments[0], new TypeReference<List<ResetItem>>() {
                });
            } catch (IOException e) {
                LOG.error("Failed to read a TypeReference", e);
            }
            LOG.info("In ExecuteResetsFunction : Selected resets : " + list);
            AuthorLogUtil.createAuthorLogInfo(resetHmiApplication.getBundleApplication(),
                    "In ExecuteResetsFunction : Selected resets : " + list);
            ((ResetApplicationView) hmiApplicationView).getResetSelectTabView().notifySelectionConfirmed(list);
        }
        return arguments;
    }
}
