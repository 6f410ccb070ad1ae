/*
 * Exposes a JavaScript function that returns the view's EVAP tool list to the page as JSON and
 * ignores any arguments.
 */
package com.melbevan.fdt.hmi.complextools.evap;

import com.melbevan.fdt.hmi.core.application.web.BrowserHelper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * GetEvapToolListFunction.
 */
public class GetEvapToolListFunction extends BrowserFunction {
    private static final Logger LOG = LoggerFactory.getLogger(GetEvapToolListFunction.class);

    private static final String JS_FUNCTION_NAME = "__fdtGetEvapToolList";

    private EvapApplicationView evapApplicationView;

    /**
     * GetEvapToolListFunction Constructor.
     * @param browser browser
     * @param evapApplicationView EVAP Application
     */
    public GetEvapToolListFunction(Browser browser, EvapApplicationView evapApplicationView) {
        super(browser, JS_FUNCTION_NAME);
        this.evapApplicationView = evapApplicationView;
    }

    @Override
    public Object function(Object[] arguments) {
        LOG.info("Attempting to get EVAP ToolList values");
        // Copies the view's collection into a new ArrayList, so the JSON is built from a fresh
        // List rather than from the view's own collection; a null collection from the view makes
        // addAll throw.
        List<String> toolList = new ArrayList<String>();
        toolList.addAll(evapApplicationView.getEvapToolList());
        return BrowserHelper.toJsonFormat(toolList, JS_FUNCTION_NAME);
    }

}
