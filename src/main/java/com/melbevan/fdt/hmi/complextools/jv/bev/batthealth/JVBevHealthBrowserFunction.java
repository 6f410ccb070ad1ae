package com.melbevan.fdt.hmi.complextools.jv.bev.batthealth;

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
 * The set of BrowserFunctions for the battery health screen.
 */
public class JVBevHealthBrowserFunction implements CustomBrowserFunctions {
  private static final Logger LOG = LoggerFactory.getLogger(JVBevHealthBrowserFunction.class);
  /**
   * Holds every function registered on the browser so disposeFunctions can release them.
   * getBrowserFunctions returns this same list.
   */
  private ArrayList<BrowserFunction> browserFunctions = new ArrayList<BrowserFunction>();
  private JVBevBattHealthHmiApplication jvBevBattHealthHmiApplication;
  @SuppressWarnings("unused")
  private Screen screen;
  private Argument arguments;

  /**
   * Constructor for JVBevHealthBrowserFunction.
   * 
   * @param hmiApplicationManager an HmiApplicationManager
   * @param genericHmiApplication a JVBevBattHealthHmiApplication
   * @param screen a Screen
   * @param arguments an Argument
   */
  public JVBevHealthBrowserFunction(HmiApplicationManager hmiApplicationManager,
      JVBevBattHealthHmiApplication genericHmiApplication, Screen screen, Argument arguments) {
    this.jvBevBattHealthHmiApplication = genericHmiApplication;
    this.screen = screen;
    this.arguments = arguments;
  }

  /**
   * Constructor for JVBevHealthBrowserFunction.
   * 
   * @param hmiApplicationManager an HmiApplicationManager
   * @param genericHmiApplication an JVBevBattHealthHmiApplication.
   */
  public JVBevHealthBrowserFunction(HmiApplicationManager hmiApplicationManager,
      JVBevBattHealthHmiApplication genericHmiApplication) {
    // With this constructor, screen and arguments stay null.
    this.jvBevBattHealthHmiApplication = genericHmiApplication;
  }


  @Override
  public ArrayList<BrowserFunction> getBrowserFunctions() {
    return browserFunctions;
  }

  @Override
  public boolean createFunctions(Browser browser) {
    // Combined with &= so further registrations share one result; any add that returns false makes
    // the whole call return false.
    boolean success = true;
    LOG.info("Registered!");

    // Add a BrowserFunction for each java function invoked from javascript.
    success &= browserFunctions
        .add(new HealthGetJVBevBattHealthResultsFunction(browser, jvBevBattHealthHmiApplication));

    if (!success) {
      // Unable to register functions.
      LOG.error("Failed to register functions!");
    }

    return success;
  }

  @Override
  public void disposeFunctions() {
    // Each function is disposed before the list is cleared. Clearing alone would leave the
    // functions attached to the browser.
    for (BrowserFunction browserFunction : browserFunctions) {
      browserFunction.dispose();
    }
    arguments = null;
    // Drops the reference so this object no longer keeps the application reachable after disposal.
    jvBevBattHealthHmiApplication = null;
    browserFunctions.clear();
  }
}
