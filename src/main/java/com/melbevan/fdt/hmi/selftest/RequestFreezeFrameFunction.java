/*
 * Makes a freeze-frame request callable from page script in an SWT Browser. The constructor
 * registers the JS name and builds a RequestFreezeFrameFunctionImpl from the self-test
 * application, and each call hands its arguments to that delegate and returns its result
 * unchanged.
 */
package com.melbevan.fdt.hmi.selftest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melbevan.fdt.hmi.selftestImpl.RequestFreezeFrameFunctionImpl;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Request DTC freeze frame data.
 * 
 */
@SuppressFBWarnings( "SIC_INNER_SHOULD_BE_STATIC_ANON" )
public class RequestFreezeFrameFunction extends BrowserFunction
{
    /**
     * Page script must call exactly this name, since it is the only link between the page and this
     * class.
     */
    private static final String JS_FUNCTION_NAME = "__fdtRequestFreezeFrameDtcs";
    private static final Logger LOG = LoggerFactory.getLogger(RequestFreezeFrameFunction.class);
    private final RequestFreezeFrameFunctionImpl requestFreezeFrameFunctionImpl;

    /**
     * Request DTC freeze frame data.
     * 
     * @param browser -
     * @param selfTestHmiApplication -
     */
    public RequestFreezeFrameFunction(Browser browser, SelfTestHmiApplication selfTestHmiApplication)
    {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
        requestFreezeFrameFunctionImpl = new RequestFreezeFrameFunctionImpl(selfTestHmiApplication);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @Override
    public Object function(Object[] arguments)
    {
        // Any exception from the delegate is not caught here.
        return requestFreezeFrameFunctionImpl.function(arguments);
    }
}
