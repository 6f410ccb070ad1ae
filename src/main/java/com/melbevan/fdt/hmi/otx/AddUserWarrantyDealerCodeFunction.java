package com.melbevan.fdt.hmi.otx;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.services.user.command.AddWarrantyDealerCode;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddUserWarrantyDealerCodeFunction extends BrowserFunction {

    private static final transient Logger LOG = LoggerFactory.getLogger(AddUserWarrantyDealerCodeFunction.class);

    private static final String JS_FUNCTION_NAME = "__fdtAddUserWarrantyDealerCode";

    /**
     * Registers the JavaScript function with the given Browser. When the
     * function is invoked from JavaScript, the <code>function</code> method
     * in this object will be called.
     *
     * @param browser the Browser the function is associated with
     * @param otxHmiWebApplication not used
     */
    public AddUserWarrantyDealerCodeFunction(Browser browser, OtxHmiWebApplication otxHmiWebApplication) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
    }

    @Override
    public Object function(Object[] arguments) {
        // The dealer code must be the first argument. A call with no arguments throws
        // ArrayIndexOutOfBoundsException, and a non-string value such as a number throws
        // ClassCastException.
        String wdc = (String) arguments[0];

        // The command runs on the calling thread, and the page always receives null.
        CommandHelper.getCommandInvoker().invoke(new AddWarrantyDealerCode(wdc));

        return null;
    }

}
