package com.melbevan.fdt.hmi.otx;

import com.melbevan.fdt.hmi.otxImpl.ListWrapperAddAllFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Function to register when the list wrapper addAll is invoked from the
 * web browser.
 */
public class ListWrapperAddAllFunction extends BrowserFunction {

    /** The name of the log. */
    private static final transient Logger LOG = LoggerFactory.getLogger(ListWrapperAddAllFunction.class);

    /** The name of this first-class function within the revealed $fdt() */
    private static final String JS_FUNCTION_NAME = "__fdtOtxListWrapperAddAll";

    /** Wrapped implementation against which all calls are delegated */
    private final ListWrapperAddAllFunctionImpl listWrapperAddAllFunctionImpl;

    /**
     * Construct this function as a Host first-class function on the HMI Web Application and construct the wrapped inner
     * function that actually does all the work.
     *
     * @param browser
     *            the SWT browser to which this is a function
     * @param otxHmiWebApplication
     *            Accessor to the HMI web application (provided by calling function)
     */
    public ListWrapperAddAllFunction(final Browser browser, final OtxHmiWebApplication otxHmiWebApplication) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
        // One implementation object is built per browser function, bound to the given application
        // and reused for every later call.
        this.listWrapperAddAllFunctionImpl = new ListWrapperAddAllFunctionImpl(otxHmiWebApplication);
    }

    @Override
    public Object function(final Object[] arguments) {
        // Arguments pass through unchanged and the wrapped result is returned as is, so this class
        // adds no checks of its own.
        return this.listWrapperAddAllFunctionImpl.function(arguments);
    }

}
