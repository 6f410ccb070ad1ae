package com.melbevan.fdt.hmi.core.application.web;

import com.melbevan.fdt.hmi.core.application.HmiApplicationView;

import java.net.URI;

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
 * A Java widget representing a user interface application view.
 */
public class WebApplicationView extends HmiApplicationView{
    private static final transient Logger LOG = 
            LoggerFactory.getLogger(WebApplicationView.class);
    
    // Members
    private WebBrowserView webBrowserView;

    /**
     * The application's main browser widget
     * @return An SWT browser object.
     */
    public Browser getBrowser() {
        // Returns null when the browser widget could not be created, or after it was disposed
        // because its last function provider was removed.
        return webBrowserView.getBrowser();
    }//getBrowser

    /**
     * 
     * @return The view class for WebBrowser
     */
    public WebBrowserView getWebBrowserView(){
        return webBrowserView;
    }
    
    /**
     * Constructor
     * 
     * @param parent 
     *   SWT parent widget.
     */
    public WebApplicationView(Composite parent) {
        super(parent);
        
        // Zero margins and spacing let the single browser view fill this widget edge to edge.
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        this.setLayout(gridLayout);
        
        // WebBrowser
        webBrowserView = new WebBrowserView(this, SWT.NONE);
        // FILL alignment plus grabbing spare space in both directions keeps the browser view sized
        // to the whole area on resize.
        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = GridData.FILL;
        webBrowserView.setLayoutData(gridData);
        
        // Disposal is forwarded to the private hook so this view's own cleanup runs when the SWT
        // widget is disposed.
        this.addDisposeListener(new DisposeListener()
        {
            @Override
            public void widgetDisposed(DisposeEvent event){
                WebApplicationView.this.widgetDisposed(event);
            }
        });
    }//WebApplicationView
    
    private void widgetDisposed(DisposeEvent event){
    
    }//widgetDisposed
    
    /**
     * Sets the browser URL.
     * @param uri
     *   The URL to load.
     * @return whether the url was successfully set
     */
    public boolean setUri(URI uri){
        return webBrowserView.setUri(uri);
    }//setUri
    
    /**
     * Sets the browser URL.
     * @param uri
     *   The URL to load.
     * @return whether the url was successfully set
     */
    public boolean setUri(String uri){
        return webBrowserView.setUri(uri);
    }//setUri
    
    /**
     * Adds a set of functions that can be called by the browser.
     * 
     * @param browserFunctions
     *   The browser functions to be added.
     * @return Whether the functions were successfully registered.
     */
    public boolean registerCustomBrowserFunctions(
            CustomBrowserFunctions browserFunctions){
        return webBrowserView.registerCustomBrowserFunctions(browserFunctions);
    }//registerCustomBrowserFunctions

    /**
     * Removes a set of custom WebBrowser interface functions.
     * 
     * @param customBrowserFunctions 
     *   The CustomBrowserFunctions object to remove.
     */
    public void deregisterCustomBrowserFunction(
            CustomBrowserFunctions customBrowserFunctions){
        webBrowserView.deregisterCustomBrowserFunction(customBrowserFunctions);
    }//deregisterCustomBrowserFunction
    
    /**
     * Executes a command in the browser context.
     * This method should not be called from the core browser functions. Use 
     * {@link BrowserHelper#executeJsFromBrowserFunction(BrowserFunction, String)} instead.  
     * 
     * @param jsCode
     *   The JavaScript command to execute.
     */
    public void executeBrowserFunction(final String jsCode) {
        
        // Does nothing when there is no browser, so scripts sent before creation or after disposal
        // are dropped.
        if(getBrowser() != null){
            Display display = Display.getDefault();
            if(display != null){
                // syncExec runs the script on the UI thread, which browser calls require, and
                // blocks the caller until it has run.
                display.syncExec(new Runnable()
                {
                    @Override
                    public void run() {
                        LOG.info("Executing: \"" + jsCode + "\"");
                        // A false result is only logged; the caller is not told that the script
                        // failed.
                        if(getBrowser().execute(jsCode) == false){
                            LOG.error("*** CALL FAILED ***");
                        }
                    }
                });
            }
        }
    }//executeBrowserFunction
    
}//WebApplicationView
