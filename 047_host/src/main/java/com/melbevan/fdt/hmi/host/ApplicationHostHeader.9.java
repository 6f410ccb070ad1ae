package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.HmiApplicationHostHeader;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.application.HmiApplicationTarget;
import com.melbevan.fdt.hmi.core.authentication.LogoutService;
import com.melbevan.fdt.hmi.core.batonmanager.MetabatonIconStatusHandler;
import com.melbevan.fdt.hmi.core.network.NetworkStatusMonitor;
import com.melbevan.fdt.hmi.core.remotediag.RemoteDiagManager;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.usersettings.UserSettingsService;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.popups.AboutDialogPopup;
import com.melbevan.fdt.hmi.host.popups.DealerServerIconStatusHandler;
import com.melbevan.fdt.hmi.host.popups.ScreenCapturePopup;
import com.melbevan.fdt.hmi.host.popups.SystemRequirementsPopup;
import com.melbevan.otx.services.vehicle.file.ToolType;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;

public class ApplicationHostHeader extends Composite implements HmiApplicationHostHeader, ThemeEngineListener,
LoginUIType {

    private static final Logger LOG;

    private ApplicationHostFrame applicationHostFrame = null;

    private void doLogout() {
        HmiApplicationManager appMan = applicationHostFrame.getHmiApplicationManager();
        List<String> appsDeclinedToClose = new ArrayList<String>();
        if (!HostUtils.checkAppCanClose(appMan, appsDeclinedToClose)) {
            // Logout goes ahead only when no application name was added to appsDeclinedToClose;
            // otherwise it returns and the current user and open applications stay as they are.
            if (appsDeclinedToClose.isEmpty()) {
                // The user is cleared before the applications are closed and the header buttons
                // are disabled.
                appMan.setUser("");
                appMan.closeApplications(null, HmiApplicationTarget.ALL);
                setEnableSystemMenuButton(false);
                setEnableHelpButton(false);
                setEnableNotificationButton(false);

                LogoutService logoutService = new LogoutService();
                // a failed logout is only logged, the logout continues
                if(!logoutService.logout())
                {
                     LOG.error("Framework failed to log out.");
                }
                updateUserPreferences();
                stopFdrsAnnouncementsMonitoring();

                // The login screen is shown only after preferences are restored and announcement
                // monitoring has stopped; the status handlers are notified after that.
                applicationHostFrame.showLoginScreen(true);
                RemoteDiagManager.setRemoteDiag(false);
                MetabatonIconStatusHandler.getInstance().postNotification();
                NetworkStatusMonitor.getSingleton().getNetworkStatus();
                DealerServerIconStatusHandler.getInstance().postLogoutNotification();
            }
            else {
                return;
            }
        }
    }

    /**
     * Applies the last used unit types settings, if there are any.
     */
    private void updateUserPreferences() {
        UserSettingsService userSettingsService = new UserSettingsService();
        String unitTypes = userSettingsService.getLastUsedUnitTypesSettings();
        // An empty string means there are no saved unit types and nothing is applied; a null here
        // would throw.
        if ( ! unitTypes.isEmpty() ) {
            userSettingsService.setUnitTypesSettings(userSettingsService.parseUnitTypesSettings(unitTypes));
        }
    }

    /**
     * Shows the screen capture popup from a separate thread.
     */
    private void showScreenCapturePopup(final boolean printDirectly) {
        Runnable showScreenCaptureRunnable = new Runnable() {
            public void run() {
                showScreenCaptureThreadProc(printDirectly);
            }
        };
        // The popup work is started from a new HmiThread instead of the calling thread.
        HmiThread showScreenCaptureThread = new HmiThread(showScreenCaptureRunnable);
        showScreenCaptureThread.start();
    }

    private void showScreenCaptureThreadProc(final boolean printDirectly) {
        Runnable showScreenCapturePopupRunnable = new Runnable() {
            public void run() {
                try {
                    Thread.sleep(1500);
                    //check if no system menu popup is open after waiting
                    if ((ApplicationHostHeader.access$1100(ApplicationHostHeader.this) == null)
                            || (ApplicationHostHeader.access$1100(ApplicationHostHeader.this).isDisposed())) {
                        ScreenCapturePopup screenCapturePopup = new ScreenCapturePopup(ToolType.NONE, printDirectly);
                        // With printDirectly the popup is only constructed and never shown
                        // modally; otherwise doModal is called only if the popup is not already
                        // disposed.
                        if (! printDirectly) {
                            if (!screenCapturePopup.isDisposed()) {
                                screenCapturePopup.doModal();
                            }
                        }
                    }
                }
                catch (InterruptedException e) {
                    // An interrupted wait skips the screen capture popup entirely.
                    LOG.error("Thread Interrupted", e);
                }
            }
        };
        // syncExec runs the popup code on the display thread, and the worker thread waits until it
        // finishes.
        DisplayUtils.syncExec(showScreenCapturePopupRunnable);
    }

    private void showSubscriptionPopup() {
        SubscriptionPopup popup = new SubscriptionPopup();
        popup.doModal();
    }

    /**
     * Displays the System Requirements
     */
    private void showSystemRequirementsPopup(){
        SystemRequirementsPopup systemRequirementsPopup = new SystemRequirementsPopup();
        systemRequirementsPopup.doModal();
    }

    /**
     * Displays the about dialog.
     */
    private void showAboutPopup(){
        AboutDialogPopup aboutDialogPopup = new AboutDialogPopup();
        aboutDialogPopup.doModal();
    }
}
