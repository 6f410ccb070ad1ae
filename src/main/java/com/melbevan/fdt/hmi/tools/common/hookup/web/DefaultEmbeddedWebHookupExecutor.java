package com.melbevan.fdt.hmi.tools.common.hookup.web;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.application.swt.TabbedSwtApplicationView;
import com.melbevan.fdt.hmi.core.application.web.BrowserHelper;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.tools.common.hookup.HookupHmiExecutor;
import com.melbevan.fdt.hmi.tools.common.hookup.HookupHmiManager;
import com.melbevan.fdt.hmi.tools.common.hookup.arguments.HookupScreenArguments;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class used to execute a Hookup Screen for embedded web applications.
 * 
 * 
 */
public class DefaultEmbeddedWebHookupExecutor implements HookupHmiExecutor {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultEmbeddedWebHookupExecutor.class);

    private String applicationTag;

    /**
     * Not set by the constructor. It stays null until setApplicationId is called.
     */
    private String applicationId;

    private Browser browser;

    /**
     * Holds the screen last opened through this executor, or null after it is closed. It is read
     * when the browser is disposed, to report an abort.
     */
    private Screen screen;

    /**
     * Create an embedded web hookup executor.
     * 
     * @param browser
     *            the {@link Browser}
     * @param tag
     *            the Application Tag
     */
    public DefaultEmbeddedWebHookupExecutor(Browser browser, String tag) {
        // Save the browser
        this.browser = browser;

        // Save application tag.
        this.applicationTag = tag;

        // Add a dispose listener to the widget
        browser.addDisposeListener(new DisposeListener() {

            // Lets a screen that is still open learn that its web page has gone away.
            @Override
            public void widgetDisposed(DisposeEvent e) {
                browserDisposed();
            }
        });
    }

    @Override
    public String getApplicationTag() {
        // Return the application tag
        return applicationTag;
    }

    /**
     * The unique name joins the screen name and id with a dash, so a screen "Main" with id 7 gives
     * "Main-7". The page must pass this same string back to the notify function. toJson is
     * inserted as raw script text, so it must yield a valid JavaScript expression. syncExec blocks
     * until the UI thread has run the script, and the screen is saved only after that.
     */
    @Override
    public void openHookupScreen(final Screen screen, HookupScreenArguments hookupScreenArguments) {
        // Get the unique screen name
        String uniqueScreenName = screen.getName() + "-" + screen.getId().toString();

        // Invoke the javascript handler for the screen
        final String jsCode = String.format("__fdtEmbeddedHookupOpenScreenHandler(\"%s\", %s)", uniqueScreenName,
                hookupScreenArguments.toJson());

        // Execute the JS code.
        DisplayUtils.syncExec(new Runnable() {

            // The browser-ready flag is cleared before the page starts switching screens.
            public void run() {
                // Indicate browser not ready.
                HmiApplicationView.setBrowserReady(false);

                // Execute javascript to open screen
                BrowserHelper.executeJs(browser, jsCode);
            }
        });

        // Save the screen
        this.screen = screen;
    }

    /**
     * Closing passes only the screen name, not the name-id form used when opening. The saved
     * screen is cleared whichever screen is passed.
     */
    @Override
    public void closeHookupScreen(Screen screen) {
        // Invoke the javascript handler for the screen
        final String jsCode = String.format("__fdtEmbeddedHookupCloseScreenHandler(\"%s\")", screen.getName());

        // Execute the JS code on the main thread.
        DisplayUtils.syncExec(new Runnable() {

            public void run() {
                // Close the screen.
                BrowserHelper.executeJs(browser, jsCode);
            }
        });

        // TODO Should we compare the screen being closed to the saved screen?

        // Reset the screen
        this.screen = null;
    }

    @Override
    public void closeHookupScreenByApplication() {
        // Nothing to do
    }
    
    /**
     * Embedded web applications have no tabbed SWT view, so this always returns null.
     */
    @Override
	public TabbedSwtApplicationView getApplicationView() {
		return null;
	}

    /**
     * Callback used to detect when the browser is disposed to handle the open Screen.
     */
    private void browserDisposed() {
        // Check that a screen is open
        if ((null != screen) && (screen.isOpen())) {
            // Get the unique screen name
            String uniqueScreenName = screen.getName() + "-" + screen.getId().toString();

            // Get the HOOKUP MANAGER
            HookupHmiManager hookupHmiManager = HookupHmiManager.getInstance();

            // Notify the screen that the application has been aborted
            hookupHmiManager.notifyHookupAction(uniqueScreenName, "APPLICATION_ABORT");
        }
    }

	@Override
	public String getApplicationId() {
		return applicationId;
	}

	@Override
	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}
}
