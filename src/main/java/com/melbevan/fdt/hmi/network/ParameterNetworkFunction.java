package com.melbevan.fdt.hmi.network;

import com.melbevan.fdt.hmi.network.impl.ParameterNetworkFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Invoked when the user clicks on the parameter button. This will take the parameter entered and run it through the network test.
 *
 */
public class ParameterNetworkFunction extends BrowserFunction {
    /**
     * The function name that will be used to invoke this method from JavaScript.
     */
    private final static String JS_FUNCTION_NAME = "__fdtParameterTest";

	private ParameterNetworkFunctionImpl parameterNetworkFunctionImpl;
    	
    private static final transient Logger LOG = LoggerFactory.getLogger(ParameterNetworkFunction.class);
	
    /**
     * 
     * This method creates an instance of this class that provides a JavaScript function "__fdtParameterTest".
     * 
     * @param browser Browser of the view that this function should register with
     * @param networkHmiApplication Application whose appliation data will be used to provide other functions
     */
	public ParameterNetworkFunction(Browser browser, NetworkHmiWebApplication networkHmiApplication) {
		// Registers "__fdtParameterTest" in this browser. The page must call exactly this name.
		super(browser, JS_FUNCTION_NAME);
		// The implementation keeps the application passed in, so parameter calls act on that
		// application's data.
		parameterNetworkFunctionImpl = new ParameterNetworkFunctionImpl(networkHmiApplication);
		LOG.info("Inside Parameter Network Function");
	}
	
	/**
     * Executes when the corresponding JavaScript method is invoked.
     * 
     * @param arguments Arguments passed in JavaScript to this function.
     * @see org.eclipse.swt.browser.BrowserFunction#function(java.lang.Object[])
     */
    @Override
    public Object function(Object[] arguments) {
        // Arguments arrive as SWT converts them from JavaScript; a number arrives as a Double and
        // a string as a String. The implementation's result is returned to the page.
        return parameterNetworkFunctionImpl.function(arguments);
    }
}
