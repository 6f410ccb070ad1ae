/*
 * Registers a JavaScript function in an SWT browser that page script calls when a dialog closes.
 * The function passes the raw arguments to a DialogClosedFunctionImpl built around the web
 * application and hands its result back to the script, with no logic of its own.
 */
package com.melbevan.fdt.hmi.otx;

import com.melbevan.fdt.hmi.otxImpl.DialogClosedFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DialogClosedFunction  extends BrowserFunction {

    private static final transient Logger LOG = LoggerFactory.getLogger(DialogClosedFunction.class);
    
    private static final String JS_FUNCTION_NAME = "__fdtOtxDialogClosed";
    private final DialogClosedFunctionImpl dialogClosedFunctionImpl;

    
    public DialogClosedFunction(Browser browser, OtxHmiWebApplication otxHmiWebApplication) {
        
        super(browser, JS_FUNCTION_NAME);
        
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
        
        // One delegate is built per wrapper, after the browser function has been created, and it
        // is kept for the wrapper's lifetime.
        dialogClosedFunctionImpl = new DialogClosedFunctionImpl(otxHmiWebApplication);
        
    }


    @Override
    public Object function(Object[] arguments) {
        
        // Arguments and result pass through unchanged.
        return this.dialogClosedFunctionImpl.function(arguments);
        
    }
    
}
