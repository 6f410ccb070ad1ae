package com.melbevan.fdt.hmi.otx;

import com.melbevan.fdt.hmi.otxImpl.AddValueChangeListenerFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thin adapter that exposes __fdtOtxAddValueChangeListener to JavaScript. Argument handling and
 * the return value both come from AddValueChangeListenerFunctionImpl.
 */
public class AddValueChangeListenerFunction extends BrowserFunction {

    private static final transient Logger LOG = LoggerFactory.getLogger(AddValueChangeListenerFunction.class);

    private static final String JS_FUNCTION_NAME = "__fdtOtxAddValueChangeListener";

    private AddValueChangeListenerFunctionImpl addValueChangeListenerFunctionImpl;

    /**
     * Registers the JavaScript function with the given Browser. When the
     * function is invoked from JavaScript, the <code>function</code> method
     * in this object will be called.
     *
     * @param browser the Browser the function is associated with
     * @param otxHmiWebApplication the application passed to the implementation
     */
    public AddValueChangeListenerFunction(Browser browser, OtxHmiWebApplication otxHmiWebApplication) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
        // Each browser function gets its own implementation instance, so any state that instance
        // keeps lasts as long as this registration.
        this.addValueChangeListenerFunctionImpl = new AddValueChangeListenerFunctionImpl(otxHmiWebApplication);
    }

    @Override
    public Object function(Object[] arguments) {
        // The implementation's result is passed back to JavaScript, whereas the cancel and close
        // functions discard theirs.
        return addValueChangeListenerFunctionImpl.function(arguments);
    }

}
