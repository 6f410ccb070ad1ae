/*
 * Exposes a JavaScript function that returns the view's current VBV results to the page as JSON
 * and ignores any arguments.
 */
package com.melbevan.fdt.hmi.complextools.evap;

import com.melbevan.fdt.hmi.complextools.evap.common.EvapTbResults;
import com.melbevan.fdt.hmi.core.application.web.BrowserHelper;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Function used to get EVAP Vbv Results.
 */
public class GetEvapVbVResultsFunction extends BrowserFunction{

    private static final Logger LOG = LoggerFactory.getLogger(GetEvapVbVResultsFunction.class);

    private static final String JS_FUNCTION_NAME = "__fdtGetEvapVbvResults";

    private EvapApplicationView evapApplicationView;

    /**
     * GetEvapVbVResultsFunction Constructor.
     * @param browser browser
     * @param evapApplicationView evapApplicationView
     */
    public GetEvapVbVResultsFunction(Browser browser, EvapApplicationView evapApplicationView) {
        super(browser, JS_FUNCTION_NAME);
        this.evapApplicationView = evapApplicationView;
    }

    @Override
    public Object function(Object[] arguments) {
        LOG.debug("Attempting to get entry condition values");
        // Results are read from the view on each call, so the page sees whatever the view holds at
        // that moment.
        EvapTbResults vbvResults = evapApplicationView.getVbvResults();
        return BrowserHelper.toJsonFormat(vbvResults, JS_FUNCTION_NAME);
    }
}
