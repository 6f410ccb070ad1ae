package com.melbevan.fdt.hmi.host;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.network.NetworkStatusListener;
import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.user.UserType;
import com.melbevan.otx.services.user.ViewUserData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * This class creates the login details screen. It gives the access of modifying
 * the user credentials for to login to the system.
 */
public class LoginScreen extends Composite implements ThemeEngineListener, LoginUIType, NetworkStatusListener
{
    /** Theme instance */
    private final Theme theme;

    /**  composite which contains all the components of LoginScreen to be centered */
    private Composite contentsArea = null;
    /**  Password field */
    private Text passwordTextField;
    /**  Type of the user */
    private UserType userType;
    /**  User name */
    private String userName = "";
    
    private String passwrd = "";
    /**  Response label */
    private Label responselabel;
    /**  Login button */
    private ButtonWidget loginButton;
    /**  Cancel button */
    private ButtonWidget cancelButton;
    /**  Network settings button */
    private ButtonWidget networkSettingsButton;
    /**  Network test button */
    private ButtonWidget networkTestButton;
    /**  Language button */
    private ButtonWidget languageButton;
    /** Account login link */
    private String linkSt;

    public static int stateValue = 63;
    public static int stateGuard = 0;
    public static int stepOne = 1;
    public static int stepTwo = 2;

    private void disableAllButtons() {
        final Runnable updateTask = new Runnable() {
            @Override
            public void run() {
                loginButton.setEnabled(false);
                cancelButton.setEnabled(false);
                networkSettingsButton.setEnabled(false);
                networkTestButton.setEnabled(false);
                languageButton.setEnabled(false);
                responselabel.setText("");
                linkControl.setText("");
            }
        };
        // The widgets are changed later on the display thread, so the login thread started after
        // this call may run before the buttons are really disabled.
        DisplayUtils.asyncExec(updateTask);
    }

    /**
     * Starts the login with the entered user name and password.
     * @param updateasLastSelectUser true if user should be made as last selected user, false otherwise
     */
    private void performLogin(final boolean updateasLastSelectUser) {
        HmiThread loginThread;
        // run the login button
        disableAllButtons();
        final LoginRun loginRun =
            new LoginRun(this, "ADFS", userType, userName, passwrd,
                    updateasLastSelectUser);
        // The login runs on its own thread, so the display thread stays responsive while it waits.
        loginThread = new HmiThread(loginRun, "LOGIN_SCREEN");
        loginThread.start();
    }

    /**
     * This method performs the log in as the last selected user.
     * @param selectedUserData user object with user information
     * @param updateAsLastSelectUser true if user should be made as last selected user, false otherwise
     */
    private void performLastSelectedUserLogin(final ViewUserData selectedUserData, final boolean updateAsLastSelectUser)
    {
        disableAllButtons();

        // retrieve userType
        userType = selectedUserData.getUserType();

        // This overwrites the fields, so a later performLogin reuses this user's type and name.
        userName = selectedUserData.getId();
        final LoginRun loginRun =
            new LoginRun(this, "Last Selected User", userType, userName, null, updateAsLastSelectUser);
        final HmiThread loginThread = new HmiThread(loginRun, "LOGIN_SCREEN");
        loginThread.start();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loginFinishedWithError(final String errorMessage) {
        // Widgets are changed directly here, so this must be called on the display thread;
        // errorMessage must not be null.
        responselabel.setVisible(true);
        responselabel.setForeground(theme.getColor(ThemeItem.LOGIN_ERROR_COLOR));
        responselabel.setText(errorMessage);
        linkSt =
            SystemProperties.getProperty(SystemPropertyType.FORD_MOTORCRAFT_LOCATION) + "/Account/Login";
        // if password is wrong; set the focus on the
        // password field
        if (errorMessage.equals(Translator.getMessage("login.failed"))) {
            passwordTextField.setText("");
            passwordTextField.setFocus();
        }
        networkSettingsButton.setEnabled(true);
        networkTestButton.setEnabled(true);
        languageButton.setEnabled(true);
        loginButton.setEnabled(true);
        cancelButton.setEnabled(true);
        // if "unsupported version"
        if ("unsupported version".equals(errorMessage)) {
            loginButton.forceFocus();
            responselabel.setVisible(false);
        }
        // if "license error"
        if ("license error".equals(errorMessage)) {
            passwordTextField.setFocus();
            // hide the response label after the error
            responselabel.setVisible(false);
        } else {
            pack();
            packData();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void pack() {
        GridData labelGridData;
        // The GC measures the label text in the label's font. It holds a native resource and is
        // disposed at the end.
        final GC gcField = new GC(responselabel);
        Point p;
        p = gcField.textExtent(responselabel.getText());
        // The label's layout data must be a GridData, or this cast fails.
        labelGridData = (GridData) responselabel.getLayoutData();

        // The hint is the text width plus a DPI-scaled margin of 10, e.g. text 200 wide gives 200
        // plus the scaled 10.
        labelGridData.widthHint = p.x + DisplayScaling.scaleToDpiX(10);
        responselabel.setLayoutData(labelGridData);
        // Layout runs before pack, so the centered area resizes to the new label width.
        contentsArea.layout();
        contentsArea.pack();
        gcField.dispose();
    }

}
