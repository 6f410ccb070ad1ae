/*
 * Supplies the single browser function a popup page uses to report actions back to its
 * SwtPopupScreen. createFunctions binds a NotifyPopupActionFunction to the given browser and
 * records it. disposeFunctions disposes every recorded function, empties the list and drops the
 * screen reference.
 */
package com.melbevan.fdt.hmi.tools.common.hookup.swt;

import com.melbevan.fdt.hmi.core.application.web.CustomBrowserFunctions;

import java.util.ArrayList;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SwtPopupBrowserFunctions implements CustomBrowserFunctions {
    private static final transient Logger LOG = LoggerFactory.getLogger(SwtPopupBrowserFunctions.class);

    /**
     * Filled by createFunctions and emptied by disposeFunctions; getBrowserFunctions returns this
     * same list, not a copy.
     */
    private ArrayList<BrowserFunction> browserFunctions = new ArrayList<>();
    private SwtPopupScreen swtPopupScreen;

    public SwtPopupBrowserFunctions(SwtPopupScreen swtPopupScreen) {
        this.swtPopupScreen = swtPopupScreen;
    }

    @Override
    public ArrayList<BrowserFunction> getBrowserFunctions() {
        return browserFunctions;
    }

    @Override
    public boolean createFunctions(Browser browser) {
        boolean success = true;

        success &= browserFunctions.add(new NotifyPopupActionFunction( browser, swtPopupScreen ) );

        if (!success) {
            LOG.error("Failed to register functions!");
        }

        return success;
    }

    @Override
    public void disposeFunctions() {
        for (BrowserFunction browserFunction : browserFunctions ) {
            browserFunction.dispose();
        }
        browserFunctions.clear();
        swtPopupScreen = null;
    }
}
