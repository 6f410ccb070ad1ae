/*
 * Singleton SWT tabbed view that shows battery health results in an embedded web page tab.
 * createSingleton builds the view once. The constructor registers a tabbed and a popup hookup
 * executor with HookupHmiManager, and these are removed again when the widget is disposed. The
 * static displayScreen queues showResultsScreen on the UI thread when the screen title matches.
 * showResultsScreen records the screen, builds a results web tab, stores the JV_BEV_RESULTS
 * argument data on the application, registers browser functions and loads the page. closeScreens,
 * closeResultScreen and printScreen then act on the recorded screens and the results tab.
 */
package com.melbevan.fdt.hmi.complextools.jv.v837.bev.batthealth;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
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
import com.melbevan.otx.services.ui.command.ScreenClosed;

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

public class JVV837BevBattHealthApplicationView extends TabbedSwtApplicationView {
	private static final transient Logger LOG = LoggerFactory.getLogger(JVV837BevBattHealthApplicationView.class);
    /**
     * Shared by every static method, each of which is synchronized on the class; removeSingleton
     * clears it so that the next createSingleton builds a new view.
     */
    private static JVV837BevBattHealthApplicationView instance = null; // Single
                                                                      // instance
                                                                      // of
                                                                      // JVV837BevBattHealthApplicationView
    private ArrayList<Screen> screens = new ArrayList<>();
	/**
	 * Created lazily by the first showResultsScreen and reused for later results tabs;
	 * closeResultScreen sets it to null, so the next show creates a new one.
	 */
	private JVV837BevHealthBrowserFunction jvBevHealthBrowserFunction;
	 // Popup hookup executor
	private DefaultSwtPopUpHookupExecutor popupHookupHmiExecutor;
	// Tabbed hookup executor
	private DefaultSwtTabbedHookupExecutor hookupHmiExecutor;
	/**
	 * Replaced on every showResultsScreen call, so it always refers to the hookup functions of the
	 * latest tab.
	 */
	private EmbeddedWebHookupBrowserFunctions embeddedWebHookupBrowserFunctions;

	 // Results screen tab
	private WebApplicationTabPaneView resultScreenTabView;
	/**
	 * The only screen title for which displayScreen's queued task shows the results; any other
	 * title does nothing, though displayScreen still returns true.
	 */
	private static final String JV_V837_BEV_BATT_DISPLAY = "jvV837BevBattHealth";

    /**
     * Creates the single instance of the JVV837BevBattHealthApplicationView if it
     * does not already exist
     */
    public static synchronized JVV837BevBattHealthApplicationView createSingleton(Composite parent) {
        // The check and the creation both run under the class lock, so concurrent callers share
        // one view; once the view exists, a later parent argument is not used.
        if (instance == null) {
        	LOG.info("Creating JV V837 Bev Batt Health application view singleton...");
            instance = new JVV837BevBattHealthApplicationView(parent);
        }
        return instance;
    }

    /**
     * Drops only the static reference; the widget itself is not disposed here.
     */
    protected static synchronized void removeSingleton() {
        if (instance != null) {
        	instance = null;
        }
    }
    
    /**
     * Get the single instance of the JVV837BevBattHealthApplicationView
     * 
     * @return JVV837BevBattHealthApplicationView
     */
    public static synchronized JVV837BevBattHealthApplicationView getSingleton() {
        return instance;
    }
    
    /**
     * Default (private constructor) for the JVV837BevBattHealthApplicationView. This is
     * used to ensure the class is a singleton. This class should NOT be
     * instantiated directly but instead use the Create method.
     * 
     * @param parent
     *            - the parent composite
     */
    private JVV837BevBattHealthApplicationView(Composite parent) {
    	super(parent, null);
    	
    	final String hookupName = "jvBevBattHealthInstructions";
        // The view listens to tab selections on its own tab bar.
        tabBar.addTabSelectionListener(this);
		// View hookup
		hookupHmiExecutor = new DefaultSwtTabbedHookupExecutor(this, hookupName, Translator.getMessage("application.status.instruction"));
		// Registered with the global manager here and removed in widgetDisposed, so the manager
		// does not hold the executors of a disposed view.
		HookupHmiManager.getInstance().addHookupHmiExecutor(hookupHmiExecutor);

        // Popup hookup
        popupHookupHmiExecutor = new DefaultSwtPopUpHookupExecutor("SelfTestPopUp",  Translator.getMessage("keystateManager.popup"));
        HookupHmiManager.getInstance().addHookupHmiExecutor(popupHookupHmiExecutor);
        
        // Forwards disposal to the private widgetDisposed, which removes both hookup executors.
        addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                JVV837BevBattHealthApplicationView.this.widgetDisposed(e);
            }
        });
    }
	private void widgetDisposed(org.eclipse.swt.events.DisposeEvent e) {
		 // Remove the hookup executors
        HookupHmiManager.getInstance().removeHookupHmiExecutor(hookupHmiExecutor);
        HookupHmiManager.getInstance().removeHookupHmiExecutor(popupHookupHmiExecutor);

	}
    /**
     * A failing command is logged and swallowed, so closeScreens carries on with the remaining
     * screens.
     */
    private void closeScreen(final Screen targetScreen) {
        try {
            CommandHelper.getCommandInvoker().invoke(new ScreenClosed(targetScreen));
            
        } catch (Exception e) {
			LOG.error("Could not invoke CloseScreen command.", e);
        }
    }
    protected void closeScreens() {
        // Iterates over a copy because each entry is removed from screens inside the loop;
        // removing from the list being iterated would throw ConcurrentModificationException.
        final List<Screen> openScreens = new ArrayList<Screen>(screens);
        for (final Screen openScreen : openScreens) {
            closeScreen(openScreen);
            screens.remove(openScreen);
        }
    }
    /**
     * Returns true whenever the singleton exists, even when no Display is available or the title
     * does not match, because the real work runs later through asyncExec; it returns false only
     * before createSingleton or after removeSingleton.
     */
    public synchronized static boolean displayScreen(final Screen screen, final Argument[] arguments, final String screenTitle) {
        boolean ret = false;
        if (instance != null) {
            Display display = Display.getDefault();
            if (display != null) {
                display.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                    		if(screenTitle.equals(JV_V837_BEV_BATT_DISPLAY)) {
							   // Reads instance again when the task runs, because removeSingleton
							   // may have cleared it after the task was queued.
							   JVV837BevBattHealthApplicationView view = JVV837BevBattHealthApplicationView.instance;
							   if (view != null) {
							       view.showResultsScreen(screen, arguments);
							   }
                           }				
                    }
                });
            }
            ret = true;
        }
        return ret;
    }
    
	/**
	 * Each call adds a new results tab. The data is stored on the application and the browser
	 * functions are registered before setUri loads the page, so the page can fetch the results
	 * once it is loaded.
	 */
	protected void showResultsScreen(Screen screen, Argument[] arguments) {
		LOG.info("Showing jv bev battery health results screen.");
		// Save the screen for closing
		screens.add(screen);
		resultScreenTabView = addWebApplicationTabView("BECM_JV_BEV_RESULTS_TAB", Translator.getMessage("application.status.results"), null, true);
		// One column with no margins or spacing, plus FILL and grab on both axes, lets the browser
		// take up the whole tab.
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		resultScreenTabView.setLayout(gridLayout);
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.FILL;
		resultScreenTabView.setLayoutData(gd);

		JVV837BevAllArrays allArrayData = null;

		// If the argument is missing, allArrayData stays null, and only an error is logged below.
		Argument allArrayDatatArgFromApp = getArgument("JV_BEV_RESULTS", arguments);
		if (allArrayDatatArgFromApp != null) {
			// The two getValue calls unwrap the argument's value; a value of any other type makes
			// the cast throw ClassCastException.
			allArrayData = (JVV837BevAllArrays) allArrayDatatArgFromApp.getValue().getValue();
		}
		HmiApplication hmiApplication = getHmiApplication();
		// Data is stored and the browser function is created only when the owning application is
		// the V837 application; otherwise the field keeps whatever value it already had.
		if (hmiApplication instanceof JVV837BevBattHealthHmiApplication) {
			JVV837BevBattHealthHmiApplication healthHmiApplication = (JVV837BevBattHealthHmiApplication) hmiApplication;

			if (allArrayData != null) {
				healthHmiApplication.setAllArrayData(allArrayData);
			} else {
				LOG.error("Argument Batty Health JV_BEV_RESULTS have not been supplied to the screen!");
			}
			// Built once and then reused by later tabs until setHealthBrowserFunc(null) clears it.
			if (jvBevHealthBrowserFunction == null)
				jvBevHealthBrowserFunction = new JVV837BevHealthBrowserFunction(null, (JVV837BevBattHealthHmiApplication) getHmiApplication());
		}
		resultScreenTabView.registerCustomBrowserFunctions(jvBevHealthBrowserFunction);

		// Register the embedded web hookup browser functions
		embeddedWebHookupBrowserFunctions = new EmbeddedWebHookupBrowserFunctions();
		resultScreenTabView.registerCustomBrowserFunctions(embeddedWebHookupBrowserFunctions);

		// Ties deregistration to tab disposal so the page functions do not outlive this tab.
		final WebApplicationTabPaneView disposedTabView = resultScreenTabView;
		final JVV837BevHealthBrowserFunction tabHealthFunction = jvBevHealthBrowserFunction;
		final EmbeddedWebHookupBrowserFunctions tabHookupFunctions = embeddedWebHookupBrowserFunctions;
		resultScreenTabView.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				disposedTabView.deregisterCustomBrowserFunction(tabHealthFunction);
				disposedTabView.deregisterCustomBrowserFunction(tabHookupFunctions);
			}
		});
		String appUri = "apps/complextools/jvV837/bev/battHealth/jvV837BevBattHealth.html";
		// Resolves the relative page path against the local server's web apps location.
		URI tabUri = Installation.getLocalServerWebAppsUri(appUri);
		resultScreenTabView.setUri(tabUri);
		resultScreenTabView.layout(true);
	}

    /**
     * Receives the arguments passed from the screen and parses them for the corresponding set of data.
     */
	private Argument getArgument(String name, Argument[] arguments) {
		// Scans every argument, so with duplicate categories the last match wins; the result is
		// null if there is no match or the array is empty.
		Argument foundArg = null;
		for (Argument arg : arguments) {
			if (arg.getCategory().equals(name)) {
				foundArg = arg;
			}
		}
		return foundArg;
	}
   
	/**
     * Closes the result. screen
     */
	public void closeResultScreen() {
		// Removes the results tab if it is still on the tab bar, then clears the browser function
		// and the tab reference so the next showResultsScreen creates fresh ones; a second call
		// does nothing because resultScreenTabView is already null.
		DisplayUtils.syncExec(new Runnable() {
			@Override
			public void run() {
				LOG.info("Close result. screen.");
				if (resultScreenTabView != null) {
					TabItem resultTabItem = tabBar.findTab(resultScreenTabView);
					if (resultTabItem != null) {
						tabBar.removeTab(resultTabItem, false);
					}
					setHealthBrowserFunc(null);
					resultScreenTabView = null;
				}
			}
		});
	}

    /**
     * Prints result screen
     */

	public void printScreen(String tabId) {
		// The results tab is printed by the page's own __fdtprintScreen script; any other tab id
		// falls back to the host header's SWT screen print.
		if ("BECM_JV_BEV_RESULTS_TAB".equals(tabId)) {
			DisplayUtils.syncExec(new Runnable() {
				@Override
				public void run() {
					Browser browser = resultScreenTabView.getBrowser();
					String jsCode = "__fdtprintScreen()";
					BrowserHelper.executeJs(browser, jsCode);
				}
			});
		} else {
			getHmiApplication().getHmiApplicationManager().getHmiApplicationHostHeader().printSWTScreen(true);
		}
	}
    /**
     * Sets the BrowserFunction to execute when browser called 
     */
	public void setHealthBrowserFunc(JVV837BevHealthBrowserFunction jvBevHealthBrowserFunction) {
		// Passing null makes the next showResultsScreen build a new browser function.
		this.jvBevHealthBrowserFunction = jvBevHealthBrowserFunction;
	}
}
