package com.melbevan.fdt.hmi.otx;

import com.melbevan.etis.runtime.apps.otx.utils.ReadDtcHelper;
import com.melbevan.fdt.hmi.core.application.web.JsonReturnFunction;

import org.eclipse.swt.browser.Browser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Clear read DTCs web function
 *
 */
public class ClearReadDtcsFunction extends JsonReturnFunction {

    private static final transient Logger LOG = LoggerFactory.getLogger(ClearReadDtcsFunction.class);

    /**
     * Pages call this function as __fdtReadDtcHelper, even though it only clears the read DTCs.
     * Renaming it changes what the page must call.
     */
    private static final String JS_FUNCTION_NAME = "__fdtReadDtcHelper";

    private static final String JS_FUNCTION_CALLBACK_NAME = "__fdtReadDtcHelperCallback";

    /**
     * Registers the JavaScript function with the given Browser. When the
     * function is invoked from JavaScript, the <code>function</code> method
     * in this object will be called.
     *
     * @param browser the Browser the function is associated with
     */
    public ClearReadDtcsFunction(Browser browser) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
    }

    @Override
    public Object function(Object[] arguments) {
        // The arguments and the callback name go to processFunctionInThread. The result data for
        // __fdtReadDtcHelperCallback comes from getResultData below.
        return processFunctionInThread(arguments, JS_FUNCTION_CALLBACK_NAME);
    }

    @Override
    public String getResultData(Object[] arguments) throws Exception {
        ReadDtcHelper.clearReadDtcs();

        // Clearing produces no data, so the result is an empty string. Exceptions from
        // clearReadDtcs propagate through the throws clause.
        return "";
    }
}
