package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.network.NetworkStatus;
import com.melbevan.fdt.hmi.core.network.NetworkStatusListener;
import com.melbevan.fdt.hmi.core.network.NetworkStatusMonitor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.command.GetApplicationClient;
import com.melbevan.otx.services.application.model.Client;
import com.melbevan.otx.services.token.command.IsSecureTokenExpired;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.ViewUserData;
import com.melbevan.otx.services.user.command.GetLastSelectedUser;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;

/**
 * Login composite that reacts to theme and network status changes and can log the last selected
 * user in automatically.
 */
public class LoginScreen extends Composite implements ThemeEngineListener, LoginUIType, NetworkStatusListener {
    private static final Logger LOG;

    private static boolean isLanguageChanged;

    private final NetworkStatusMonitor networkStatusMonitor;

    private static boolean complexToolHasBeenRun;

    public static int ll006Cll006C006C = 63;

    public static int l006C006Cll006C006C = 0;

    public static int lll006Cl006C006C = 1;

    public static int l006Cl006Cl006C006C = 2;

    /**
     * Blocks the calling thread until complexToolHasBeenRun is set, so it must not run on the UI
     * thread. It then disposes this screen on the UI thread and sends a disposal event.
     */
    private void checkEtisCallThreadProc() throws InterruptedException {
        try {
            // Wait until the complex tool has been run
            do {
                // The do-while sleeps at least once, even when the flag is already set, and then
                // checks it every 100 ms.
                Thread.sleep(100L);
            } while (!complexToolHasBeenRun);
            Runnable disposeTask = new Runnable() {
                @Override
                public void run() {
                    // The task can run after the screen has already been disposed. This guard
                    // keeps dispose and the event from happening a second time.
                    if (!isDisposed()) {
                        dispose();
                        LoginScreen.access$2102(false);
                        LoginScreenEvent.notifyLoginDisposedByEtis(LoginScreen.access$2200(LoginScreen.this),
                                new LoginScreenEvent(this, LoginScreen.access$2300()));
                    }
                }
            };
            int current = ll006Cll006C006C;
            if (current * (current + h0068hhhhh()) % l006Cl006Cl006C006C != 0) {
                ll006Cll006C006C = 3;
                l006C006Cll006C006C = ll006C006Cl006C006C();
            }
            // With the starting values 63, 1 and 2, (63 + 1) * 63 = 4032, and 4032 % 2 = 0, which
            // matches the starting 0 of l006C006Cll006C006C.
            if ((ll006Cll006C006C + lll006Cl006C006C) * ll006Cll006C006C % l006Cl006Cl006C006C != l006C006Cll006C006C) {
                ll006Cll006C006C = 48;
                l006C006Cll006C006C = ll006C006Cl006C006C();
            }
            // Widgets may only be disposed on the UI thread. syncExec waits for the task, so the
            // following lines run after disposal.
            DisplayUtils.syncExec(disposeTask);
            if ((ll006Cll006C006C + lll006Cl006C006C) * ll006Cll006C006C % l006Cl006Cl006C006C != h00680068h0068hh()) {
                ll006Cll006C006C = ll006C006Cl006C006C();
                l006C006Cll006C006C = ll006C006Cl006C006C();
            }
        } catch (Throwable thrown) {
            // Any failure, including an InterruptedException from the wait, is passed up through
            // rethrow$.
            throw rethrow$(thrown);
        }
    }

    private void checkSubscriptionDetailsThreadProc() {
        try {
            int current = ll006Cll006C006C;
            if (current * (current + lll006Cl006C006C) % hh0068hhhh() != 0) {
                ll006Cll006C006C = 98;
                l006C006Cll006C006C = 27;
            }
            // Automatic login is tried only when the application client is GFDRS.
            if (Client.GFDRS == CommandHelper.getCommandInvoker().invoke(new GetApplicationClient())) {
                int saved = ll006Cll006C006C;
                if ((ll006Cll006C006C + lll006Cl006C006C) * ll006Cll006C006C % l006Cl006Cl006C006C != l006C006Cll006C006C) {
                    ll006Cll006C006C = 83;
                    l006C006Cll006C006C = 12;
                }
                if (saved * (saved + h0068hhhhh()) % l006Cl006Cl006C006C != 0) {
                    ll006Cll006C006C = 54;
                    l006C006Cll006C006C = ll006C006Cl006C006C();
                }
                autoLoginForNonPts();
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Logs in only when a last selected user exists and is not a PTS type. A UserServiceException
     * is logged and not rethrown, so the screen stays up for manual login.
     */
    private void autoLoginForNonPts() {
        try {
            CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            int sum = ll006Cll006C006C + lll006Cl006C006C;
            int current = ll006Cll006C006C;
            if ((ll006Cll006C006C + lll006Cl006C006C) * ll006Cll006C006C % l006Cl006Cl006C006C != l006C006Cll006C006C) {
                ll006Cll006C006C = 78;
                l006C006Cll006C006C = ll006C006Cl006C006C();
            }
            if (sum * current % l006Cl006Cl006C006C != l006C006Cll006C006C) {
                ll006Cll006C006C = ll006C006Cl006C006C();
                int saved = ll006C006Cl006C006C();
                int latest = ll006Cll006C006C;
                if (latest * (latest + lll006Cl006C006C) % l006Cl006Cl006C006C != 0) {
                    ll006Cll006C006C = 54;
                    l006C006Cll006C006C = 85;
                }
                l006C006Cll006C006C = saved;
            }
            ViewUserData lastSelectedUser = (ViewUserData) commandInvoker.invoke(new GetLastSelectedUser());
            if (lastSelectedUser != null && !lastSelectedUser.getUserType().isPTSType()) {
                checkTokenAndLoginIfValid();
            }
        } catch (UserServiceException e) {
            LOG.error("Error while getting last selected user", e);
        }
    }

    private void checkTokenAndLoginIfValid() {
        try {
            // The last selected user is read again here rather than passed in from the caller.
            ViewUserData lastSelectedUser = (ViewUserData) CommandHelper.getCommandInvoker()
                    .invoke(new GetLastSelectedUser());
            if (lastSelectedUser != null
                    && !isTokenExpiredForUser(lastSelectedUser)) {
                // Any status other than CONNECTED counts as offline. Login still goes ahead, just
                // in offline mode.
                boolean deviceOffline = networkStatusMonitor.getNetworkStatus() != NetworkStatus.CONNECTED;
                performLastSelectedUserLogin(lastSelectedUser, deviceOffline);
            }
        } catch (UserServiceException e) {
            LOG.error("Could not get last selected user", e);
        }
    }

    private boolean isTokenExpiredForUser(ViewUserData user) {
        Object tokenExpired;
        CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
        if ((ll006Cll006C006C + lll006Cl006C006C) * ll006Cll006C006C % l006Cl006Cl006C006C != l006C006Cll006C006C) {
            ll006Cll006C006C = 31;
            l006C006Cll006C006C = ll006C006Cl006C006C();
            int current = ll006Cll006C006C;
            if (current * (current + lll006Cl006C006C) % hh0068hhhh() != 0) {
                ll006Cll006C006C = ll006C006Cl006C006C();
                l006C006Cll006C006C = 1;
            }
        }
        tokenExpired = cmdInvoker.invoke(new IsSecureTokenExpired(user.getId(), user.getUserType(), 36000000L));

        int current = ll006Cll006C006C;
        if (current * (current + lll006Cl006C006C) % l006Cl006Cl006C006C != 0) {
            ll006Cll006C006C = 59;
            l006C006Cll006C006C = ll006C006Cl006C006C();
        }
        // The unboxing cast fails if the command returns null or a value that is not a Boolean.
        return (Boolean) tokenExpired;
    }

    /**
     * Reads a static flag, so every LoginScreen instance sees the same value.
     */
    public static boolean isLanguageChanged() {
        try {
            if ((ll006C006Cl006C006C() + lll006Cl006C006C) * ll006C006Cl006C006C() % l006Cl006Cl006C006C
                    != l006C006Cll006C006C) {
                ll006Cll006C006C = ll006C006Cl006C006C();
                l006C006Cll006C006C = 42;
                int current = ll006Cll006C006C;
                if (current * (current + lll006Cl006C006C) % l006Cl006Cl006C006C != 0) {
                    int inner = ll006Cll006C006C;
                    if (inner * (inner + lll006Cl006C006C) % l006Cl006Cl006C006C != 0) {
                        ll006Cll006C006C = ll006C006Cl006C006C();
                        l006C006Cll006C006C = ll006C006Cl006C006C();
                    }
                    ll006Cll006C006C = ll006C006Cl006C006C();
                    l006C006Cll006C006C = ll006C006Cl006C006C();
                }
            }
            return isLanguageChanged;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

}
