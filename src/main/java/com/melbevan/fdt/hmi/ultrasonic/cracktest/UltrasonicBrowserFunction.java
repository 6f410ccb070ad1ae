/*
 * Supplies the JavaScript-callable functions for the ultrasonic instruction page, as one
 * CustomBrowserFunctions set that is registered on a web tab. createFunctions binds the functions
 * to a given browser and keeps them in a list. getBrowserFunctions returns that list, and
 * disposeFunctions unbinds each function and clears its own state.
 */
package com.melbevan.fdt.hmi.ultrasonic.cracktest;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.application.web.CustomBrowserFunctions;

import java.util.ArrayList;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UltrasonicBrowserFunction implements CustomBrowserFunctions {

    private static final Logger LOG = LoggerFactory
            .getLogger(UltrasonicBrowserFunction.class);

    /**
     * Holds the functions created by createFunctions so that disposeFunctions can dispose each
     * one.
     */
    private ArrayList<BrowserFunction> browserFunctions = new ArrayList<BrowserFunction>();

    /**
     * UltrasonicHmiApplication the browser functions act on.
     */
    private UltrasonicHmiApplication ultrasonicHmiApplication;

    private Screen screen;

    /**
     * Only set by the four-argument constructor and cleared by disposeFunctions; no other method
     * here reads it.
     */
    private Argument arguments;

    public UltrasonicBrowserFunction(HmiApplicationManager hmiApplicationManager,
            UltrasonicHmiApplication genericHmiApplication, Screen screen, Argument arguments) {
        this.ultrasonicHmiApplication = genericHmiApplication;
        this.screen = screen;
        this.arguments = arguments;
    }

    /**
     * Leaves screen and arguments null. The manager argument is ignored by both constructors.
     */
    public UltrasonicBrowserFunction(HmiApplicationManager hmiApplicationManager,
            UltrasonicHmiApplication genericHmiApplication) {
        this.ultrasonicHmiApplication = genericHmiApplication;
    }

    /* (non-Javadoc)
     * @see com.melbevan.fdt.hmi.core.application.web.CustomBrowserFunctions#getBrowserFunctions()
     */
    @Override
    public ArrayList<BrowserFunction> getBrowserFunctions() {
        return browserFunctions;
    }

    /* (non-Javadoc)
     * @see com.melbevan.fdt.hmi.core.application.web.CustomBrowserFunctions#createFunctions(org.eclipse.swt.browser.Browser)
     */
    @Override
    public boolean createFunctions(Browser browser) {
        boolean success = true;

        // Creating an SWT BrowserFunction installs it in the browser's pages, so this single line
        // is what exposes the continue action to JavaScript.
        success &= browserFunctions.add(new UltrasonicContinueFunction(browser, ultrasonicHmiApplication));

        if (!success) {
            LOG.error("Failed to register functions!");
        }

        return success;
    }

    /* (non-Javadoc)
     * @see com.melbevan.fdt.hmi.core.application.web.CustomBrowserFunctions#disposeFunctions()
     */
    @Override
    public void disposeFunctions() {
        // Disposing each function removes it from its browser before the list is cleared.
        for (BrowserFunction browserFunction: browserFunctions) {
            browserFunction.dispose();
        }

        // After this the object keeps no application, so a later createFunctions call would bind
        // functions that have no application to act on.
        arguments = null;
        ultrasonicHmiApplication = null;
        browserFunctions.clear();
    }
}
