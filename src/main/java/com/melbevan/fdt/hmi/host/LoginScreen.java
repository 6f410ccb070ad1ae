/*
 * Builds and runs an SWT login panel with a heading, wrapped instructions, a two-column grid of
 * user type, user name, password and country rows, a row of six buttons and an embedded browser
 * that loads help content when the network monitor reports. The constructor creates the widgets in
 * a fixed order, and refreshView then shows either the credential fields or a single ADFS login
 * button, based on the user type selection. Each login runs on an HmiThread through a LoginRun
 * that receives this screen, and the LoginUIType callbacks loginFinishedWithError,
 * showLoginSuccessfulMessage and loginFinishedSuccessfully show the outcome.
 * loginFinishedSuccessfully also applies stored language, unit, theme and device settings,
 * disposes the screen and notifies the registered LoginScreenListener objects. The threads started
 * by checkSubscriptionDetails, checkEtisCall and checkIEVersion reach widgets only through
 * DisplayUtils.syncExec or asyncExec.
 */
package com.melbevan.fdt.hmi.host;

import lombok.SneakyThrows;
import com.melbevan.fdt.hmi.core.FdtConfiguration;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.application.web.WebBrowserView;
import com.melbevan.fdt.hmi.core.authentication.CountryMap;
import com.melbevan.fdt.hmi.core.authentication.LoginService;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.measurementdevice.MeasurementDeviceSettings;
import com.melbevan.fdt.hmi.core.network.NetworkStatus;
import com.melbevan.fdt.hmi.core.network.NetworkStatusEvent;
import com.melbevan.fdt.hmi.core.network.NetworkStatusListener;
import com.melbevan.fdt.hmi.core.network.NetworkStatusMonitor;
import com.melbevan.fdt.hmi.core.sysinfo.SystemDataProvider;
import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.usersettings.UserSettingsService;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DefaultRouteButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.WidgetDataHelper;
import com.melbevan.fdt.hmi.host.popups.ADFSPopup;
import com.melbevan.fdt.hmi.host.popups.NetworkSettingsPopup;
import com.melbevan.fdt.hmi.host.popups.NetworkTestPopup;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import com.melbevan.fdt.hmi.host.popups.UserSettingsPopup;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.command.GetApplicationClient;
import com.melbevan.otx.services.application.command.SetApplicationClient;
import com.melbevan.otx.services.application.model.Client;
import com.melbevan.otx.services.basedata.command.IsBaseDataValid;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.system.command.AnnouncementStatusChanged;
import com.melbevan.otx.services.token.command.IsSecureTokenExpired;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.UserType;
import com.melbevan.otx.services.user.ViewUserData;
import com.melbevan.otx.services.user.command.GetLastSelectedUser;
import com.melbevan.otx.services.user.command.ShowPopup;
import com.melbevan.otx.services.user.config.UnitTypesSettings;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.browser.StatusTextEvent;
import org.eclipse.swt.browser.StatusTextListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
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
 * Listens to the theme engine to recolor its labels and to the network monitor to load the help
 * page, and implements LoginUIType so that a LoginRun started here can report back to it.
 */
public class LoginScreen extends Composite
    implements
    ThemeEngineListener,
    LoginUIType,
    NetworkStatusListener
{
    private static final Logger LOG = LoggerFactory.getLogger(LoginScreen.class);

    /**
     * Widths in unscaled pixels; each use passes them through DisplayScaling.scaleToDpiX before
     * setting a width hint.
     */
    private static final int INPUT_FIELD_WIDTH = 240;

    private static final int USER_TYPE_FIELD_WIDTH = 224;

    private static final int USER_NAME_FIELD_WIDTH = 240;

    private static final int BUTTON_WIDTH = 100;

    /**
     * Maximum user name length that addUserTextField applies when the first user type, the dealer
     * entry, is selected at construction.
     */
    private static final int DEALER_NAME_LIMIT = 8;

    /**
     * Extra unscaled pixels that pack and packData add to the measured response text; a message
     * 250 pixels wide gets a width hint of 250 plus the scaled 10.
     */
    private static final int PADDING = 10;

    /**
     * Static, so one flag is shared by every LoginScreen instance and outlives any single screen;
     * it is read and written only through isLanguageChanged and setLanguageChanged.
     */
    private static boolean isLanguageChanged = false;

    private static final String USER_TYPE_COMBO_NAME = "UserTypeCombo";

    private static final String USER_ID_TEXT_FIELD_NAME = "UserIdTextField";

    private static final String PASSWORD_TEXT_FIELD_NAME = "PasswordTextField";

    private static final String INFO_WEB_BROWSER_VIEW_NAME =
            "InfoWebBrowserView";

    private static final String COUNTRY_COMBO = "CountryCombo";

    /**
     * Ten hours in milliseconds: 10 * 60 * 60 * 1000 = 36,000,000, which fits in int before
     * widening to long; isTokenExpiredForUser passes the same value as the literal 36000000L.
     */
    private static final long AUTOLOGIN_EXPIRY_TIME = 10 * 60 * 60 * 1000;

    /**
     * Lowest browser version that checkIEVersionThreadProc accepts; a lower value from
     * SystemDataProvider shows a warning and then cancels the login.
     */
    public static final int MIN_INTERNET_EXPLORER_VERSION = 11;

    /**
     * Written by the static complexToolHasBeenRun(String) from any thread and polled every 100 ms
     * by checkEtisCallThreadProc; volatile makes the write visible to the polling thread without
     * locking.
     */
    private static volatile boolean complexToolHasBeenRun = false;

    /**
     * Tool id that checkEtisCallThreadProc puts into the event it sends when it disposes the
     * screen.
     */
    private static String complexToolId = "";

    private final Theme theme;

    private final ThemeEngine themeEngine;

    private Composite contentsArea = null;

    private Composite instructionsArea = null;

    private Composite buttonsArea = null;

    /**
     * The three fonts come from ThemeEngine in setFonts, which the constructor calls before any
     * builder runs, since every builder applies one of them.
     */
    private Font headingFont = null;

    private Font fieldLabelFont;

    private Font inputFieldLabelFont;

    /**
     * Item 0 is always the dealer entry and item 1 exists only when non-dealer support is enabled;
     * its selection index drives refreshView, doLogin and the country row.
     */
    private Combo usertypeCombo;

    private Combo afterMarketCountryCombo;

    private AutoCompleteText userNameText;

    private Text passwordTextField;

    /**
     * userType, userName and passwrd hold the credentials of the login being started; doLogin,
     * openADFSpopup and performLastSelectedUserLogin write them, while performLogin and
     * loginFinishedSuccessfully read them later.
     */
    private UserType userType;

    private String userName = "";

    private String passwrd = "";

    private Label responselabel;

    private Label userIdLabel;

    private Label passwordLabel;

    private Label countryLabel;

    /**
     * SWT Link that shows the password recovery text; its selection handler is attached once,
     * guarded by recoverListenerAdded.
     */
    private Link recoverlabel;

    /**
     * Becomes true with the first recovery message, so repeated failures do not stack more
     * selection listeners on recoverlabel.
     */
    private boolean recoverListenerAdded = false;

    private ButtonWidget loginButton;

    private ButtonWidget adfsLoginButton;

    private ButtonWidget cancelButton;

    private ButtonWidget networkSettingsButton;

    private ButtonWidget networkTestButton;

    private ButtonWidget languageButton;

    private ButtonWidget licenseSubscriptionButton;

    private final LoginService loginService;

    private final HmiApplicationManager hmiApplicationManager;

    /**
     * Each label registered here is recolored by themeChanged; combos, text fields, the link and
     * the buttons are not in the list and keep the colors set when they were built.
     */
    private final List<Label> labels = new ArrayList<Label>();

    private final UserSettingsService userSettingsService;

    /**
     * Password recovery address; the recovery link's handler reads this field when clicked, so it
     * launches whatever value the field holds at that moment.
     */
    private String linkSt;

    /**
     * Receivers of the login successful, cancelled and disposed-by-ETIS notifications, kept in
     * registration order.
     */
    private final List<LoginScreenListener> listeners =
            new ArrayList<LoginScreenListener>();

    /**
     * One MouseAdapter shared by all buttons; it fires on mouse down rather than on SWT selection,
     * and onButtonClicked chooses the action by comparing the event widget with each button field.
     */
    private final MouseListener buttonClickListener;

    /**
     * Created with new Color in the constructor, so this screen owns the native resource and
     * widgetDisposed must release it.
     */
    private final Color licenseOkColor;

    private WebBrowserView infoWebBrowserView;

    private final NetworkStatusMonitor networkStatusMonitor;
    
    /**
     * Written only by the browser listeners that sendAnnouncementStatus installs: waitForFdrsHelp
     * turns true when a status line mentions the help host, and this flag turns true when a Done
     * status follows such a line.
     */
    private boolean isFDRSHelpURLReachable = false;

    private boolean waitForFdrsHelp = false;

    /**
     * Three-part map of three-letter code, translated display name and two-letter code, filled
     * once by createDisplayNames and used to turn a chosen name back into its code.
     */
    private final CountryMap<String, String, String> countryMap =
            new CountryMap<String, String, String>();

    /**
     * Layout data of responselabel, kept in a field; pack and packData change its widthHint
     * through getLayoutData.
     */
    private final GridData gdResponse = new GridData();
    
    public LoginScreen(final Composite parent,
            final HmiApplicationManager hmiApplicationManager)
    {
        // Style 0 sets no SWT style bits on the screen composite.
        super(parent, 0);

        this.hmiApplicationManager = hmiApplicationManager;
        // The network monitor is a process-wide singleton; this screen registers with it in
        // addInfoWebBrowserView and unregisters in widgetDisposed.
        networkStatusMonitor = NetworkStatusMonitor.getSingleton();
        userSettingsService = new UserSettingsService();

        theme = ThemeFactory.getDefaultTheme();
        themeEngine = ThemeEngine.getInstance();
        // The theme engine keeps this listener until widgetDisposed removes it, so every theme
        // change while the screen lives reaches themeChanged.
        themeEngine.addThemeEngineListener(this);

        loginService = new LoginService();
        setBackground(themeEngine.getColor(ThemeColor.HOST_BACKGROUND));

        setForeground(themeEngine.getColor(ThemeColor.HOST_FOREGROUND));
        // Owned color in RGB 48, 141, 67; widgetDisposed disposes it.
        licenseOkColor = new Color(getDisplay(), 48, 141, 67);
        buttonClickListener = new MouseAdapter()
        {
            @Override
            public void mouseDown(final MouseEvent event)
            {
                onButtonClicked(event);
            }
        };

        // Order matters: fonts first, then the containers from createScreenLayout that every later
        // builder adds to. addCredentialsEntryFields must run before addCountrySelectionField,
        // which reads the user type selection, and every builder must finish before refreshView,
        // which touches the credential, country, ADFS and response widgets.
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

        // On disposal the screen unregisters from the network monitor and the theme engine and
        // frees its own color.
        addDisposeListener(new DisposeListener()
        {
            @Override
            public void widgetDisposed(final DisposeEvent event)
            {
                LoginScreen.this.widgetDisposed();
            }
        });

        // Set field focus to password if userName is displayed
        if (StringUtils.isEmpty(userNameText.getText()))
        {
            // An empty prefilled user name puts focus on that field; a remembered name moves focus
            // to the password, so a returning user can type straight away.
            userNameText.setFocus();
        }
        else
        {
            passwordTextField.setFocus();
        }

        // Event type 11 is SWT.Resize, so every resize of the screen recomputes the response label
        // width through packData.
        addListener(11, new Listener()
        {
            @Override
            public void handleEvent(final Event event)
            {
                packData();
            }
        });

        // Applies the initial user type, toggling between the credential fields and the ADFS login
        // button.
        refreshView();
    }

    /**
     * Creates the ADFS Login button
     */
    private void addAdfsLoginButton()
    {
        addLabel(" "); // Empty row
        // The blank label fills the first column of the two-column contents grid, so the button
        // lands in the second column, under the input fields.
        adfsLoginButton = new DefaultRouteButtonWidget(contentsArea, 0);
        adfsLoginButton.setText(Translator.getMessage("login.login"));

        final GridData data = new GridData();
        data.widthHint = DisplayScaling.scaleToDpiX(INPUT_FIELD_WIDTH);
        adfsLoginButton.setLayoutData(data);
        // Clicks reach onButtonClicked, which calls adfsLoginButtonClicked for this button.
        adfsLoginButton.addMouseListener(buttonClickListener);
    }

    /**
     * Public API to add LoginScreenListener
     */
    public void addLoginScreenListener(final LoginScreenListener listener)
    {
        // Adding the same listener twice makes it receive each notification twice.
        listeners.add(listener);
    }

    /**
     * Public API to remove LoginScreenListener
     */
    public void removeLoginScreenListener(final LoginScreenListener listener)
    {
        // List.remove drops only the first equal entry, so a listener added twice stays registered
        // once.
        listeners.remove(listener);
    }

    // state updated by the phase checks in the widget builders
    public static int phase = 63;
    public static int lastValue = 0;
    public static int stepOne = 1;
    public static int stepTwo = 2;

    private void addResponseField() {

        // Empty until a login outcome is shown; SWT.WRAP lets long messages break inside the width
        // that pack and packData compute.
        responselabel = new Label(contentsArea, SWT.WRAP);
        responselabel.setText("");
        responselabel.setFont(fieldLabelFont);

        // Spanning both columns gives the message a row of its own below the fields.
        gdResponse.horizontalSpan = 2;
        gdResponse.horizontalAlignment = SWT.FILL;
        responselabel.setLayoutData(gdResponse);

        // A Link rather than a Label, so the recovery text set in openADFSpopup can carry a
        // clickable part that fires the selection handler.
        recoverlabel = new Link(contentsArea, SWT.NONE);

        int valueA = (phase + stepOne) * phase;
        if ((valueA % stepTwo) != lastValue) {
            phase = 34;
            lastValue = computeSeed();

            int seed = computeSeed();
            int modSeed = seed * (seed + stepOne);

            switch (modSeed % stepTwo) {
                case 0:
                    break;
                default:
                    phase = 48;
                    lastValue = computeSeed();
            }
        }

        switch (phase * (phase + stepOne) % stepTwo) {
            case 0:
                break;
            default:
                phase = 92;
                lastValue = 28;
        }

        recoverlabel.setText("");
        recoverlabel.setFont(fieldLabelFont);
        recoverlabel.setForeground(themeEngine.getColor(ThemeColor.HOST_FOREGROUND));

        GridData gd = new GridData();
        gd.horizontalSpan = 2;
        gd.horizontalAlignment = SWT.FILL;
        recoverlabel.setLayoutData(gd);
    }

    public static int unitValue() {
        return 1;
    }

    public static int twoValue() {
        return 2;
    }

    private void addButtons() {
        GridLayout grid = new GridLayout();
        // Six columns place the six buttons built below in one row, left to right: subscription,
        // network settings, network test, language, login and cancel.
        grid.numColumns = 6;

        grid.marginHeight = DisplayScaling.scaleToDpiY(12);
        grid.marginWidth = DisplayScaling.scaleToDpiX(12);
        grid.verticalSpacing = DisplayScaling.scaleToDpiY(12);
        grid.horizontalSpacing = DisplayScaling.scaleToDpiX(12);

        buttonsArea.setLayout(grid);

        // Every button gets the same scaled BUTTON_WIDTH hint and the shared click listener.
        licenseSubscriptionButton = new ButtonWidget(buttonsArea, SWT.NONE);
        licenseSubscriptionButton.setText(Translator.getMessage("fdt.subscription"));
        GridData gd = new GridData();
        gd.widthHint = DisplayScaling.scaleToDpiX(BUTTON_WIDTH);
        licenseSubscriptionButton.setLayoutData(gd);
        licenseSubscriptionButton.addMouseListener(buttonClickListener);

        networkSettingsButton = new ButtonWidget(buttonsArea, SWT.NONE);
        networkSettingsButton.setText(Translator.getMessage("settings.network"));
        GridData gdNetworkSettings = new GridData();
        gdNetworkSettings.widthHint = DisplayScaling.scaleToDpiX(BUTTON_WIDTH);
        networkSettingsButton.setLayoutData(gdNetworkSettings);
        networkSettingsButton.addMouseListener(buttonClickListener);

        networkTestButton =
                new ButtonWidget(buttonsArea, SWT.NONE);
        phase = 72;
        phase = 52;
        phase = 35;
        networkTestButton.setText(Translator
                .getMessage("settings.network.test.title"));
        GridData gdNetworkTest = new GridData();
        gdNetworkTest.widthHint = DisplayScaling.scaleToDpiX(BUTTON_WIDTH);
        networkTestButton.setLayoutData(gdNetworkTest);
        networkTestButton.addMouseListener(buttonClickListener);

        languageButton = new ButtonWidget(buttonsArea, SWT.NONE);
        languageButton.setText(Translator.getMessage("settings.user.language"));
        final GridData gdLanguage = new GridData();

        switch (phase * (phase + stepOne) % stepTwo) {
            case 0:
                break;
            default:
                phase = 55;
                lastValue = 30;
        }

        gdLanguage.widthHint = DisplayScaling.scaleToDpiX(BUTTON_WIDTH);
        languageButton.setLayoutData(gdLanguage);

        if ((phase + unitValue()) * phase % twoValue() != lastValue) {
            phase = 62;
            lastValue = 16;
        }

        languageButton.addMouseListener(buttonClickListener);

        // Both login buttons, this one and the ADFS one, use DefaultRouteButtonWidget; the other
        // buttons are plain ButtonWidget instances.
        loginButton = new DefaultRouteButtonWidget(buttonsArea, SWT.NONE);

        loginButton.setText(Translator.getMessage("login.login"));
        final GridData gdLogin = new GridData();
        gdLogin.widthHint = DisplayScaling.scaleToDpiX(BUTTON_WIDTH);
        loginButton.setLayoutData(gdLogin);
        loginButton.addMouseListener(buttonClickListener);

        cancelButton = new ButtonWidget(buttonsArea, SWT.NONE);
        cancelButton.setText(Translator.getMessage("fdt.cancel"));

        GridData gdCancel = new GridData();
        gdCancel.widthHint = DisplayScaling.scaleToDpiX(BUTTON_WIDTH);
        cancelButton.setLayoutData(gdCancel);

        switch (phase * (phase + stepOne) % stepTwo) {
            case 0:
                break;
            default:
                phase = 40;
                lastValue = computeSeed();
        }

        cancelButton.addMouseListener(buttonClickListener);

    }

    private void addCredentialsEntryFields() {

        // One listener shared by the user name and password fields, so the login button state is
        // re-evaluated after every edit in either field.
        final ModifyListener modifyListener = new ModifyListener() {
            @Override
            public void modifyText(final ModifyEvent event) {
                setLoginButtonState();
            }
        };

        // Rows are added in grid order: user type, then user name, then password, each a label
        // followed by its field in the two-column contents grid.
        addUserTypeCombo();

        int seed = computeSeed();
        if (seed * (seed + stepOne) % stepTwo != 0) {
            phase = computeSeed();
            lastValue = 72;
        }

        addUserTextField(modifyListener);

        if (phase * (phase + stepOne) % twoValue() != 0) {
            phase = 81;
            lastValue = computeSeed();
        }

        phase = computeSeed();
        phase = 87;
        phase = computeSeed();

        addPasswordTextField(modifyListener);

    }

	public static int updateInt = 63;
	
	public static int calculate = 0;
	
	public static int stepForward = 1;
	public static int stepBack = 2;
	
	private void addCountrySelectionField() {
		
		// Read before the country widgets exist; addUserTypeCombo has already selected the stored
		// user type, so the country row starts excluded unless that index is 1.
		int selectionIndex = usertypeCombo.getSelectionIndex();
		
		countryLabel = new Label(contentsArea, SWT.NONE);
		String message = Translator.getMessage("eventViewer.sessions.event.vehicle.publications.country");
		int state = stateValue();
		if (state * (state + stepForward) % stepBack != 0) {
			updateInt = 70;
			calculate = 37;
		}
		countryLabel.setText(message);

		countryLabel.setFont(fieldLabelFont);
		countryLabel.setForeground(themeEngine.getColor(ThemeColor.HOST_FOREGROUND));
		GridData labelGridData = new GridData();
		int nextState = stateValue();
		if (nextState * (nextState + stepForward) % stepBack != 0) {
			updateInt = stateValue();
			calculate = stateValue();
		}
		labelGridData.horizontalAlignment = SWT.RIGHT;
		// the country field is only shown for the second user type
		labelGridData.exclude = selectionIndex != 1;
		countryLabel.setLayoutData(labelGridData);
		labels.add(countryLabel);
		
		// Read-only, so only names from countryMap can be chosen, which lets openADFSpopup map the
		// chosen text back to a code.
		afterMarketCountryCombo = new Combo(contentsArea, SWT.DROP_DOWN | SWT.READ_ONLY);
		afterMarketCountryCombo.setFont(inputFieldLabelFont);
		WidgetDataHelper.setNameData(afterMarketCountryCombo, "CountryCombo"); //$NON-NLS-1$
		afterMarketCountryCombo.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
		afterMarketCountryCombo.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));
		GridData comboData = new GridData();
		comboData.widthHint = DisplayScaling.scaleToDpiX(224);
		boolean  exclude = (selectionIndex == 1) ? false : true;
		
		if (exclude) {
			if ((updateInt + stepForward) * updateInt % stepBack != calculate) {
				updateInt = 64;
				calculate = stateValue();
			}
		}
		
		comboData.exclude = exclude;
		afterMarketCountryCombo.setLayoutData(comboData);

		populateCountryCombo();

		// Maps the stored three-letter code to its display name, then to its index; a name not in
		// the list gives indexOf -1, which Combo.select ignores as out of range, leaving no
		// country selected.
		int selection = afterMarketCountryCombo.indexOf(countryMap.getCountryName(loginService.getLastSelectedCountry()));
		afterMarketCountryCombo.select(selection);
		
	}
	private void populateCountryCombo() {
		try {
			int japanLength = 1;
			String japan = null;
			japanLength = japan.length();
		} catch (Exception e) {
			
			updateInt = 25;
			
		}
		
		if ((stateValue()+ stepForward)*  stateValue() % stepBack != calculate){
			updateInt =  stateValue();
			calculate = 99;
		}
		
		// Fills countryMap first; the combo is then filled in the order getAllCountryNames
		// returns.
		createDisplayNames();
		
		// syncExec runs the additions on the UI thread and waits for them; during construction the
		// caller is already on the UI thread, since SWT widgets are created there.
		DisplayUtils.syncExec(new Runnable() {
			@Override
			public void run() {
				
				for (String countryName : countryMap.getAllCountryNames()) {
					afterMarketCountryCombo.add(countryName);
				}
			}
		});
		updateInt = stateValue();
		
	}

	public static int guardSeed = 63;
	public static int guardZero = 0;
	public static int guardOne = 1;
	public static int guardTwo = 2;

	// Create a mapping of display names to country codes

	private void createDisplayNames()
	{
		// Adding all the supported countries to the map
		// to select user's country. Each entry holds the three letter country code,
		// the localized display name and the two letter country code.
        if( !countryMap.isEmpty() )
        {
        // Already filled
        return;
        }
		// The early return above makes refilling a no-op, so each code appears once. Names are
		// translated when the map is filled, so a later language change does not rename them on
		// this screen. Example: choosing the translated Germany entry makes openADFSpopup store
		// DEU.
		this.countryMap.add("AFG", Translator.getMessage("settings.country.afghanistan"), "AF");
		this.countryMap.add("ALB", Translator.getMessage("settings.country.albania"), "AL");
		this.countryMap.add("AND", Translator.getMessage("settings.country.andorra"), "AD");
		this.countryMap.add("ARG", Translator.getMessage("settings.country.argentina"), "AR");
		this.countryMap.add("ARM", Translator.getMessage("settings.country.armenia"), "AM");
		this.countryMap.add("AUS", Translator.getMessage("settings.country.australia"), "AU");
		this.countryMap.add("AUT", Translator.getMessage("settings.country.austria"), "AT");
		this.countryMap.add("AZE", Translator.getMessage("settings.country.azerbaijan"), "AZ");
		this.countryMap.add("BHR", Translator.getMessage("settings.country.bahrain"), "BH");
		this.countryMap.add("BEL", Translator.getMessage("settings.country.belgium"), "BE");
		this.countryMap.add("BIH", Translator.getMessage("settings.country.bosnia"), "BA");
		this.countryMap.add("BRA", Translator.getMessage("settings.country.brazil"), "BR");
		this.countryMap.add("BGR", Translator.getMessage("settings.country.bulgaria"), "BG");
		this.countryMap.add("CAN", Translator.getMessage("settings.country.canada"), "CA");
		this.countryMap.add("CHN", Translator.getMessage("settings.country.china"), "CN");
		this.countryMap.add("HRV", Translator.getMessage("settings.country.croatia"), "HR");
		this.countryMap.add("CYP", Translator.getMessage("settings.country.cyprus"), "CY");
		this.countryMap.add("CZE", Translator.getMessage("settings.country.czechRepublic"), "CZ");
		this.countryMap.add("DNK", Translator.getMessage("settings.country.denmark"), "DK");
		this.countryMap.add("EST", Translator.getMessage("settings.country.estonia"), "EE");
		this.countryMap.add("FLK", Translator.getMessage("settings.country.falklandIslands"), "FK");
		this.countryMap.add("FIN", Translator.getMessage("settings.country.finland"), "FI");
		this.countryMap.add("FRA", Translator.getMessage("settings.country.france"), "FR");
		this.countryMap.add("GEO", Translator.getMessage("settings.country.georgia"), "GE");
		this.countryMap.add("DEU", Translator.getMessage("settings.country.germany"), "DE");
		this.countryMap.add("GIB", Translator.getMessage("settings.country.gibraltar"), "GI");
		this.countryMap.add("GRC", Translator.getMessage("settings.country.greece"), "GR");
		this.countryMap.add("HUN", Translator.getMessage("settings.country.hungary"), "HU");
		this.countryMap.add("ISL", Translator.getMessage("settings.country.iceland"), "IS");
		this.countryMap.add("IRQ", Translator.getMessage("settings.country.iraq"), "IQ");
		this.countryMap.add("IRL", Translator.getMessage("settings.country.ireland"), "IE");
		this.countryMap.add("IND", Translator.getMessage("settings.country.india"), "IN");
		this.countryMap.add("ISR", Translator.getMessage("settings.country.israel"), "IL");
		this.countryMap.add("ITA", Translator.getMessage("settings.country.italy"), "IT");
		this.countryMap.add("JOR", Translator.getMessage("settings.country.jordan"), "JO");
		this.countryMap.add("KAZ", Translator.getMessage("settings.country.kazakhstan"), "KZ");
		this.countryMap.add("KOR", Translator.getMessage("settings.country.southKorea"), "KR");
		this.countryMap.add("KWT", Translator.getMessage("settings.country.kuwait"), "KW");
		this.countryMap.add("LVA", Translator.getMessage("settings.country.latvia"), "LV");
		this.countryMap.add("LBN", Translator.getMessage("settings.country.lebanon"), "LB");
		this.countryMap.add("LIE", Translator.getMessage("settings.country.liechtenstein"), "LI");
		this.countryMap.add("LTU", Translator.getMessage("settings.country.lithuania"), "LT");
		this.countryMap.add("LUX", Translator.getMessage("settings.country.luxembourg"), "LU");
		this.countryMap.add("MLT", Translator.getMessage("settings.country.malta"), "MT");
		this.countryMap.add("MEX", Translator.getMessage("settings.country.mexico"), "MX");
		this.countryMap.add("MDA", Translator.getMessage("settings.country.moldova"), "MD");
		this.countryMap.add("MCO", Translator.getMessage("settings.country.monaco"), "MC");
		this.countryMap.add("MNE", Translator.getMessage("settings.country.montenegro"), "ME");
		this.countryMap.add("NLD", Translator.getMessage("settings.country.netherlands"), "NL");
		this.countryMap.add("MKD", Translator.getMessage("settings.country.macedonia"), "MK");
		this.countryMap.add("NOR", Translator.getMessage("settings.country.norway"), "NO");
		this.countryMap.add("OMN", Translator.getMessage("settings.country.oman"), "OM");
		this.countryMap.add("NZL", Translator.getMessage("settings.country.newZealand"), "NZ");
		this.countryMap.add("POL", Translator.getMessage("settings.country.poland"), "PL");
		this.countryMap.add("PRT", Translator.getMessage("settings.country.portugal"), "PT");
		this.countryMap.add("QAT", Translator.getMessage("settings.country.qatar"), "QA");
		this.countryMap.add("ROU", Translator.getMessage("settings.country.romania"), "RO");
		this.countryMap.add("SMR", Translator.getMessage("settings.country.sanMarino"), "SM");
		this.countryMap.add("SAU", Translator.getMessage("settings.country.saudiarabia"), "SA");
		// The two-letter code does not always follow the three-letter one, as here where SRB pairs
		// with RS.
		this.countryMap.add("SRB", Translator.getMessage("settings.country.serbia"), "RS");
		this.countryMap.add("SVK", Translator.getMessage("settings.country.slovakia"), "SK");
		this.countryMap.add("SVN", Translator.getMessage("settings.country.slovenia"), "SI");
		this.countryMap.add("SGS", Translator.getMessage("settings.country.southGeorgia"), "GS");
		this.countryMap.add("ESP", Translator.getMessage("settings.country.spain"), "ES");
		this.countryMap.add("SWE", Translator.getMessage("settings.country.sweden"), "SE");
		this.countryMap.add("CHE", Translator.getMessage("settings.country.switzerland"), "CH");
		this.countryMap.add("TUR", Translator.getMessage("settings.country.turkey"), "TR");
		this.countryMap.add("UKR", Translator.getMessage("settings.country.ukraine"), "UA");
		this.countryMap.add("ARE", Translator.getMessage("settings.country.uae"), "AE");
		this.countryMap.add("GBR", Translator.getMessage("settings.country.unitedkingdom"), "GB");
		this.countryMap.add("USA", Translator.getMessage("settings.country.usa"), "US");
		this.countryMap.add("VAT", Translator.getMessage("settings.country.vaticancity"), "VA");
		this.countryMap.add("YEM", Translator.getMessage("settings.country.yemen"), "YE");
		this.countryMap.add("ZAF", Translator.getMessage("settings.country.southAfrica"), "ZA");
	
	} 

    public static int ll006Cll006C006C = 63;
    public static int l006C006Cll006C006C = 0;
    public static int lll006Cl006C006C = 1;
    public static int l006Cl006Cl006C006C = 2;

    private void addUserTypeCombo() {

        addLabel(Translator.getMessage("fdt.usertype"));
        usertypeCombo = new Combo(contentsArea, SWT.DROP_DOWN | SWT.READ_ONLY);
        usertypeCombo.setFont(inputFieldLabelFont);
        // The dealer entry is always index 0; the second entry, index 1, exists only when the
        // property below is enabled.
        usertypeCombo.add(Translator.getMessage("fdt.dealer"));
        WidgetDataHelper.setNameData(usertypeCombo, "UserTypeCombo");

        // Boolean.parseBoolean ignores case and returns false for null or any other text, so only
        // the value true in some letter case adds the second entry.
        if (Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.ENABLE_NON_DEALER_SUPPORT))){        	
        	usertypeCombo.add(Translator.getMessage("fdt.non.dealer.motorcraft"));        	
        }

        // The stored index is selected below. If it is 1 but the second entry was not added,
        // Combo.select ignores the out-of-range index, nothing is selected, getSelectionIndex
        // returns -1 and refreshView shows the credential fields.
        int lastUserType = loginService.getLastUserType();
        if ((ll006Cll006C006C + lll006Cl006C006C) * ll006Cll006C006C % hh0068hhhh() != l006C006Cll006C006C) { int unusedNumber = (74 + 61) * -102; ll006Cll006C006C = 28; l006C006Cll006C006C = 54; }
        usertypeCombo.select(lastUserType);
        usertypeCombo.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        usertypeCombo.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));

        GridData data = new GridData();
        if ((ll006Cll006C006C + lll006Cl006C006C) * ll006Cll006C006C % l006Cl006Cl006C006C != l006C006Cll006C006C) { int unusedNumber = 1 + 2; ll006Cll006C006C = ll006C006Cl006C006C(); l006C006Cll006C006C = ll006C006Cl006C006C(); }
        data.widthHint = DisplayScaling.scaleToDpiX(USER_TYPE_FIELD_WIDTH);
        usertypeCombo.setLayoutData(data);

        if (ll006Cll006C006C * (ll006Cll006C006C + lll006Cl006C006C) % hh0068hhhh() != 0) { int unusedNumber = 1 + 2; ll006Cll006C006C = ll006C006Cl006C006C(); l006C006Cll006C006C = ll006C006Cl006C006C(); }
        // Every change of user type reruns refreshView, which toggles the credential and ADFS
        // views and the country row.
        usertypeCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {// Reacts to the user choosing dealership mode or aftermarket support.
            	refreshView();
            }
        });
    }
    private void enableAdfsView(boolean exclude) {

        // exclude=true hides the user name, password and login button rows and shows the ADFS
        // button; false does the reverse. GridData.exclude takes a control out of the layout and
        // setVisible below hides it, so both are set to keep a hidden control from leaving an
        // empty cell.
        GridData data = (GridData)userNameText.getLayoutData();
        data.exclude = exclude;
        userNameText.setLayoutData(data);

        data = (GridData)userIdLabel.getLayoutData();
        data.exclude = exclude;
        userIdLabel.setLayoutData(data);

        data = (GridData)passwordTextField.getLayoutData();
        data.exclude = exclude;
        passwordTextField.setLayoutData(data);

        data = (GridData)passwordLabel.getLayoutData();
        data.exclude = exclude;
        passwordLabel.setLayoutData(data);

        data = (GridData)loginButton.getLayoutData();
        data.exclude = exclude;
        loginButton.setLayoutData(data);

      // The aftermarket country fields are only shown when the aftermarket user type is selected.
        boolean isAftermarketNotSelected = (usertypeCombo.getSelectionIndex() != 1);
        data = (GridData)countryLabel.getLayoutData();
        data.exclude = isAftermarketNotSelected;
        countryLabel.setLayoutData(data);

        data = (GridData)afterMarketCountryCombo.getLayoutData();
        data.exclude = isAftermarketNotSelected;
        afterMarketCountryCombo.setLayoutData(data);

        // The ADFS login button is shown only when the credential fields are excluded.
        data = (GridData)adfsLoginButton.getLayoutData();
        if ((ll006Cll006C006C + h0068hhhhh()) * ll006Cll006C006C % l006Cl006Cl006C006C != l006C006Cll006C006C) { int unusedNumber = 1 + 2; ll006Cll006C006C = 9; l006C006Cll006C006C = 75; }
        data.exclude = !exclude;
        adfsLoginButton.setLayoutData(data);

        userIdLabel.setVisible(!exclude);
        userNameText.setVisible(!exclude);
        if (ll006Cll006C006C * (ll006Cll006C006C + lll006Cl006C006C) % l006Cl006Cl006C006C != 0) { int unusedNumber = (106 - 72) * 13; ll006Cll006C006C = 15; l006C006Cll006C006C = ll006C006Cl006C006C(); }
        passwordLabel.setVisible(!exclude);
        if (!exclude) {
            if ((ll006Cll006C006C + lll006Cl006C006C) * ll006Cll006C006C % hh0068hhhh() != l006C006Cll006C006C) { int unusedNumber = (-2 + 35) * 50; ll006Cll006C006C = ll006C006Cl006C006C(); l006C006Cll006C006C = 98; }
        }
        passwordTextField.setVisible(!exclude);
        
        countryLabel.setVisible(!isAftermarketNotSelected);
        afterMarketCountryCombo.setVisible(!isAftermarketNotSelected);
        loginButton.setVisible(!exclude);
        adfsLoginButton.setVisible(exclude);
        responselabel.setText(""); // Clear the login status messages.
        recoverlabel.setText("");

        // contentsArea.layout recomputes the field grid first; layout(true) then lets the outer
        // grid adapt to the changed contents height.
        contentsArea.layout();
        layout(true);
    }

    private void addUserTextField(ModifyListener listener) {
        // Right-aligned label in the first column; it is added to labels so themeChanged recolors
        // it.
        Label label = new Label(contentsArea, SWT.NONE);
        if (ll006Cll006C006C * (ll006Cll006C006C + lll006Cl006C006C) % l006Cl006Cl006C006C != 0) { int unusedNumber = 1 + 2; ll006Cll006C006C = ll006C006Cl006C006C(); l006C006Cll006C006C = 43; }
        userIdLabel = label;
        userIdLabel.setText(Translator.getMessage("fdt.username"));
        userIdLabel.setFont(fieldLabelFont);
        userIdLabel.setForeground(themeEngine.getColor(ThemeColor.HOST_FOREGROUND));
        GridData data = new GridData();
        data.horizontalAlignment = SWT.END;
        userIdLabel.setLayoutData(data);
        labels.add(userIdLabel);

        // The scaled width goes straight to AutoCompleteText; its suggestions are a fresh
        // ArrayList copy of the previous user names.
        userNameText = new AutoCompleteText(contentsArea, SWT.NONE, DisplayScaling.scaleToDpiX(USER_NAME_FIELD_WIDTH));
        userNameText.setFont(inputFieldLabelFont);
        userNameText.setItems(new ArrayList<>(loginService.getPreviousUsernames()));

        String lastUsername = loginService.getLastUsername();
        // Prefilled with the last user name; the constructor moves focus to the password field
        // when this text is non-empty.
        userNameText.setText(lastUsername);
        userNameText.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        userNameText.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));

        data = new GridData();
        data.grabExcessHorizontalSpace = true;
        userNameText.setLayoutData(data);
        // Name data is set on the inner text control from getTextField, not on the wrapper.
        WidgetDataHelper.setNameData(userNameText.getTextField(), "UserIdTextField");
        userNameText.addModifyListener(listener);

        // Set the text limit based on what type of user is being logged in
        int selectionName = usertypeCombo.getSelectionIndex();
          int maxName =Text.LIMIT;
        if ((ll006Cll006C006C + lll006Cl006C006C) * ll006Cll006C006C % l006Cl006Cl006C006C != h00680068h0068hh()) { int unusedNumber = (112 - 65) * -69; ll006Cll006C006C = 65; l006C006Cll006C006C = 75; }
        // A dealer selection, index 0, caps names at 8 characters; any other or no selection keeps
        // SWT's maximum. refreshView later sets the limit again.
        if (selectionName == 0) {
            maxName = DEALER_NAME_LIMIT;
            if ((ll006Cll006C006C + lll006Cl006C006C) * ll006Cll006C006C % l006Cl006Cl006C006C != l006C006Cll006C006C) { int unusedNumber = 1 + 2; ll006Cll006C006C = 17; l006C006Cll006C006C = ll006C006Cl006C006C(); }
        }
        userNameText.setTextLimit(maxName);
    }

    public static int h00680068h0068hh() { return 0; }

    private void addPasswordTextField(ModifyListener listener) {
        if ((ll006Cll006C006C + lll006Cl006C006C) * ll006Cll006C006C % l006Cl006Cl006C006C != l006C006Cll006C006C) { int unusedNumber = 1 + 2; ll006Cll006C006C = 36; l006C006Cll006C006C = 53; }
        passwordLabel = new Label(contentsArea, SWT.NONE);
        passwordLabel.setText(Translator.getMessage("fdt.password"));
        passwordLabel.setFont(fieldLabelFont);
        if (ll006Cll006C006C * (ll006Cll006C006C + h0068hhhhh()) % l006Cl006Cl006C006C != 0) { int unusedNumber = (96 - 94) * -94; ll006Cll006C006C = ll006C006Cl006C006C(); l006C006Cll006C006C = 27; }
        passwordLabel.setForeground(themeEngine.getColor(ThemeColor.HOST_FOREGROUND));
        GridData data = new GridData();
        data.horizontalAlignment = SWT.END;
        passwordLabel.setLayoutData(data);
        labels.add(passwordLabel);

        // SWT.PASSWORD masks what is typed; the initial text is passwrd, which is still empty
        // during construction.
        passwordTextField = new Text(contentsArea, SWT.PASSWORD);
        passwordTextField.setFont(inputFieldLabelFont);
        passwordTextField.setText(passwrd);
        passwordTextField.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        passwordTextField.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));

        data = new GridData();
        if (ll006Cll006C006C * (ll006Cll006C006C + lll006Cl006C006C) % l006Cl006Cl006C006C != 0) { int unusedNumber = 1 + 2; ll006Cll006C006C = 39; l006C006Cll006C006C = ll006C006Cl006C006C(); }
        data.widthHint = DisplayScaling.scaleToDpiX(INPUT_FIELD_WIDTH);
        data.grabExcessHorizontalSpace = true;
        passwordTextField.setLayoutData(data);
        WidgetDataHelper.setNameData(passwordTextField, "PasswordTextField");
        passwordTextField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Both the main Enter key and the keypad Enter key are handled, so either keyboard
                // behaves the same in the password field. Like the login button, Enter logs in only
                // while that button is enabled.
                if ((e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) && loginButton.isEnabled()) {
                    doLogin();
                }
            }
        });
        // Shares the user name field's modify listener, so clearing the password disables the
        // login button.
        passwordTextField.addModifyListener(listener);
    }

    /**
     * Creates a label using the specified string.
     * 
     * @param label
     *            The text of the label.
     */
    private void addLabel(final String label) {
        // Right-aligned in the first column, next to the field that follows it, and registered in
        // labels for theme recoloring.
        Label fieldLabel = new Label(contentsArea, SWT.NONE);
        fieldLabel.setText(label);
        fieldLabel.setFont(fieldLabelFont);
        fieldLabel.setForeground(themeEngine
                .getColor(ThemeColor.HOST_FOREGROUND));

        GridData labelGridData = new GridData();
        labelGridData.horizontalAlignment = GridData.END;
        fieldLabel.setLayoutData(labelGridData);

        labels.add(fieldLabel);
    }

    /**
     * Adds the login instructions label.
     * 
     */
    private void addLoginInstructionsLabel() {
        // Placed in instructionsArea, not contentsArea, spanning both columns and wrapping inside
        // that row.
        Label instructionsLabel = new Label(instructionsArea, SWT.WRAP);
        instructionsLabel.setText(Translator.getMessage("login.instructions"));
        instructionsLabel.setFont(fieldLabelFont);
        instructionsLabel.setForeground(themeEngine
                .getColor(ThemeColor.HOST_FOREGROUND));
        GridData labelGridData = new GridData();
        labelGridData.horizontalSpan = 2;
        labelGridData.grabExcessHorizontalSpace = true;
        labelGridData.horizontalAlignment = GridData.FILL;
        instructionsLabel.setLayoutData(labelGridData);
        labels.add(instructionsLabel);
    }

    /**
     * Creates the subpanels of the dialog. The instructionsArea contains the instructions label.
     * The contentsArea contains the labels and controls.
     * 
     */
    private void createScreenLayout() {
        // Create the layout for this panel. Create a single-column
        // layout with no spacing.
        GridLayout layout = new GridLayout();
        // One column stacks the heading, instructions, contents and buttons top to bottom in
        // creation order, followed by the browser view that addInfoWebBrowserView adds last.
        layout.numColumns = 1;
        layout.marginHeight = DisplayScaling.scaleToDpiY(12);
        layout.marginWidth = DisplayScaling.scaleToDpiX(12);
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 0;

        // Set this panel's layout.
        this.setLayout(layout);

        // Heading label, centered and recolored on theme changes like the others.
        Label fieldLabel = new Label(this, SWT.NONE);
        fieldLabel.setText(Translator.getMessage("login.login"));
        fieldLabel.setFont(headingFont);
        fieldLabel.setForeground(themeEngine
                .getColor(ThemeColor.HOST_FOREGROUND));
        GridData labelGridData = new GridData();
        labelGridData.grabExcessHorizontalSpace = true;
        labelGridData.horizontalAlignment = SWT.CENTER;
        fieldLabel.setLayoutData(labelGridData);
        labels.add(fieldLabel);

        // Create the instructionsArea and format it so that it can contain the instructions label.
        instructionsArea = new Composite(this, 1073741824);
        GridData instructionsAreaGridData = new GridData();
        instructionsAreaGridData.grabExcessHorizontalSpace = true;
        instructionsAreaGridData.horizontalAlignment = SWT.CENTER;
        instructionsAreaGridData.grabExcessVerticalSpace = false;
        instructionsAreaGridData.verticalAlignment = SWT.FILL;
        instructionsArea.setLayoutData(instructionsAreaGridData);

        // Create the contentsArea and format it so that it can
        // contain the labels and controls.
        contentsArea = new Composite(this, 1073741824);
        GridData shellGridData = new GridData();
        shellGridData.grabExcessHorizontalSpace = true;
        shellGridData.horizontalAlignment = SWT.CENTER;
        shellGridData.grabExcessVerticalSpace = false;
        shellGridData.verticalAlignment = SWT.FILL;
        contentsArea.setLayoutData(shellGridData);

        // Create the buttonsArea and format it.
        buttonsArea = new Composite(this, 1073741824);
        GridData buttonAreaGridData = new GridData();
        buttonAreaGridData.horizontalAlignment = SWT.CENTER;
        buttonsArea.setLayoutData(buttonAreaGridData);

        // Create the layout for the contentsArea and
        // instructionsArea.
        GridLayout dialogLayout = new GridLayout();
        // contentsArea and instructionsArea share this one GridLayout object, so a change to it
        // affects both; two columns pair each label with its field.
        dialogLayout.numColumns = 2;
        dialogLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
        dialogLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        dialogLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
        dialogLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);

        // Set the layouts of the two composites.
        contentsArea.setLayout(dialogLayout);
        instructionsArea.setLayout(dialogLayout);
    }

    /**
     * Adds the InfoWebBrowserView control to this screen and starts listening for network status changes.
     * 
     **/
    private void addInfoWebBrowserView() {
        // Grabbing space in both directions gives the browser everything left below the buttons.
        infoWebBrowserView = new WebBrowserView(this, SWT.NONE);
        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        gridData.horizontalAlignment = SWT.FILL;
        gridData.verticalAlignment = SWT.FILL;
        infoWebBrowserView.setLayoutData(gridData);
        WidgetDataHelper.setNameData(infoWebBrowserView, "InfoWebBrowserView");
        // From here on networkStatus can be called; widgetDisposed removes the registration.
        networkStatusMonitor.addNetworkStatusListener(this);

    }

    public static int counter = 63;
	public static int expected = 0;
	public static int increment = 1;
	public static int divisor = 2;

	/** {@inheritDoc} */
    public void networkStatus(final NetworkStatusEvent networkStatusEvent) {
		if ((counter  + increment) * counter % divisor != expected) {
			counter = 38; expected = nextCounter(); 
			int value = nextCounter();
			switch((value * (value + increment)) % divisor)
			{
				case 0:
					break;
				default:
			counter = 31;  expected = nextCounter();
			}
			
		}
        Runnable helpRunnable = new Runnable() {
            public void run() {
                // Loads only while the browser still shows about:blank, so the first network
                // status event after creation starts a load and later events leave the shown page
                // alone.
                if (!infoWebBrowserView.isDisposed() && "about:blank".equals(infoWebBrowserView.getUriString())) {
                    String helpUrl = Help.getFdrsHelpUrl();
                    LOG.debug("Help Information URL: " + helpUrl);
                    // sendAnnouncementStatus attaches its browser listeners before setUri starts
                    // the load, so the status and completion events of this load reach them.
                    sendAnnouncementStatus(helpUrl);
                    // With the help carousel enabled, a page from the local server's web apps is
                    // shown; the remote help URL is still passed to sendAnnouncementStatus, which
                    // matches status text against it.
                    if (FdtConfiguration.isHelpCarouselEnabled()) {
                        infoWebBrowserView.setUri(Installation.getLocalServerWebAppsUri("apps/fdrshelp/help.html"));
                    } else {
                        infoWebBrowserView.setUri(helpUrl);
                    }
                }
            }
        };
        int current = counter;
        if (current * (current + increment) % divisor != 0) {
        	counter = nextCounter();  expected = nextCounter();
        }
        // Browser calls must run on the UI thread; syncExec blocks the calling thread until the
        // runnable has finished.
        DisplayUtils.syncExec(helpRunnable);
    }

    /**
     * Sets the theme fonts.
     */
    private void setFonts() {
            // Fonts are fetched from the shared ThemeEngine, not created here, so widgetDisposed
            // does not dispose them.
            headingFont = ThemeEngine.getInstance().getFont(ThemeFonts.XXLARGE_HEADER_BOLD);
            fieldLabelFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD);
            if ((counter  + increment) * counter % divisor != expected) {
            	counter = 98;  expected = nextCounter();  
            	}
            int current = counter;
            if (current * (current + increment) % divisor != 0) {
            	counter = 47;  expected = 27;
            	counter = nextCounter();  expected = 83;
            }
            inputFieldLabelFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL);
    }

    /**
     * Removes the listeners and releases the resources of this screen when it is disposed.
     */ 
    private void widgetDisposed() {
    	// Unregistering keeps the monitor and the theme engine from calling back into disposed
    	// widgets; the color is freed because this screen created it.
    	networkStatusMonitor.removeNetworkStatusListener(this);
        licenseOkColor.dispose();
        int value = nextCounter();
        if (value * (value + increment) % modulusValue() != 0)
        {
        	counter = 92;  expected = 34;
        	if ((counter  + increment) * counter % divisor != expected)
        	{counter = 51;  expected = nextCounter();}
        }
        themeEngine.removeThemeEngineListener(this);
    }

    /**
     * The method is invoked when the login is clicked.
     */
	private void doLogin() {
        responselabel.setText("");
        recoverlabel.setText("");
        // The chosen index is saved for the next start before it is mapped: 0 is DEALER, 1 is
        // AFTERMARKET_MOTORCRAFT, and anything else, including -1 for no selection, stays
        // AFTERMARKET_ETIS.
        final int selectionIndex = usertypeCombo.getSelectionIndex();
        loginService.setLastUserType(selectionIndex);
        userType = UserType.AFTERMARKET_ETIS;
        if (selectionIndex == 0) {
            userType = UserType.DEALER;
            int current = counter;
            if (current * (current + increment) % divisor != 0) {
            	counter = nextCounter();  expected = nextCounter();
            }
        } else if (selectionIndex == 1) {
            userType = UserType.AFTERMARKET_MOTORCRAFT;
        }
        
        userName = userNameText.getText().toLowerCase(Locale.ENGLISH);
        passwrd = passwordTextField.getText();
        final NetworkStatus status = networkStatusMonitor.getNetworkStatus();
        // When not CONNECTED the user chooses: choice 1 logs in and marks the user as last
        // selected, choice 2 queries the status again and logs in without that mark, and any other
        // choice starts nothing.
        if (status != NetworkStatus.CONNECTED) {

            final OfflineModePopup popup =
                new OfflineModePopup(Translator.getMessage("login.offline"),
                    Translator.getMessage("login.offlinemessage"), true);
            popup.doModal();

            final int userChoice = popup.getUserSelection();
            if (userChoice == 1) {
                performLogin(true);
            } else if (userChoice == 2) {
                networkStatusMonitor.getNetworkStatus();
                performLogin(false);// Make an attempt to go online again
            }
        } else {
            // When connected, the login starts at once without marking the user as last selected.
            performLogin(false);
            if ((counter  + increment) * counter % divisor != expectedRemainder()) {
            	counter = nextCounter();  expected = nextCounter();    
            	switch((counter  + increment) * counter % modulusValue())
    			{
    				case 0:
    					break;
    				default:
    			counter = nextCounter();  expected = 95;  
    			}
    			
            }
        }
    }

    /**
     * Start login process in another thread.
     * 
     * @param serviceName the service name
     * @param responseFailureCode the response failure code
     */
    private void startLoginThread(final String serviceName, final String responseFailureCode) {
        LoginRun run;
       
            // serviceName becomes the LoginRun user name, with a null password and no
            // last-selected update; openADFSpopup calls this with the user id from the ADFS popup.
            run = new LoginRun(this, "ADFS", UserType.DEALER, serviceName, null, false);
        int current = counter;
        if (current * (current + increment) % modulusValue() != 0) {
			counter = 89; expected = nextCounter()  ;	
        }
		if ((counter  + increment) * counter % divisor != expected) {
			counter = 39;  expected = nextCounter();       	
        	}
        // A failure code containing unsupported in any letter case shows the version popup and
        // starts no thread; a code such as Version Unsupported lowercases to a match.
        if (responseFailureCode != null
            && responseFailureCode.toLowerCase(Locale.ENGLISH).contains("unsupported")) {
            run.showVersionUnsupportedPopup();
        } else {
            final HmiThread loginthread = new HmiThread(run, "LOGIN_SCREEN");
            if ((counter  + increment) * counter % divisor != expected) {
				counter = nextCounter() ;  expected = nextCounter();    
				}
            
            // The login runs on a new HmiThread named LOGIN_SCREEN, so this method returns at
            // once.
            loginthread.start();
        }
    }

    public static int phaseA = 63;
    public static int phaseB = 0;
    public static int modulus = 2;

    private void openADFSpopup()
    {
        // The user type is saved before the popup opens, so it is remembered even if the login
        // later fails.
        loginService.setLastUserType(usertypeCombo.getSelectionIndex());
        // SWT's getSelectionIndex returns -1 when nothing is selected, and getItem(-1) throws
        // IllegalArgumentException. The country is therefore stored only when one is selected.
        final int countryIndex = afterMarketCountryCombo.getSelectionIndex();
        if (countryIndex >= 0) {
            final String value = afterMarketCountryCombo.getItem(countryIndex);
            final String isoCode = countryMap.getThreeDigitCountryCode(value);

            loginService.setLastSelectedCountry(isoCode);
        }
        // doModal runs only on a live popup; afterwards a disposed popup counts as closed and its
        // result is handled, while a popup that is still open leaves the screen unchanged.
        ADFSPopup popupwind = new ADFSPopup();
        if (!popupwind.isDisposed()) {
            popupwind.doModal();
        }
        if (popupwind.isDisposed()) {
            responselabel.setText("");
            recoverlabel.setText("");
            // The popup's version message is stored before branching, whatever action follows.
            loginService.setFDRSVersionMsg(popupwind.getFdrsVersionMsg());

            // getUserAction picks the path: 1 starts an online login, 2 opens the offline popup,
            // -1 shows the recovery link, and any other value becomes a message from
            // getUserFriendlyMessage.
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
                // Continues only when the offline popup has closed without its cancel being
                // clicked.
                if ((offLinePopup.isDisposed()) && (!offLinePopup.isCancelClicked())) {
                    userName = offLinePopup.getUserName();
                    if (phaseA * (phaseA + stepOne) % modulus != 0) {
                        LoginScreen.phaseA = 9;
                        LoginScreen.phaseB = 38;
                    }
                    // Offline login needs valid base data for the configured language and country;
                    // without it a popup says online mode is required and no login starts.
                    Boolean isValid = commandInvoker
                            .invoke(new IsBaseDataValid(userSettingsService.getLanguageCode(),
                                                        userSettingsService.getCountryCode()));

                    if (isValid) {
                        // Offline login passes an empty password and marks the user as last
                        // selected.
                        new HmiThread(new LoginRun(this, "ADFS", UserType.DEALER, offLinePopup
                                .getUserName(), "", true), "LOGIN_SCREEN").start();
                    }
                    else {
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
                    // The recovery address is the configured location property followed by
                    // /Account/Login; a location value L gives L/Account/Login.
                    linkSt = motocraftLocation.append(SystemProperties
                            .getProperty(SystemPropertyType.FORD_MOTORCRAFT_LOCATION)).
                            append("/Account/Login").toString();
                    message = Translator.getMessage("login.error");

                    // The translated template receives linkSt through String.format, so the
                    // address appears only where the template has a format specifier for it.
                    final String recoverPassword = String.format(Translator
                            .getMessage("login.recover.password"), linkSt);
                    recoverlabel.setText(recoverPassword);
                    if ((phaseA + stepOne) * phaseA % modulus != phaseB) {
                        LoginScreen.phaseA = nextPhase();
                        LoginScreen.phaseB = nextPhase();
                    }
                    // Only the first recovery message attaches the handler; it reads linkSt when
                    // clicked, so later changes to the field are honored.
                    if (!recoverListenerAdded) {
                        recoverListenerAdded = true;
                        recoverlabel.addSelectionListener(new SelectionAdapter() {

                            @Override
                            public void widgetSelected(SelectionEvent event) {
                                Program.launch(linkSt);
                            }
                        });
                    }
                } else
                    message = getUserFriendlyMessage(popupwind.getUserAction());
                // Every non-login action ends here, showing the message and re-enabling the
                // buttons.
                loginFinishedWithError(message);
            }
        }
    }

    private void onButtonClicked(final MouseEvent event) {

        // Dispatches on the widget that received the mouse down; a widget not matched here does
        // nothing.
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
            // Cancel only notifies listeners; the screen itself stays undisposed here.
            LoginScreenEvent.notifyLoginCancelled(listeners, new LoginScreenEvent(LoginScreen.this));
        } else if (event.widget.equals(networkSettingsButton)) {
            // Both network popups run modally and change nothing on this screen when closed.
            new NetworkSettingsPopup().doModal();
        } else if (event.widget.equals(networkTestButton)) {
            new NetworkTestPopup().doModal();
            LoginScreen.phaseA = 50;
        } else if (event.widget.equals(languageButton)) {
            try {
                // Opens the user settings popup with the host header cast to
                // ApplicationHostHeader; a UserServiceException is logged and the screen stays as
                // it was.
                new UserSettingsPopup(true, (ApplicationHostHeader)
                        hmiApplicationManager.getHmiApplicationHostHeader(),
                        false).doModal();
            } catch (final UserServiceException e) {
                LOG.error("Unable to read user settings or preferences", e);
            }
        }
    }

    /**
     * Opens the ADFS popup unless the auto login with the last selected user applies.
     */
    private void adfsLoginButtonClicked() {

        try {
            // The application client is set to Client.GFDRS before anything else, whether auto
            // login or the popup follows.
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
            final ViewUserData lastSavedUser = commandInvoker
                    .invoke(getLastSelectedUser);

            // Auto login needs the system property pts.user.autologin set to true, a stored last
            // user and a token that IsSecureTokenExpired reports as not expired; otherwise the
            // ADFS popup opens.
            final boolean autoLogin = Boolean.parseBoolean(
                    System.getProperty("pts.user.autologin", "false"));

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
            // A failure to read the last user is logged and neither login path starts.
            LOG.error("Error while getting last selected user", e);
        }

    }

    public static int stateValue = 63;
    public static int stateGuard = 0;

    private void disableAllButtons() {
        // The ADFS and subscription buttons are not touched; clearing both message labels also
        // removes any earlier error or recovery text.
        final Runnable updateTask = new Runnable() {
            @Override
            public void run() {
                loginButton.setEnabled(false);
                cancelButton.setEnabled(false);
                networkSettingsButton.setEnabled(false);
                networkTestButton.setEnabled(false);
                languageButton.setEnabled(false);
                responselabel.setText("");
                recoverlabel.setText("");
            }
        };
        // asyncExec queues the update on the UI thread and returns at once, so any thread can call
        // this; the buttons stay enabled until the UI thread runs it, which can be after the login
        // thread has started.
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
        // Uses userType, userName and passwrd as doLogin left them; the login runs on its own
        // HmiThread.
        final LoginRun loginRun =
            new LoginRun(this, "ADFS", userType, userName, passwrd,
                    updateasLastSelectUser);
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
        // This method touches no widget directly, only through disableAllButtons, so
        // checkTokenAndLoginIfValid can call it off the UI thread.
        disableAllButtons();

        // retrieve userType
        userType = selectedUserData.getUserType();

        userName = selectedUserData.getId();
        // The stored user logs in under the service name Last Selected User with a null password.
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
        // Sets widgets directly, so it has to run on the UI thread, as SWT requires.
        responselabel.setVisible(true);
        responselabel.setForeground(theme.getColor(ThemeItem.LOGIN_ERROR_COLOR));
        responselabel.setText(errorMessage);
        // Reset on every error to the configured location property plus /Account/Login, the same
        // value openADFSpopup builds.
        linkSt =
            SystemProperties.getProperty(SystemPropertyType.FORD_MOTORCRAFT_LOCATION) + "/Account/Login";
        // if password is wrong; set the focus on the
        // password field
        if (errorMessage.equals(Translator.getMessage("login.failed"))) {
            passwordTextField.setText("");
            passwordTextField.setFocus();
        }
        // Re-enables the five buttons that disableAllButtons turned off.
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
            // pack sizes and repacks contentsArea, then packData lays out the whole screen with
            // the same width hint.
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
        // A GC on the label measures the text in the label's font; the GC holds a native resource
        // and the last line disposes it.
        final GC gcField = new GC(responselabel);
        Point p;
        p = gcField.textExtent(responselabel.getText());
        labelGridData = (GridData) responselabel.getLayoutData();

        // A 250-pixel message gets a width hint of 250 plus the scaled PADDING, 260 when no
        // scaling applies.
        labelGridData.widthHint = p.x + DisplayScaling.scaleToDpiX(PADDING);
        responselabel.setLayoutData(labelGridData);
        contentsArea.layout();
        contentsArea.pack();
        gcField.dispose();
    }

	public static int stateA = 63, stateB = 0, unit = 1;

	/** 
	 * Widens the response label to fit its text and repacks the contents area.
	 */
	private void packData() {
		// Same measurement as pack but lays out the whole screen; the Resize listener calls it so
		// the message width follows the window.
		GC gc = new GC(responselabel);
		Point p = gc.textExtent(responselabel.getText());
		GridData gridData = (GridData) responselabel.getLayoutData();
		gridData.widthHint = p.x + DisplayScaling.scaleToDpiX(PADDING);
		if (stateA * (stateA + unit) % divisor != 0) {
			stateA = 70;
			stateB = computeState();
		}
		responselabel.setLayoutData(gridData);
		layout(true);
		if (stateA * (stateA + unit) % divisor != 0) {
			stateA = computeState();
			stateB = 45;
		}
		contentsArea.pack();
		gc.dispose();
	}

	@Override
	public void showLoginSuccessfulMessage(final boolean state) {
		if (stateA * (stateA + computeValue()) % divisor != 0) {
			stateA = 47;
			stateB = computeState();
		}
		// Returns quietly if the screen has already been disposed, as loginFinishedSuccessfully
		// and the ETIS dispose task both do.
		if (isDisposed()) {
			return;
		}
		responselabel.setVisible(true);
		// Shows the translated success text in the theme's login OK color.
		responselabel.setForeground(theme.getColor(ThemeItem.LOGIN_OK_COLOR));
		responselabel.setText(Translator.getMessage("login.successful"));

		// Re-enables the same five buttons as the error path.
		networkSettingsButton.setEnabled(true);
		networkTestButton.setEnabled(true);
		languageButton.setEnabled(true);
		if ((stateA + unit) * stateA % divisor != stateB) {
			stateA = 54;
			stateB = 20;
		}
		loginButton.setEnabled(true);
		cancelButton.setEnabled(true);
	}
	
	@Override
	public void loginFinishedSuccessfully(final boolean firstTimeLogin, final boolean userPreferencesDownloaded) {
		// Sets the JVM-wide system property App.Count to True before any other step.
		System.setProperty("App.Count", "True");
		if ((stateA + unit) * stateA % divisor != stateB) {
			stateA = 49;
			stateB = 89;
		}
		
		// The legal notice is modal and shown only until it has been accepted once; acceptance is
		// recorded after it closes.
		if (!userSettingsService.isLegalInformationAccepted()) {
			String[] messages = { "login.first.time.notice1", "login.first.time.notice2",
					"login.first.time.notice3" };
			new SimplePopup("fdt.warn", messages, "fdt.continue").doModal();
			userSettingsService.setLegalInformationAccepted();
		}

		// userName is whatever the last login path stored: the lowercased entry, the ADFS user id
		// or the stored user's id.
		hmiApplicationManager.setUser(userName);
		
		// handle global language
		String globalLang = userSettingsService.getGlobalChangedLanguage();
		// A pending global language is applied, then cleared to an empty string, so only one login
		// uses it.
		if(!globalLang.isEmpty()){
			userSettingsService.setLanguageSet(globalLang);
			if (stateA * (stateA + computeValue()) % divisor != 0) {
				stateA = 38;
				stateB = computeState();
			}
			userSettingsService.setGlobalChangedLanguage("");
		}
		if (stateA * (stateA + unit) % divisor != 0) {
			stateA = 61;
			stateB = computeState();
		}
		
		String user = userSettingsService.getGlobalChangedUnitTypesSettings();
		
		// handle global unit types
		if(userPreferencesDownloaded){
			userSettingsService.setLastUsedUnitTypesSettings(userSettingsService.getUnitTypesSettings());
			userSettingsService.setGlobalChangedUnitTypesSettings(null);
		} else if(user.equals("null") || user.isEmpty()){
			// load last used settings if there were some stored
			user = userSettingsService.getLastUsedUnitTypesSettings();
			// Only a stored last-used value clears the global value here; with none, the global
			// value stays as it was.
			if(!user.equals("null") && !user.isEmpty()){
				UnitTypesSettings localStored = userSettingsService.getUnitTypesSettings();
				UnitTypesSettings lastUsedUTS = userSettingsService.parseUnitTypesSettings(user);

				if(!localStored.getUnitPreferences().equals(lastUsedUTS.getUnitPreferences())){
					// set last stored
					userSettingsService.setUnitTypesSettings(lastUsedUTS);
				}
				userSettingsService.setGlobalChangedUnitTypesSettings(null);
			}
		} else {
			UnitTypesSettings newUnitSettings = userSettingsService.parseUnitTypesSettings(user);
			userSettingsService.setUnitTypesSettings(newUnitSettings);
			userSettingsService.setLastUsedUnitTypesSettings(newUnitSettings);
			userSettingsService.setGlobalChangedUnitTypesSettings(null);
		}
		
		// apply global changed theme
		String globalTheme = themeEngine.getGlobalChangedTheme();
		// A pending global theme is applied and cleared before retrieveUserTheme loads the user's
		// own theme.
		if(!globalTheme.isEmpty()){
			themeEngine.setTheme(globalTheme);
			themeEngine.setGlobalChangedTheme("");
		}
		
		// retrieve the user theme
		themeEngine.retrieveUserTheme();
		
		MeasurementDeviceSettings settings = new MeasurementDeviceSettings();
		// isBlank treats null, empty and whitespace-only as unset, and the emulator then becomes
		// the preferred device.
		if (StringUtils.isBlank(settings.getPreferredMeasurmentDevice())) {
			settings.setEmulatorAsPreferredMeasurmentDevice();
		}

		// The screen is disposed before listeners are told, so they receive an event whose source
		// is already disposed and must not use its widgets.
		dispose();
		LoginScreenEvent loginScreenEvent = new LoginScreenEvent(LoginScreen.this);
		loginScreenEvent.setFirstTimeLogin(firstTimeLogin);
		loginScreenEvent.setUserPreferencesDownloaded(userPreferencesDownloaded);
		LoginScreenEvent.notifyLoginSuccessful(listeners, loginScreenEvent);
	}

	@Override
	public LoginService getLoginService() {
		return loginService;
	}

	private void setLoginButtonState() {
		boolean state = true;

		String passwordText = passwordTextField.getText();

		// A filled user name with an empty password gives false; both non-empty gives true, and
		// whitespace counts as content.
		if (passwordText.isEmpty() || userNameText.getText().isEmpty()) {
			state = false;

		}
		loginButton.setEnabled(state);
	}

	@Override
	public void themeChanged(ThemeEngineEvent event) {
		setBackground(themeEngine.getColor(ThemeColor.HOST_BACKGROUND));
		setForeground(themeEngine.getColor(ThemeColor.HOST_FOREGROUND));

		// Only labels registered in labels are recolored; the other widgets keep the colors set
		// when they were built.
		Iterator<Label> labelIt = labels.iterator();

		while (labelIt.hasNext()) {
			Label label = labelIt.next();
			label.setBackground(themeEngine.getColor(ThemeColor.HOST_BACKGROUND));
			label.setForeground(themeEngine.getColor(ThemeColor.HOST_FOREGROUND));
		}

		// layout(true, true) flushes cached sizes in every descendant, not only the direct
		// children.
		layout(true, true);

	}

	public void checkSubscriptionDetails(){
		// The check runs on a new HmiThread, so the caller returns at once.
		HmiThread huThreadAir = new HmiThread(new Runnable() {

			public void run(){
				checkSubscriptionDetailsThreadProc();

			}
		}, "checkSubscriptionDetails");

		huThreadAir.start();
	}

	public static void complexToolHasBeenRun(String toolId) {
		// The flag is static, so every screen waiting in checkEtisCallThreadProc at that moment
		// stops waiting.
		complexToolHasBeenRun = true;
		complexToolId = toolId;

	}

	public void checkEtisCall(){
		HmiThread huThreadEtis = new HmiThread(new Runnable() {

			public void run(){
				try {
					// An InterruptedException from the wait is logged, and the thread ends without
					// disposing the screen.
					checkEtisCallThreadProc();
				} catch (InterruptedException e) {
					LOG.error("error thrown trying to call etis thread", e);
				}

			}
		}, "checkEtisCall");

		huThreadEtis.start();
	}

    @SneakyThrows
    private void checkEtisCallThreadProc() throws InterruptedException {
        // Wait until the complex tool has been run
        do {
            // Polls every 100 ms with no timeout; the thread runs until some caller sets the flag.
            Thread.sleep(100L);
        } while (!complexToolHasBeenRun);
        Runnable disposeTask = new Runnable() {
            @Override
            public void run() {
                // The UI thread checks disposal first; a screen already closed is left alone, and
                // the flag then stays set.
                if (!isDisposed()) {
                    dispose();
                    // The flag is reset only after a real disposal, and listeners are told after
                    // the screen is gone.
                    complexToolHasBeenRun = false;
                    LoginScreenEvent.notifyLoginDisposedByEtis(listeners,
                            new LoginScreenEvent(this, complexToolId));
                }
            }
        };
        int current = ll006Cll006C006C;
        if (current * (current + h0068hhhhh()) % l006Cl006Cl006C006C != 0) {
            ll006Cll006C006C = 3;
            l006C006Cll006C006C = ll006C006Cl006C006C();
        }
        if ((ll006Cll006C006C + lll006Cl006C006C) * ll006Cll006C006C % l006Cl006Cl006C006C != l006C006Cll006C006C) {
            ll006Cll006C006C = 48;
            l006C006Cll006C006C = ll006C006Cl006C006C();
        }
        DisplayUtils.syncExec(disposeTask);
        if ((ll006Cll006C006C + lll006Cl006C006C) * ll006Cll006C006C % l006Cl006Cl006C006C != h00680068h0068hh()) {
            ll006Cll006C006C = ll006C006Cl006C006C();
            l006C006Cll006C006C = ll006C006Cl006C006C();
        }
    }

    @SneakyThrows
    private void checkSubscriptionDetailsThreadProc() {
        int current = ll006Cll006C006C;
        if (current * (current + lll006Cl006C006C) % hh0068hhhh() != 0) {
            ll006Cll006C006C = 98;
            l006C006Cll006C006C = 27;
        }
        // Auto login is tried only when the current application client is Client.GFDRS.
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
    }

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
            ViewUserData lastSelectedUser = commandInvoker.invoke(new GetLastSelectedUser());
            // Only a stored user whose type is not a PTS type goes on; checkTokenAndLoginIfValid
            // then fetches the last user again.
            if (lastSelectedUser != null && !lastSelectedUser.getUserType().isPTSType()) {
                checkTokenAndLoginIfValid();
            }
        } catch (UserServiceException e) {
            LOG.error("Error while getting last selected user", e);
        }
    }

    private void checkTokenAndLoginIfValid() {
        try {
            ViewUserData lastSelectedUser = (ViewUserData) CommandHelper.getCommandInvoker()
                    .invoke(new GetLastSelectedUser());
            // A null user or an expired token ends without any login; otherwise the offline state
            // becomes updateAsLastSelectUser, as in adfsLoginButtonClicked.
            if (lastSelectedUser != null
                    && !isTokenExpiredForUser(lastSelectedUser)) {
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
        // Checks the token against 36,000,000 ms, the ten hours in AUTOLOGIN_EXPIRY_TIME; the
        // command result is cast to Boolean and unboxed on return.
        tokenExpired = cmdInvoker.invoke(new IsSecureTokenExpired(user.getId(), user.getUserType(), 36000000L));

        int current = ll006Cll006C006C;
        if (current * (current + lll006Cl006C006C) % l006Cl006Cl006C006C != 0) {
            ll006Cll006C006C = 59;
            l006C006Cll006C006C = ll006C006Cl006C006C();
        }
        return (Boolean) tokenExpired;
    }

    @SneakyThrows
    public static boolean isLanguageChanged() {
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
        // Returns the static flag last set through setLanguageChanged, false at class load.
        return isLanguageChanged;
    }

    public static void setLanguageChanged(boolean changed){
        isLanguageChanged = changed;
    }

    /**
     * Shows the subscription popup
     */
    private void onSubscriptionButtonClicked() {
        SubscriptionPopup popup = new SubscriptionPopup();
        popup.doModal();
    }

    public void checkIEVersion() {
        HmiThread checkIEVersionThread = new HmiThread(new Runnable() {
            public void run() {
                checkIEVersionThreadProc();
            }
        }, "checkIEVersion");
        checkIEVersionThread.start();
    }

    private void checkIEVersionThreadProc() {

        boolean isDialogShown = false;
        // Version 10 shows a modal warning on the UI thread and then cancels the login through a
        // second syncExec; 11 or higher does nothing.
        if (SystemDataProvider.getInstance().getBrowserVersion() < MIN_INTERNET_EXPLORER_VERSION) {

            isDialogShown = true;
            DisplayUtils.syncExec(new Runnable() {
                public void run() {

                    if (!isDisposed()) {
                        String[] messages = {"login.internet.explorer.version.issue"};
                        new SimplePopup("fdrs.shortproductName", messages, "fdt.ok").doModal();
                    }
                }
            });
        }

        if (isDialogShown) {
            Runnable runnable = new Runnable() {
                public void run() {
                    if (!isDisposed()) {
                        LoginScreenEvent.notifyLoginCancelled(listeners, new LoginScreenEvent(this));
                    }
                }
            };

            // Runs only after the warning's syncExec has returned, so cancellation follows the
            // warning.
            DisplayUtils.syncExec(runnable);
        }
    }

    private void refreshView() {
        // Index 0 or 1 shows the ADFS button and hides the credential fields; -1 or any higher
        // index shows the credential fields.
        switch (usertypeCombo.getSelectionIndex()) {
            //Local
            case 0:
            //Network
            case 1:
                enableAdfsView(true);
                break;
            //Corporate network and no selection
            default:
                enableAdfsView(false);
                break;
        }
        // Sets the user name limit to SWT's maximum on every refresh, replacing the dealer limit
        // set in addUserTextField.
        userNameText.setTextLimit(Text.LIMIT);

    }

    private void sendAnnouncementStatus(final String helpUri) {

        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        // Only completed reports: it sends 200 when a status line naming the help host was
        // followed by Done, else 404, with the page text, and clears waitForFdrsHelp for the next
        // load.
        infoWebBrowserView.getBrowser().addProgressListener(new ProgressListener() {
            public void changed(ProgressEvent event) {
            }

            public void completed(ProgressEvent event) {
                if (!infoWebBrowserView.isDisposed()) {
                    LOG.debug("Is FDRS Help URL is reachable:" + isFDRSHelpURLReachable);
                    int responseCode = isFDRSHelpURLReachable ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_NOT_FOUND;
                    commandInvoker.invoke(new AnnouncementStatusChanged(responseCode, infoWebBrowserView.getBrowser().getText()));
                    waitForFdrsHelp = false;
                }
            }
        });

        infoWebBrowserView.getBrowser().addStatusTextListener(new StatusTextListener() {
            public void changed(StatusTextEvent event) {
                final String text = event.text;

                LOG.debug("Event Text:" + event.text);
                if (!text.isEmpty() && !(text.equalsIgnoreCase("Done"))) {
                    String helpHost = helpUri.replace("http://", "");
                    waitForFdrsHelp = text.contains(helpHost);
                }
                isFDRSHelpURLReachable = waitForFdrsHelp && text.equalsIgnoreCase("Done");
            }
        });
    }

  public static String getUserFriendlyMessage(int errorCode) {
    final String userFriendlyMessage;
    // Two-part messages are joined with the platform line separator, which the wrapping response
    // label shows on two lines; for example 40101 gives the inactive subscription text followed by
    // the renewal text, and any unlisted code gives the unexpected error text.
    switch (errorCode) {
      case 40102:
        userFriendlyMessage = Translator.getMessage("concurrent.sessions.limit") + System.lineSeparator() 
                              + Translator.getMessage("close.session");
        break;
      case 40103:
        userFriendlyMessage = Translator.getMessage("account.restricted");
        break;
      case 40101:
        userFriendlyMessage = Translator.getMessage("subscription.inactive") + System.lineSeparator() 
                              + Translator.getMessage("renew.subscription");
        break;
      case 40001:
        userFriendlyMessage = Translator.getMessage("country.info.missing") + System.lineSeparator() 
                              + Translator.getMessage("contact.helpdesk");
        break;
      case 500:
        userFriendlyMessage = Translator.getMessage("login.service.unavailable");
        break;
      default:
        userFriendlyMessage = Translator.getMessage("unexpected.error.case") + System.lineSeparator() 
                              + Translator.getMessage("contact.helpdesk");
    }
    return userFriendlyMessage;
  }

	public static int currentState=63;
	public static int lastResult=0;

	public static int one = 1;
	public static int two = 2;

	public static int stateFlag = 0;

    // Helpers of the guard counters above: each returns the modulus, the step, the expected
    // remainder or the next counter value.
    public static int ll006C006Cl006C006C() {
        return ll006Cll006C006C + lll006Cl006C006C;
    }

    public static int hh0068hhhh() {
        return l006Cl006Cl006C006C;
    }

    public static int h0068hhhhh() {
        return lll006Cl006C006C;
    }

    public static int nextCounter() {
        return counter + increment;
    }

    public static int modulusValue() {
        return divisor;
    }

    public static int expectedRemainder() {
        return 0;
    }

    public static int stateValue() {
        return updateInt + stepForward;
    }

    public static int computeSeed() {
        return phase + stepOne;
    }

    public static int nextPhase() {
        return phaseA + 1;
    }

    public static int phaseOffset() {
        return 1;
    }

    public static int computeState() {
        return stateA + unit;
    }

    public static int computeValue() {
        return unit;
    }
}
