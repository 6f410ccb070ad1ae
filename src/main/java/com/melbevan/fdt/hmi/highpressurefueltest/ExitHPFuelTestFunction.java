/*
 * Exposes a named JavaScript function in an SWT Browser and delegates its calls to an
 * implementation object that holds the HPFT application. Registration happens in the constructor
 * through the BrowserFunction superclass. Each later call from the page passes its arguments
 * through unchanged and returns the implementation's result.
 */
package com.melbevan.fdt.hmi.highpressurefueltest;

import com.melbevan.fdt.hmi.highpressurefueltest.impl.ExitHPFuelTestFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the FDT hosted javascript function <em>__fdtExitHPFuelTest()</em>.
 *
 */
public class ExitHPFuelTestFunction extends BrowserFunction {
    // ============================================================================
    //
    //                                 Attributes
    //
    // ============================================================================

    private static final String JS_FUNCTION_NAME = "__fdtExitHPFuelTest";

    private static final Logger LOG = LoggerFactory.getLogger(ExitHPFuelTestFunction.class);

    /**
     * Created once per registration and never replaced, so every call from the page reaches the
     * same implementation and application instance.
     */
    private final ExitHPFuelTestFunctionImpl exitHPFuelTestFunctionImpl;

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
    public ExitHPFuelTestFunction(final Browser browser, final HPFTHmiWebApplication hpftHmiApplication) {
        // Registers the name in the browser, and the registration lasts until this object is
        // disposed.
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);

        exitHPFuelTestFunctionImpl = new ExitHPFuelTestFunctionImpl(hpftHmiApplication);
    }

    // ============================================================================
    //
    //                         BrowserFunction Implementation
    //
    // ============================================================================
    /**
     * The FDT hosted javascript function <em>__fdtExitHPFuelTest()</em>.
     *
     * @param arguments Browser function arguments
     * @return Response for the Browser
     */
    @Override
    public Object function(final Object[] arguments) {

        // No checking or conversion happens here, so argument validation and the shape of the
        // reply are left to the implementation.
        return exitHPFuelTestFunctionImpl.function(arguments);

    }

}
