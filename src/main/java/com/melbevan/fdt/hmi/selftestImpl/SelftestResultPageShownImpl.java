package com.melbevan.fdt.hmi.selftestImpl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.selftest.SelfTestApplicationView;
import com.melbevan.fdt.hmi.selftest.SelfTestHmiApplication;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation that tells the Self Test view whether the result page is being shown.
 */
public class SelftestResultPageShownImpl
{
    private static final Logger LOG = LoggerFactory.getLogger(SelftestResultPageShownImpl.class);
    private SelfTestHmiApplication selfTestHmiApplication;

    /**
     * Create an function implementation for the Self Test web view.
     * 
     * @param hmiApplication
     *            The hmi application.
     */
    public SelftestResultPageShownImpl(SelfTestHmiApplication hmiApplication)
    {
        this.selfTestHmiApplication = hmiApplication;
    }

    /**
     * Called when the registered callback is invoked from the web view.
     * 
     * @param arguments
     *            The list of arguments sent by the browser.
     * @return The arguments that were passed in.
     */
    @JsonIgnoreProperties(ignoreUnknown=true)
    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public Object function(Object[] arguments)
    {
        HmiApplicationView hmiApplicationView = this.selfTestHmiApplication.getHmiApplicationView();
        // For any other view type nothing is changed, but the arguments are still returned.
        if (hmiApplicationView instanceof SelfTestApplicationView)
        {
        	// A null first argument counts as not shown. The array must still hold at least one
        	// element, and a non-Boolean value throws ClassCastException.
        	boolean resultPageIsShown = arguments[0] != null ? (Boolean)arguments[0] : false;
			((SelfTestApplicationView)hmiApplicationView).resultPageIsShown(resultPageIsShown);
			// Logs the raw argument, which may be null.
			LOG.debug("Return value : " + arguments[0]);
        }
        return arguments;
    }
}
