package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.application.HmiApplicationTarget;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.otx.services.web.LoginScreenService;

import java.util.ArrayList;

/**
 * Implementation of the LoginScreenService OTX service interface
 */
public class LoginScreenServiceImpl implements LoginScreenBinder, LoginScreenService {

    private static final String VEHICLE_ID_TABBED_APP = "FDT_APPLICATION_VEHICLE_ID_MAIN_TABBED_APP";

    private ApplicationHostFrame applicationHostFrame;

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.fdt.hmi.host.LoginScreenBinder#setApplicationHostFrame(com.melbevan.fdt.hmi.host.
     * ApplicationHostFrame)
     */
    @Override
    public void setApplicationHostFrame(ApplicationHostFrame applicationHostFrame) {
        this.applicationHostFrame = applicationHostFrame;
    }

    /**
     * Closes the running applications and shows the login screen.
     *
     * @return true if the vehicle ID application is not present or the login screen was shown, false if the
     *         applications could not be closed
     */
    public Boolean showLoginScreen() {
        // setApplicationHostFrame must be called before this method.
        if (this.applicationHostFrame == null) {
            throw new IllegalStateException("ApplicationHostFrame is not initialized.");
        }

        final HmiApplicationManager hmiApplicationManager = this.applicationHostFrame.getHmiApplicationManager();
        // Without the vehicle ID tabbed application there is nothing to close, so this returns
        // true without showing the login screen.
        if (hmiApplicationManager.findApplication(VEHICLE_ID_TABBED_APP) == null) {
            return true;
        }
        // queryCloseAll is only asked when no complex tool is running; a running complex tool or a
        // refused close yields false.
        if (!hmiApplicationManager.isComplexToolRunning()
                && hmiApplicationManager.queryCloseAll(new ArrayList<>(), null)) {
            // Even after every application agreed to close, a still-running SWT application makes
            // the call return false.
            if (hmiApplicationManager.isSwtApplicationRunning()) {
                return false;
            } else {
                completeShowingLoginScreen(hmiApplicationManager);
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * This implementation offers no administrator login, so the flag is not used.
     */
    @Override
    public Boolean showLoginScreen(boolean showAdminLogin) {
        return showLoginScreen();
    }

    /**
     * @return whether {@link #showLoginScreen()} would close the applications and show the login
     *         screen; the applications are asked, but none is closed
     */
    @Override
    public Boolean canShowLoginScreen() {
        if (this.applicationHostFrame == null) {
            throw new IllegalStateException("ApplicationHostFrame is not initialized.");
        }
        final HmiApplicationManager hmiApplicationManager = this.applicationHostFrame.getHmiApplicationManager();
        return hmiApplicationManager.findApplication(VEHICLE_ID_TABBED_APP) == null
                || (!hmiApplicationManager.isComplexToolRunning()
                        && hmiApplicationManager.queryCloseAll(new ArrayList<>(), null)
                        && !hmiApplicationManager.isSwtApplicationRunning());
    }

    private void completeShowingLoginScreen(HmiApplicationManager hmiApplicationManager) {
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                // The user is cleared and all applications closed before the header buttons are
                // disabled and the login screen is shown.
                hmiApplicationManager.setUser("");
                hmiApplicationManager.closeApplications(null, HmiApplicationTarget.ALL);
                ((ApplicationHostHeader) hmiApplicationManager.getHmiApplicationHostHeader())
                        .setEnableSystemMenuButton(false);
                ((ApplicationHostHeader) hmiApplicationManager.getHmiApplicationHostHeader())
                        .setEnableHelpButton(false);
                ((ApplicationHostHeader) hmiApplicationManager.getHmiApplicationHostHeader())
                        .setEnableNotificationButton(false);
                LoginScreenServiceImpl.this.applicationHostFrame.showLoginScreen();
            }
        });
    }
}
