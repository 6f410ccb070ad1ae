/*
 * Bundles the core JavaScript-callable functions into one CustomBrowserFunctions provider that
 * WebBrowserView registers when its browser is created and deregisters when it is disposed.
 * createFunctions constructs each BrowserFunction against the given browser, which binds its
 * JavaScript name there, and keeps them in a list. disposeFunctions disposes every entry and
 * empties that list, so the two calls pair up and createFunctions can run again afterwards.
 */
package com.melbevan.fdt.hmi.core.application.web.corebrowserfunctions;

import com.melbevan.fdt.hmi.core.application.web.CustomBrowserFunctions;
import com.melbevan.fdt.hmi.core.application.web.WebBrowserView;
import com.melbevan.fdt.hmi.core.commands.DownloadAuxDataCommand;

import java.util.ArrayList;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A set of core functions that can be used by the web interface.
 */
public class CoreBrowserFunctions implements CustomBrowserFunctions {
    private static final Logger LOG = LoggerFactory.getLogger(CoreBrowserFunctions.class);
    /**
     * Holds the functions bound by createFunctions; the getter returns this same list, and calling
     * createFunctions twice without disposeFunctions in between appends a second set.
     */
    private ArrayList<BrowserFunction> browserFunctions = new ArrayList<BrowserFunction>();
    /**
     * Passed only to BrowserContentReadyFunction, so a call from the page can reach the view's
     * listeners.
     */
    private WebBrowserView webBrowserView;

    /**
     * Constructor 
     * 
     * @param webBrowserView 
     */
    public CoreBrowserFunctions(WebBrowserView webBrowserView) {
        this.webBrowserView = webBrowserView;
    }

    /**
     * @return the browserFunctions
     */
    @Override
    public ArrayList<BrowserFunction> getBrowserFunctions() {
        return browserFunctions;
    }

    /**
     * Creates the browser functions and registers them with the Java browser.
     * 
     * @param browser
     *   The browser object to which the functions will be bound.
     * @return
     *   Whether the browser functions were successfully registered.
     */
    @Override
    public boolean createFunctions(Browser browser) {

        // Starts true and each add's result is ANDed in, so a single false makes the whole call
        // report failure.
        boolean result = true;

        // This is the only function that needs the view as well as the browser: when the page
        // calls it, the view notifies its WebBrowserViewListeners that content is ready.
        result &= browserFunctions.add(new BrowserContentReadyFunction(browser, webBrowserView));
        result &= browserFunctions.add(new WebTranslationFunction(browser));
        result &= browserFunctions.add(new LogFunction(browser));
        result &= browserFunctions.add(new IsBrowserBehaviourSuppressedFunction(browser));
        result &= browserFunctions.add(new GetLanguageCountryCodeFunction(browser));
        result &= browserFunctions.add(new SystemInfoFunction(browser));
        result &= browserFunctions.add(new GetConnectivityModeFunction(browser));
        result &= browserFunctions.add(new IsRemoteDiagFunction(browser));
        result &= browserFunctions.add(new IsRDDataloggerEnabled(browser));
        result &= browserFunctions.add(new IsRDCFREnabled(browser));
        result &= browserFunctions.add(new OTAUpdatesAvailableFunction(browser));
        result &= browserFunctions.add(new SWUpdateAvailableFunction(browser));
        result &= browserFunctions.add(new GetOTAResponse(browser));
        result &= browserFunctions.add(new GetSWUpdateModuleLists(browser));
        result &= browserFunctions.add(new DownloadAuxDataCommand(browser));
        result &= browserFunctions.add(new GetFSAResponse(browser));
        result &= browserFunctions.add(new GetWDCAccount(browser));
        result &= browserFunctions.add(new GetFSANumbers(browser));
        result &= browserFunctions.add(new IsKrakenSupported(browser));
        result &= browserFunctions.add(new GetStartProgramming(browser));
        result &= browserFunctions.add(new OpenGTACLink(browser));
        result &= browserFunctions.add(new GetFSAResponseList(browser));
        
        if (!result) {
            LOG.error("ERROR (CoreBrowserFunctions.createFunctions) : Failed to register functions!");
        }//if

        return result;
    }// createFunctions
    
    /**
     * Disposes all registered browser functions and clears 
     * the list of functions.
     */
    @Override
    public void disposeFunctions(){
        for(BrowserFunction function : browserFunctions){
            // Disposing a BrowserFunction removes its JavaScript binding from the browser it was
            // created on.
            function.dispose();
        }//for
        
        // Clearing afterwards keeps disposed objects out of the list, so a repeated call finds
        // nothing left to dispose.
        browserFunctions.clear();
    }//disposeFunctions
    
}//CoreBrowserFunctions
