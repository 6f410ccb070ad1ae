package com.melbevan.fdt.hmi.complextools.jv.v837.bev.batthealth;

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
 * Registers the JavaScript functions for the battery health screen and disposes of them when the
 * screen goes away.
 */
public class JVV837BevHealthBrowserFunction implements
        CustomBrowserFunctions {

    private static final Logger LOG = LoggerFactory.getLogger(JVV837BevHealthBrowserFunction.class);

    private ArrayList<BrowserFunction> browserFunctions = new ArrayList<BrowserFunction>();

    /**Handles instances of the running hmiApplication.*/
    private JVV837BevBattHealthHmiApplication jvBevBattHealthHmiApplication;

    /**
     * The {@link Screen} being displayed when this class registers the browser
     * functions.
     */
    private Screen screen;
    /**
     * The arguments for the screen being displayed for which this class
     * registers the browser functions.
     */
    private Argument arguments;

    /**
     * Constructor for when this class has 3 arguments.
     * @param hmiApplicationManager Manages multiple applications:
     *                      starting them, and stopping them.
     * @param genericHmiApplication Application to display.
     * @param screen The application's screen to display.
     * @param arguments Arguments to the application.
     **/
    public JVV837BevHealthBrowserFunction(HmiApplicationManager hmiApplicationManager,
            JVV837BevBattHealthHmiApplication genericHmiApplication, Screen screen,
            Argument arguments) {
        this.jvBevBattHealthHmiApplication = genericHmiApplication;
        this.screen = screen;
        this.arguments = arguments;
    }

    /**
     * Constructor for when this class is only given the hmiApplication being
     * ran.
     * @param hmiApplicationManager Manages multiple applications:
     *                      starting them, and stopping them.
     * @param genericHmiApplication Application to display.
     **/
    public JVV837BevHealthBrowserFunction(HmiApplicationManager hmiApplicationManager,
            JVV837BevBattHealthHmiApplication genericHmiApplication) {
        jvBevBattHealthHmiApplication = genericHmiApplication;
    }

    @Override
    public ArrayList<BrowserFunction> getBrowserFunctions() {

        return browserFunctions;
    }

    @Override
    public boolean createFunctions(Browser browser) {
       
        boolean success = true;
        LOG.info("Registered!");
        // ArrayList.add always returns true, so success stays true unless constructing the
        // function throws.
        success &= browserFunctions.add(new HealthGetJVV837BevBattHealthResultsFunction(
                browser, jvBevBattHealthHmiApplication));

        if (!success) {
            LOG.error("Failed to register functions!");
        }

        return success;
    }

    @Override
    public void disposeFunctions() {

        // Each function is disposed before the list is cleared. After this, getBrowserFunctions
        // returns the same list, now empty.
        for (BrowserFunction browserFunction : browserFunctions) {
            browserFunction.dispose();
        }

        arguments = null;
        // After this, a new call to createFunctions would pass a null application to the new
        // function.
        jvBevBattHealthHmiApplication = null;
        browserFunctions.clear();

    }

}
