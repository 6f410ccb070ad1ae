/*
 * Shows battery-health web pages as tabs inside one shared SWT view. displayScreen is the entry
 * point: while the singleton exists it queues work on the UI thread and picks a show method by
 * screen title. Each show method adds the Screen to the screens list, adds a web tab, and may
 * close an earlier screen by name. Most also store an AllArrays argument in the
 * HealthHmiApplication. Each registers browser function objects and loads a local HTML page. The
 * shared healthBrowserFunctions instance is reused by every later tab until a close method sets it
 * to null. The checksum methods run their commands on their own HmiThread.
 */
package com.melbevan.fdt.hmi.complextools.healthbatt;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.hmi.complextools.healthbatt.commands.RegenerateChecksumCommand;
import com.melbevan.fdt.hmi.complextools.healthbatt.commands.UpdateChecksumCommand;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.application.swt.TabbedSwtApplicationView;
import com.melbevan.fdt.hmi.core.application.web.BrowserHelper;
import com.melbevan.fdt.hmi.core.application.web.WebApplicationTabPaneView;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.tools.common.hookup.HookupHmiManager;
import com.melbevan.fdt.hmi.tools.common.hookup.swt.DefaultSwtPopUpHookupExecutor;
import com.melbevan.fdt.hmi.tools.common.hookup.swt.DefaultSwtTabbedHookupExecutor;
import com.melbevan.fdt.hmi.tools.common.hookup.web.EmbeddedWebHookupBrowserFunctions;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.ui.command.ScreenClosed;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The HealthApplicationView is the tab and actual page to display the next
 * screen.
 */
public class HealthApplicationView extends TabbedSwtApplicationView {

   /**
    * The Logger for this class
    */
   private static final transient Logger LOG = LoggerFactory
         .getLogger(HealthApplicationView.class);

   /**
    * The singleton.
    */
   private static HealthApplicationView instance = null;

   /**
    * The list of screens that are displayed in this view.
    */
   private ArrayList<Screen> screens = new ArrayList<Screen>();

   /** The browser functions for this application. */
   private HealthBrowserFunction healthBrowserFunctions;

   /**
    * The hookupHmiExecutor for this application.
    */
   private DefaultSwtPopUpHookupExecutor popupHookupHmiExecutor;

   /**
    * Tabbed hookup executor created in the constructor, added to HookupHmiManager there and
    * removed again in widgetDisposed.
    */
   private DefaultSwtTabbedHookupExecutor hookupHmiExecutor;

   /** The embedded web Hookup Browser Functions. */
   private EmbeddedWebHookupBrowserFunctions embeddedWebHookupBrowserFunctions;

   /**
    * Set by showResultsScreen and set to null by closeResultScreen. printScreen reads its browser,
    * and showBattHealthWSMScreen tests it for null to pick which screen to close.
    */
   private WebApplicationTabPaneView resultsTabView;

   /**
    * Set by showPreviousScreen and set to null by closeExistingPreviousScreen. printScreen uses it
    * for "BECM_PREVIOUS_TAB".
    */
   private WebApplicationTabPaneView previousTabView;

   /**
    * Set by showSelectableScreen and set to null by closeSelectableScreen.
    */
   private WebApplicationTabPaneView selectableScreenTabView;

   /**
    * Set by showReturnScreen and set to null by closeReturnScreen.
    */
   private WebApplicationTabPaneView returnScreenTabView;

   /**
    * Screen name matched against Screen.getName in closeScreen(String). The previous screen with
    * this name is closed before the results tab is added. It is never used as a routing title in
    * displayScreen.
    */
   private static final String BATT_PREV_DISPLAY = "BattHealthPrevious";

   /**
    * Set by showBattHealthWSMScreen and set to null by closeWSMScreen. printScreen uses it for
    * "BECM_WSM_TAB".
    */
   private WebApplicationTabPaneView battHealthWSMTabView;

   /**
    * Used both as a routing title in displayScreen and as a screen name in closeScreen(String),
    * which showBattHealthWSMScreen calls when no results tab is open.
    */
   private static final String BATT_HEALTH_RETURN_SCREEN = "BHReturn";

   /**
    * Routing title for showResultsScreen. It is also the name that showBattHealthWSMScreen closes
    * while resultsTabView is set.
    */
   private static final String BATT_HEALTH_RESULT_SCREEN = "BattHealth";

   /**
    * Routing title for showSelectableScreen. It is also the name that showReturnScreen closes
    * before adding its own tab.
    */
   private static final String BATT_HEALTH_SELECTABLE_SCREEN = "BHSelectable";

   /**
    * Creates a singleton instance of the HealthApplicationView.
    * 
    * @param parent
    *           the parent composite
    */
   public static synchronized HealthApplicationView createSingleton(
         final Composite parent) {
      // The view is built lazily on the first call; synchronized so that concurrent callers share
      // one instance. The parent passed on later calls is ignored.
      if (null == instance) {
         LOG.info("Creating Batt Health application view singleton...");
         instance = new HealthApplicationView(parent);
      }

      // Returns the existing view even when it was created with a different parent.
      return instance;
   }

   /**
    * Removes the singleton.
    */
   protected static synchronized void removeSingleton() {
      // Only drops the static reference; the widget is not disposed here. Afterwards displayScreen
      // returns false and getSingleton returns null.
      if (instance != null) {
         instance = null;
      }
   }

   /**
    * Retrieves the singleton instance.
    * 
    * @return the singleton
    */
   public static synchronized HealthApplicationView getSingleton() {
      // Returns null before createSingleton has run and after removeSingleton.
      return instance;
   }

   /**
    * Constructs a HealthApplicationView.
    * 
    * @param parent
    *           the parent swt composite
    */
   private HealthApplicationView(final Composite parent) {
      super(parent, null);
      // Reports selection changes on the tab bar to this view.
      tabBar.addTabSelectionListener(this);

      // The executor is given this view, an id string and a translated title. Its matching removal
      // in widgetDisposed keeps the manager from holding the executor after the view is gone.
      hookupHmiExecutor = new DefaultSwtTabbedHookupExecutor(this,
            "battHealthInstructions",
            Translator.getMessage("application.status.instruction"));

      HookupHmiManager.getInstance().addHookupHmiExecutor(hookupHmiExecutor);

      // The pop-up executor does not take this view, unlike the tabbed one. It is registered and
      // removed alongside it.
      popupHookupHmiExecutor = new DefaultSwtPopUpHookupExecutor(
            "SelfTestPopUp", Translator.getMessage("keystateManager.popup"));

      HookupHmiManager.getInstance()
            .addHookupHmiExecutor(popupHookupHmiExecutor);
      // Delegates disposal to the private widgetDisposed so both executors are taken off the
      // shared manager.
      addDisposeListener(new DisposeListener() {
         @Override
         public void widgetDisposed(final DisposeEvent e) {
            HealthApplicationView.this.widgetDisposed(e);
         }
      });

   }

   /**
    * The widgetDisposed method.
    * 
    * @param e
    *           the event
    */
   private void widgetDisposed(final DisposeEvent e) {
      // Removes the same two executor instances that the constructor added.
      HookupHmiManager.getInstance().removeHookupHmiExecutor(hookupHmiExecutor);
      HookupHmiManager.getInstance()
            .removeHookupHmiExecutor(popupHookupHmiExecutor);
   }

   // close the specified screen
   private void closeScreen(final Screen targetScreen) {
      // Sends a ScreenClosed command for the given Screen. Any exception is logged and swallowed,
      // so a failed close does not stop the caller. The screens list is not changed here.
      try {
         CommandHelper.getCommandInvoker()
               .invoke(new ScreenClosed(targetScreen));
      } catch (Exception e) {
         LOG.error("Could not invoke CloseScreen command.", e);
      }
   }

   /**
    * Closes all screens associated to this application.
    */
   protected void closeScreens() {
      // Iterates over a copy so that changes to screens made while the commands run cannot disturb
      // the loop. Entries are not removed from the list.
      List<Screen> openScreens = new ArrayList<Screen>(screens);
      for (Screen openScreen : openScreens) {
         closeScreen(openScreen);
      }
   }

   /**
    * Displays a screen.
    * 
    * @param screen
    *           the screen to display
    * @param arguments
    *           the list of arguments for the screen.
    * @return true if the view exists
    */
   public static synchronized boolean displayScreen(final Screen screen,
         final Argument[] arguments, final String screenTitle) {
      // true means only that the singleton existed when called; the screen itself is shown later
      // on the UI thread, and true is returned even if no Display was found.
      boolean ret = false;

      // If the SWT interface is initiated
      if (instance != null) {

         // Get the display
         Display display = Display.getDefault();

         if (display != null) {

            // Asynchronously display the screen
            display.asyncExec(new Runnable() {
               @Override
               public void run() {
                  // Reads the singleton again because removeSingleton may have run between queuing
                  // and execution; in that case nothing is shown.
                  HealthApplicationView view = HealthApplicationView.instance;
                  if (view == null) {
                     return;
                  }

                  // Correct screen
                  if (screenTitle
                        .equals(HealthApplicationView.BATT_HEALTH_RESULT_SCREEN)) {

                     // Routing is by exact title match. For example, "BHReturn" goes to
                     // showReturnScreen. Any title that matches none of the four names, such as
                     // "BattHealthPrevious", goes to showPreviousScreen.
                     view.showResultsScreen(screen, arguments);

                  } else if (screenTitle
                        .equals(HealthApplicationView.BATT_HEALTH_RETURN_SCREEN)) {

                     view.showReturnScreen(screen, arguments);

                  } else if (screenTitle
                        .equals(HealthApplicationView.BATT_HEALTH_SELECTABLE_SCREEN)) {
                     view.showSelectableScreen(screen, arguments);

                  } else if (screenTitle.equals("BattHealthWSM")) {
                     view.showBattHealthWSMScreen(screen, arguments);
                  }

                  else {

                     view.showPreviousScreen(screen, arguments);
                  }
               }
            });

         }
         // Set inside the instance check but outside the display check.
         ret = true;
      }

      return ret;

   }

   private void showSelectableScreen(final Screen screen,
         final Argument[] arguments) {
      LOG.info("Showing Selectable screen.");
      // The screen is recorded before its tab exists, so closeScreen(String) can find it by name
      // later.
      screens.add(screen);

      // Each call adds a new tab and overwrites the field, so the field points only at the newest
      // selectable tab.
      selectableScreenTabView = addWebApplicationTabView(
            "BECM_SELECTABLE_TAB",
            Translator.getMessage("batt.health.selectable.screen.select"), null,
            true);

      AllArrays allArrayData = null;

      // Arguments are matched by category. The value is unwrapped twice and cast to AllArrays, so
      // a value of any other type throws ClassCastException.
      Argument allArrayDatatArgFromApp = getArgument("SELECTABLE-SCREEN",
            arguments);
      if (allArrayDatatArgFromApp != null) {
         allArrayData = (AllArrays) allArrayDatatArgFromApp.getValue()
               .getValue();
      }

      HmiApplication hmiApplication = getHmiApplication();
      // If the application is not a HealthHmiApplication, the data is neither stored nor reported
      // as missing.
      if (hmiApplication instanceof HealthHmiApplication) {
         HealthHmiApplication healthHmiApplication = (HealthHmiApplication) hmiApplication;
         if (allArrayData != null) {
            healthHmiApplication.setAllArrayData(allArrayData);
         } else {
            LOG.error(
                  "Argument Batty Health TEST_RESULTS have not been supplied to the screen!");
         }
      }

      // An existing shared instance is reused as is. The screen and argument are passed only when
      // no earlier screen created one. For example, after the results screen built it, this
      // screen's argument never reaches the browser functions.
      if (healthBrowserFunctions == null) {
         healthBrowserFunctions = new HealthBrowserFunction(null,
               (HealthHmiApplication) getHmiApplication(), screen,
               allArrayDatatArgFromApp);
      }

      // Registration lets the loaded page call into the Java browser functions.
      selectableScreenTabView.registerCustomBrowserFunctions(
            healthBrowserFunctions);

      final HealthBrowserFunction selectableBrowserFunctions = healthBrowserFunctions;
      // The listener removes the browser functions instance registered on this tab, even if the
      // shared field changes later.
      selectableScreenTabView.addDisposeListener(new DisposeListener() {
         @Override
         public void widgetDisposed(final DisposeEvent e) {
            selectableScreenTabView.deregisterCustomBrowserFunction(
                  selectableBrowserFunctions);
         }
      });

      String appUri = "apps/complextools/battHealth/selectableScreen.html";
      // Resolves the page path against the local web server; setUri then loads it into the tab's
      // browser.
      URI tabUri = Installation.getLocalServerWebAppsUri(
            "apps/complextools/battHealth/selectableScreen.html");
      selectableScreenTabView.setUri(tabUri);

      // layout(true) discards cached sizes and lays out the tab's children again, so the newly
      // loaded browser is sized to the tab.
      selectableScreenTabView.layout(true);
   }

   private void showReturnScreen(final Screen screen,
         final Argument[] arguments) {
      // The return flow mirrors the selectable flow but first closes the selectable screen.
      LOG.info("Showing Return screen.");

      // Closes the most recently recorded "BHSelectable" screen and removes it from screens. The
      // selectable tab itself stays until closeSelectableScreen removes it.
      closeScreen(BATT_HEALTH_SELECTABLE_SCREEN);

      screens.add(screen);

      returnScreenTabView = addWebApplicationTabView("BECM_RETURN_TAB",
            Translator.getMessage("batt.health.return.screen.return"), null,
            true);

      AllArrays allArrayData = null;

      // Uses the "RETURN-SCREEN" category; a missing argument still logs the TEST_RESULTS message.
      Argument allArrayDatatArgFromApp = getArgument("RETURN-SCREEN",
            arguments);
      if (allArrayDatatArgFromApp != null) {
         allArrayData = (AllArrays) allArrayDatatArgFromApp.getValue()
               .getValue();
      }

      HmiApplication hmiApplication = getHmiApplication();
      if (hmiApplication instanceof HealthHmiApplication) {
         HealthHmiApplication healthHmiApplication = (HealthHmiApplication) hmiApplication;
         if (allArrayData != null) {
            healthHmiApplication.setAllArrayData(allArrayData);
         } else {
            LOG.error(
                  "Argument Batty Health TEST_RESULTS have not been supplied to the screen!");
         }
      }

      // As in showSelectableScreen, this screen's data is passed only if no shared instance exists
      // yet.
      if (healthBrowserFunctions == null) {
         healthBrowserFunctions = new HealthBrowserFunction(null,
               (HealthHmiApplication) getHmiApplication(), screen,
               allArrayDatatArgFromApp);
      }

      returnScreenTabView.registerCustomBrowserFunctions(
            healthBrowserFunctions);

      // The final copy makes the listener deregister the instance registered on this tab, even if
      // the shared field is replaced or set to null later.
      final HealthBrowserFunction returnBrowserFunctions = healthBrowserFunctions;
      returnScreenTabView.addDisposeListener(new DisposeListener() {
         @Override
         public void widgetDisposed(final DisposeEvent e) {
            returnScreenTabView.deregisterCustomBrowserFunction(
                  returnBrowserFunctions);
         }
      });

      String appUri = "apps/complextools/battHealth/returnScreen.html";
      // Loads the return page into the new tab.
      URI tabUri = Installation.getLocalServerWebAppsUri(
            "apps/complextools/battHealth/returnScreen.html");
      returnScreenTabView.setUri(tabUri);

      returnScreenTabView.layout(true);
   }

   /**
    * Displays the results screen within this view.
    * 
    * @param screen
    *           the screen to display
    * @param arguments
    *           the list of arguments for the screen
    */
   // display the web results screen within this view
   protected void showResultsScreen(final Screen screen,
         final Argument[] arguments) {

      // The results flow closes the previous-results screen, then builds a full-size tab with the
      // shared browser functions and a fresh hookup function object.
      LOG.info("Showing results screen.");

      // Closes the most recent "BattHealthPrevious" screen, if any, before the results tab is
      // added.
      closeScreen(BATT_PREV_DISPLAY);

      screens.add(screen);

      resultsTabView = addWebApplicationTabView("BECM_RESULTS_TAB",
            Translator.getMessage("application.status.results"), null, true);

      // One column with no margins or spacing, so the page's browser fills the tab without
      // borders.
      GridLayout gridLayout = new GridLayout();
      gridLayout.numColumns = 1;
      gridLayout.marginHeight = 0;
      gridLayout.marginWidth = 0;
      gridLayout.horizontalSpacing = 0;
      gridLayout.verticalSpacing = 0;
      resultsTabView.setLayout(gridLayout);

      // GridData only takes effect when the tab's parent uses a GridLayout. It makes the tab
      // stretch in both directions.
      GridData gd = new GridData();
      gd.grabExcessHorizontalSpace = true;
      gd.grabExcessVerticalSpace = true;
      gd.horizontalAlignment = SWT.FILL;
      gd.verticalAlignment = SWT.FILL;

      resultsTabView.setLayoutData(gd);

      AllArrays allArrayData = null;

      // Looks up the "TEST_RESULTS" category; when several arguments share it, the last one wins.
      Argument allArrayDatatArgFromApp = getArgument("TEST_RESULTS", arguments);
      if (allArrayDatatArgFromApp != null) {
         allArrayData = (AllArrays) allArrayDatatArgFromApp.getValue()
               .getValue();
      }

      HmiApplication hmiApplication = getHmiApplication();
      if (hmiApplication instanceof HealthHmiApplication) {
         HealthHmiApplication healthHmiApplication = (HealthHmiApplication) hmiApplication;
         if (allArrayData != null) {
            healthHmiApplication.setAllArrayData(allArrayData);
         } else {
            LOG.error(
                  "Argument Batty Health TEST_RESULTS have not been supplied to the screen!");
         }

         // Here the instance is created only inside the application type check, and without a
         // screen or argument.
         if (healthBrowserFunctions == null) {
            healthBrowserFunctions = new HealthBrowserFunction(null,
                  (HealthHmiApplication) getHmiApplication());
         }
      }

      resultsTabView.registerCustomBrowserFunctions(healthBrowserFunctions);

      // Each results screen gets its own hookup function object. It is stored in the shared field
      // and also kept in a local so that this tab's dispose listener removes exactly the object it
      // registered.
      final EmbeddedWebHookupBrowserFunctions resultsHookupFunctions = new EmbeddedWebHookupBrowserFunctions();
      embeddedWebHookupBrowserFunctions = resultsHookupFunctions;
      resultsTabView.registerCustomBrowserFunctions(
            resultsHookupFunctions);
      final HealthBrowserFunction resultsBrowserFunctions = healthBrowserFunctions;

      // On disposal both registrations made on this tab are undone.
      resultsTabView.addDisposeListener(new DisposeListener() {
         @Override
         public void widgetDisposed(final DisposeEvent e) {
            resultsTabView
                  .deregisterCustomBrowserFunction(resultsBrowserFunctions);
            resultsTabView.deregisterCustomBrowserFunction(
                  resultsHookupFunctions);
         }
      });
      // Define the URI of the HTML page
      String appUri = "apps/complextools/battHealth/battHealth.html";
      // The results and previous tabs load the same page.
      URI tabUri = Installation
            .getLocalServerWebAppsUri("apps/complextools/battHealth/battHealth.html");
      resultsTabView.setUri(tabUri);

      resultsTabView.layout(true);
   }

   /**
    * Linear scan of all arguments comparing the category with equals. It returns the last match or
    * null when none match. A null array throws NullPointerException.
    */
   private Argument getArgument(final String name,
         final Argument[] arguments) {
      Argument foundArg = null;
      for (Argument arg : arguments) {
         if (arg.getCategory().equals(name)) {
            foundArg = arg;
         }
      }
      return foundArg;
   }

   /**
    * SWT print screen method.
    * 
    * @param tabId
    *           the id of the swt tab
    */
   @Override
   public void printScreen(final String tabId) {
      // The three web tabs print through JavaScript in their browser. Any other id, for example
      // "BECM_SELECTABLE_TAB", falls back to the host header's SWT screen print.
      if (("BECM_RESULTS_TAB".equals(tabId))
            || ("BECM_PREVIOUS_TAB".equals(tabId))
            || ("BECM_WSM_TAB".equals(tabId))) {
         // syncExec runs the code on the UI thread and waits for it, since SWT widgets such as
         // Browser may only be used on that thread.
         DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
               Browser browser;
               if ("BECM_RESULTS_TAB".equals(tabId)) {
                  browser = resultsTabView.getBrowser();
               } else if ("BECM_WSM_TAB".equals(tabId)) {
                  browser = battHealthWSMTabView.getBrowser();
               } else {
                  // Reached only for "BECM_PREVIOUS_TAB", because the outer check already limits
                  // the ids to three.
                  browser = previousTabView.getBrowser();
               }

               String jsCode = "__fdtprintScreen()";
               // Runs the script __fdtprintScreen() in the chosen tab's browser through
               // BrowserHelper.
               BrowserHelper.executeJs(browser, jsCode);
            }
         });
      } else {
         getHmiApplication().getHmiApplicationManager()
               .getHmiApplicationHostHeader().printSWTScreen(true);
      }
   }

   protected void showPreviousScreen(final Screen screen,
         final Argument[] arguments) {

      // Unlike the other show methods, this one closes no earlier screen before adding its tab.
      LOG.info("Showing previous screen.");

      // add screen to list
      screens.add(screen);

      previousTabView = addWebApplicationTabView("BECM_PREVIOUS_TAB",
            Translator.getMessage("fdt.previous"), null, true);

      GridLayout gridLayout = new GridLayout();
      gridLayout.numColumns = 1;
      gridLayout.marginHeight = 0;
      gridLayout.marginWidth = 0;
      gridLayout.horizontalSpacing = 0;
      gridLayout.verticalSpacing = 0;
      previousTabView.setLayout(gridLayout);

      GridData gd = new GridData();
      gd.grabExcessHorizontalSpace = true;
      gd.grabExcessVerticalSpace = true;
      gd.horizontalAlignment = SWT.FILL;
      gd.verticalAlignment = SWT.FILL;

      previousTabView.setLayoutData(gd);

      AllArrays allArrayData = null;

      // Looks up the "PREVIOUS_RESULTS" category.
      Argument allArrayDatatArgFromApp = getArgument("PREVIOUS_RESULTS",
            arguments);

      if (allArrayDatatArgFromApp != null) {
         allArrayData = (AllArrays) allArrayDatatArgFromApp.getValue()
               .getValue();
      }

      HmiApplication hmiApplication = getHmiApplication();
      if (hmiApplication instanceof HealthHmiApplication) {
         HealthHmiApplication healthHmiApplication = (HealthHmiApplication) hmiApplication;

         if (allArrayData != null) {
            healthHmiApplication.setAllArrayData(allArrayData);
         } else {
            LOG.error(
                  "Argument Batty Health PREVIOUS_RESULTS have not been supplied to the screen!");
         }

         // The shared instance is created only when the application is a HealthHmiApplication.
         if (healthBrowserFunctions == null) {
            healthBrowserFunctions = new HealthBrowserFunction(null,
                  (HealthHmiApplication) getHmiApplication());
         }
      }

      // The shared instance is registered whether or not it was just created here.
      previousTabView.registerCustomBrowserFunctions(healthBrowserFunctions);

      // A new hookup object replaces the shared field. The earlier object stays registered on its
      // own tab until that tab is disposed.
      embeddedWebHookupBrowserFunctions = new EmbeddedWebHookupBrowserFunctions();
      previousTabView.registerCustomBrowserFunctions(
            embeddedWebHookupBrowserFunctions);

      // Captured in final locals so the listener works on this tab's objects, not on whatever the
      // fields hold later.
      final HealthBrowserFunction previousBrowserFunctions = healthBrowserFunctions;
      final EmbeddedWebHookupBrowserFunctions previousHookupFunctions = embeddedWebHookupBrowserFunctions;
      previousTabView.addDisposeListener(new DisposeListener() {
         @Override
         public void widgetDisposed(final DisposeEvent e) {
            // Unlike the other tabs, this deregisters nothing if no browser functions were
            // registered on this tab.
            if (previousBrowserFunctions != null) {
               previousTabView.deregisterCustomBrowserFunction(
                     previousBrowserFunctions);
               previousTabView.deregisterCustomBrowserFunction(
                     previousHookupFunctions);
            }
         }
      });

      // Define the URI of the HTML page
      LOG.info("Are we getting to HTML Previous Screen?");

      String appUri = "apps/complextools/battHealth/battHealth.html";

      URI tabUri = Installation
            .getLocalServerWebAppsUri("apps/complextools/battHealth/battHealth.html");

      // Loads the same page as the results tab, now backed by the previous-results data stored
      // above.
      previousTabView.setUri(tabUri);

      previousTabView.layout(true);
   }

   private void showBattHealthWSMScreen(final Screen screen,
         final Argument[] arguments) {

      LOG.info("Showing WSM screen.");

      // Picks the screen to close from the results tab field. For example, after showResultsScreen
      // and before closeResultScreen the field is set, so "BattHealth" is closed; otherwise
      // "BHReturn" is closed.
      if (resultsTabView != null) {
         closeScreen(BATT_HEALTH_RESULT_SCREEN);
      } else {
         closeScreen(BATT_HEALTH_RETURN_SCREEN);
      }
      // The WSM screen is recorded before its tab is created, like the other screens.
      screens.add(screen);

      battHealthWSMTabView = addWebApplicationTabView("BECM_WSM_TAB",
            Translator.getMessage("batt.health.wsm.screen.select"), null,
            true);

      // The same full-size grid layout as the results and previous tabs.
      GridLayout gridLayout = new GridLayout();
      gridLayout.numColumns = 1;
      gridLayout.marginHeight = 0;
      gridLayout.marginWidth = 0;
      gridLayout.horizontalSpacing = 0;
      gridLayout.verticalSpacing = 0;

      battHealthWSMTabView.setLayout(gridLayout);
      GridData gd = new GridData();
      gd.grabExcessHorizontalSpace = true;
      gd.grabExcessVerticalSpace = true;
      gd.horizontalAlignment = SWT.FILL;
      gd.verticalAlignment = SWT.FILL;

      battHealthWSMTabView.setLayoutData(gd);

      // This method reads no arguments and does not update the AllArrays data in the application.
      if (healthBrowserFunctions == null) {
         healthBrowserFunctions = new HealthBrowserFunction(null,
               (HealthHmiApplication) getHmiApplication());
      }

      battHealthWSMTabView.registerCustomBrowserFunctions(
            healthBrowserFunctions);

      // Replaces the shared hookup field with a new object registered only on this tab.
      embeddedWebHookupBrowserFunctions = new EmbeddedWebHookupBrowserFunctions();
      battHealthWSMTabView.registerCustomBrowserFunctions(
            embeddedWebHookupBrowserFunctions);

      // Final copies so that disposal of this tab deregisters its own two objects.
      final HealthBrowserFunction wsmBrowserFunctions = healthBrowserFunctions;
      final EmbeddedWebHookupBrowserFunctions wsmHookupFunctions = embeddedWebHookupBrowserFunctions;
      battHealthWSMTabView.addDisposeListener(new DisposeListener() {

         @Override
         public void widgetDisposed(final DisposeEvent e) {
            battHealthWSMTabView.deregisterCustomBrowserFunction(
                  wsmBrowserFunctions);
            battHealthWSMTabView.deregisterCustomBrowserFunction(
                  wsmHookupFunctions);
         }
      });

      String appUri = "apps/complextools/battHealth/wsmbatthealthscreen.html";
      // Loads the WSM page into the new tab.
      URI tabUri = Installation
         .getLocalServerWebAppsUri(
               "apps/complextools/battHealth/wsmbatthealthscreen.html");
      battHealthWSMTabView.setUri(tabUri);

      // Lays out the tab again so the browser fills the new tab.
      battHealthWSMTabView.layout(true);
   }

   public void closeResultScreen() {
      // syncExec lets any thread call this; the caller waits until the tab is removed.
      DisplayUtils.syncExec(new Runnable() {
         @Override
         public void run() {
            LOG.info("Close result. screen.");
            // A second call does nothing because the field is already null.
            if (resultsTabView != null) {
               TabItem resultTabItem = tabBar.findTab(resultsTabView);

               if (resultTabItem != null) {
                  // The tab is removed only if the tab bar still knows it; the shared browser
                  // functions are cleared either way.
                  tabBar.removeTab(resultTabItem, false);
               }
               // Clearing the shared instance makes the next screen build a new one. Setting
               // resultsTabView to null makes a later WSM screen close "BHReturn" instead of
               // "BattHealth". The screens list and ScreenClosed are not touched.
               setHealthBrowserFunc(null);
               resultsTabView = null;
            }
         }

      });
   }

   /**
    * Closes a recorded Screen by name: it sends ScreenClosed and then drops the Screen from the
    * screens list.
    */
   private void closeScreen(final String targetScreenName) {
      Screen targetScreen = null;

      // Only the most recently shown screen with this name is closed. An unknown name closes
      // nothing.
      for (int i = screens.size() - 1; i >= 0; i--) {
         Screen screen = screens.get(i);
         String screenName = screen.getName();
         if (screenName.equals(targetScreenName)) {
            targetScreen = screen;
            break;
         }
      }
      if (targetScreen != null) {
         closeScreen(targetScreen);
         // remove(Object) drops the first element equal to the found screen.
         screens.remove(targetScreen);
      }
   }

   public void closeExistingPreviousScreen() {

      // Same pattern as closeResultScreen, applied to the previous-results tab.
      DisplayUtils.syncExec(new Runnable() {
         @Override
         public void run() {
            LOG.info("Close prev. screen.");
            if (previousTabView != null) {
               TabItem resultTabItem = tabBar.findTab(previousTabView);

               if (resultTabItem != null) {
                  tabBar.removeTab(resultTabItem, false);
               }
               // The shared browser functions are cleared even though other tabs may still have
               // them registered. Their dispose listeners still hold their own references.
               setHealthBrowserFunc(null);
               previousTabView = null;
            }
         }
      });
   }

   public void closeWSMScreen() {
      // Removes the WSM tab on the UI thread and waits for it.
      DisplayUtils.syncExec(new Runnable() {
         @Override
         public void run() {
            LOG.info("Close WSM screen.");
            if (battHealthWSMTabView != null) {
               TabItem resultTabItem = tabBar.findTab(battHealthWSMTabView);
               if (resultTabItem != null) {
                  tabBar.removeTab(resultTabItem, false);
               }
               // The next WSM screen will build a new HealthBrowserFunction.
               setHealthBrowserFunc(null);
               battHealthWSMTabView = null;
            }
         }
      });
   }

   public void closeSelectableScreen() {
      // Removes the selectable tab on the UI thread. showReturnScreen has already closed the
      // screen itself through ScreenClosed.
      DisplayUtils.syncExec(new Runnable() {
         @Override
         public void run() {
            LOG.info("Close selectable screen.");
            if (selectableScreenTabView != null) {
               TabItem selectableTabItem = tabBar
                     .findTab(selectableScreenTabView);
               if (selectableTabItem != null) {
                  tabBar.removeTab(selectableTabItem, false);
               }
               // Clears the shared instance that was built with the selectable screen's argument,
               // so the next screen creates its own.
               setHealthBrowserFunc(null);
               selectableScreenTabView = null;
            }
         }
      });
   }

   public void closeReturnScreen() {
      // Removes the return tab on the UI thread and waits for it.
      DisplayUtils.syncExec(new Runnable() {
         @Override
         public void run() {
            LOG.info("Close return screen.");
            if (returnScreenTabView != null) {
               TabItem returnTabItem = tabBar.findTab(returnScreenTabView);
               if (returnTabItem != null) {
                  tabBar.removeTab(returnTabItem, false);
               }
               // Clears the shared browser functions, so the next screen creates a new instance.
               setHealthBrowserFunc(null);
               returnScreenTabView = null;
            }
         }
      });
   }

   /**
    * Converts the argument with toString, so a null argument throws NullPointerException. The
    * command runs on a new HmiThread, and this method returns as soon as that thread starts.
    */
   @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
   public void updateChecksum(final Object arguments) {
      LOG.info("Checksum called from result screen");
      final String checksum = arguments.toString();
      HmiThread t = new HmiThread(new Runnable() {

         @Override
         public void run() {
            checksumThreadProc(checksum);
         }
      }, "Update_Checksum_Thread");
      t.start();
   }

   private void checksumThreadProc(final String argument) {
      // Does nothing when no command invoker is available. CommandInvokerException is logged;
      // other runtime exceptions end the thread.
      LOG.info("HMI Separate Thread update checksum");
      CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

      if (commandInvoker != null) {
         try {
            commandInvoker.invoke(new UpdateChecksumCommand(argument));
         } catch (CommandInvokerException e) {
            LOG.error("UpdateChecksumCommand failed", e);
         }
      }
   }

   /**
    * Same threading pattern as updateChecksum, with a different thread name and command.
    */
   @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
   public void regenerateChecksum(final Object arguments) {
      LOG.info("Checksum called from result screen");
      final String checksum = arguments.toString();
      HmiThread t = new HmiThread(new Runnable() {

         @Override
         public void run() {
            regenerateChecksumThreadProc(checksum);
         }
      }, "Regenerate_Checksum_Thread");
      t.start();
   }

   private void regenerateChecksumThreadProc(final String argument) {
      // Like checksumThreadProc but sends RegenerateChecksumCommand; with no invoker nothing
      // happens.
      LOG.info("HMI Separate Thread regenerate checksum");
      CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

      if (commandInvoker != null) {
         try {
            commandInvoker.invoke(new RegenerateChecksumCommand(argument));
         } catch (CommandInvokerException e) {
            LOG.error("regenerateChecksumCommand failed", e);
         }
      }
   }

   /**
    * Passing null makes the next screen build new browser functions. Dispose listeners registered
    * earlier keep the instance registered on their own tab.
    */
   public void setHealthBrowserFunc(final HealthBrowserFunction healthBrowserFunction) {
      // Not synchronized; the close methods call it on the UI thread through syncExec, where the
      // show methods also run.
      this.healthBrowserFunctions = healthBrowserFunction;
   }

}
