/*
 * Supplies the custom JavaScript functions for the battery health results web tab. The results
 * view builds it with the application and registers it on the tab; createFunctions then binds a
 * HealthGetCatlBattHealthResultsFunction to a given browser, and disposeFunctions tears the bound
 * functions down and drops the application reference. The view deregisters it when the tab is
 * disposed, and the application clears the view's reference when it closes.
 */
package com.melbevan.fdt.hmi.complextools.catl.healthbatt;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.application.web.CustomBrowserFunctions;

import java.util.ArrayList;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Description - Custom browser function for CATL Battery Health
 */
public class CatlHealthBrowserFunction implements CustomBrowserFunctions {
    private final static Logger LOG = LoggerFactory.getLogger(CatlHealthBrowserFunction.class);
    /**
     * Grows by one entry on each createFunctions call and is emptied only by disposeFunctions.
     */
    private ArrayList<BrowserFunction> browserFunctions = new ArrayList<>();
    private CatlBattHealthHmiApplication catlBattHealthHmiApplication;
    private Screen screen;
    private Argument arguments;

    public CatlHealthBrowserFunction(HmiApplicationManager hmiApplicationManager,
                                CatlBattHealthHmiApplication genericHmiApplication,
                                Screen screen,
                                Argument arguments) {

        this.catlBattHealthHmiApplication = genericHmiApplication;
        this.screen = screen;
        this.arguments = arguments;
    }

    /**
     * Constructor used by the results view; screen and arguments stay null.
     */
    public CatlHealthBrowserFunction(HmiApplicationManager hmiApplicationManager,
                                CatlBattHealthHmiApplication genericHmiApplication) {

        this.catlBattHealthHmiApplication = genericHmiApplication;

    }

    @Override
    public  ArrayList<BrowserFunction> getBrowserFunctions() {
        return browserFunctions;
    }

    @Override
    public boolean createFunctions(Browser browser) {
        boolean success = true;
        // Constructing the function installs it in the given browser under its JavaScript name,
        // holding the current application so the page can read its stored results.
        LOG.info("Registered!");

        // #1 HealthGetCatlBattHealthResultsFunction -----------------------------------------------------------------------------------------------------------
        success &= browserFunctions.add(new HealthGetCatlBattHealthResultsFunction(
                browser,
                catlBattHealthHmiApplication
        ));

        if (!success) {
            LOG.error("Failed to register functions!");
        }
        return success;
    }

    @Override
    public void disposeFunctions() {
        // Each function is disposed before the list is cleared, which removes it from its page;
        // the application reference is then dropped, so the object cannot serve data until it is
        // created again.
        for (BrowserFunction browserFunction : browserFunctions) {
            browserFunction.dispose();
        }
        // Internal reference cleanup
        arguments = null;
        catlBattHealthHmiApplication = null;

        browserFunctions.clear();
    }
}
