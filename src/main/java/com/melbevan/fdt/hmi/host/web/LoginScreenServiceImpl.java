package com.melbevan.fdt.hmi.host.web;

import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.application.HmiApplicationTarget;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.ApplicationHostFrame;
import com.melbevan.fdt.hmi.host.ApplicationHostHeader;
import com.melbevan.otx.services.web.LoginScreenService;

import java.util.ArrayList;
import java.util.Optional;

/**
 * The Class LoginScreenServiceImpl.
 */

public class LoginScreenServiceImpl implements LoginScreenBinder, LoginScreenService {

    /**
     * The same application id VinServiceImpl uses to decide where to suppress its popup.
     */
    private static final String VEHICLE_ID_TABBED_APP = "FDT_APPLICATION_VEHICLE_ID_MAIN_TABBED_APP";
    private ApplicationHostFrame applicationHostFrame;

    @Override
    public void setApplicationHostFrame(final ApplicationHostFrame applicationHostFrame) {
        this.applicationHostFrame = applicationHostFrame;
    }

    @Override
    public Boolean showLoginScreen(final boolean showAdminLogin) {

        // User cannot invoke logout function when host is not initialized.
        if (applicationHostFrame == null) {
            // Throws instead of returning false, so callers must bind the frame first.
            throw new IllegalStateException("ApplicationHostFrame is not initialized.");
        }

        HmiApplicationManager hmiApplicationManager = applicationHostFrame.getHmiApplicationManager();

        // Check if running FDT applications can be closed.
        Optional<Boolean> appsCheckResult = checkRunningApplications(hmiApplicationManager);
        // A present value ends the call without showing the login screen: true when the vehicle ID
        // application is absent or validation is running, false when something blocks it.
        if (appsCheckResult.isPresent()) {
            return appsCheckResult.get();
        }

        // Close all applications.
        completeShowingLoginScreen(hmiApplicationManager, showAdminLogin);

        // The showAdminLogin flag is handed on unchanged as isFromScheduledLogout.
        return true;
    }

    @Override
    public Boolean canShowLoginScreen() {

        // User cannot invoke logout function when host is not initialized.
        if (applicationHostFrame == null) {
            throw new IllegalStateException("ApplicationHostFrame is not initialized.");
        }

        HmiApplicationManager hmiApplicationManager = applicationHostFrame.getHmiApplicationManager();

        // Runs the same checks as showLoginScreen, including queryCloseAll, but closes nothing;
        // empty maps to true.
        return checkRunningApplications(hmiApplicationManager).orElse(true);
    }

    /** Handles closing running FDT applications.
     *
     * @return <code>Optional.empty()</code> if the caller can close applications;
     *         <code>Optional.of(...)</code> if the caller can NOT close applications.
     *
     */
    private Optional<Boolean> checkRunningApplications(final HmiApplicationManager hmiApplicationManager) {

        // Without the vehicle ID application, or while client validation is running,
        // the login screen is not shown from here.
        if (hmiApplicationManager.findApplication(VEHICLE_ID_TABBED_APP) == null
                || hmiApplicationManager.isValidationClientRunning()) {
            // True here means the request is treated as handled even though no login screen is
            // shown.
            return Optional.of(true);
        }

        // If Complex Tool is running, return false, not allowed.
        if (hmiApplicationManager.isComplexToolRunning()) {
            return Optional.of(false);
        }

        // Ask all running applications if it is okay to close. Stop if any of them cancel the request.
        if (!hmiApplicationManager.queryCloseAll(new ArrayList<>(), null)) {
            return Optional.of(false);
        }

        // Checked only after every application has agreed to close; a still-running SWT
        // application blocks the login screen.
        if (hmiApplicationManager.isSwtApplicationRunning()) {
            return Optional.of(false);
        }

        // Empty tells the caller it may go on to close everything.
        return Optional.empty();
    }

    /** Closes all running FDT applications and shows login screen.
     *
     * This should never be called directly. Instead call {@link #checkRunningApplications(HmiApplicationManager)}
     * to handle all additional conditions before showing the login screen.
     *
     * @pre All currently running FDT applications have been checked to determine that it is okay to close them.
     *
     * @param isFromScheduledLogout passed on to the frame's login screen.
     */
    private void completeShowingLoginScreen(final HmiApplicationManager hmiApplicationManager, final boolean isFromScheduledLogout) {

        // All UI activities must be executed on the display thread.
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                // Close all active FDT applications.
                hmiApplicationManager.setUser("");

                // The user is cleared before the applications are closed; a null first argument
                // with ALL targets every running application.
                hmiApplicationManager.closeApplications(null, HmiApplicationTarget.ALL);
                // Disable buttons.
                ((ApplicationHostHeader) hmiApplicationManager.getHmiApplicationHostHeader()).setEnableSystemMenuButton(false);
                ((ApplicationHostHeader) hmiApplicationManager.getHmiApplicationHostHeader()).setEnableHelpButton(false);
                ((ApplicationHostHeader) hmiApplicationManager.getHmiApplicationHostHeader()).setEnableNotificationButton(false);
                // Display login screen using applicationHostFrame's host login service.
                applicationHostFrame.showLoginScreen(isFromScheduledLogout);
            }
        });
    }
}
