package com.melbevan.fdt.hmi.host.measurementtoolbox;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.application.swt.TabbedSwtApplicationView;
import com.melbevan.fdt.hmi.core.application.web.WebApplicationTabPaneView;
import com.melbevan.fdt.hmi.core.application.web.WebBrowserViewEvent;
import com.melbevan.fdt.hmi.core.application.web.WebBrowserViewListener;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabSelectionEvent;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Measurement Tool Box Application View And Web Browser
  @ingroup MeasurementToolbox
 */
public class MeasurementToolboxHmiApplicationView extends TabbedSwtApplicationView {
  private static final Logger LOG = LoggerFactory.getLogger(MeasurementToolboxHmiApplicationView.class);

// store the only instance of the MeasurementToolboxHmiApplicationView
  private static MeasurementToolboxHmiApplicationView instance = null;

  private ThemeEngine themeEngine = null;

  private WebApplicationTabPaneView toolboxView;
  
// whether the toolbox web content has finished loading
  private boolean toolboxReady = false;
  
  /**
   * Private: instances come only from createSingleton.
   */
  private MeasurementToolboxHmiApplicationView(final Composite parent) {
    super(parent, null);

    themeEngine = ThemeEngine.getInstance();
      
    tabBar.addTabSelectionListener(this);
      
    // Unregisters this view from the theme engine on dispose, so the engine keeps no reference to
    // a disposed widget.
    addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent e) {
        MeasurementToolboxHmiApplicationView.this.widgetDisposed();
      }
    });

// Create list of element id's for context help
    List list = new ArrayList<String>();
    list.add("help_videos_resource");
    list.add("dmm_recording");
    list.add("scope_signal_finder");
    list.add("signal_generator");
    list.add("scope_zoom_function");
    list.add("history_trace");
// Setup the context help
    setupContextHelpButton(list);
  }
  
/**
 * Returns the only instance of the MeasurementToolboxHmiApplicationView. Creates it if necessary.
 * @param parent Parent Composite
*/
  public static synchronized MeasurementToolboxHmiApplicationView createSingleton(Composite parent) {
    // synchronized so concurrent callers share one instance. parent is used only on the first
    // call.
    if (instance == null) {
      instance = new MeasurementToolboxHmiApplicationView(parent);
    }
    
    return instance;
  }
  public static synchronized void removeSingleton() {
    // Only the static reference is cleared; the widget itself is not disposed here. displayScreen
    // returns false from now on.
    if (instance != null) {
      instance = null;
    }
  }
  private void widgetDisposed() {
    themeEngine.removeThemeEngineListener(this);
  }

 
  /**
   * 
   * @param screen The name of the screen to show
   */
  public static synchronized boolean showScreen(final Screen screen, final Argument[] arguments) {
    // arguments is ignored. The lock only covers queuing; the screen is shown later on the UI
    // thread.
    return displayScreen(screen);
  }
  /**
   * 
   * @param screen The name of the screen to show
   */
  public static boolean displayScreen(final Screen screen) {
    boolean result = false;
    
    // true means a view existed when the call was made, not that the screen is already showing,
    // since showing is asynchronous.
    if (instance != null) {
      final Display display = Display.getDefault();
        
      if (display != null) {
        display.asyncExec(new Runnable() {
          public void run() {
            LOG.debug("show measurement Toolbox Screen(): " + instance + " " + screen);
            
            // Checked again because removeSingleton may clear instance between queuing and
            // running.
            if (instance != null) {
              instance.showToolBoxScreen();
            }
          }
        });
      }
        
      result = true;
    }
    return result;
  }


  /**
 * Creates the measurement tool box application view tab, or selects it if it already exists.
	*/
  public void showToolBoxScreen() {
    LOG.debug("Showing measurement Toolbox tab.");
    // The tab is created only once; later calls just reselect it. toolboxReady is reset so
    // isToolboxReady stays false until the new page reports ready.
    if (toolboxView == null) {
      toolboxReady = false;
// Creating and adding the MeasurementToolbox HTML page 
      toolboxView = addWebApplicationTabView("MEASUREMENT_TOOL_TAB", Translator.getMessage("toolbox.title"), null);
      // The same object is captured by the dispose listener, so exactly what was registered is
      // deregistered.
      MeasurementToolboxBrowserFunctions toolboxBrowserFunctions = new MeasurementToolboxBrowserFunctions();
      // Register the javascript functions called from the web client into the current view
      toolboxView.registerCustomBrowserFunctions(toolboxBrowserFunctions);
      
      toolboxView.addDisposeListener(new DisposeListener() {
        public void widgetDisposed(DisposeEvent e) {
          // deregister the custom browser functions when the webpage is disposed
          toolboxView.deregisterCustomBrowserFunction(toolboxBrowserFunctions);
        }
      });

      toolboxView.addWebBrowserViewListener(new WebBrowserViewListener() {
        public void browserContentReady(WebBrowserViewEvent e) {
          // Only set back to false when the tab is created again.
          toolboxReady = true;
        }
      });
// File path of the measurementtoolbox html for the URI
      String path = "apps/measurementtools/measurementtoolbox.html";
	  // Resolve the file path against the local web apps server
      URI uri = Installation.getLocalServerWebAppsUri(path);
      // Set the URI for MeasurementToolbox html
      toolboxView.setUri(uri);
	
      toolboxView.layout(true);
  } else {
      TabBar tabBar = getTabBar();
      tabBar.setSelection(tabBar.findTab(toolboxView));
    }
  }

/** 
 * Notification method called after an FTabPane is selected.
 * @param tabSelectionEvent Tab Selection Event
 */
  @Override
  public void tabSelected(TabSelectionEvent tabSelectionEvent) {
  }
    
/**
  * Returns the browser of the measurement toolbox tab.
  * @return The web browser within which web page is loaded
  */ 
  public Browser getBrowser() {
    // Requires showToolBoxScreen to have run, since toolboxView is null before that.
    return toolboxView.getBrowser();
  }
  
  /**
   * Gets whether the toolbox web content has finished loading.
   *
   * @return isToolboxReady
   * @ingroup MeasurementToolbox
   */
  public boolean isToolboxReady() {
    return toolboxReady;
  }
}
