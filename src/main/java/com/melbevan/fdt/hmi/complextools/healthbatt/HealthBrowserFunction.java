/*
 * Registers the health tool's six JavaScript-callable functions on an SWT Browser and later
 * disposes them. createFunctions builds each BrowserFunction with the shared HealthHmiApplication,
 * and the two notify functions also get the screen and arguments from the four-argument
 * constructor. The list keeps every function so disposeFunctions can unregister each one and drop
 * the references.
 */
package com.melbevan.fdt.hmi.complextools.healthbatt;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.application.web.CustomBrowserFunctions;

import java.util.ArrayList;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HealthBrowserFunction implements CustomBrowserFunctions {

    private static final Logger LOG = LoggerFactory.getLogger(HealthBrowserFunction.class);
    /**
     * Filled by createFunctions and emptied by disposeFunctions. getBrowserFunctions hands out
     * this list itself.
     */
    private ArrayList<BrowserFunction> browserFunctions = new ArrayList<>();
    private HealthHmiApplication healthHmiApplication;
    private Screen screen;
    private Argument arguments;

    public HealthBrowserFunction(HmiApplicationManager hmiApplicationManager,
            HealthHmiApplication genericHmiApplication, Screen screen, Argument arguments) {
        this.healthHmiApplication = genericHmiApplication;
        this.screen = screen;
        this.arguments = arguments;
    }

    /**
     * This constructor leaves screen and arguments null, so the notify functions built later
     * receive null for both.
     */
    public HealthBrowserFunction(HmiApplicationManager hmiApplicationManager,
            HealthHmiApplication genericHmiApplication) {
        this.healthHmiApplication = genericHmiApplication;
    }
    @Override
    public ArrayList<BrowserFunction> getBrowserFunctions() {
        return this.browserFunctions;
    }

    @Override
    public boolean createFunctions(Browser browser) {
        boolean success = true;
        // Constructing a BrowserFunction installs its JavaScript name in the browser at once. The
        // &= does not short-circuit, so all six are still created after an add returns false, and
        // the final success is true only if every add returned true.
        success &= this.browserFunctions .add(new HealthGetTestResultsFunction(browser, healthHmiApplication));
        success &= this.browserFunctions .add(new HealthUpdateChecksumFunction(browser, healthHmiApplication));
        success &= this.browserFunctions .add(new HealthNotifyOnContinueFunction(browser, healthHmiApplication, screen,
                arguments));
        success &= this.browserFunctions.add(new HealthNotifyOnTargetVoltageScreenFunction(browser, healthHmiApplication,
                screen, arguments));
        success &= this.browserFunctions .add(new HealthWSMContinueFunction(browser, healthHmiApplication));  
        success &= this.browserFunctions .add(new HealthRegenerateChecksumFunction(browser, healthHmiApplication));
        if (!success) {
            LOG.error("Failed to register functions!");
        }
        return success;
    }

    @Override
    public void disposeFunctions() {
        for (BrowserFunction browserFunction : this.browserFunctions) {
            browserFunction.dispose();
        }
        // The application reference is cleared here, so calling createFunctions again on this
        // instance would pass null to every new function.
        this.arguments = null;
        this.healthHmiApplication = null;
        this.browserFunctions.clear();
    }

}
