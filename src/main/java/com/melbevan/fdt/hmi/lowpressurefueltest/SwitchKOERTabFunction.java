package com.melbevan.fdt.hmi.lowpressurefueltest;

import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.tools.common.hookup.swt.DefaultSwtTabbedHookupExecutor;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Switches the current tab to the "KOER Test" tab when the message comes from
 * JavaScript.
 *
 * @see com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar
 */
public class SwitchKOERTabFunction extends BrowserFunction {
    private static final Logger LOG = LoggerFactory.getLogger(SwitchKOERTabFunction.class);

    /**
     * Script in the page calls this global name, so it has to match the name the page uses.
     * Renaming it here alone leaves the page's call unresolved.
     */
    private static final String JS_FUNCTION_NAME = "__fdtStartKOER";

    private final LPFuelTestApplicationView lpFuelTestApplicationView;

    /**
     * Constructor
     *
     * @param browser
     *            the browser the function is registered in
     * @param lpFuelTestApplicationView
     *            the view whose tab bar is switched
     */
    public SwitchKOERTabFunction(Browser browser,
                                 LPFuelTestApplicationView lpFuelTestApplicationView) {
        // Registering with the browser makes the name callable from the page as a global function.
        // SWT then runs function() on the UI thread.
        super(browser, JS_FUNCTION_NAME);

        this.lpFuelTestApplicationView = lpFuelTestApplicationView;
    }

    /**
     * @see org.eclipse.swt.browser.BrowserFunction#function(java.lang.Object[])
     */
    @Override
    public Object function(Object[] args) {
        LOG.info("Continue Button Clicked in KOEO Tab..");

        // Get the tab bar of the application view
        final TabBar bar = lpFuelTestApplicationView.getTabBar();

        // Select Tab
        bar.setSelection(bar.findTab(DefaultSwtTabbedHookupExecutor.getHookupView()));

        // The JavaScript caller receives no value.
        return null;
    }
}
