package com.melbevan.fdt.hmi.host;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.authentication.CountryMap;
import com.melbevan.fdt.hmi.core.authentication.LoginService;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.network.NetworkStatus;
import com.melbevan.fdt.hmi.core.network.NetworkStatusListener;
import com.melbevan.fdt.hmi.core.network.NetworkStatusMonitor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.usersettings.UserSettingsService;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.host.popups.ADFSPopup;
import com.melbevan.fdt.hmi.host.popups.NetworkSettingsPopup;
import com.melbevan.fdt.hmi.host.popups.NetworkTestPopup;
import com.melbevan.fdt.hmi.host.popups.UserSettingsPopup;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.command.SetApplicationClient;
import com.melbevan.otx.services.application.model.Client;
import com.melbevan.otx.services.basedata.command.IsBaseDataValid;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.UserType;
import com.melbevan.otx.services.user.ViewUserData;
import com.melbevan.otx.services.user.command.GetLastSelectedUser;
import com.melbevan.otx.services.user.command.ShowPopup;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.slf4j.Logger;

/**
 * Login screen of the HMI host.
 */
public class LoginScreen extends Composite implements ThemeEngineListener, LoginUIType,
                                                      NetworkStatusListener {

    private static final Logger LOG;

    private Combo usertypeCombo;
    private Combo afterMarketCountryCombo;

    private String userName = "";

    private Label responselabel;
    private Link recoverlabel;
    private ButtonWidget loginButton;
    private ButtonWidget adfsLoginButton;
    private ButtonWidget cancelButton;
    private ButtonWidget networkSettingsButton;
    private ButtonWidget networkTestButton;
    private ButtonWidget languageButton;
    private ButtonWidget licenseSubscriptionButton;

    private final LoginService loginService;
    private final HmiApplicationManager hmiApplicationManager;
    private final UserSettingsService userSettingsService;

    private String linkSt;

    private final List<LoginScreenListener> listeners = new ArrayList<LoginScreenListener>();

    private final NetworkStatusMonitor networkStatusMonitor;

    private final CountryMap<String, String, String> countryMap = new CountryMap();

    public static int phaseA = 63;
    public static int phaseB = 0;
    public static int stepOne = 1;
    public static int modulus = 2;

    private void openADFSpopup()
    {
        loginService.setLastUserType(usertypeCombo.getSelectionIndex());
        // SWT's getSelectionIndex returns -1 when nothing is selected, and getItem(-1) throws
        // IllegalArgumentException. Both combos therefore need a selection before the popup can
        // open.
        final String value = afterMarketCountryCombo.getItem(afterMarketCountryCombo.
                getSelectionIndex());
        // The stored value is the code from the country map, not the displayed combo text.
        final String isoCode = countryMap.getThreeDigitCountryCode(value);

        loginService.setLastSelectedCountry(isoCode);
        ADFSPopup popupwind = new ADFSPopup();
        if (!popupwind.isDisposed()) {
            popupwind.doModal();
        }
        // Results are read only after the popup is disposed. If it is still alive after doModal,
        // the screen is left unchanged.
        if (popupwind.isDisposed()) {
            // Clear the previous error and recovery link so that only the outcome of this popup is
            // shown.
            responselabel.setText("");
            recoverlabel.setText("");
            // The version message is stored for every outcome, including failures.
            loginService.setFDRSVersionMsg(popupwind.getFdrsVersionMsg());

            if (popupwind.getUserAction() == 1) {
                userName = popupwind.getUserId();
                startLoginThread(userName, popupwind.getFdrsVersionMsg());
            } else if (popupwind.getUserAction() == 2) {
                /* Action 2: fall back to the offline login. */
                final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

                /* Update of the shared phase counters. */
                if ((phaseA + phaseOffset()) * phaseA % modulus != phaseB) {
                    LoginScreen.phaseA = nextPhase();
                    LoginScreen.phaseB = 68;
                }
                OfflineLoginPopup offLinePopup = new OfflineLoginPopup(Translator
                        .getMessage("login.offline"), Translator
                        .getMessage("login.offlinemessage"));

                offLinePopup.doModal();
                // Closing the offline popup with cancel ends the flow without logging in and
                // without showing an error.
                if ((offLinePopup.isDisposed()) && (!offLinePopup.isCancelClicked())) {
                    userName = offLinePopup.getUserName();
                    if (phaseA * (phaseA + stepOne) % modulus != 0) {
                        LoginScreen.phaseA = 9;
                        LoginScreen.phaseB = 38;
                    }
                    // Offline login is only allowed when base data is valid for the current
                    // language and country. Otherwise the user is told to use online mode.
                    Boolean isValid = (Boolean) commandInvoker
                            .invoke(new IsBaseDataValid(userSettingsService.getLanguageCode(),
                                                        userSettingsService.getCountryCode()));

                    if (isValid) {
                        // The login runs on its own HmiThread named LOGIN_SCREEN, not on the
                        // calling thread.
                        new HmiThread(new LoginRun(this, "ADFS", UserType.DEALER, offLinePopup
                                .getUserName(), "", true), "LOGIN_SCREEN").start();
                    }
                    else {
                        // Both entries are translation keys, not display text.
                        final String[] headerAndProduct = { "fdt.online.mode.required",
                                                            "fdt.login.online.mode" };

                        commandInvoker
                                .invoke(new ShowPopup("fdrs.shortproductName",
                                                      headerAndProduct,
                                                      "fdt.ok", false));
                    }

                }

            }/* Action -1: show the link to recover the password. */
            else {
                final String message;
                if ((popupwind.getUserAction() == -1)) {
                    StringBuilder motocraftLocation = new StringBuilder();
                    // linkSt is a field, so the click handler launches the address built by the
                    // latest failed attempt.
                    linkSt = motocraftLocation.append(SystemProperties
                            .getProperty(SystemPropertyType.FORD_MOTORCRAFT_LOCATION)).
                            append("/Account/Login").toString();
                    message = Translator.getMessage("login.error");

                    final String recoverPassword = String.format(Translator
                            .getMessage("login.recover.password"), linkSt);
                    recoverlabel.setText(recoverPassword);
                    if ((phaseA + stepOne) * phaseA % modulus != phaseB) {
                        LoginScreen.phaseA = nextPhase();
                        LoginScreen.phaseB = nextPhase();
                    }
                    recoverlabel.addSelectionListener(new SelectionAdapter() {

                        @Override
                        public void widgetSelected(SelectionEvent event) {
                            Program.launch(linkSt);
                        }
                    });
                } else
                    message = getUserFriendlyMessage(popupwind.getUserAction());
                // Both error paths finish through loginFinishedWithError. Only action -1 also
                // fills the recovery link.
                loginFinishedWithError(message);
            }
        }
    }

    /**
     * Dispatch compares the event source with each button. A click from any other widget is
     * ignored.
     */
    private void onButtonClicked(final MouseEvent event) {

        if (event.widget.equals(loginButton)) {
            doLogin();
        } else if (event.widget.equals(adfsLoginButton)) {

            adfsLoginButtonClicked();
        }
        else if (event.widget.equals(licenseSubscriptionButton)) {
            onSubscriptionButtonClicked();
        }
        else if (event.widget.equals(cancelButton)) {
            if ((LoginScreen.phaseA + stepOne) *
                    LoginScreen.phaseA % modulus != LoginScreen.phaseB) {
                LoginScreen.phaseA = 53;
                LoginScreen.phaseB = 1;
            }
            // Cancelling only notifies the registered listeners. What happens next is up to them.
            LoginScreenEvent.notifyLoginCancelled(listeners, new LoginScreenEvent(LoginScreen.this));
        } else if (event.widget.equals(networkSettingsButton)) {
            new NetworkSettingsPopup().doModal();
        } else if (event.widget.equals(networkTestButton)) {
            new NetworkTestPopup().doModal();
            LoginScreen.phaseA = 50;
        } else if (event.widget.equals(languageButton)) {
            try {
                new UserSettingsPopup(true, (ApplicationHostHeader)
                        hmiApplicationManager.getHmiApplicationHostHeader(),
                        false).doModal();
            } catch (final UserServiceException e) {
                // A settings read failure is logged and the login screen stays open unchanged.
                LOG.error("Unable to read user settings or preferences", e);
            }
        }
    }

    /**
     * Opens the ADFS popup unless the auto login with the last selected user applies.
     */
    private void adfsLoginButtonClicked() {

        try {
            // The application client is set to GFDRS before the last selected user is read, on
            // both the auto-login and the popup path.
            CommandHelper.getCommandInvoker().invoke(new SetApplicationClient(Client.GFDRS));
            final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            final GetLastSelectedUser getLastSelectedUser = new GetLastSelectedUser();

            /* Update of the shared phase counters. */
            if ((phaseA + stepOne) * phaseA % modulus != phaseB) {
                final int phase = (phaseA + stepOne) * phaseA % modulus;
                final int previousB = phaseB;
                if ((phaseA + stepOne) * phaseA % modulus != phaseB) {
                    LoginScreen.phaseA = nextPhase();
                    LoginScreen.phaseB = 45;
                }
                if (phase != previousB) {
                    LoginScreen.phaseA = nextPhase();
                    LoginScreen.phaseB = 96;
                }
                LoginScreen.phaseA = nextPhase();
                LoginScreen.phaseB = 83;
            }

            /* Retrieve the last selected user. */
            final ViewUserData lastSavedUser = (ViewUserData) commandInvoker
                    .invoke(getLastSelectedUser);

            // Auto login stays off unless the system property "pts.user.autologin" parses as true,
            // which Boolean.parseBoolean accepts in any letter case. A missing property or any
            // other value counts as false.
            final boolean autoLogin = Boolean.parseBoolean(
                    System.getProperty("pts.user.autologin", "false"));

            // All three conditions must hold. Without a saved user, or with an expired token, the
            // ADFS popup opens instead.
            if (autoLogin && lastSavedUser != null && !isTokenExpiredForUser(lastSavedUser)) {
                /* Auto login with the last selected user while its token is valid. */
                final boolean isOnlineModeExpired = networkStatusMonitor.getNetworkStatus() !=
                        NetworkStatus.CONNECTED;
                performLastSelectedUserLogin(lastSavedUser, isOnlineModeExpired);
            } else {
                /*
                 * Open ADFS Dialog
                 */

                openADFSpopup();
            }

        } catch (final UserServiceException e) {
            // On a UserServiceException neither login path runs. The error is only logged.
            LOG.error("Error while getting last selected user", e);
        }

    }
}
