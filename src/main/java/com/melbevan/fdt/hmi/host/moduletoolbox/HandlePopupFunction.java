package com.melbevan.fdt.hmi.host.moduletoolbox;

import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.host.popups.BasePopup;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Function sets flag in SWT that disables TABS when popups are opened.
 */
public class HandlePopupFunction extends BrowserFunction {

    private static final Logger LOG = LoggerFactory.getLogger(HandlePopupFunction.class);
    private static final String JS_FUNCTION_NAME = "__fdtHandlePopup";

    public HandlePopupFunction(Browser browser) {
        super(browser, JS_FUNCTION_NAME);
    }

    /**
     * Disables tabs if the flag is true, otherwise enables them
     * @param arguments flag to disable tabs
     * @return false always
     */
    @Override
    public Object function(Object[] arguments) {
        boolean disableTabsFlag = false;
        if (arguments != null && arguments.length == 1) {
            if (arguments[0] != null) {
                disableTabsFlag = (boolean) arguments[0];
            } else {
                LOG.error(String.format("%s has invalid arguments!", JS_FUNCTION_NAME));
            }
        } else {
            LOG.error(String.format("%s has incorrect number of arguments!", JS_FUNCTION_NAME));
        }

        TabBar tabBar = BasePopup.getPopupManager().getApplicationViewTabBar();
        // Without a tab bar nothing is toggled, but the call still returns false.
        if (tabBar != null) {
            tabBar.setDisableTabs(disableTabsFlag);
        }

        return false;
    }
}
