/*
 * Singleton SWT tabbed view that hosts two web tabs, an introduction/precondition page and a
 * result page, each an Angular route of the same local web app. The static displayScreen and
 * displayTestResultScreen run on the UI thread and build each tab with its browser functions the
 * first time it is needed, then point the tab at a route. The result route embeds the static
 * resultStatus, so setTestResult must run before the result screen is shown to give the page a
 * current value. Two hookup executors are registered at construction and removed on dispose, and
 * the owning application clears state through clearObjectsFromView and removeSingleton.
 */
package com.melbevan.fdt.hmi.cclutch;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.mdx.EnumMember;
import com.melbevan.etis.runtime.mdx.EnumeratedParameters;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.hmi.cclutch.commands.CClutchTestCommand;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.application.swt.TabbedSwtApplicationView;
import com.melbevan.fdt.hmi.core.application.web.WebApplicationTabPaneView;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.tools.common.hookup.HookupHmiManager;
import com.melbevan.fdt.hmi.tools.common.hookup.swt.DefaultSwtTabbedHookupExecutor;
import com.melbevan.otx.services.ui.command.ScreenClosed;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * C Clutch diagnostic check application user interface
 */
public class CClutchDiagCheckApplicationView
            extends TabbedSwtApplicationView {
   
    private static final transient Logger LOG = LoggerFactory.getLogger(CClutchDiagCheckApplicationView.class);

    public static final String CCLUTCH_TEST_INSTRUCTION_SCREEN = "CClutchTestInstructionScreen";   
    public static final String CCLUTCH_TEST_RESULT_SCREEN = "CClutchTestResultScreen";
    
    /**
     * Shared by every static entry point; null before createSingleton and after removeSingleton,
     * which makes the display methods return false.
     */
    private static CClutchDiagCheckApplicationView instance = null;
    
    /** Keep track of all the screens which have been activated */
    private ArrayList<Screen> screens = new ArrayList<Screen>();
    private HmiApplication hmiApplication;
    private CClutchTestBrowserFunction browserFunctionsCT;

    private WebApplicationTabPaneView cClutchTabView; 
    private CClutchTestBrowserFunction browserFunctionsResult;
    private WebApplicationTabPaneView cClutchResultTabView; 
    
    /** Hookup HMI Executors */
    private DefaultSwtTabbedHookupExecutor tabbedHookupHmiExecutor;
    private DefaultSwtTabbedHookupExecutor resultHookupHmiExecutor;
    /**
     * Boxed so it can hold three states: true or false for a finished test, or null for an aborted
     * one, which reaches the result route as the text "null".
     */
    private static Boolean resultStatus;
    
    /**
     * Private so instances come only from createSingleton; the view registers itself for tab
     * selection and cleans up its hookup executors when disposed.
     */
    private CClutchDiagCheckApplicationView(Composite parent) {
        super(parent, null);
        
        tabBar.addTabSelectionListener(this);

            addDisposeListener(new DisposeListener() {
                @Override
                public void widgetDisposed(DisposeEvent e) {
                    CClutchDiagCheckApplicationView.this.widgetDisposed(e);
                }
            });
        
        // Each executor is bound to one screen name constant, so hookup requests for the
        // instruction and result screens reach this view's tab bar.
        tabbedHookupHmiExecutor = new DefaultSwtTabbedHookupExecutor(this, CCLUTCH_TEST_INSTRUCTION_SCREEN, 
                Translator.getMessage("datalogger.introduction"));
        HookupHmiManager.getInstance().addHookupHmiExecutor(tabbedHookupHmiExecutor);
        
        resultHookupHmiExecutor = new DefaultSwtTabbedHookupExecutor(this, CCLUTCH_TEST_RESULT_SCREEN, Translator.getMessage("mode6.results"));
        HookupHmiManager.getInstance().addHookupHmiExecutor(resultHookupHmiExecutor);
    }
    
    /**
     * Synchronized with the other static methods so two callers cannot create two views; a later
     * call returns the existing view and ignores its parent argument.
     */
    public synchronized static CClutchDiagCheckApplicationView createSingleton(Composite parent) {
        if (instance == null) {
            LOG.info("Creating Ultrasonic Crack Test application view singleton...");
            instance = new CClutchDiagCheckApplicationView(parent);
        } 
        return instance;
    }

    /**
     * Only drops the static reference; the widget itself is not disposed here.
     */
    protected synchronized static void removeSingleton() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Removing the executors from the shared manager stops it from calling into a disposed view.
     */
    private void widgetDisposed(DisposeEvent e) {                
        HookupHmiManager.getInstance().removeHookupHmiExecutor(tabbedHookupHmiExecutor);
        tabbedHookupHmiExecutor = null;

        HookupHmiManager.getInstance().removeHookupHmiExecutor(resultHookupHmiExecutor);
        resultHookupHmiExecutor = null;              
    }

    /**
     * Returns true whenever a live view exists, even if the default display is disposed and
     * nothing is shown; false only when there is no view or it is disposed.
     */
    public static synchronized boolean displayScreen(final Screen screen, final Argument[] arguments) {
    	boolean ret = false;
        if (instance != null && !instance.isDisposed()) {
            Display display = Display.getDefault();
            if (display != null && !display.isDisposed()) {
                // syncExec blocks the caller until the screen has been set up on the UI thread, so
                // the screen is showing when this method returns true.
                display.syncExec(new Runnable() {
                    @Override
                    public void run()
                    {
                    	instance.showIntroductionScreen(screen, arguments);
                    }
                });
            }      
            ret = true;
        }
        return ret;
    }

    public static synchronized boolean displayTestResultScreen(final Screen screen, final Argument[] arguments) {
    	boolean ret = false;
        if (instance != null && !instance.isDisposed()) {
            Display display = Display.getDefault();
            if (display != null && !display.isDisposed()) {
                display.syncExec(new Runnable() {
                    @Override
                    public void run()
                    {
                    	instance.showTestResultScreen(screen, arguments);
                    }
                });
            }      
            ret = true;
        }
        return ret;
    }
 
    /**
     * On the first call it creates the introduction tab and its browser functions; later calls
     * reuse that tab and only re-navigate it.
     */
    private void showIntroductionScreen(Screen screen, Argument[] arguments) {          
    	hmiApplication = getHmiApplication();
        
        // The tab is built only when the owning application is a CClutchDiagCheckHmiApplication;
        // otherwise cClutchTabView stays as it was and is passed as-is to setAngularViewUri.
        if (browserFunctionsCT == null && CClutchDiagCheckHmiApplication.class.isInstance(hmiApplication)) {
        	String tabName = "CClutchIntroductionScreen";
        	cClutchTabView = addWebApplicationTabView(tabName, Translator.getMessage("datalogger.introduction"), null, true);
        	   
        	browserFunctionsCT = new CClutchTestBrowserFunction(this);
        	cClutchTabView.registerCustomBrowserFunctions(browserFunctionsCT);

        	// When the tab widget is disposed, its browser functions are deregistered from it.
        	cClutchTabView.addDisposeListener(new DisposeListener() {
        		@Override
        		public void widgetDisposed(DisposeEvent e) {
        			if (cClutchTabView != null) {
        				cClutchTabView.deregisterCustomBrowserFunction(browserFunctionsCT);
        			}
        		}
        	});
        }
        // Every call appends the screen, so showing the same screen twice makes closeScreens close
        // it twice.
        screens.add(screen);      
        
        LOG.info("called Introduction screen");
        setAngularViewUri("#!/precondition",cClutchTabView);
    }   
    
    /**
     * Mirrors showIntroductionScreen for the result tab; because closeTestResultScreen clears
     * browserFunctionsResult, the next call here builds a new result tab.
     */
    private void showTestResultScreen(Screen screen, Argument[] arguments) {   
    	hmiApplication = getHmiApplication();
        
        if (browserFunctionsResult == null && CClutchDiagCheckHmiApplication.class.isInstance(hmiApplication)) {
        	String tabName = "CClutchResultScreen";
        	cClutchResultTabView = addWebApplicationTabView(tabName, Translator.getMessage("mode6.results"), null, true);
        	       	
        	browserFunctionsResult = new CClutchTestBrowserFunction(this);
        	cClutchResultTabView.registerCustomBrowserFunctions(browserFunctionsResult);

        	cClutchResultTabView.addDisposeListener(new DisposeListener() {
        		@Override
        		public void widgetDisposed(DisposeEvent e) {
        			if (cClutchResultTabView != null) {
        				cClutchResultTabView.deregisterCustomBrowserFunction(browserFunctionsResult);
        			}
        		}
        	});
        }
        screens.add(screen);      
        
        LOG.info("called Result screen");
        // For example, a passed test gives the route "#!/result/true/", a failed one
        // "#!/result/false/", and an aborted one "#!/result/null/".
        setAngularViewUri("#!/result/"+resultStatus+"/" ,cClutchResultTabView);
    }   
    
    private void setAngularViewUri(String location, WebApplicationTabPaneView tabView)
    {
    	// The route is appended to the page path, so "#!/precondition" loads the precondition view
    	// of the same single-page app that the result tab uses.
    	String baseAppUri = "apps/complextools/cclutch/cClutchtest-initial.html" + location;
			URI tabUri = Installation.getLocalServerWebAppsUri(baseAppUri);
		
		LOG.info(tabUri.toString());

		tabView.setUri(tabUri);
    }

    public synchronized static CClutchDiagCheckApplicationView getSingleton()
    {
        return instance;
    }

    /**
     * Close a screen.
     * 
     * @param targetScreen The screen to be closed
     */
    private void closeScreen(Screen targetScreen) {
        try {
            CommandHelper.getCommandInvoker().invoke(new ScreenClosed(targetScreen));
        } catch (Exception e) {
            LOG.error("Could not invoke CloseScreen command.", e);
        }
    }
    
    /**
     * Removes each web tab that was created and can still be found in the tab bar, then asks the
     * application manager to close the whole HMI application; the boolean argument is not read.
     */
    public void closeAllScreens(boolean result)
    {
    	TabBar tabBar = getTabBar();
        if (tabBar != null && cClutchTabView != null) {
            TabItem webApplicationTabItem = tabBar.findTab(cClutchTabView.getBrowser());
            if (webApplicationTabItem != null) {
            	tabBar.removeTab(webApplicationTabItem);
            }
        }
        
        if (tabBar != null && cClutchResultTabView != null) {
            TabItem webApplicationTabItem = tabBar.findTab(cClutchResultTabView.getBrowser());
            if (webApplicationTabItem != null) {
            	tabBar.removeTab(webApplicationTabItem);
            }
        }
        
    	 // Close the HMI application
        hmiApplication = getHmiApplication();
        // Assumes an HMI application is still attached; after onEnd has set it to null this call
        // would fail.
        hmiApplication.getHmiApplicationManager().closeApplication(hmiApplication);
    }
    
    /**
     * Takes the tab at index 1 of the bar as the result tab, which matches only when the result
     * tab is the second tab shown.
     */
    public void closeTestResultScreen(boolean result)
    {
    	TabBar tabBar = getTabBar();
        if (tabBar != null && cClutchResultTabView != null) {
            TabItem webApplicationTabItem = tabBar.getTabItems().get(1);
            if (webApplicationTabItem != null) {
            	tabBar.removeTab(webApplicationTabItem);
            	// Lets the next showTestResultScreen build a fresh result tab.
            	browserFunctionsResult = null;
            }
        }
        
    }
    
    /**
     * Each recorded screen is reported closed through a ScreenClosed command; a command failure is
     * logged and the loop continues.
     */
    protected void closeScreens() {
        // Iterates over a copy, so the loop is unaffected if closing a screen changes the screens
        // list.
        List<Screen> openScreens = new ArrayList<Screen>(screens);
      
        for(Screen openScreen: openScreens) {
            closeScreen(openScreen);
        }
    }
    
    /**
     * Display the Precondition Screen
     */
    public void showPreconditonScreen() {
    	// The command is only dispatched from the UI thread here and runs asynchronously, so this
    	// method does not wait for it to finish.
    	DisplayUtils.syncExec(new Runnable() {
			
			@Override
			public void run() {
				CommandUtil.invokeCommandAsync(new CClutchTestCommand());				
			}
    	});
    }
    
    /**
     * Parses the hex text as base 16 and returns the description of the first enum member with
     * that value. For example "1A" gives 26; if no member has value 26, the result is a single
     * space, and text that is not valid hex throws NumberFormatException.
     */
    public String convertWithEnumeratedParams(String hex, EnumeratedParameters enumParams) throws NumberFormatException {
		int enumValue = Integer.parseInt(hex, 16);
		String enumValueStr = " ";

		for (EnumMember enumMember : enumParams.getEnumMember()) {
			if (enumMember.getEnumValue() == enumValue) {
				return enumMember.getDescription();
			}
		}
		return enumValueStr;
    }

    // Dispose all the objects in this method
    public void clearObjectsFromView() {
    	if(browserFunctionsCT != null) {
    		browserFunctionsCT.disposeFunctions();
    	}
    	browserFunctionsCT = null;
    	if(browserFunctionsResult != null) {
    		browserFunctionsResult.disposeFunctions();
    	}
    	browserFunctionsResult = null;
    	cClutchTabView = null;    
    	cClutchResultTabView = null;
    }

	/**
	 * Static, so the value survives view recreation and is read by the next showTestResultScreen;
	 * when a test is aborted, result is ignored.
	 */
	public static void setTestResult(boolean result, boolean isTestAborted) {
		if(isTestAborted){
		   resultStatus = null;
		}
		else{
			resultStatus = result;	
		}		
	}

}
