package com.melbevan.fdt.hmi.tools.common.hookup.web;

import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.tools.common.hookup.HookupHmiManager;
import com.melbevan.fdt.hmi.tools.common.hookup.swt.DefaultSwtPopUpHookupExecutor;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Javascript function used to add a Hookup HMI Executor for an embedded web application.
 * 
 */
public class AddHookupHmiExecutorFunction extends BrowserFunction {

    private static final transient Logger LOG = LoggerFactory.getLogger(AddHookupHmiExecutorFunction.class);

    /**
     * Page scripts call the function by exactly this name, so renaming it breaks every page that
     * uses it.
     */
    private static final String JS_FUNCTION_NAME = "__fdtEmbeddedHookupAddHookupHmiExecutor";

    /**
     * Default Constructor.
     * 
     * @param browser
     *            the {@link Browser}
     */
    public AddHookupHmiExecutorFunction(Browser browser) {
        // The BrowserFunction constructor installs the function in the browser. It stays callable
        // until it is disposed or the browser is disposed.
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
    }

    /**
     * Called from page JavaScript with the application tag as the first argument. A non-string
     * argument fails the cast, and an empty argument array throws. The function always returns
     * null to the script.
     */
    @Override
    public Object function(Object[] arguments) {
        Browser browser = getBrowser();

        // Get the tag
        String applicationTag = (String) arguments[0];
        LOG.debug("Creating an embedded web hookup hmi executor for: " + applicationTag);

        // Get the hookup manager.
        HookupHmiManager hookupHmiManager = HookupHmiManager.getInstance();
        // An executor already registered under the tag only causes a warning; a new executor is
        // still created and added.
        if (hookupHmiManager.getHookupHmiExecutor(applicationTag) != null) {
            LOG.warn("Hookup HMI Executor for \"{}\" is ready defined, check your JS code!", applicationTag);
        }

        // Create the hookup hmi executor.
        final DefaultEmbeddedWebHookupExecutor defaultEmbeddedWebHookupExecutor = new DefaultEmbeddedWebHookupExecutor(
                browser, applicationTag);

        // Add the hookup hmi executor.
        hookupHmiManager.addHookupHmiExecutor(defaultEmbeddedWebHookupExecutor);

        // Add the default SELF TEST POP-UP hookup
        if (hookupHmiManager.getHookupHmiExecutor("SelfTestPopUp") == null) {
            // The two self-test pop-up executors are shared by all embedded applications, so each
            // is created only when it is not yet registered. Both show the same pop-up message.
            DefaultSwtPopUpHookupExecutor popupHookupHmiExecutor = new DefaultSwtPopUpHookupExecutor(
                    "SelfTestPopUp", Translator.getMessage("keystateManager.popup"));
            HookupHmiManager.getInstance().addHookupHmiExecutor(popupHookupHmiExecutor);
        }

        // Add the default SELF TEST CLEAR DTCs POP-UP hookup
        if (hookupHmiManager.getHookupHmiExecutor("SelfTestPopUp-ClearDTCs") == null) {
            DefaultSwtPopUpHookupExecutor popupHookupHmiExecutor = new DefaultSwtPopUpHookupExecutor(
                    "SelfTestPopUp-ClearDTCs", Translator.getMessage("keystateManager.popup"));
            HookupHmiManager.getInstance().addHookupHmiExecutor(popupHookupHmiExecutor);
        }

        // Add a custom dispose listener to handle special cases
        browser.addDisposeListener(new DisposeListener() {

            // Each call registers one more listener on the browser, and that listener holds the
            // executor created by that call.
            @Override
            public void widgetDisposed(DisposeEvent e) {
                cleanupHookupHmiExecutor(defaultEmbeddedWebHookupExecutor);
            }
        });

        // Return null.
        return null;
    }

    /**
     * Clean up hookup hmi executors once the browser is disposed.
     * 
     * @param hookupExecutor
     *            the hookup hmi executor
     */
    private void cleanupHookupHmiExecutor(DefaultEmbeddedWebHookupExecutor hookupExecutor) {
        // Get the application tag
        String applicationTag = hookupExecutor.getApplicationTag();

        // Get the hookup manager
        HookupHmiManager hookupHmiManager = HookupHmiManager.getInstance();

        // Check whether the executor for this application is still registered
        if (null != hookupHmiManager.getHookupHmiExecutor(applicationTag)) {
            // Reaching here means the page never called the remove function for this tag before
            // the browser was disposed.
            LOG.warn("Hookup HMI Executor for \"{}\" has not been removed, check your JS code!", applicationTag);
            hookupHmiManager.removeHookupHmiExecutor(hookupExecutor);
        }

        // Remove the default SELF TEST CLEAR DTCs POP-UP hookup
        if (null != hookupHmiManager.getHookupHmiExecutor("SelfTestPopUp-ClearDTCs")) {
            // Only the clear-DTCs pop-up is removed here; the self-test pop-up added with it stays
            // registered.
            hookupHmiManager
                    .removeHookupHmiExecutor(hookupHmiManager
                            .getHookupHmiExecutor("SelfTestPopUp-ClearDTCs"));
        }
    }
}
