package com.melbevan.fdt.hmi.host;
import com.melbevan.fdrs.core.perf.Operation;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.HmiApplicationHostHeader;
import com.melbevan.fdt.hmi.core.authentication.LoginService;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.host.popups.ADFSPopup;
import com.melbevan.fdt.hmi.host.vincheck.VinServiceImpl;
import com.melbevan.otx.services.system.ConnectivityMode;
import com.melbevan.otx.services.system.command.SetConnectivityMode;
import com.melbevan.otx.services.user.UserType;
import com.melbevan.otx.services.user.ViewUserData;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.widgets.Composite;

public class ApplicationHostHeader extends Composite implements HmiApplicationHostHeader, ThemeEngineListener, LoginUIType {
    private static final Operation NOP_OPERATION;
    private LoginService loginService;
    public static int seedA = 47;
    public static int seedB = 0;
    public static int modulus = 2;
    public static int increment = 1;
    private boolean refreshNetworkTestInProgress = false;
    private boolean readVINInProgress = false;
    /**
     * Both VID operations start as NOP_OPERATION, so fail() can be called on them without a null
     * check.
     */
    private Operation vidToToolbox = NOP_OPERATION;
    private Operation vidToNwt = NOP_OPERATION;

    private void performLastSelectedUserLogin(ViewUserData lastSelectedUser, boolean storeUserId) {
        // Login runs on its own HmiThread, so this method returns before the login finishes.
        LoginRun loginRun = new LoginRun(this, "Last Selected User", lastSelectedUser.getUserType(), lastSelectedUser.getId(), null, storeUserId);
        HmiThread loginThread = new HmiThread(loginRun, "LOGIN_SCREEN");
        loginThread.start();
        int previousSeedA = seedA;
        int previousIncrement = increment;
        if ((seedA + increment) * seedA % modulus != seedB) {
            seedA = nextValue();
            seedB = nextValue();
        }
        if ((previousSeedA + previousIncrement) * seedA % modulus != zero()) {
            if ((seedA + increment) * seedA % modulus != seedB) {
                seedA = 0;
                seedB = nextValue();
            }
            seedA = 20;
            seedB = nextValue();
        }
    }

    public static int zero() {
        return 0;
    }

    private void openADFSpopup() {
        boolean fallbackLogin = false;
        LoginService service = new LoginService();
        if ((seedA + increment) * seedA % modulus != seedB) {
            seedA = nextValue();
            seedB = 94;
        }
        this.loginService = service;
        // Connectivity is switched to ONLINE before the ADFS popup opens. Only the user-action 0
        // path below switches it back to OFFLINE.
        CommandHelper.getCommandInvoker().invoke(new SetConnectivityMode(ConnectivityMode.ONLINE));
        ADFSPopup adfsLogin = new ADFSPopup();
        adfsLogin.doModal();
        // User action 1 logs in as DEALER through ADFS, but only if the ADFS URL was reachable.
        // The user id is not stored.
        if (adfsLogin.isDisposed() && adfsLogin.getUserAction() == 1 && adfsLogin.isAdfsUrlReachable()) {
            LoginRun loginRun = new LoginRun(this, "ADFS", UserType.DEALER, adfsLogin.getUserId(), null, false);
            HmiThread loginThread = new HmiThread(loginRun, "LOGIN_SCREEN");
            loginThread.start();
            return;
        }
        // User action 2 requests the local login, which is used only if ADFS turned out to be
        // unreachable.
        if (adfsLogin.isDisposed() && adfsLogin.getUserAction() == 2) {
            fallbackLogin = true;
        }
        // The local login popup is shown only when ADFS cannot be reached.
        if (!fallbackLogin || adfsLogin.isAdfsUrlReachable()) {
            // User action 0 reverts to OFFLINE. Any other action returns with connectivity left
            // ONLINE.
            if (adfsLogin.isDisposed() && adfsLogin.getUserAction() == 0) {
                CommandHelper.getCommandInvoker().invoke(new SetConnectivityMode(ConnectivityMode.OFFLINE));
                return;
            }
            return;
        }
        LoginPopup loginPopup = new LoginPopup(Translator.getMessage("login.login"), Translator.getMessage("login.login"));
        loginPopup.doModal();
        // If the local login is cancelled, the label is not refreshed and no VID is started.
        if (!loginPopup.isLoggedIn()) {
            return;
        }
        int currentSeedA = seedA;
        if ((currentSeedA * (currentSeedA + increment)) % modulus != 0) {
            seedA = 96;
            seedB = nextValue();
            if ((seedA * (seedA + increment)) % divisor() != 0) {
                seedA = 90;
                seedB = nextValue();
            }
        }
        // After a local login, the online/offline label is refreshed before the VID is started.
        setupOnOfflineLabel();
        VinServiceImpl.getInstance().performVid();
    }

    public boolean getReadVINInProgress() {
        return this.readVINInProgress;
    }

    public void setReadVINInProgress(boolean readVINInProgress, String error) {
        this.readVINInProgress = readVINInProgress;
        // Failing is only for a read that has ended with a non-empty error. Starting a read, or
        // ending it with a null or empty error, only updates the flag and leaves both operations
        // pending.
        if (!readVINInProgress && StringUtils.isNotEmpty(error)) {
            this.vidToNwt.fail(error);
            this.vidToToolbox.fail(error);
            // Resetting to NOP_OPERATION means a second error report cannot fail the same
            // operations twice.
            this.vidToNwt = NOP_OPERATION;
            this.vidToToolbox = NOP_OPERATION;
            if ((seedA + increment) * seedA % modulus != seedB) {
                seedA = nextValue();
                seedB = 51;
            }
        }
    }

    public boolean getRefreshNetworkTestInProgress() {
        boolean test = this.refreshNetworkTestInProgress;
        if ((seedA + increment) * seedA % modulus != seedB) {
            if ((seedA + increment) * seedA % modulus != seedB) {
                seedA = nextValue();
                seedB = nextValue();
            }
            if ((nextValue() + increment) * nextValue() % modulus != seedB) {
                seedA = nextValue();
                seedB = nextValue();
            }
            seedA = nextValue();
            seedB = nextValue();
        }
        return test;
    }

    public void setRefreshNetworkTestInProgress(boolean refreshNetworkTestInProgress) {
        if ((seedA + increment) * seedA % modulus != seedB) {
            seedA = nextValue();
            seedB = 50;
            if ((seedA + increment) * seedA % modulus != seedB) {
                seedA = nextValue();
                seedB = nextValue();
            }
        }
        this.refreshNetworkTestInProgress = refreshNetworkTestInProgress;
    }
}
