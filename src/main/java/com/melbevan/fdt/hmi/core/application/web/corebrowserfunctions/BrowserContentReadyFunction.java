package com.melbevan.fdt.hmi.core.application.web.corebrowserfunctions;

import com.melbevan.fdt.hmi.core.application.web.WebBrowserView;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JavaScript function to notifies the browser context has been loaded. 
 *
 */
class BrowserContentReadyFunction extends BrowserFunction
{
    private static final transient Logger LOG = 
            LoggerFactory.getLogger(BrowserContentReadyFunction.class);
    
    /**
     * The page calls this name to report that it has loaded. It must match the page's script.
     */
    private static final String JS_FUNCTION_NAME = "__fdtCoreBrowserContentReady";
    
    private WebBrowserView webBrowserView;
    
    /**
     * Constructor.
     * @param browser
     *   The browser to which this function is bound.
     */
    public BrowserContentReadyFunction(Browser browser, WebBrowserView webBrowserView)
    {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
        this.webBrowserView = webBrowserView;
    }
    
    /**
     * Notifies the web browser view that its content is ready.
     * @return
     *   Always null.
     */
    @Override
    public Object function(Object[] args){
        LOG.debug("Browser content ready.");
        // Arguments are ignored. Listeners run before the JavaScript call returns.
        webBrowserView.notifyBrowserContentReady();
        return null;
    }
    
}//class BrowserContentReadyFunction
