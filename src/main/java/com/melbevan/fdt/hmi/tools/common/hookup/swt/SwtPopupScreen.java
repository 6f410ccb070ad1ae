/*
 * Hosts the popup's web page in an SWT composite, passing the title to the page along with the
 * screen arguments. The constructor registers the browser functions and attaches a content-ready
 * listener that sends the open-screen call and focuses the browser. It then loads the popup page.
 * notifyHookupAction marks the screen closed and forwards the action to HookupHmiManager under a
 * name-id key. Disposal therefore sends APPLICATION_ABORT only when no action was reported first,
 * and always deregisters the browser functions.
 */
package com.melbevan.fdt.hmi.tools.common.hookup.swt;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.application.web.BrowserHelper;
import com.melbevan.fdt.hmi.core.application.web.WebBrowserView;
import com.melbevan.fdt.hmi.core.application.web.WebBrowserViewEvent;
import com.melbevan.fdt.hmi.core.application.web.WebBrowserViewListener;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.tools.common.hookup.HookupHmiManager;
import com.melbevan.fdt.hmi.tools.common.hookup.arguments.HookupScreenArguments;

import java.net.URI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SwtPopupScreen extends Composite {
    private static final transient Logger LOG = LoggerFactory.getLogger(SwtPopupScreen.class);

    private Screen screen;
    private SwtPopupBrowserFunctions swtPopupBrowserFunctions;
    private WebBrowserView webComponentView;
    /**
     * Set by notifyHookupAction; once true, disposal sends no abort. It starts false, so closing
     * the popup without any reported action counts as an abort.
     */
    private boolean screenClosed = false;

    public SwtPopupScreen(Composite parent, int style, Screen screen, HookupScreenArguments hookupScreenArguments, String title) {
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
        swtPopupBrowserFunctions = new SwtPopupBrowserFunctions(this);
        // The same object is later passed to deregisterCustomBrowserFunction on dispose.
        webComponentView.registerCustomBrowserFunctions(swtPopupBrowserFunctions);

        webComponentView.addWebBrowserViewListener(new WebBrowserViewListener() {
            @Override
            public void browserContentReady(WebBrowserViewEvent webComponentViewEvent) {
                // Sends the open-screen call with the popup title as well as the name-id key and
                // arguments.
                initialiseHookupScreen(screen, hookupScreenArguments, title);

                // Focus browser to ensure it gets keys input
                webComponentView.getBrowser().setFocus();
            }
        });

        //Set the swt-popup-screen url
        URI swtHookupUri = Installation.getLocalServerWebAppsUri("apps/swt-popup-screen/swt-popup-screen.html");
        // Set after the listener is attached, so a content-ready event for this load finds the
        // listener already in place.
        webComponentView.setUri(swtHookupUri);

        addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                // Routes disposal to the private handler, which decides whether to report an
                // abort.
                SwtPopupScreen.this.widgetDisposed(e);
            }
        });
    }

    private void initialiseHookupScreen(Screen screen, HookupScreenArguments hookupScreenArguments, String title) {
        // Register the screen
        String uniqueScreenName = screen.getName() + "-" + screen.getId().toString();
        // For a screen named Connect with id 7 and title Setup this yields
        // __fdtSwtPopupOpenScreenHandler("Connect-7", "Setup",{...}); name and title are quoted,
        // while the JSON is inserted as is.
        final String jsCode = String.format("__fdtSwtPopupOpenScreenHandler(\"%s\", \"%s\",%s)", uniqueScreenName, title, hookupScreenArguments.toJson() );

        // Deferred through DisplayUtils; the browser is fetched when the runnable runs, not when
        // it is queued.
        DisplayUtils.asyncExec(new Runnable() {
            @Override
            public void run() {
                LOG.debug( "Executing: \"" + jsCode + "\"" );
                Browser browser = webComponentView.getBrowser();
                BrowserHelper.executeJs(browser, jsCode);
            }
        });
    }

    private void widgetDisposed(DisposeEvent e) {
        // Notify the abort
        if (!screenClosed) {
            // Sent only when no action was reported before disposal, since a reported action
            // already tells the manager how the screen ended.
            notifyHookupAction("APPLICATION_ABORT");
        }
        // Deregistered in every case, whether or not an abort was sent.
        webComponentView.deregisterCustomBrowserFunction( swtPopupBrowserFunctions );
    }

    /** This is called from the BrowserFunction when
     * HMI Hookup library screen calls notifyHookupAction()
     *
     * @param actionId
     *            The event ID we are to set on HMI Hookup
     */
    public void notifyHookupAction(String actionId) {
        // Prevent an abort being sent after an action
        screenClosed = true;

        String uniqueScreenName = screen.getName() + "-" + screen.getId().toString();

        HookupHmiManager hookupHmiManager = HookupHmiManager.getInstance();
        // Keyed by the same name-id string as the open call, so the manager can match the action
        // to the opened screen.
        hookupHmiManager.notifyHookupAction(uniqueScreenName, actionId);
    }
}
