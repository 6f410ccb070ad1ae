/*
 * Gives pages shown in an SWT Browser a callable function whose work is done by a separate
 * implementation bound to the HPFT application. The constructor performs the registration and then
 * creates that implementation. function() is only a pass-through, so behaviour changes belong in
 * the implementation rather than here.
 */
package com.melbevan.fdt.hmi.highpressurefueltest;

import com.melbevan.fdt.hmi.highpressurefueltest.impl.GetTestResultsFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the FDT hosted javascript function <em>__fdtHPFTGetTestResults()</em>.
 *
 */
public class GetTestResultsFunction extends BrowserFunction {
    // ============================================================================
    //
    //                                 Attributes
    //
    // ============================================================================

    private static final Logger LOG = LoggerFactory.getLogger(GetTestResultsFunction.class);

    /**
     * This is the name page scripts must use to call the function, so changing it means changing
     * every script that calls it.
     */
    private static final String JS_FUNCTION_NAME = "__fdtHPFTGetTestResults";

    private final GetTestResultsFunctionImpl getTestResultsFunctionImpl;

    // ============================================================================
    //
    //                                 Constructor
    //
    // ============================================================================
    /**
     * Public constructor.
     *
     * @param browser SWT Browser instance
     * @param hpftHmiApplication HmiApplication
     */
    public GetTestResultsFunction(final Browser browser, final HPFTHmiWebApplication hpftHmiApplication) {
        super(browser, JS_FUNCTION_NAME);

        // Logged only after super() returns, so the message confirms the name was handed to the
        // browser.
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);

        getTestResultsFunctionImpl = new GetTestResultsFunctionImpl(hpftHmiApplication);
    }

    // ============================================================================
    //
    //                         BrowserFunction Implementation
    //
    // ============================================================================
    /**
     * The FDT hosted javascript function <em>__fdtHPFTGetTestResults()</em>.
     *
     * @param arguments Browser function arguments
     * @return Response for the Browser
     */
    @Override
    public Object function(final Object[] arguments) {

        // SWT invokes this when page script calls the function, and the page receives the returned
        // value converted to JavaScript.
        return getTestResultsFunctionImpl.function(arguments);
    }

}
