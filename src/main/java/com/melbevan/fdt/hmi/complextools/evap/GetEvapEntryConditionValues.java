/*
 * Exposes a JavaScript function that takes a signal name from the page, asks the view for the
 * matching VBV entry-condition signals, and returns them as JSON tagged with this function's name.
 */
package com.melbevan.fdt.hmi.complextools.evap;

import com.melbevan.fdt.hmi.complextools.evap.common.VbvScreenSignals;
import com.melbevan.fdt.hmi.core.application.web.BrowserHelper;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * USed to get EVAP entryconditionValues.
 */
public class GetEvapEntryConditionValues extends BrowserFunction {

    private static final String JS_FUNCTION_NAME = "__fdtGetEvapEntryConditionValues";
    private EvapApplicationView evapApplicationView;

    /**
     * GetEvapEntryConditionValues Constructor.
     * @param browser browser
     * @param evapApplicationView EvapApplicationView
     */
    public GetEvapEntryConditionValues(Browser browser, EvapApplicationView evapApplicationView) {
        super(browser, JS_FUNCTION_NAME);
        this.evapApplicationView = evapApplicationView;
    }

    @Override
    public Object function(Object[] arguments) {
        // arguments[0] must be a string; a missing or non-string argument throws before the view
        // is asked.
        String signal = (String) arguments[0];
        VbvScreenSignals vbscreenSignals = evapApplicationView.getVbvEntryConditionSignals(signal);
        return BrowserHelper.toJsonFormat(vbscreenSignals, JS_FUNCTION_NAME);
    }
}
