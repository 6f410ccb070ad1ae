/*
 * Makes a JavaScript function available to pages shown in an SWT Browser and forwards every call
 * from the page to a separate implementation object. The constructor registers the name with the
 * browser through the BrowserFunction superclass, then builds the implementation around the HPFT
 * application instance. function() hands the page's arguments straight to that implementation and
 * returns its result to the page.
 */
package com.melbevan.fdt.hmi.highpressurefueltest;

import com.melbevan.fdt.hmi.highpressurefueltest.impl.CountdownCompleteFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the FDT hosted javascript function <em>__fdtCountdownComplete()</em>.
 *
 */
public class CountdownCompleteFunction extends BrowserFunction {
    // ============================================================================
    //
    //                                 Attributes
    //
    // ============================================================================

    private static final String JS_FUNCTION_NAME = "__fdtCountdownComplete";

    private static final Logger LOG = LoggerFactory.getLogger(CountdownCompleteFunction.class);

    private final CountdownCompleteFunctionImpl countdownCompleteFunctionImpl;

    // ============================================================================
    //
    //                                 Constructor
    //
    // ============================================================================
    /**
     * Public constructor.
     *
     * @param browser SWT Browser instance
     * @param rcHmiApplication HmiApplication
     */
    public CountdownCompleteFunction(final Browser browser, final HPFTHmiWebApplication rcHmiApplication) {
        // The superclass constructor must come first because it installs the name in the browser;
        // the function stays callable until dispose() is invoked.
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);

        countdownCompleteFunctionImpl = new CountdownCompleteFunctionImpl(rcHmiApplication);
    }

    // ============================================================================
    //
    //                         BrowserFunction Implementation
    //
    // ============================================================================
    /**
     * The FDT hosted javascript function <em>__fdtCountdownComplete()</em>.
     *
     * @param arguments Browser function arguments
     * @return Response for the Browser
     */
    @Override
    public Object function(final Object[] arguments) {
        // Arguments arrive exactly as the page passed them and may be empty; the returned object
        // must be one SWT can convert to JavaScript, such as null, String, Number, Boolean or an
        // array of these.
        return countdownCompleteFunctionImpl.function(arguments);
    }
}
