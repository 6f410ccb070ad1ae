package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.application.web.WebBrowserView;
import com.melbevan.fdt.hmi.core.authentication.CountryMap;
import com.melbevan.fdt.hmi.core.authentication.LoginService;
import com.melbevan.fdt.hmi.core.network.NetworkStatusListener;
import com.melbevan.fdt.hmi.core.network.NetworkStatusMonitor;
import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.usersettings.UserSettingsService;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DefaultRouteButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.otx.services.user.UserType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Login composite that builds the credential, country and button widgets and reacts to theme and
 * network status changes.
 */
public class LoginScreen extends Composite
    implements
    ThemeEngineListener,
    LoginUIType,
    NetworkStatusListener
{
    private static final Logger LOG = LoggerFactory.getLogger(LoginScreen.class);

    private static final int INPUT_FIELD_WIDTH = 240;

    private static final int USER_TYPE_FIELD_WIDTH = 224;

    private static final int USER_NAME_FIELD_WIDTH = 240;

    private static final int BUTTON_WIDTH = 100;

    private static final int DEALER_NAME_LIMIT = 8;

    private static final int PADDING = 10;

    /**
     * Static, so this flag is shared by every LoginScreen and outlives any single screen instance.
     */
    private static boolean isLanguageChanged = false;

    private static final String USER_TYPE_COMBO_NAME = "UserTypeCombo";

    private static final String USER_ID_TEXT_FIELD_NAME = "UserIdTextField";

    private static final String PASSWORD_TEXT_FIELD_NAME = "PasswordTextField";

    private static final String INFO_WEB_BROWSER_VIEW_NAME =
            "InfoWebBrowserView";

    private static final String COUNTRY_COMBO = "CountryCombo";

    /**
     * 10 * 60 * 60 * 1000 = 36,000,000 ms, ten hours, which still fits in int arithmetic before
     * widening to long.
     */
    private static final long AUTOLOGIN_EXPIRY_TIME = 10 * 60 * 60 * 1000;

    public static final int MIN_INTERNET_EXPLORER_VERSION = 11;

    /**
     * Static like the tool id below, so both are shared by all instances and survive the screen
     * being rebuilt.
     */
    private static boolean complexToolHasBeenRun = false;

    private static String complexToolId = "";

    private final Theme theme;

    private final ThemeEngine themeEngine;

    private Composite contentsArea = null;

    private Composite instructionsArea = null;

    private Composite buttonsArea = null;

    private Font headingFont = null;

    private Font fieldLabelFont;

    private Font inputFieldLabelFont;

    private Combo usertypeCombo;

    private Combo afterMarketCountryCombo;

    private AutoCompleteText userNameText;

    private Text passwordTextField;

    private UserType userType;

    private String userName = "";

    private String passwrd = "";

    private Label responselabel;

    private Label userIdLabel;

    private Label passwordLabel;

    private Label countryLabel;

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

    private final List<Label> labels = new ArrayList<Label>();

    private final UserSettingsService userSettingsService;

    private String linkSt;

    private final List<LoginScreenListener> listeners =
            new ArrayList<LoginScreenListener>();

    private final MouseListener buttonClickListener;

    private final Color licenseOkColor;

    private WebBrowserView infoWebBrowserView;

    private final NetworkStatusMonitor networkStatusMonitor;
    
    private boolean isFDRSHelpURLReachable = false;

    private boolean waitForFdrsHelp = false;

    private final CountryMap<String, String, String> countryMap =
            new CountryMap<String, String, String>();

    private final GridData gdResponse = new GridData();
    
    public LoginScreen(final Composite parent,
            final HmiApplicationManager hmiApplicationManager)
    {
        super(parent, 0);

        this.hmiApplicationManager = hmiApplicationManager;
        networkStatusMonitor = NetworkStatusMonitor.getSingleton();
        userSettingsService = new UserSettingsService();

        theme = ThemeFactory.getDefaultTheme();
        themeEngine = ThemeEngine.getInstance();
        themeEngine.addThemeEngineListener(this);

        loginService = new LoginService();
        setBackground(themeEngine.getColor(ThemeColor.HOST_BACKGROUND));

        setForeground(themeEngine.getColor(ThemeColor.HOST_FOREGROUND));
        // Fixed RGB colour on this display; an SWT Color created with new holds a native resource
        // until it is disposed.
        licenseOkColor = new Color(getDisplay(), 48, 141, 67);
        buttonClickListener = new MouseAdapter()
        {
            @Override
            public void mouseDown(final MouseEvent event)
            {
                LoginScreen.access$000(LoginScreen.this, event);
            }
        };

        // addAdfsLoginButton parents its button on contentsArea, which starts null, so it must run
        // after the call that creates that area.
        setFonts();
        createScreenLayout();// Creates the grid layout
        // Creates login instructions
        addLoginInstructionsLabel();
        // Creates fields to enter the login user name and password
        addCredentialsEntryFields();
        // Creates a drop down list of countries to login
        addCountrySelectionField();
        // Creates the ADFS Login button
        addAdfsLoginButton();
       
        addResponseField(); // Creates fields showing login status
        addButtons();
        addInfoWebBrowserView();

        addDisposeListener(new DisposeListener()
        {
            @Override
            public void widgetDisposed(final DisposeEvent arg0)
            {
                LoginScreen.access$100(LoginScreen.this);
            }
        });

        // Set field focus to password if userName is displayed
        if (StringUtils.isEmpty(userNameText.getText()))
        {
            userNameText.setFocus();
        }
        else
        {
            passwordTextField.setFocus();
        }

        addListener(11, new Listener()
        {
            @Override
            public void handleEvent(final Event event)
            {
                LoginScreen.access$200(LoginScreen.this);
            }
        });

        refreshView();
    }

    /**
     * Creates the ADFS Login button
     */
    private void addAdfsLoginButton()
    {
        addLabel(" "); // Empty row
        adfsLoginButton = new DefaultRouteButtonWidget(contentsArea, 0);
        adfsLoginButton.setText(Translator.getMessage("login.login"));

        final GridData data = new GridData();
        // Uses the input-field width, not BUTTON_WIDTH, so this button lines up with the entry
        // fields.
        data.widthHint = DisplayScaling.scaleToDpiX(INPUT_FIELD_WIDTH);
        adfsLoginButton.setLayoutData(data);
        adfsLoginButton.addMouseListener(buttonClickListener);
    }

    /**
     * Public API to add LoginScreenListener
     */
    public void addLoginScreenListener(final LoginScreenListener listener)
    {
        listeners.add(listener);
    }

    /**
     * Public API to remove LoginScreenListener
     */
    public void removeLoginScreenListener(final LoginScreenListener listener)
    {
        // Removes only the first matching entry; removing an unregistered listener does nothing.
        listeners.remove(listener);
    }

}
