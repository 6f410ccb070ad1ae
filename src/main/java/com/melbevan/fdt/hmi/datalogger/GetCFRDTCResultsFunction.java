/*
 * Exposes the CFR DTC results to the page in an SWT Browser as the JavaScript function
 * __fdtCfrDtcResults; each call from script is handed to GetCFRDTCResultsFunctionImpl, whose JSON
 * string, or null on failure, goes back to the caller.
 */
package com.melbevan.fdt.hmi.datalogger;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Browser function that returns the CFR DTC results as JSON.<br>
 * @see BrowserFunction
 *
 */
public class GetCFRDTCResultsFunction extends BrowserFunction
{
    private static final Logger LOG = LoggerFactory.getLogger(GetCFRDTCResultsFunction.class);

    private static final String JS_FUNCTION_NAME = "__fdtCfrDtcResults";
    private final GetCFRDTCResultsFunctionImpl getCFRDTCFunctionImpl;
    private static final int DTCID_OFFSET = 4;
    private static final String DTCID_PREFIX = "dtc_";
    
    private static final int FTBID_OFFSET = 4;
    private static final String FTBID_PREFIX = "ftb_";
    private static final String FTBID_APPEND = "01";
    private static final int SNAPSHOT_INDEX_OFFSET = 1;
    
    /**
     * The constructor.<br>
     * @param browser
     *            - with which the BrowserFunction will register.
     */
    public GetCFRDTCResultsFunction(Browser browser,DataLoggerHmiApplication dataLoggerHmiApplication)
    {
        // The superclass constructor installs the function under this name in the given browser.
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
        // One serializer is created per registration and reused for every call from the page.
        this.getCFRDTCFunctionImpl = new GetCFRDTCResultsFunctionImpl(dataLoggerHmiApplication);
    }

    @Override
    @JsonIgnoreProperties(ignoreUnknown = true)
    public Object function(final Object[] arguments)
    {
       return getCFRDTCFunctionImpl.function(arguments);
    }
}
