/*
 * Publishes a JavaScript function named __fdtRcDataBuffer in an SWT Browser and logs its
 * registration at debug level. Every page call's arguments go to a
 * PreconditionDataBufferFunctionImpl built for the application, and that object's result is
 * returned.
 */
package com.melbevan.fdt.hmi.relativecompression;

import com.melbevan.fdt.hmi.relativecompression.impl.PreconditionDataBufferFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreconditionDataBufferFunction  extends BrowserFunction {

    /**
     * Logger.
     */
    private static final Logger LOG = LoggerFactory.getLogger(PreconditionDataBufferFunction.class);
    private final static String JS_FUNCTION_NAME = "__fdtRcDataBuffer";
    private final PreconditionDataBufferFunctionImpl preconditionDataBufferFunctionalImpl;
    
    public PreconditionDataBufferFunction(Browser browser, final RCHmiWebApplication rcHmiApplication) {
        super(browser, JS_FUNCTION_NAME);
        // The log is written after super has registered the name, so it only appears if the super
        // constructor did not throw.
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
        preconditionDataBufferFunctionalImpl = new PreconditionDataBufferFunctionImpl(rcHmiApplication);
    }

    @Override
    public Object function(Object[] arguments) {

        return preconditionDataBufferFunctionalImpl.function(arguments);
    }
}
