/*
 * Exposes a JavaScript function that asks the connectivity service, through the command invoker,
 * for the current mode and reports whether it is online.
 */
package com.melbevan.fdt.hmi.host.moduletoolbox;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.services.system.ConnectivityMode;
import com.melbevan.otx.services.system.command.GetConnectivityMode;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * This class returns online or offline view.
 */
public class GetIsOnlineFunction extends BrowserFunction {

    /** JS Function name. */
    private static final String JS_FUNCTION_NAME = "__fdtGetIsOnline";

    /**
     * Constructor.
     * @param browser browser
     */
    public GetIsOnlineFunction(Browser browser) {
        super(browser, JS_FUNCTION_NAME);
    }

    @Override
    public Object function(Object[] arguments) {
        final ConnectivityMode mode = CommandHelper.getCommandInvoker().invoke(new GetConnectivityMode());

        // Calling equals on the constant means a null mode yields false instead of failing, and
        // any mode other than ONLINE also yields false.
        return ConnectivityMode.ONLINE.equals(mode);
    }
}
