package com.melbevan.fdt.hmi.selftest;

import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxManagerSingleton;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Function class. JavaBrowser function. __fdtSelfTestIsViewCMDTCs JS function is implemented via this class.
 */
public class SelfTestIsViewCMDTCs extends BrowserFunction {

    private static final String JS_FUNCTION_NAME = "__fdtSelfTestIsViewCMDTCs";
    private static final transient Logger LOG = LoggerFactory.getLogger(SelfTestIsViewCMDTCs.class);

    /**
     * Default constructor.
     *
     * @param browser - current browser instance.
     */
    public SelfTestIsViewCMDTCs(Browser browser) {
        // Exposes __fdtSelfTestIsViewCMDTCs to the page.
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
    }

    @Override
    public Object function(Object[] arguments) {
        // Ignores its arguments. The toolbox manager's value goes straight back to JS, so it must
        // be a type the SWT browser bridge can convert.
        return ToolboxManagerSingleton.getInstance().getViewCMDTCs();
    }
}
