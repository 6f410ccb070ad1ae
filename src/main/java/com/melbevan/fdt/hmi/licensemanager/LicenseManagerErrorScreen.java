package com.melbevan.fdt.hmi.licensemanager;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.tools.common.ScreenHelper;
import com.melbevan.fdt.services.licensemanager.exceptions.LicenseManagerException;
import com.melbevan.otx.services.ui.command.CloseScreen;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton that ties a screen's lifecycle to a modeless error popup. When the popup is disposed,
 * the chosen user action is written to USER_ACTION and a CloseScreen command is sent.
 */
public class LicenseManagerErrorScreen
{
    private static final Logger LOG = LoggerFactory.getLogger(LicenseManagerErrorScreen.class);
    private static LicenseManagerErrorScreen instance = null;
    public static final String SCREEN_NAME = "LicenseManagerError";
    public static final String EXCEPTION_ARG_NAME = "EXCEPTION";
    public static final String USER_ACTION_ARG_NAME = "USER_ACTION";

    private LicenseManagerErrorPopup licenseManagerErrorPopup;
    private DisposeListener popupDisposeListener = null;

    private LicenseManagerErrorScreen()
    {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized LicenseManagerErrorScreen getInstance()
    {
        if (LicenseManagerErrorScreen.instance == null)
        {
            LicenseManagerErrorScreen.instance = new LicenseManagerErrorScreen();
        }
        return instance;
    }
    
    /**
     * Always returns true. The popup is already built when this returns, because syncExec waits
     * for the UI thread.
     */
    public boolean openScreen(final Screen screen, final Argument[] arguments)
    {
        LOG.info("Showing: " + SCREEN_NAME);

        // Ensure this runs in the ui thread.
        DisplayUtils.syncExec(() -> createPopup(screen, arguments));

        return true;
    }

    /**
     * The EXCEPTION argument is optional. Without it, the popup gets a null exception.
     */
    private void createPopup(final Screen screen, final Argument[] arguments)
    {
        LicenseManagerException lme = null;
        final GuardedValue exceptionArg = ScreenHelper.getGuardedValueVariable(EXCEPTION_ARG_NAME, arguments);
        if (exceptionArg != null)
        {
            // Any value that is not a LicenseManagerException throws ClassCastException here.
            lme = (LicenseManagerException) exceptionArg.getValue();
        }

        // This overwrites any earlier popup reference, but the earlier popup keeps its own dispose
        // listener.
        licenseManagerErrorPopup = new LicenseManagerErrorPopup(lme);
        licenseManagerErrorPopup.doModeless();

        // Add dispose listener to popup. This will allow us to close this
        // screen and fire the user action when the popup is closed.
        this.popupDisposeListener = new DisposeListener()
        {
            @Override
            public void widgetDisposed(DisposeEvent e)
            {
                LicenseManagerErrorScreen.this.onPopupDisposed(screen, arguments);
            }

        };
        licenseManagerErrorPopup.addDisposeListener(popupDisposeListener);
    }

    /**
     * This method handles the event when the LcMgrErr modeless popup is
     * disposed. This method must run on the ui thread.
     * 
     * @param screen The LcMgrErr screen.
     * @param arguments The arguments for the screen containing USER_ACTION.
     */
    private void onPopupDisposed(Screen screen, Argument[] arguments)
    {
        // Determine the user action selected in popup
        final LicenseManagerErrorPopup.UserAction selectedUserAction = licenseManagerErrorPopup.getUserAction();
        LOG.info(String.format("User Action: %s", selectedUserAction));

        // Parse out variables for screen
        final GuardedValue actionArgument = ScreenHelper.getGuardedValueVariable(USER_ACTION_ARG_NAME, arguments);
        // A missing USER_ACTION is only logged, and the screen is still closed below.
        if (actionArgument == null)
        {
            LOG.error(String.format("Screen variable \"%s\" not found!", USER_ACTION_ARG_NAME));
        }
        else
        {
            actionArgument.setValue(selectedUserAction.toString());
        }

        // Close screen which will fire the user action
        try
        {
            LOG.info("Sending CloseScreen on screen \"{}\"", screen.getName());
            // Failures are logged and not rethrown out of the dispose listener.
            CommandHelper.getCommandInvoker().invoke(new CloseScreen(screen));
        }
        catch (Exception ex)
        {
            LOG.error("Could not invoke CloseScreen command.", ex);
        }
    }


    /**
     * Does nothing if the popup was never opened or was already closed here.
     */
    public void closeScreen(final Screen screen)
    {
        LOG.info("Closing: " + SCREEN_NAME);

        // Ensure this closing runs in the ui thread
        DisplayUtils.syncExec(new Runnable()
        {
            @Override
            public void run()
            {
                if (licenseManagerErrorPopup != null)
                {
                    // Detach the listener so closing here does not send CloseScreen again.
                    licenseManagerErrorPopup.removeDisposeListener(popupDisposeListener);
                    licenseManagerErrorPopup.close();
                    // Cleared so that a repeated closeScreen call does nothing.
                    licenseManagerErrorPopup = null;
                }
            }
        });
    }

}
