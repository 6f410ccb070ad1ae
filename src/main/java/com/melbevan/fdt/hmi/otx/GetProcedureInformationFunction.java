package com.melbevan.fdt.hmi.otx;

import com.melbevan.fdt.hmi.otxImpl.GetProcedureInformationFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Host implementation of the function __fdtOtxGetProcedureInformation().
 * Concrete implementation is a passthrough to the generic GetProcedureInformationFunctionImpl()
 * which is where the real magic happens.
 *
 *
 */
public class GetProcedureInformationFunction extends BrowserFunction {

	    /** The name of the log. */
	    private static final transient Logger LOG = LoggerFactory.getLogger(GetProcedureInformationFunction.class);

	    /** The name of this first-class function within the revealed $fdt() */
	    private static final String JS_FUNCTION_NAME = "__fdtOtxGetProcedureInformation";

	    /** Wrapped implementation against which all calls are delegated */
	    private final GetProcedureInformationFunctionImpl getProcedureInformationFunctionImpl;

	    /**
	     * Construct this function as a Host first-class function on the HMI Web Application and
	     * construct the wrapped inner function that actually does all the work.
	     *
	     * @param browser
	     *            the SWT browser to which this is a function
	     */
	    public GetProcedureInformationFunction(final Browser browser, final OtxHmiWebApplication otxHmiWebApplication) {
	        super(browser, JS_FUNCTION_NAME);
	        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
	        // One implementation object is built per browser function, bound to the given
	        // application and reused for every later call.
	        this.getProcedureInformationFunctionImpl = new GetProcedureInformationFunctionImpl(otxHmiWebApplication);
	    }

	    @Override
	    public Object function(final Object[] arguments) {
	        // Arguments pass through unchanged and the wrapped result is returned as is, so this
	        // class adds no checks of its own.
	        return this.getProcedureInformationFunctionImpl.function(arguments);
	    }
}
