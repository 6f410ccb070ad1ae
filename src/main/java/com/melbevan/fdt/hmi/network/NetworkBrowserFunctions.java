package com.melbevan.fdt.hmi.network;

import com.melbevan.fdt.hmi.core.application.web.CustomBrowserFunctions;

import java.util.ArrayList;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used to setup all {@link BrowserFunction}s that will be used by the HTML in this application. This class also contains a ArrayList where all the {@link BrowserFunction}s are stored.
 *
 */
public class NetworkBrowserFunctions implements CustomBrowserFunctions {

	private static final transient Logger LOG = LoggerFactory.getLogger(NetworkBrowserFunctions.class);
	
    /**
     * List of the {@link BrowserFunction}s associated with this view.
     */
    private ArrayList<BrowserFunction> browserFunctions = new ArrayList<>();
    
    private NetworkHmiWebApplication networkHmiApplication;
    
    /**
     * Instantiates a new Network Browser Functions.
     * @param networkHmiApplication The web application whose application data will be available for the provided functions
     */
    public NetworkBrowserFunctions(NetworkHmiWebApplication networkHmiApplication) {
        this.networkHmiApplication = networkHmiApplication;
    }
    
    /**
     * Note that no set is provided.
     * @return the browserFunctions
     */
    @Override
    public ArrayList<BrowserFunction> getBrowserFunctions() {
        // Returns the live list, not a copy. disposeFunctions clears the same list.
        return browserFunctions;
    }
	
    /**
     * Used to register the functions to the supplied browser.
     * @param browser The browser to register the functions with.
     * @return If all the functions were successfully registered.
     */
    @Override
    public boolean createFunctions(Browser browser) {
        // Calling this twice without disposeFunctions adds a second set of functions to the list.
        boolean success = true;
		LOG.info("Registered!");
        // Each constructor registers its JavaScript function in the browser. ArrayList.add always
        // returns true, so success can only stay true; a failing constructor throws instead.
        success &= browserFunctions.add(new GetTestResultsFunction(browser, networkHmiApplication));
        success &= browserFunctions.add(new StopNetworkFunction(browser, networkHmiApplication));
        success &= browserFunctions.add(new RetestNetworkFunction(browser, networkHmiApplication));
        success &= browserFunctions.add(new ExitNetworkFunction(browser, networkHmiApplication));
        success &= browserFunctions.add(new ParameterNetworkFunction(browser, networkHmiApplication));
        if (!success) {
            LOG.error("Failed to register functions!");
        }
        
        return success;
    }
    
    /**
     * Removes all BrowserFunctions from the associated ArrayList.
     */
    public void disposeFunctions() {
        // Each dispose removes the function from its browser. Clearing afterwards makes a second
        // call a no-op and lets createFunctions fill the list again.
        for (BrowserFunction browserFunction : browserFunctions) {
            browserFunction.dispose();
        }
        
        browserFunctions.clear();
    }
}
