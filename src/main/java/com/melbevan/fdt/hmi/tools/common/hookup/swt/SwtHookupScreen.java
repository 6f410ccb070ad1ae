/*
 * Hosts a web page inside an SWT composite and links it to the hookup manager. The constructor
 * lays out a single browser view, registers the custom browser functions and attaches a
 * content-ready listener. It then loads the page, and when the page is ready it receives the
 * screen name and arguments as a JavaScript call. Actions reported back through notifyHookupAction
 * are forwarded to HookupHmiManager under a name-id key. Disposing the composite reports an abort
 * if the screen is still open and deregisters the browser functions.
 */
package com.melbevan.fdt.hmi.tools.common.hookup.swt;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.application.web.WebBrowserView;
import com.melbevan.fdt.hmi.core.application.web.WebBrowserViewEvent;
import com.melbevan.fdt.hmi.core.application.web.WebBrowserViewListener;
import com.melbevan.fdt.hmi.tools.common.hookup.HookupHmiManager;
import com.melbevan.fdt.hmi.tools.common.hookup.arguments.HookupScreenArguments;

import java.net.URI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SwtHookupScreen extends Composite {
    private static final transient Logger LOG = LoggerFactory.getLogger(SwtHookupScreen.class);

    /**
     * Gives the name and id that key every call to the hookup manager, and is queried on dispose
     * to decide whether to send an abort.
     */
    private Screen screen;
    private SwtHookupBrowserFunctions swtHookupBrowserFunctions;
    private WebBrowserView webComponentView;

    public SwtHookupScreen(Composite parent, int style, Screen screen, HookupScreenArguments hookupScreenArguments) {
        super(parent, style);

        this.screen = screen;

        //Use a default grid layout that allows us to set the x and y position of the hookup screen
        GridLayout gridLayout = new GridLayout();
        // One column with zero margins and spacing, so the browser view alone fills the composite.
        gridLayout.numColumns = 1;

        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;

        setLayout(gridLayout);

        webComponentView = new WebBrowserView(this, SWT.NONE );
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        gd.verticalAlignment = GridData.FILL;
        webComponentView.setLayoutData(gd);

        //Register custom functions with the browser
        swtHookupBrowserFunctions = new SwtHookupBrowserFunctions(this);
        // Registered before the URI is set below; the same object is passed to
        // deregisterCustomBrowserFunction on dispose.
        webComponentView.registerCustomBrowserFunctions(swtHookupBrowserFunctions);

        // The listener is attached only when the view was not disposed during construction;
        // without it the open-screen call is never sent.
        if (!webComponentView.isDisposed()) {
            webComponentView.addWebBrowserViewListener(new WebBrowserViewListener() {
                @Override
                public void browserContentReady(WebBrowserViewEvent webComponentViewEvent) {
                    // Runs each time the view reports its content ready, sending the open-screen
                    // call to the loaded page.
                    initialiseHookupScreen(screen, hookupScreenArguments);
                }
            });
        }

        //Set the swt-hookup-screen url
        URI swtHookupUri = Installation.getLocalServerWebAppsUri("apps/swt-hookup-screen/swt-hookup-screen.html");
        // Loading and focusing are skipped if the view is disposed or has no browser; the page is
        // then never loaded.
        if (!webComponentView.isDisposed() && webComponentView.getBrowser() != null) {
            webComponentView.setUri(swtHookupUri);
            webComponentView.getBrowser().setFocus();
        }

        // Routes disposal to the private handler so the hookup manager hears of an abort when the
        // widget goes away while the screen is open.
        addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                SwtHookupScreen.this.widgetDisposed(e);
            }
        });
    }

    private void initialiseHookupScreen(Screen screen, HookupScreenArguments hookupScreenArguments) {
        // Register the screen
        String uniqueScreenName = screen.getName() + "-" + screen.getId().toString();
        // For a screen named Connect with id 7 this yields
        // __fdtSwtHookupOpenScreenHandler("Connect-7", {...}); the name is quoted, while the
        // arguments' JSON is inserted as a literal.
        final String jsCode = String.format("__fdtSwtHookupOpenScreenHandler(\"%s\", %s)", uniqueScreenName, hookupScreenArguments.toJson() );

        // Queued on the default display's UI thread instead of run inline, so the listener returns
        // before the script executes.
        Display display = Display.getDefault();
        if (display != null && !display.isDisposed()) {
            display.asyncExec(new Runnable() {
                @Override
                public void run() {
                    LOG.debug( "Executing: \"" + jsCode + "\"" );
                    // Checked again inside the runnable because the view or its browser can be
                    // disposed between queueing and running.
                    if (webComponentView != null && !webComponentView.isDisposed()
                            && webComponentView.getBrowser() != null
                            && !webComponentView.getBrowser().isDisposed()) {
                        // Browser.execute returns false when the script could not be run; that
                        // outcome is only logged.
                        boolean success = webComponentView.getBrowser().execute(jsCode);
                        if (!success) {
                            LOG.error( "*** CALL FAILED ***" );
                        }
                    }
                }
            });
        }
    }

    private void widgetDisposed(DisposeEvent e) {
        // Notify the abort
        if (screen.isOpen()) {
            // Sent only while the screen is still open, so a screen that closed normally is not
            // reported as aborted.
            notifyHookupAction("APPLICATION_ABORT");
        }
        // Deregistered in every case, whether or not an abort was sent.
        webComponentView.deregisterCustomBrowserFunction( swtHookupBrowserFunctions );
    }

    /** This is called from the BrowserFunction when
     * HMI Hookup library screen calls notifyHookupAction()
     *
     * @param actionId
     *            The event ID we are to set on HMI Hookup
     */
    public void notifyHookupAction(String actionId) {
        // Same name-id key as the open call, so the manager can match the action to the screen
        // that was opened.
        String uniqueScreenName = screen.getName() + "-" + screen.getId().toString();

        HookupHmiManager hookupHmiManager = HookupHmiManager.getInstance();
        hookupHmiManager.notifyHookupAction(uniqueScreenName, actionId);
    }
}
