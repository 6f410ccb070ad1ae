package com.melbevan.fdt.hmi.otx;

import com.melbevan.fdt.hmi.otxImpl.CloseScreenFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Close screen Browser function.
 */
public class CloseScreenFunction  extends BrowserFunction {

    private static final transient Logger LOG = LoggerFactory.getLogger(CloseScreenFunction.class);

    private static final String JS_FUNCTION_NAME = "__fdtOtxCloseScreen";

    private final CloseScreenFunctionImpl closeScreenFunctionImpl;

    /**
     * Registers the JavaScript function with the given Browser. When the
     * function is invoked from JavaScript, the <code>function</code> method
     * in this object will be called.
     *
     * @param browser the Browser the function is associated with
     * @param otxHmiWebApplication the application passed to the implementation
     */
    public CloseScreenFunction(Browser browser, OtxHmiWebApplication otxHmiWebApplication) {

        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);

        // Each registration creates its own implementation instance, bound to the given
        // application.
        this.closeScreenFunctionImpl = new CloseScreenFunctionImpl(otxHmiWebApplication);
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.browser.BrowserFunction#function(java.lang.Object[])
     */
    @Override
    public Object function(Object[] arguments) {
        // The arguments are forwarded unchanged. Whatever the implementation returns is discarded,
        // so JavaScript always receives null.
        this.closeScreenFunctionImpl.function(arguments);

        return null;
    }
}
