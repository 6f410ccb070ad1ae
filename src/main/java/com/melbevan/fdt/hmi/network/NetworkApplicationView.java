package com.melbevan.fdt.hmi.network;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.application.swt.TabbedSwtApplicationView;
import com.melbevan.fdt.hmi.core.application.web.WebApplicationTabPaneView;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabSelectionEvent;
import com.melbevan.fdt.hmi.network.commands.CancelCommandReceiver;
import com.melbevan.fdt.hmi.network.commands.ExitCommand;
import com.melbevan.fdt.hmi.network.commands.ParameterCommand;
import com.melbevan.fdt.hmi.network.commands.RetestCommand;
import com.melbevan.fdt.hmi.network.commands.StopCommand;
import com.melbevan.fdt.hmi.tools.common.hookup.HookupHmiManager;
import com.melbevan.fdt.hmi.tools.common.hookup.swt.DefaultSwtTabbedHookupExecutor;
import com.melbevan.fdt.hmi.tools.common.hookup.web.EmbeddedWebHookupBrowserFunctions;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.ui.command.CloseScreen;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.io.StringWriter;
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
 * The Network Verification HMI is a configurable application. Under this configurable application there
 * are multiple screens that include the landing page, the warning screen and the results
 * screen.
 * This class contains the view contained within the application's tab view.
 * This view HTML is loaded into the SWT browser embedded in this view.
 *
 */
public class NetworkApplicationView extends TabbedSwtApplicationView implements CancelCommandReceiver {
	
    /**
     * Static, so it is shared by every instance. It is reset to false only when the singleton is
     * created and set to true on dispose. Queued UI runnables check it because they may run after
     * the view is gone.
     */
    private static boolean widgetDisposed = false;
    
    private HmiApplication hmiApp = null;
    
    private NetworkHmiWebApplication networkHmiApplication;
    
    private static final transient Logger LOG = LoggerFactory.getLogger(NetworkApplicationView.class);

	/**
	 * Only createSingleton builds this, and only while it is null. removeSingleton clears it so
	 * the next createView builds a fresh view.
	 */
	private static NetworkApplicationView instance = null;
	
	/**
     * List of screens at any given time.
     */
    private ArrayList<Screen> screens = new ArrayList<>();
	
    private NetworkBrowserFunctions networkBrowserFunctions;
    
	private CombinedNetworkTestData networkTestData = null;
	
	/**
	 * Set true before each push and cleared only after a browser execute. A runnable that finds it
	 * false returns without pushing, so one updateResults call delivers at most one push.
	 */
	private boolean semaphore = false;
	
	private DefaultSwtTabbedHookupExecutor hookupHmiExecutor;
	
	private WebApplicationTabPaneView resultsTabView;
	
	private EmbeddedWebHookupBrowserFunctions embeddedWebHookupBrowserFunctions;

    /**
     * Case-sensitive name of the results application screen.
     */
    private static final String RESULTS_SCREEN = "NetworkResultsScreen";

    /**
     * URI to the main html for the HMI application.
     */
    private String appUri = "apps/network/network-initial.html#!/results";
    
    /**
     * The URI for the Tab to display.
     */
    private URI tabUri = null;
    
    /**
     * Stays false until the results screen has been shown. exitNetwork sends ExitCommand only
     * after that point, and once: the Exit ends the tool, so disposing the view sends none again.
     */
    private boolean exitRegistered = false;
    
    private static final String JS_CALL_FAILED = "*** CALL FAILED ***";
    
    /**
     * @param parent The parent composite
     * @return The INSTANCE of this class
     */
    public static synchronized NetworkApplicationView createSingleton(Composite parent) {
    	// The parent is used only on first creation. Later calls return the existing view and
    	// ignore the parent passed in.
    	if (instance == null) {
    		LOG.info("Creating Network application view singleton...");
    		instance = new NetworkApplicationView(parent);
    		LOG.info("Complete Creating M9 application view singleton.");
    		widgetDisposed = false;
    	}
		return instance;
    }

    /**
     * Removes the singleton.
     */
    public static synchronized void removeSingleton() {
    	// Only drops the static reference. The widget itself is not disposed here.
    	if (instance != null) {
    		instance = null;
    	}
    }
	
	private NetworkApplicationView(Composite parent) {
		super(parent, null);
		LOG.info("In NetworkApplicationView.");
        tabBar.addTabSelectionListener(this);
        // Register this application with the hookup system
        hookupHmiExecutor = 
                new DefaultSwtTabbedHookupExecutor(
                        this,
                        "NetworkInstructions",
                        Translator.getMessage("network.title"));
        // Added here and removed in widgetDisposed, so each constructed view pairs one add with
        // one remove.
        HookupHmiManager.getInstance().addHookupHmiExecutor(hookupHmiExecutor);
        
        exitRegistered = false;
        
        // Cleanup when the Composite is removed.
        addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
            	// The static flag is set before cleanup runs, so runnables already queued see the
            	// view as gone.
            	widgetDisposed = true;
                NetworkApplicationView.this.widgetDisposed(e);
            }
        });
        registerCommandReceiver();
	}
	
	private void registerCommandReceiver() {
		final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
        	commandInvoker.registerReceiver(CancelCommandReceiver.class, this);
        }
    }

    private void deregisterCommandReceiver() {
        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
        	commandInvoker.deregisterReceiver(CancelCommandReceiver.class);
        }
    }
	
    /**
     * Cleanup when the widget is disposed.
     *
     * @param e The {@link DisposeEvent}
     */
    private void widgetDisposed(DisposeEvent e) {
        // Unregister this application with the hookup system
    	deregisterCommandReceiver();
    	// Sends ExitCommand only if the results screen was shown; otherwise disposing sends
    	// nothing.
    	exitNetwork();
        HookupHmiManager.getInstance().removeHookupHmiExecutor(hookupHmiExecutor);
    }
    
    /**
     * Method to show the results screen. A configurable application may not have finished loading by the time the screens are being activated; therefore, this method will be called by the application.<br>
     * The screen is shown asynchronously on the display thread.
     * @param screen
     * @param arguments
     * @return boolean
     */
    public static synchronized boolean displayResultsScreen(final Screen screen, final Argument[] arguments) {
        // True means only that a view exists. The screen is shown later on the UI thread, and is
        // never shown if there is no display or the view is disposed first.
        boolean ret = false;
        if (NetworkApplicationView.instance != null) {
            final Display display = Display.getDefault();
            if (display != null) {
                display.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                    	// The view can be disposed or removed between scheduling and running this.
                    	NetworkApplicationView view = NetworkApplicationView.instance;
                    	if (!widgetDisposed && view != null) {
                    		view.showResultsScreen(screen, arguments);
                    	}
                    }
                });
            }
            ret = true;
        }
        return ret;
    }

    protected void showResultsScreen(Screen screen, Argument[] arguments) {
    	LOG.info("Showing results screen.");
    	// Set first, so a dispose from here on sends ExitCommand.
    	exitRegistered = true;
        // Add the screen to the list of screens available.
        screens.add(screen);
        
        // Each call adds a new tab and replaces resultsTabView. Later pushes and cancels reach
        // only the newest tab.
        resultsTabView = addWebApplicationTabView(
                "NETWORK_RESULTS_TAB",
                Translator.getMessage("network.title"),
                null,
                true);
        
        hmiApp = getHmiApplication();
        
        if (hmiApp instanceof NetworkHmiWebApplication) {
        	networkHmiApplication = (NetworkHmiWebApplication)hmiApp;
        	// Uses the last value given to updateResults. If none has arrived yet, the application
        	// gets no results and an error is logged.
        	if(networkTestData != null){
        		networkHmiApplication.setNetworkResults(networkTestData);
        	}
        	else{
        		LOG.error("Argument Network_TEST_RESULTS has not been supplied to the screen!");
        	}
        	// Created once and reused for later tabs. updateResults may also have created it.
        	if (networkBrowserFunctions == null) {
        		networkBrowserFunctions = new NetworkBrowserFunctions( (NetworkHmiWebApplication)hmiApp );
        	}
        }
        
        // Register the web functions
        resultsTabView.registerCustomBrowserFunctions(networkBrowserFunctions);
        
        // Register the hookup functions
        embeddedWebHookupBrowserFunctions = new EmbeddedWebHookupBrowserFunctions();
        // A new hookup function set is made for every tab, while the network set is shared.
        resultsTabView.registerCustomBrowserFunctions(embeddedWebHookupBrowserFunctions);
        
        // Cleanup when the Composite is removed.
        final WebApplicationTabPaneView ownTabView = resultsTabView;
        final NetworkBrowserFunctions ownNetworkFunctions = networkBrowserFunctions;
        final EmbeddedWebHookupBrowserFunctions ownHookupFunctions = embeddedWebHookupBrowserFunctions;
        resultsTabView.addDisposeListener(new DisposeListener() {
            // Deregisters the function sets registered on the tab this listener was added to.
            @Override
            public void widgetDisposed(DisposeEvent e) {
                // Unregister the custom browser functions
                ownTabView.deregisterCustomBrowserFunction(ownNetworkFunctions);
                ownTabView.deregisterCustomBrowserFunction(ownHookupFunctions);
            }
        });
	
        // Load the application page unless the view has been disposed.
        if (!widgetDisposed) {
	        // appUri is resolved against the local web apps server, and the page is loaded only
	        // while the view is alive.
	        tabUri = Installation.getLocalServerWebAppsUri(appUri);
	        resultsTabView.setUri(tabUri);
        }
	}

	/**
	 * @return The INSTANCE of this class
	 */
	public static synchronized NetworkApplicationView getInstance() {
		return instance;
	}
	
    
    /**
	 * Directly passes the updated test data into the HTML as the same native DOM objects in the JS context. The JSON representation will be parsed by JS.
	 * Based on the <code>firstEcuModulesDone</code> bool it will either Add or Update the page with the passed in JSON object.
	 * @param testVariable the combined network test results.
	 * @param firstEcuModulesDone to either add or update the new information into the HMI.
	 */
	public void updateResults(GuardedValue<CombinedNetworkTestData> testVariable, boolean firstEcuModulesDone) {
		// A null argument keeps the previous data, which is pushed again.
		if (testVariable != null){
			networkTestData = testVariable.getValue();
			LOG.info("Arguments not null.");
		}
        // hmiApp is set only by showResultsScreen. Before that this check fails and nothing is
        // created.
        if ( hmiApp instanceof NetworkHmiWebApplication &&  networkBrowserFunctions == null ) {
            networkBrowserFunctions = new NetworkBrowserFunctions( (NetworkHmiWebApplication)hmiApp );
        }
		//Create the JSON string using our object.
		semaphore = true;
	    // syncExec blocks the caller until the push has run on the UI thread.
	    Display display = Display.getDefault();
        if (display != null) {
            display.syncExec(new Runnable() {
                @Override
                public void run() {
                	if(semaphore == false) {
                		LOG.info(".........Multiple messages attempt ?");
                		return;
                	}
                	String jsonString = null;
                	ObjectMapper mapper = new ObjectMapper();
                	JsonFactory jf = new JsonFactory();
        			try {
        				StringWriter sw = new StringWriter();
        				JsonGenerator jg = jf.createGenerator(sw);
        				jg.useDefaultPrettyPrinter();
        				// networkTestData is read on the UI thread, so the latest stored value is
        				// sent. If it is null, the page receives null.
        				mapper.writeValue(jg, networkTestData);
        				jsonString = sw.toString();
        				// Call the JS function directly and pass it the test results data in its native JS format.
        					if(semaphore == false) {
                        		LOG.info(".........Multiple messages attempt ?");
                        		return;
                        	}
                        	// Push the JSON object into HTML
                        if(!widgetDisposed && resultsTabView != null) {		
	        				// The first push calls the Add function; every later push calls the
	        				// Update function with the full data again.
	        				if(!firstEcuModulesDone) {
			                	resultsTabView.getBrowser().execute("sendNetworkResultsAdd" + "(" + jsonString + ")");
	        				}
	        				else {
			               		resultsTabView.getBrowser().execute("sendNetworkResultsUpdate" + "(" + jsonString + ")");
	        				}
                        	// Cleared only when execute ran. If the view was disposed, the flag
                        	// stays true.
                        	semaphore = false;
                        }
        			} catch (IOException e) {
        				// On a serialization error nothing is pushed and the flag stays true.
        				LOG.error("{} failed", e);
        			}
        			
                }
            });
        }
	}
    
	@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public void retest() {
        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
        	commandInvoker.invoke(new RetestCommand());
        }
    }
	
	@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public void stopNetwork() {
        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) { 
        	commandInvoker.invoke(new StopCommand());
        }
    }
	
	@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public void exitNetwork() {
		// Gated so a view whose results were never shown sends no ExitCommand.
		if(exitRegistered == true) {
		    final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		    if (commandInvoker != null) {
		    	commandInvoker.invoke(new ExitCommand());
		    }
		    exitRegistered = false;
		}
    }
	
	@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public void parameter(String paramString, Integer paramInteger) {
	    final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
	    if (commandInvoker != null) {
	    	commandInvoker.invoke(new ParameterCommand(paramString, paramInteger));
	    }
    }

    /**
     * Closes all Screens based on what has been tracked in this class as a List {@link Screen}
     */
    public void closeScreens() {
        // Iterates over a copy, so the tracked list can change while screens close without
        // breaking the loop.
        final List<Screen> openScreens = new ArrayList<>(screens);
        for (Screen openScreen : openScreens) {
            closeScreen(openScreen);
        }
    }

    /**
     * Closes a specific {@link Screen}.
     * @param targetScreen the screen to be closed.
     */
    public void closeScreen(Screen targetScreen) {
        // There is no null check on the invoker here. A missing invoker fails inside the try and
        // is only logged.
        try {
            final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            commandInvoker.invoke(new CloseScreen(targetScreen));
        } catch (Exception e) {
            LOG.error("Could not invoke CloseScreen command.", e);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.fdt.hmi.core.widgets.tabbedview.TabbedView.TabSelectionListener#tabSelected(com.melbevan.fdt.hmi.core.widgets.tabbedview.TabSelectionEvent)
     */
    @Override
    public void tabSelected(TabSelectionEvent e) {
        // Do nothing
    }

    /* (non-Javadoc)
     * @see com.melbevan.fdt.hmi.network.commands.CancelCommandReceiver#cancelNetworkTest()
     */
    @Override
    public void cancelNetworkTest() {
        // The guard turns the call into a no-op when the page has not defined the cancel function,
        // for example before it has loaded.
        final String jscode = String.format(
                "if(typeof __fdtCancelNetworkTest !== 'undefined' && __fdtCancelNetworkTest !== null){__fdtCancelNetworkTest()}");

        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                // The tab may not exist yet or may already be disposed when the cancel arrives.
                if (resultsTabView != null && !resultsTabView.isDisposed()) {
                    final Browser browser = resultsTabView.getBrowser();
                    // execute returns false if the script threw or could not run.
                    if (!browser.isDisposed() && !browser.execute(jscode)) {
                        LOG.error(JS_CALL_FAILED);
                    }
                }
            }
        });
    }

}
