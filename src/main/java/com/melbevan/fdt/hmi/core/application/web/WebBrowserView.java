package com.melbevan.fdt.hmi.core.application.web;

import com.melbevan.fdt.hmi.core.FdtConfiguration;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.application.web.corebrowserfunctions.CoreBrowserFunctions;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineBrowserFunctions;
import com.melbevan.fdt.hmi.core.translation.Translator;

import java.net.URI;
import java.util.ArrayList;
import java.util.Vector;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A Java widget representing a web browser.
 */
public class WebBrowserView extends Composite {
    // Members
    private Browser browser = null;
    /**
     * Holds every registered provider, including the core and theme ones. When it becomes empty
     * through deregistration, the browser is disposed.
     */
    private ArrayList<CustomBrowserFunctions> customBrowserFunctionsProviders = new ArrayList<CustomBrowserFunctions>();
    private CoreBrowserFunctions coreBrowserFunctions;
    private ThemeEngineBrowserFunctions themeEngineBrowserFunctions;

    /**
     * Vector synchronizes add and remove, so listeners can be changed from other threads.
     */
    private Vector<WebBrowserViewListener> listeners = new Vector<WebBrowserViewListener>();

    /**
     * Constructor
     * 
     * @param parent 
     *   SWT parent widget.
     * @param style
     *   SWT style
     */
    public WebBrowserView(Composite parent, int style) {
        super(parent, style);
        // create() may leave browser null. Every public method below checks for that or passes it
        // on.
        create();

        addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent event) {
                WebBrowserView.this.widgetDisposed();
            }
        });

    }// WebBrowserView

    /**
     * Removing both built-in providers disposes the browser when no other provider is still
     * registered.
     */
    private void widgetDisposed() {
        if (coreBrowserFunctions != null) {
            deregisterCustomBrowserFunction(coreBrowserFunctions);
        }
        if (themeEngineBrowserFunctions != null) {
            deregisterCustomBrowserFunction(themeEngineBrowserFunctions);
        }
    }

    public void addWebBrowserViewListener(WebBrowserViewListener listener) {
        listeners.add(listener);
    }

    public void removeWebBrowserViewListener(WebBrowserViewListener listener) {
        listeners.remove(listener);
    }

    private void create() {
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        this.setLayout(gridLayout);

        // May return null. Then no functions are registered, and setUri and getUriString return
        // false and null.
        browser = BrowserFactory.createBrowserWidget(this);

        if (browser != null) {
            GridData gridData = new GridData();
            gridData.grabExcessHorizontalSpace = true;
            gridData.grabExcessVerticalSpace = true;
            gridData.horizontalAlignment = GridData.FILL;
            gridData.verticalAlignment = GridData.FILL;
            browser.setLayoutData(gridData);

            // Functions are bound before any page is set, so the start page can call them. The
            // core set needs this view to deliver content-ready notifications.
            coreBrowserFunctions = new CoreBrowserFunctions(this);
            registerCustomBrowserFunctions(coreBrowserFunctions);
            themeEngineBrowserFunctions = new ThemeEngineBrowserFunctions(browser);
            registerCustomBrowserFunctions(themeEngineBrowserFunctions);

            // Show the help carousel if enabled, otherwise a waiting message
            if (FdtConfiguration.isHelpCarouselEnabled()) {
                URI standAloneStartPage = Installation.getLocalServerWebAppsUri("apps/fdrshelp/help.html");
                setUri(standAloneStartPage);
            } else {
                String standbyMsg = Translator.getMessage("fdt.browser.waiting");
                // Placeholder page shown until a URI is set.
                browser.setText("<html><body><H1>" + standbyMsg + "<H2></body></html>");
            }
        }

    }// create

    /**
     * 
     * @return current URI of the page
     */
    public String getUriString() {
        String url = null;
        // Null when there is no browser or no URL.
        if (browser != null && browser.getUrl() != null) {
            url = browser.getUrl();
        }
        return url;
    }

    /**
     * Sets the browser URL.
     * @param uri
     *   The URL to load.
     * @return whether the url was successfully set
     */
    public boolean setUri(URI uri) {
        boolean result = false;

        if (browser != null) {
            if (uri != null) {
                // Only this overload asks for a fresh copy with a no-cache header. The String
                // overload loads with default caching.
                final String[] HTTP_HEADERS = new String[] { "Cache-Control: no-cache" };
                // Null post data makes this a GET request.
                result = browser.setUrl(uri.toString(), null, HTTP_HEADERS);
            }// if
        }// if

        return result;
    }// setUri

    /**
     * Sets the browser URL.
     * @param uri
     *   The URL to load.
     * @return whether the url was successfully set
     */
    public boolean setUri(String uri) {
        boolean result = false;

        if (browser != null) {
            if (uri != null) {
                result = browser.setUrl(uri);
            }// if
        }// if

        return result;
    }// setUri

    /**
     * Adds a set of functions that can be called by the browser.
     * 
     * @param browserFunctions
     *   The browser functions to be added.
     * @return Whether the functions were successfully registered.
     */
    public boolean registerCustomBrowserFunctions(CustomBrowserFunctions browserFunctions) {
        // The provider is kept whatever createFunctions returns, so a later deregistration still
        // reaches it.
        customBrowserFunctionsProviders.add(browserFunctions);
        return browserFunctions.createFunctions(browser);
    }

    /**
     * Removes a set of custom WebBrowser interface functions.
     * 
     * @param customBrowserFunctions 
     *   The CustomBrowserFunctions object to remove.
     */
    public void deregisterCustomBrowserFunction(CustomBrowserFunctions customBrowserFunctions) {
        customBrowserFunctionsProviders.remove(customBrowserFunctions);
        customBrowserFunctions.disposeFunctions();

        // Once the last provider is removed, the browser is disposed and nulled. From then on
        // getBrowser returns null and setUri returns false.
        if ((customBrowserFunctionsProviders.isEmpty() == true) && (browser != null) && (browser.isDisposed() == false)) {
            browser.dispose();
            browser = null;
        }
    }

    /**
     * 
     * @return the java web browser for use with the fdt or client application
     */
    public final Browser getBrowser() {
        return browser;
    }

    /**
     * Notifies the browser context has been loaded. 
     */
    public void notifyBrowserContentReady() {
        // Runs the listeners on the calling thread, which is the page's call of
        // __fdtCoreBrowserContentReady.
        WebBrowserViewEvent event = new WebBrowserViewEvent(this);
        WebBrowserViewEvent.notifyBrowserContentReady(listeners, event);
    }
}    // WebBrowserView
