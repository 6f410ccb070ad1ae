package com.melbevan.fdt.hmi.network;

import com.melbevan.fdt.hmi.network.impl.ExitNetworkFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Invoked when the user clicks on the exit button. This will dismiss the HMI and return to the landing page.
 *
 */
public class ExitNetworkFunction extends BrowserFunction {
    /**
     * The function name that will be used to invoke this method from JavaScript.
     */
    private final static String JS_FUNCTION_NAME = "__fdtExitTest";

	private ExitNetworkFunctionImpl exitNetworkFunctionImpl;
    	
    private static final transient Logger LOG = LoggerFactory.getLogger(ExitNetworkFunction.class);
	
    /**
     * 
     * This method creates an instance of this class that provides a JavaScript function "__fdtExitTest".
     * 
     * @param browser Browser of the view that this function should register with
     * @param networkHmiApplication Application whose appliation data will be used to provide other functions
     */
	public ExitNetworkFunction(Browser browser, NetworkHmiWebApplication networkHmiApplication) {
		// Registers JS_FUNCTION_NAME in this browser's JavaScript context. The page must call
		// exactly this name, or the exit click reaches nothing.
		super(browser, JS_FUNCTION_NAME);
		// The implementation keeps the application passed in, so an exit call from the page acts
		// on that application's data.
		exitNetworkFunctionImpl = new ExitNetworkFunctionImpl(networkHmiApplication);
		LOG.info("Inside Exit Network Function");
	}
	
	/**
     * Executes when the corresponding JavaScript method is invoked.
     * 
     * @param arguments Arguments passed in JavaScript to this function.
     * @see org.eclipse.swt.browser.BrowserFunction#function(java.lang.Object[])
     */
    @Override
    public Object function(Object[] arguments) {
        // All behaviour is delegated. Whatever the implementation returns becomes the result of
        // the JavaScript call.
        return exitNetworkFunctionImpl.function(arguments);
    }
}
