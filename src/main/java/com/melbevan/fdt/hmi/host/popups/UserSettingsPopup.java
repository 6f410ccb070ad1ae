/*
 * Builds a tabbed settings dialog in SWT and writes the user's choices back when OK is pressed.
 * The tabs cover general settings, units, application-specific options and, in developer mode or
 * with the validation client enabled, application logs. Each add method puts a label and an input
 * widget into a two-column grid, reads the stored value from UserSettingsService, a preference
 * helper, the theme engine or system properties, and preselects the matching item. Nothing is
 * written until OK, when applyNewSettings reads each widget back by index and mostly writes only
 * values that differ from the stored ones. Combo indexes map to values through parallel arrays and
 * lists (logLevelType, environmentType and serverTypes, the unit lists of unitsAndGroups,
 * themeIds), so the item order used at build time must match the order used at apply time.
 * Language and server changes queue a restart prompt that disposes the dialog and can close the
 * host frame.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdsp.quantity.unitspec.Unit;
import com.melbevan.fdt.hmi.core.FdtConfiguration;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.units.command.NotifyUnitChangeEvent;
import com.melbevan.fdt.hmi.core.usersettings.LogLevelType;
import com.melbevan.fdt.hmi.core.usersettings.UserSettingsService;
import com.melbevan.fdt.hmi.core.widgets.DefaultStrategy;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.WidgetDataHelper;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabOptions;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabPane;
import com.melbevan.fdt.hmi.host.ApplicationHostHeader;
import com.melbevan.fdt.hmi.host.LoginScreen;
import com.melbevan.fdt.hmi.host.SoftwareVersionCheck;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxPreferencesHelper;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.command.invoker.RequestOriginator;
import com.melbevan.otx.services.command.GetEnvironment;
import com.melbevan.otx.services.command.SetEnvironment;
import com.melbevan.otx.services.config.EnvironmentType;
import com.melbevan.otx.services.exception.GlobalSettingsServiceException;
import com.melbevan.otx.services.system.ConnectivityMode;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.system.command.GetConnectivityMode;
import com.melbevan.otx.services.system.command.IsDeveloperMode;
import com.melbevan.otx.services.unit.UnitGroup;
import com.melbevan.otx.services.unit.UnitSystemWrapper;
import com.melbevan.otx.services.unit.UnitsAndGroups;
import com.melbevan.otx.services.unit.command.GetAvailableUnitsAndGroups;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.command.GetUserPreferences;
import com.melbevan.otx.services.user.command.GetUserSettings;
import com.melbevan.otx.services.user.config.LogLevel;
import com.melbevan.otx.services.user.config.UnitTypesSettings;
import com.melbevan.otx.services.user.config.UserPreferences;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.WordUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolTip;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All widgets are built inside the constructor, so an instance is either fully populated or, when
 * a UserServiceException occurs, disposed before the exception is rethrown. The members theme,
 * fieldLabelFont, createButton, createButtonArea, getDialogClientArea and dispose come from
 * DialogPopup.
 */
@SuppressWarnings("PMD")
public class UserSettingsPopup extends DialogPopup {

    private static final Logger LOG = LoggerFactory.getLogger(UserSettingsPopup.class);

    /**
     * Label width in unscaled pixels, passed through DisplayScaling.scaleToDpiX by
     * setGridWidthHint.
     */
    private static final int FIELD_LABEL_WIDTH = 180;

    /**
     * Combo width in unscaled pixels, passed through DisplayScaling.scaleToDpiX by
     * setupComboSelection.
     */
    private static final int INPUT_FIELD_WIDTH = 240;

    /**
     * Key for the user-defined radio button in unitSystemMap, and its widget name.
     * applyUnitTypeSettings recognizes it to store a null system of units.
     */
    private static final String USER_DEFINED = "USER_DEFINED_SYSTEM";

    private static final String LANGUAGE_COMBO_NAME = "LanguageCombo";

    private static final String LOG_LEVEL_COMBO_NAME = "LogLevelCombo";

    private static final String LOG_TYPE_COMBO_NAME = "LogTypeCombo";

    private static final String LOG_TYPE_MAXFILES_NAME = "LogTypeMaxFilesCombo";

    private static final String LOG_TYPE_MAXHIST_NAME = "LogTypeMaxHistCombo";

    private static final String LOG_TYPE_MAXSIZE_NAME = "LogTypeMaxSizeCombo";

    private static final String SIMULATION_MODE_COMBO_NAME = "SimulationModeCombo";

    private static final String FAVORITES_DOWNLOAD_COMBO_NAME = "FavoritesDownloadCombo";

    private static final String TSB_DTC_EXPANSION_COMBO_NAME = "TSBExpansionCombo";

    private static final String POPUP_TEXT_SIZE_COMBO_NAME = "PopupTextSizeCombo";

    /**
     * Suffix added to the physical quantity label key when naming each unit combo through
     * WidgetDataHelper.
     */
    private static final String COMBO_NAME_SUFFIX = "UnitCombo";

    /**
     * Suffix added to the unit system id when naming each unit system radio button.
     */
    private static final String RADIO_BUTTON_NAME_SUFFIX = "RadioButton";

    private Font inputFieldLabelFont;

    private Combo languageCombo;

    private Combo logLevelCombo;

    private Combo logTypeCombo;

    private Combo logTypeMaxFilesCombo;

    private Combo logTypeMaxHistoryCombo;

    private Combo logTypeMaxSizeCombo;

    private Combo simModeCombo;

    private Combo favAutoDownloadCombo;

    private Combo tsbExpansionCombo;

    private Combo popupTextSizeCombo;

    private Combo themeCombo;

    private UserSettingsService userSettingsService;

    /**
     * Eight entries filled by initalizeLogLevelTypes. Log level combo item i stands for
     * logLevelType[i], both when the combo is built and when the choice is applied.
     */
    private final LogLevelType[] logLevelType = new LogLevelType[8];

    /**
     * Chooses between global and last-used storage for unit, language and theme changes when
     * settings are applied.
     */
    private final boolean isGlobalSettings;

    private TabOptions userSettingsTabOptions;

    protected TabBar tabBar;

    /**
     * Maps a unit group id to its combo. addUnitOption fills it, and the radio button listeners
     * and applyUnitTypeSettings look a combo up for every group in unitsAndGroups, so each group
     * must have an entry.
     */
    private Map<String, Combo> unitComboMap = new HashMap<>();

    /**
     * Maps a unit system id, or USER_DEFINED, to its radio button. applyUnitTypeSettings scans it
     * to find the selected system.
     */
    private Map<String, Button> unitSystemMap = new HashMap<>();

    /**
     * Loaded by retrieveUserPreferences when the unit tab is built. applyUnitTypeSettings may
     * replace its unit settings, and savePreferenceAndSendNotification stores them.
     */
    private UserPreferences userPreferences;

    private UnitsAndGroups unitsAndGroups;

    /**
     * Set by any unit combo or radio button selection. Unit settings are saved on OK only when it
     * is true.
     */
    private boolean unitsChanged;

    private ToolboxPreferencesHelper preferenceHelper = ToolboxPreferencesHelper.getInstance();

    private ApplicationPreferencesHelper appPrefHelper = ApplicationPreferencesHelper.getInstance();

    private List<String> themeIds;

    private ThemeEngine themeEngine;

    private ToolTip tip;

    /**
     * Holds the current checkbox state. It starts from the config file and is written back on
     * every apply.
     */
    private boolean autoMinimizeVal;

    private ApplicationHostHeader applicationHostHeader;

    private UserPreferences userPrefs = null;

    private boolean isReleaseBuild = false;

    private boolean enableLogLevel = false;

    private Composite userSettingsView = null;

    /**
     * Reused by the log level row and by each log tab row. setLogTypeVisibility reads it, so it
     * must still point to the label created just before the combo passed in.
     */
    private Label label = null;

    private Label logLevelLabel = null;

    /**
     * Display-wide KeyDown filter added by addKeyListener and removed by widgetDisposed when the
     * popup is disposed.
     */
    private Listener keyListener = null;

    private boolean iscontrolKeyPressed = false;

    /**
     * Four environments in a fixed order. serverTypes[i] is filled with environmentType[i].name(),
     * so combo index i stands for environmentType[i].
     */
    private final EnvironmentType[] environmentType = new EnvironmentType[4];

    private Combo serverTypeCombo;

    /**
     * Name of the environment active when the dialog opened, or "PROD2" if it could not be read.
     * applyServerTypeSettings compares against it to detect a change.
     */
    private String lastSelectedServer;

    /**
     * Set only inside addServerTypeSelection. It stays false when that method is not called or
     * when the IsDeveloperMode command throws.
     */
    private boolean isDeveloperMode = false;

    /**
     * Filled from environmentType names in addServerTypeSelection before being used as combo
     * items.
     */
    private final String[] serverTypes = new String[4];

    /**
     * Choices for the maximum number of log files. Each entry is parsed with Integer.parseInt to
     * compare with the stored value.
     */
    private final String[] logTypeMaxFilesArray = { "1", "2", "3", "4", "5" };

    /**
     * Choices for the maximum log history. Each entry is parsed as an integer for comparison.
     */
    private final String[] logTypeMaxHistoryArray = { "10", "50", "200", "1000" };

    /**
     * File size choices compared as strings, for example "10MB", with the stored size.
     */
    private final String[] logTypeMaxFileSizeArray = { "5MB", "10MB", "50MB", "100MB" };

    /**
     * Index 0 means logging is enabled and index 1 means disabled. The labels are translated once,
     * when the instance is created.
     */
    private final String[] logTypeArray = { Translator.getMessage("settings.favAutoDownload.true"),
            Translator.getMessage("settings.favAutoDownload.false") };

    /**
     * Delegates all building to the other constructor and only then stores the header. The header
     * is therefore null during construction and is used only by later apply steps (closeFDRS,
     * applySimSettings).
     */
    public UserSettingsPopup(boolean isGlobalSettings, ApplicationHostHeader applicationHostHeader, boolean firstTimeLogin) {
        this(isGlobalSettings, firstTimeLogin);

        this.applicationHostHeader = applicationHostHeader;
    }

    public UserSettingsPopup(boolean isGlobalSettings, final boolean firstTimeLogin) {
        // Popup width is 576 unscaled pixels, converted for the screen DPI.
        super(new UserSettingsPopupOptions(), DisplayScaling.scaleToDpiX(576));

        this.isGlobalSettings = isGlobalSettings;
        // The two lookup arrays and the tab colors must be ready before any tab is built.
        // addLogLevelSelection reads logLevelType, addServerTypeSelection reads environmentType,
        // and createTabbedView uses userSettingsTabOptions.
        initalizeLogLevelTypes();
        initalizeEnvironmentTypes();
        creatTabOptions();

        // The service and the input font are needed by every add method called from the tab
        // builders below.
        themeEngine = ThemeEngine.getInstance();
        userSettingsService = new UserSettingsService();
        setFonts();

        // Creates tabBar, which every create...Tab method below adds its tab to.
        createTabbedView();
        try {
            // The command result is not used here. Its purpose is that a UserServiceException it
            // throws reaches the catch below before any tab content is built.
            CommandHelper.getCommandInvoker().invoke(new GetUserSettings());

            createUserSettingsTab(firstTimeLogin);
            createUnitSettingsTab();
            createApplicationSpecificTab();
            // isDeveloperMode was just set by createUserSettingsTab through
            // addServerTypeSelection. If the SYSTEM_ENVIRONMENT property is set, that method is
            // skipped and only the validation client flag can add the log tab.
            if (isDeveloperMode || FdtConfiguration.isValidationClientEnabled()) {
                createApplicationLogTab();
            }
            // Opens on the General tab, the first tab added.
            tabBar.setSelection(tabBar.getTabItems().get(0));
            addButtons();
            pack();

            // Raises the popup above the popup manager's root composite and then centers or places
            // it through reposition.
            this.moveAbove(getPopupManager().getRootComposite());
            reposition();
            if (firstTimeLogin) {
                // On first login a balloon tip is anchored to the first tab. Its text is wrapped
                // at 35 characters per line, using spaces as break points.
                tip = new ToolTip(tabBar.getTabItems().get(0).getShell(), SWT.BALLOON);
                tip.setMessage(WordUtils.wrap(Translator.getMessage("fdt.first.login.message"), 35, " ", true));
                Point point = tabBar.getTabItems().get(0).toDisplay(tabBar.getLocation());
                tip.setLocation(point.x, point.y);
                tip.setVisible(true);
            }

            // A click anywhere in the contents area hides the first-login tip. The General tab's
            // own listener can show it again.
            getDialogClientArea().getContentsArea().addMouseListener(new MouseAdapter() {
                @Override
                public void mouseDown(MouseEvent e) {
                    if (tip != null) {
                        if (tip.isVisible()) {
                            tip.setVisible(false);
                        }
                    }
                }

            });

        } catch (UserServiceException e1) {
            // Cleanup on read failure: the half-built popup is disposed, a non-blocking error
            // popup shows the read error and reinstall message keys, and a new
            // UserServiceException is thrown so the caller does not use this instance.
            dispose();
            String[] mainMessages = new String[2];
            mainMessages[0] = "settings.user.read.error";
            mainMessages[1] = "fdrs.reinstall";
            SimplePopup errorPopup = new SimplePopup("settings.user.title", mainMessages, "fdt.ok");
            errorPopup.doModeless();
            throw new UserServiceException();
        }
    }

    /**
     * Builds the General tab. The row order here sets the visual order of the settings in the
     * two-column grid.
     */
    public void createUserSettingsTab(final boolean firstTimeLogin) throws UserServiceException {
        userSettingsView = tabBar.addTab(Translator.getMessage("fdt.general"), null);
        createGridLayout(userSettingsView);
        ArrayList<TabItem> generalTab = tabBar.getTabItems();
        // Every tab whose title matches the General title gets the listener, because the loop has
        // no break. The listener shows the tip again after first login if it was hidden.
        for (final TabItem general : generalTab) {
            if (general.getTitle().equals(Translator.getMessage("fdt.general"))) {
                general.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseDown(MouseEvent e) {
                        if (firstTimeLogin == true && tip != null) {
                            if (!tip.isVisible()) {
                                Point point = general.toDisplay(tabBar.getLocation());
                                tip.setLocation(point.x, point.y);
                                tip.setVisible(true);
                            }
                        }
                    }
                });
            }
        }

        // Language comes first. addLanguageSelection can throw UserServiceException, which aborts
        // the constructor through its catch.
        addLanguageSelection(userSettingsView);

        Display dit = Display.getDefault();
        addLogLevelSelection(userSettingsView);
        // The server row is built only when the SYSTEM_ENVIRONMENT system property is null.
        // Otherwise serverTypeCombo stays null and applyServerTypeSettings skips it.
        if (SystemProperties.getProperty(SystemPropertyType.SYSTEM_ENVIRONMENT) == null) {
            addServerTypeSelection(userSettingsView);
        }
        // The Ctrl+L filter is installed after the log level row exists, because the filter's
        // handler uses logLevelLabel and logLevelCombo.
        addKeyListener(dit);

        addSimModeSelection(userSettingsView);
        addFavAutoDownloadSelection(userSettingsView);
        addPopupTextSizeSelection(userSettingsView);
        addThemeSelection(userSettingsView);
        addWindowsStartupandMinimizeSelection(userSettingsView);
    }

    /**
     * Called by the dispose listeners that the log and server rows register. It stops the Ctrl+L
     * filter from running after the popup is gone.
     */
    private void widgetDisposed() {
        getDisplay().removeFilter(SWT.KeyDown, keyListener);
    }

    /**
     * The filter is registered on getDisplay(), so it sees key presses anywhere in the application
     * while the popup is alive, not only in this dialog.
     */
    private void addKeyListener(final Display dit) {
        keyListener = new Listener() {
            @Override
            public void handleEvent(Event event) {

                // Ctrl+L shows the hidden log level row and sets the iscontrolKey.Pressed system
                // property. addLogLevelSelection reads that property, so in a release build later
                // popups in the same JVM show the row immediately.
                if (isCtrlL(event)) {
                    enableLogLevel = true;
                    System.setProperty("iscontrolKey.Pressed", "true");
                    if (enableLogLevel) {
                        ((GridData) logLevelLabel.getLayoutData()).exclude = false;
                        ((GridData) logLevelCombo.getLayoutData()).exclude = false;
                        logLevelLabel.setVisible(true);
                        logLevelCombo.setVisible(true);
                        // Re-layout is needed because exclude was just cleared. Without it the row
                        // would become visible but keep no space in the grid.
                        userSettingsView.layout();
                    }
                }
            }
        };
        getDisplay().addFilter(SWT.KeyDown, keyListener);
    }

    /**
     * Requires the state mask to be exactly SWT.CTRL. For example, Ctrl+L matches, while
     * Ctrl+Shift+L has a different mask and does not match. Both upper and lower case key codes
     * are accepted.
     */
    private boolean isCtrlL(Event e) {
        return (e.stateMask == SWT.CTRL) && (e.keyCode == 'L' || e.keyCode == 'l');
    }

    /**
     * Two columns, one for labels and one for inputs, with 12-pixel margins and spacing scaled for
     * DPI. Every tab body uses this layout.
     */
    private void createGridLayout(Composite composite) {
        final GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
        composite.setLayout(gridLayout);
    }

    /**
     * Builds the Units tab. Preferences and the available units must both be loaded before the
     * radio buttons and combos, which read userPreferences and unitsAndGroups.
     */
    public void createUnitSettingsTab() throws UserServiceException {
        Composite unitSettingsView = tabBar.addTab(Translator.getMessage("fdt.units"), null);
        createGridLayout(unitSettingsView);
        ArrayList<TabItem> unitSettingsViewGeneral = tabBar.getTabItems();
        for (final TabItem general : unitSettingsViewGeneral) {
            if (general.getTitle().equals(Translator.getMessage("fdt.units"))) {
                // A click on the Units tab hides the first-login tip. The loop stops at the first
                // tab with a matching title.
                general.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseDown(MouseEvent e) {
                        if (tip != null) {
                            tip.setVisible(false);
                        }
                    }
                });
                break;
            }
        }
        retrieveUserPreferences();
        unitsAndGroups = CommandHelper.getCommandInvoker().invoke(new GetAvailableUnitsAndGroups());
        // The radio buttons come first so the return value can tell whether the unit combos start
        // enabled. That is true only when the user-defined system is selected.
        boolean isUserDefined = addMetricImperialToggleSelection(unitSettingsView);
        addUnitSelections(unitSettingsView, isUserDefined);
    }

    /**
     * Builds the application-specific tab, which holds only the TSB expansion choice. A click on
     * the tab hides the first-login tip.
     */
    public void createApplicationSpecificTab() throws UserServiceException {
        Composite applicationSpecificView = tabBar.addTab(Translator.getMessage("fdt.application.specific"), null);
        createGridLayout(applicationSpecificView);
        ArrayList<TabItem> applicationSpecificViewGeneral = tabBar.getTabItems();
        for (final TabItem general : applicationSpecificViewGeneral) {
            if (general.getTitle().equals(Translator.getMessage("fdt.application.specific"))) {
                general.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseDown(MouseEvent e) {
                        if (tip != null) {
                            tip.setVisible(false);
                        }
                    }
                });
                break;
            }
        }
        addTSBExpansionSelection(applicationSpecificView);
    }

    /**
     * Built only under the same developer-mode or validation-client condition that each of its
     * rows also checks in setLogTypeVisibility.
     */
    public void createApplicationLogTab() throws UserServiceException {

        Composite applicationLogView = tabBar.addTab(Translator.getMessage("application.specific.log"), null);
        createGridLayout(applicationLogView);
        ArrayList<TabItem> applicationLogViewGeneral = tabBar.getTabItems();
        for (final TabItem general : applicationLogViewGeneral) {
            if (general.getTitle().equals(Translator.getMessage("application.specific.log"))) {
                general.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseDown(MouseEvent e) {
                        if (tip != null) {
                            tip.setVisible(false);
                        }
                    }
                });
                break;
            }
        }

        // Each call creates a new label in the shared label field and then sets visibility. The
        // calls must not be interleaved, or a combo would be paired with the wrong label.
        addLogTypeSelection(applicationLogView);
        addLogTypeMaxFilesSelection(applicationLogView);
        addLogTypeMaxHistorySelection(applicationLogView);
        addLogTypeMaxSizeSelection(applicationLogView);

    }

    /**
     * Adds one unit group row. The combo items are the translated unit names in the same order as
     * availableUnits, so applyUnitTypeSettings can turn a selection index back into a unit ID
     * through unitGroup.getUnits().
     */
    private void addUnitOption(Composite physicalQuantitiesGroup, String unitGroupId, String physicalQuantityLabelKey,
            String currentUnitSymbol, List<Unit> availableUnits, boolean isUserDefined) {
        final Label label = new Label(physicalQuantitiesGroup, SWT.NONE);
        label.setText(Translator.getMessage(physicalQuantityLabelKey));
        label.setFont(fieldLabelFont);
        label.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        setGridWidthHint(label);

        Combo combo = new Combo(physicalQuantitiesGroup, SWT.READ_ONLY);
        combo.setFont(inputFieldLabelFont);

        String[] availableUnitList = new String[availableUnits.size()];
        for (int i = 0; i < availableUnits.size(); ++i) {
            availableUnitList[i] = getTranslatedUnitName(availableUnits.get(i).getID());
        }
        setupComboSelection(combo, availableUnitList);

        // Preselects the unit whose ID equals the stored unit. If none matches, or the stored unit
        // is null, the combo has no selection and getSelectionIndex returns -1.
        for (int index = 0; index < availableUnits.size(); ++index) {
            if (availableUnits.get(index).getID().equals(currentUnitSymbol)) {
                combo.select(index);
                break;
            }
        }
        // The combo is editable only under the user-defined unit system. Metric and imperial
        // choices fix the units.
        combo.setEnabled(isUserDefined);
        combo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                unitsChanged = true;
            }
        });
        WidgetDataHelper.setNameData(combo, physicalQuantityLabelKey, COMBO_NAME_SUFFIX);

        // Each group id gets a combo. The radio button listeners and applyUnitTypeSettings expect
        // a combo for every group in unitsAndGroups.
        unitComboMap.put(unitGroupId, combo);
    }

    /**
     * Builds the translation key from the unit ID, for example "settings.user.units.unit."
     * followed by the ID.
     */
    private String getTranslatedUnitName(String unitSymbol) {
        return Translator.getMessage("settings.user.units.unit." + unitSymbol);
    }

    /**
     * Gives each combo a new GridData with scaled size hints. The visibility code later casts
     * getLayoutData() to GridData and sets exclude, so every combo that is shown or hidden must
     * pass through here first.
     */
    private void setupComboSelection(Combo combo, String[] comboChoices) {
        combo.setItems(comboChoices);
        combo.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        combo.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));
        GridData comboLayoutData = new GridData();
        comboLayoutData.widthHint = DisplayScaling.scaleToDpiX(INPUT_FIELD_WIDTH);
        comboLayoutData.heightHint = DisplayScaling.scaleToDpiY(24);
        combo.setLayoutData(comboLayoutData);
    }

    /**
     * Also installs the GridData that the exclude toggles on labels rely on.
     */
    private void setGridWidthHint(Label label) {
        GridData fieldLabelLayoutData = new GridData();
        fieldLabelLayoutData.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH);
        label.setLayoutData(fieldLabelLayoutData);
    }

    /**
     * Adds one combo per unit group, in the order returned by unitsAndGroups, preselecting each
     * group's stored unit.
     */
    private void addUnitSelections(Composite physicalQuantitiesGroup, boolean isUserDefined) {
        UnitTypesSettings unitsPreference = userPreferences.getUnitTypesSettings();
        for (UnitGroup unitGroup : unitsAndGroups.getUnitGroups()) {
            String currentUnit = unitsPreference.getUnitPreferences(unitGroup.getId());
            addUnitOption(physicalQuantitiesGroup, unitGroup.getId(),
                    "settings.user.units.group." + unitGroup.getId(), currentUnit, unitGroup.getUnits(), isUserDefined);
        }
    }

    /**
     * Adds the unit system label and a group holding one radio button per unit system plus the
     * user-defined button. It returns whether the user-defined button ended up selected.
     */
    private boolean addMetricImperialToggleSelection(Composite physicalQuantitiesGroup) {
        final Label label = new Label(physicalQuantitiesGroup, SWT.NONE);
        label.setText(Translator.getMessage("settings.user.units.unit.system"));
        label.setFont(fieldLabelFont);
        label.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        setGridWidthHint(label);

        Group unitSystemRadioButtons = new Group(physicalQuantitiesGroup, SWT.SHADOW_IN);
        unitSystemRadioButtons.setText(Translator.getMessage("settings.user.units.unit.system"));
        unitSystemRadioButtons.setLayout(new RowLayout(SWT.HORIZONTAL));
        String selectedUnitSystem = addMetricAndImperialRadioButtons(unitSystemRadioButtons);
        return addUserDefinedRadioButton(unitSystemRadioButtons, selectedUnitSystem);
    }

    /**
     * Creates one radio button per unit system and selects the one whose id equals the stored
     * system. It returns the stored system id, which may be null.
     */
    private String addMetricAndImperialRadioButtons(Group ruToolRadioButtons) {
        String selectedUnitSystem = userPreferences.getUnitTypesSettings().getSelectedSystemOfUnits();

        for (final UnitSystemWrapper unitSystem : unitsAndGroups.getUnitSystems()) {
            Button unitSystemRadioButton = new Button(ruToolRadioButtons, SWT.RADIO);
            unitSystemRadioButton.setText(Translator.getMessage("settings.user.unitsystem." + unitSystem.getId()));
            WidgetDataHelper.setNameData(unitSystemRadioButton, unitSystem.getId(), RADIO_BUTTON_NAME_SUFFIX);
            // Selecting a system picks, in each group's combo, the first unit whose ID is in that
            // system's unit list, then disables the combo. For example, a group with units [m, ft]
            // and a system listing ft selects index 1. A group with no match keeps its current
            // selection.
            unitSystemRadioButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    for (UnitGroup unitGroup : unitsAndGroups.getUnitGroups()) {
                        Combo combo = unitComboMap.get(unitGroup.getId());
                        for (int index = 0; index < unitGroup.getUnits().size(); ++index) {
                            String currentUnit = unitGroup.getUnits().get(index).getID();
                            if (unitSystem.getUnits().contains(currentUnit)) {
                                combo.select(index);
                                break;
                            }
                        }
                        combo.setEnabled(false);
                    }
                    unitsChanged = true;
                }
            });
            unitSystemMap.put(unitSystem.getId(), unitSystemRadioButton);
            // If the stored id matches no system, no button here is selected. The user-defined
            // button also stays unselected, because it is selected only on null.
            if (unitSystem.getId().equals(selectedUnitSystem)) {
                unitSystemRadioButton.setSelection(true);
            }
        }
        return selectedUnitSystem;
    }

    /**
     * Adds the user-defined button. Selecting it enables every unit combo and marks units as
     * changed.
     */
    private boolean addUserDefinedRadioButton(Group ruToolRadioButtons, String selectedMeasurementSystem) {
        Button unitSystemRadioButton = new Button(ruToolRadioButtons, SWT.RADIO);
        unitSystemRadioButton.setText(Translator.getMessage("settings.user.units.user.defined"));
        WidgetDataHelper.setNameData(unitSystemRadioButton, USER_DEFINED, RADIO_BUTTON_NAME_SUFFIX);

        unitSystemRadioButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                for (UnitGroup unitGroup : unitsAndGroups.getUnitGroups()) {
                    Combo combo = unitComboMap.get(unitGroup.getId());
                    for (int index = 0; index < unitGroup.getUnits().size(); ++index) {
                        combo.setEnabled(true);
                    }
                }
                unitsChanged = true;
            }
        });
        unitSystemMap.put(USER_DEFINED, unitSystemRadioButton);
        // A null stored system means the units were chosen freely.
        if (selectedMeasurementSystem == null) {
            unitSystemRadioButton.setSelection(true);
        }
        // This result decides whether the unit combos start enabled.
        return unitSystemRadioButton.getSelection();
    }

    /**
     * A CommandInvokerException is logged and turned into a UserServiceException, so the
     * constructor's catch handles both the same way.
     */
    private void retrieveUserPreferences() {
        try {
            userPreferences = CommandHelper.getCommandInvoker().invoke(new GetUserPreferences());
        } catch (CommandInvokerException | UserServiceException e) {
            LOG.error("Could not get user preferences.", e);
            throw new UserServiceException();
        }
    }

    /**
     * Tab colors come from the inherited theme. This must run before createTabbedView, which
     * passes these options to the TabBar and the TabPane.
     */
    private void creatTabOptions() {
        userSettingsTabOptions = new TabOptions();
        userSettingsTabOptions.setTabBarBackgroundColor(theme.getColor(ThemeItem.APP_TAB_BAR_BG_COLOR_1));
        userSettingsTabOptions.setTabItemBackgroundColor(theme.getColor(ThemeItem.APP_TAB_ITEM_BG_COLOR_1));
        userSettingsTabOptions
                .setTabItemSelectedBackgroundColor(theme.getColor(ThemeItem.APP_TAB_ITEM_SEL_BG_COLOR_1));
        userSettingsTabOptions.setTabItemForegroundColor(theme.getColor(ThemeItem.APP_TAB_ITEM_FG_COLOR_1));
        userSettingsTabOptions.setTabPaneBackgroundColor(theme.getColor(ThemeItem.APP_TAB_PANE_BG_COLOR_1));
    }

    /**
     * Puts the TabBar above a TabPane in a one-column grid. The pane fills the remaining space,
     * and setTabPane links the two so that addTab places each body in the pane.
     */
    private void createTabbedView() {
        Composite composite = getDialogClientArea().getContentsArea();
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(8);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(8);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(0);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(0);
        composite.setLayout(gridLayout);

        tabBar = new TabBar(composite, SWT.NONE, userSettingsTabOptions);
        GridData tabLayoutData = new GridData();
        tabLayoutData.grabExcessHorizontalSpace = true;
        tabLayoutData.horizontalAlignment = SWT.FILL;
        tabBar.setLayoutData(tabLayoutData);

        TabPane tabBody = new TabPane(composite, SWT.NONE, userSettingsTabOptions);
        GridData tabBodyLayoutData = new GridData();
        tabBodyLayoutData.grabExcessHorizontalSpace = true;
        tabBodyLayoutData.grabExcessVerticalSpace = true;
        tabBodyLayoutData.horizontalAlignment = SWT.FILL;
        tabBodyLayoutData.verticalAlignment = SWT.FILL;
        tabBody.setLayoutData(tabBodyLayoutData);

        tabBar.setTabPane(tabBody);
    }

    /**
     * Input widgets use the regular theme font. Labels use the inherited fieldLabelFont.
     */
    private void setFonts() {
        inputFieldLabelFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL);
    }

    /**
     * OK applies every setting, hides the tip and disposes the popup. Cancel only hides the tip
     * and disposes, so nothing chosen in the dialog is written.
     */
    private void addButtons() {
        createButtonArea(2);

        createButton(SWT.NONE, "fdt.ok").setDefaultStrategy(new DefaultStrategy() {
            @Override
            public void doDefaultStrategy() {
                applyNewSettings();
                if (tip != null) {
                    if (tip.isVisible()) {
                        tip.setVisible(false);
                    }
                }
                dispose();
            }
        });

        // Cancel reacts to mouse down, not to a selection event.
        createButton(SWT.NONE, "fdt.cancel").addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                if (tip != null) {
                    if (tip.isVisible()) {
                        tip.setVisible(false);
                    }
                }
                dispose();
            }
        });
    }

    /**
     * Builds the log level row and always creates it. Whether it is shown depends on the
     * release.build.loglevel and iscontrolKey.Pressed system properties, and Ctrl+L can reveal it
     * later through the key filter.
     */
    @SuppressWarnings("unused")
    private void addLogLevelSelection(Composite composite) {

        label = new Label(composite, SWT.NONE);
        // The label is kept in logLevelLabel because the next rows overwrite the shared label
        // field, while the Ctrl+L handler still needs this one.
        logLevelLabel = label;
        String translatedLabel = Translator.getMessage("settings.user.logLevel");
        label.setText(translatedLabel);
        label.setFont(fieldLabelFont);
        label.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        setGridWidthHint(label);

        logLevelCombo = new Combo(composite, SWT.READ_ONLY);
        logLevelCombo.setFont(inputFieldLabelFont);

        String[] logLevelTypesStrings = new String[logLevelType.length];

        // Items follow the order of logLevelType, from OFF to ALL.
        for (int index = 0; index < logLevelTypesStrings.length; index++) {
            logLevelTypesStrings[index] = Translator.getMessage(logLevelType[index].getMnemonic());
            LOG.debug("The translated Log type is " + logLevelTypesStrings[index]);
        }

        setupComboSelection(logLevelCombo, logLevelTypesStrings);

        // Preselects the entry whose LogLevel equals the stored level. With no match the combo has
        // no selection, and applyLogLevelSettings then writes nothing.
        LogLevel logLevel = userSettingsService.getLogLevel();
        for (int index = 0; index < logLevelType.length; index++) {
            if (logLevelType[index].getLogLevel().equals(logLevel)) {
                logLevelCombo.select(index);
                break;
            }
        }
        WidgetDataHelper.setNameData(logLevelCombo, LOG_LEVEL_COMBO_NAME);
        // Each row that registers this listener removes the same key filter when the popup is
        // disposed.
        addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                UserSettingsPopup.this.widgetDisposed();
            }
        });

        // A missing release.build.loglevel property counts as "false", and a missing
        // iscontrolKey.Pressed property parses as false.
        isReleaseBuild = Boolean.parseBoolean(System.getProperty("release.build.loglevel", "false"));
        iscontrolKeyPressed = Boolean.parseBoolean(System.getProperty("iscontrolKey.Pressed"));

        if (isReleaseBuild && iscontrolKeyPressed || (!isReleaseBuild)) {
            // Release builds show the log level only after Ctrl+L; other builds always show it.
            enableLogLevel = true;
            ((GridData) label.getLayoutData()).exclude = false;
            ((GridData) logLevelCombo.getLayoutData()).exclude = false;
            label.setVisible(true);
            logLevelCombo.setVisible(true);
        } else {
            // Hidden rows are also excluded from the grid, so they take no space until Ctrl+L
            // clears exclude.
            enableLogLevel = false;
            ((GridData) label.getLayoutData()).exclude = true;
            ((GridData) logLevelCombo.getLayoutData()).exclude = true;
            label.setVisible(false);
            logLevelCombo.setVisible(false);
        }
    }

    /**
     * Builds the enable-logging row of the log tab, using the enabled and disabled labels of
     * logTypeArray.
     */
    private void addLogTypeSelection(Composite composite) {

        label = new Label(composite, SWT.NONE);
        String translatedLabel = Translator.getMessage("misfiremonitor.enable");
        label.setText(translatedLabel);
        label.setFont(fieldLabelFont);
        label.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        setGridWidthHint(label);
        logTypeCombo = new Combo(composite, SWT.READ_ONLY);
        logTypeCombo.setFont(inputFieldLabelFont);

        setupComboSelection(logTypeCombo, logTypeArray);

        // Get current log settings.
        String userSettingsLogType = null;
        // Only the exact string "False" counts as disabled. Any other stored value shows as
        // enabled, matching the check in setUserSettingsLogType.
        if (userSettingsService.getLogType().equals("False")) {
            userSettingsLogType = Translator.getMessage("settings.favAutoDownload.false");
        } else {
            userSettingsLogType = Translator.getMessage("settings.favAutoDownload.true");
        }
        LOG.info("Current log type from user settings: " + userSettingsLogType);

        // Set default log selection.
        setLogTypeSelectionChoice(userSettingsLogType);

        WidgetDataHelper.setNameData(logTypeCombo, LOG_TYPE_COMBO_NAME);
        addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                UserSettingsPopup.this.widgetDisposed();
            }
        });

        // Uses the shared label just created above. It must run before another row replaces that
        // field.
        setLogTypeVisibility(logTypeCombo);
    }

    /**
     * Shows or hides both the current shared label and the given combo, using the developer-mode
     * or validation-client condition.
     */
    private void setLogTypeVisibility(Combo combo) {
        if (isDeveloperMode || FdtConfiguration.isValidationClientEnabled()) {
            ((GridData) label.getLayoutData()).exclude = false;
            ((GridData) combo.getLayoutData()).exclude = false;
            label.setVisible(true);
            combo.setVisible(true);
        } else {
            ((GridData) label.getLayoutData()).exclude = true;
            ((GridData) combo.getLayoutData()).exclude = true;
            label.setVisible(false);
            combo.setVisible(false);
        }
    }

    /**
     * Selects the item whose text equals the given translated label. If nothing matches, the combo
     * keeps no selection.
     */
    private void setLogTypeSelectionChoice(String userSettingsLogType) {
        for (int i = 0; i < logTypeArray.length; i++) {
            if (logTypeArray[i].equals(userSettingsLogType)) {
                logTypeCombo.select(i);
                break;
            }
        }
    }

    /**
     * Builds the maximum log files row. The label wraps because of SWT.WRAP.
     */
    private void addLogTypeMaxFilesSelection(Composite composite) {

        label = new Label(composite, SWT.WRAP);
        String translatedLabel = Translator.getMessage("max.application.logs");
        label.setText(translatedLabel);
        label.setFont(fieldLabelFont);
        label.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        setGridWidthHint(label);

        logTypeMaxFilesCombo = new Combo(composite, SWT.READ_ONLY);
        logTypeMaxFilesCombo.setFont(inputFieldLabelFont);
        setupComboSelection(logTypeMaxFilesCombo, logTypeMaxFilesArray);

        // A stored count outside 1 to 5 leaves the combo without a selection, so
        // applyLogTypeMaxFilesSettings writes nothing.
        int userLogMaxFiles = userSettingsService.getLogTypeMaxFiles();
        LOG.info("Current max file size is: " + userLogMaxFiles);
        for (int i = 0; i < logTypeMaxFilesArray.length; i++) {
            if (Integer.parseInt(logTypeMaxFilesArray[i]) == userLogMaxFiles) {
                logTypeMaxFilesCombo.select(i);
                break;
            }
        }

        WidgetDataHelper.setNameData(logTypeMaxFilesCombo, LOG_TYPE_MAXFILES_NAME);
        addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                UserSettingsPopup.this.widgetDisposed();
            }
        });

        setLogTypeVisibility(logTypeMaxFilesCombo);
    }

    /**
     * Builds the maximum history row. A stored value not in the array leaves no selection.
     */
    private void addLogTypeMaxHistorySelection(Composite composite) {

        label = new Label(composite, SWT.NONE);
        String translatedLabel = Translator.getMessage("max.history.size");
        label.setText(translatedLabel);
        label.setFont(fieldLabelFont);
        label.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        setGridWidthHint(label);

        logTypeMaxHistoryCombo = new Combo(composite, SWT.READ_ONLY);
        logTypeMaxHistoryCombo.setFont(inputFieldLabelFont);
        setupComboSelection(logTypeMaxHistoryCombo, logTypeMaxHistoryArray);

        int userMaxLogHist = userSettingsService.getLogTypeMaxHistory();
        for (int i = 0; i < logTypeMaxHistoryArray.length; i++) {
            if (Integer.parseInt(logTypeMaxHistoryArray[i]) == userMaxLogHist) {
                logTypeMaxHistoryCombo.select(i);
                break;
            }
        }

        WidgetDataHelper.setNameData(logTypeMaxHistoryCombo, LOG_TYPE_MAXHIST_NAME);
        addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                UserSettingsPopup.this.widgetDisposed();
            }
        });

        setLogTypeVisibility(logTypeMaxHistoryCombo);
    }

    /**
     * Builds the maximum file size row, comparing the stored size as a string, for example "50MB".
     */
    private void addLogTypeMaxSizeSelection(Composite composite) {

        label = new Label(composite, SWT.NONE);
        String translatedLabel = Translator.getMessage("max.file.size");
        label.setText(translatedLabel);
        label.setFont(fieldLabelFont);
        label.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        setGridWidthHint(label);

        logTypeMaxSizeCombo = new Combo(composite, SWT.READ_ONLY);
        logTypeMaxSizeCombo.setFont(inputFieldLabelFont);
        setupComboSelection(logTypeMaxSizeCombo, logTypeMaxFileSizeArray);

        String userMaxLogSize = userSettingsService.getLogTypeMaxFileSize();
        for (int i = 0; i < logTypeMaxFileSizeArray.length; i++) {
            if (logTypeMaxFileSizeArray[i].equals(userMaxLogSize)) {
                logTypeMaxSizeCombo.select(i);
                break;
            }
        }

        WidgetDataHelper.setNameData(logTypeMaxSizeCombo, LOG_TYPE_MAXSIZE_NAME);
        addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                UserSettingsPopup.this.widgetDisposed();
            }
        });

        setLogTypeVisibility(logTypeMaxSizeCombo);
    }

    /**
     * Builds the server row. It reads developer mode here, and isDeveloperMode also decides later
     * whether the log tab is created.
     */
    private void addServerTypeSelection(Composite composite) {

        // A RuntimeException from the command is logged and developer mode stays false.
        try {
            isDeveloperMode = CommandHelper.getCommandInvoker().invoke(new IsDeveloperMode()).booleanValue();
        } catch (RuntimeException e) {
            LOG.error("Failed to get build type", e);
        }

        Label label = new Label(composite, SWT.NONE);
        label.setText(Translator.getMessage("debugconsole.server"));
        label.setFont(fieldLabelFont);
        label.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        setGridWidthHint(label);

        serverTypeCombo = new Combo(composite, SWT.READ_ONLY);
        serverTypeCombo.setFont(inputFieldLabelFont);
        // Copies the environment names in environmentType order, so combo index i names
        // environmentType[i].
        for (int i = 0; i < serverTypes.length; i++) {
            serverTypes[i] = environmentType[i].name();
        }

        setupComboSelection(serverTypeCombo, serverTypes);
        // Reads the active environment into lastSelectedServer before setText uses it to preselect
        // the matching name.
        getLastSelectedEnvironment();
        serverTypeCombo.setText(lastSelectedServer);

        // The row is always created but hidden outside developer mode or the validation client. A
        // hidden combo keeps its initial selection, so applyServerTypeSettings sees no change.
        if ((isDeveloperMode || FdtConfiguration.isValidationClientEnabled())) {
            ((GridData) label.getLayoutData()).exclude = false;
            ((GridData) serverTypeCombo.getLayoutData()).exclude = false;
            label.setVisible(true);
            serverTypeCombo.setVisible(true);
        } else {
            ((GridData) label.getLayoutData()).exclude = true;
            ((GridData) serverTypeCombo.getLayoutData()).exclude = true;
            label.setVisible(false);
            serverTypeCombo.setVisible(false);
        }
        addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                UserSettingsPopup.this.widgetDisposed();
            }
        });

    }

    /**
     * On a GlobalSettingsServiceException the name falls back to "PROD2", which is one of the
     * combo items.
     */
    private void getLastSelectedEnvironment() {
        try {
            lastSelectedServer = CommandHelper.getCommandInvoker().invoke(new GetEnvironment()).name();
        } catch (GlobalSettingsServiceException e) {
            lastSelectedServer = "PROD2";
            LOG.error("Failed to get last selected Server", e);
        }
    }

    /**
     * Item 0 is off and item 1 is on. The current state comes from the FAKE_CONNECTION system
     * property, and only the exact value "true" selects on.
     */
    private void addSimModeSelection(Composite composite) {
        final Label simLabel = new Label(composite, SWT.NONE);
        simLabel.setText(Translator.getMessage("fdt.simulation.mode"));
        simLabel.setFont(fieldLabelFont);
        simLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        setGridWidthHint(simLabel);

        simModeCombo = new Combo(composite, SWT.READ_ONLY);
        simModeCombo.setFont(inputFieldLabelFont);
        String[] items = new String[2];
        items[0] = Translator.getMessage("settings.log.logLevelType.off");
        items[1] = Translator.getMessage("setting.log.logLevelType.on");
        LOG.debug("The current sim setting is " + items[0]);
        setupComboSelection(simModeCombo, items);

        String currentLogLevel = SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION);
        if ("true".equals(currentLogLevel)) {
            simModeCombo.select(1);
        } else {
            simModeCombo.select(0);
        }

        WidgetDataHelper.setNameData(simModeCombo, SIMULATION_MODE_COMBO_NAME);
    }

    /**
     * Language names are sorted alphabetically before display. Selection is made by setText with
     * the user's display language, and getUserSelectedLocale later maps the chosen text back to a
     * code.
     */
    private void addLanguageSelection(Composite composite) throws UserServiceException {
        Label languageLabel = new Label(composite, SWT.NONE);
        languageLabel.setText(Translator.getMessage("settings.user.language"));
        languageLabel.setFont(fieldLabelFont);
        languageLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        setGridWidthHint(languageLabel);

        languageCombo = new Combo(composite, SWT.READ_ONLY);
        languageCombo.setFont(inputFieldLabelFont);
        String[] languageComboChoices = userSettingsService.getValidLanguageStrings();
        Arrays.sort(languageComboChoices);
        setupComboSelection(languageCombo, languageComboChoices);

        // Can throw UserServiceException, which goes to the constructor's catch.
        String usersLanguage = getUsersLanguage();
        languageCombo.setText(usersLanguage);

        WidgetDataHelper.setNameData(languageCombo, LANGUAGE_COMBO_NAME);
    }

    /**
     * Index 0 is the true label and index 1 the false label. The preselection follows
     * preferenceHelper.isAutoDownloadInProgress().
     */
    private void addFavAutoDownloadSelection(final Composite composite) {
        final Label favAutoDownloadLabel = new Label(composite, SWT.NONE);
        favAutoDownloadLabel.setText(Translator.getMessage("settings.user.favAutoDownload"));
        favAutoDownloadLabel.setFont(fieldLabelFont);
        favAutoDownloadLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        setGridWidthHint(favAutoDownloadLabel);

        favAutoDownloadCombo = new Combo(composite, SWT.READ_ONLY);
        favAutoDownloadCombo.setFont(inputFieldLabelFont);
        String[] items = new String[2];
        items[0] = Translator.getMessage("settings.favAutoDownload.true");
        items[1] = Translator.getMessage("settings.favAutoDownload.false");
        setupComboSelection(favAutoDownloadCombo, items);
        if (preferenceHelper.isAutoDownloadInProgress()) {
            favAutoDownloadCombo.setText(items[0]);
        } else {
            favAutoDownloadCombo.setText(items[1]);
        }

        WidgetDataHelper.setNameData(favAutoDownloadCombo, FAVORITES_DOWNLOAD_COMBO_NAME);

    }

    /**
     * Same true and false layout as the favorites row, with index 0 meaning TSB expansion is on.
     * The label wraps.
     */
    private void addTSBExpansionSelection(final Composite composite) {
        final Label tsbExpansionLabel = new Label(composite, SWT.WRAP);
        tsbExpansionLabel.setText(Translator.getMessage("seltest.TSB.expansion"));
        tsbExpansionLabel.setFont(fieldLabelFont);
        tsbExpansionLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        setGridWidthHint(tsbExpansionLabel);
        tsbExpansionCombo = new Combo(composite, SWT.READ_ONLY);
        tsbExpansionCombo.setFont(inputFieldLabelFont);
        String[] items = new String[2];
        items[0] = Translator.getMessage("settings.favAutoDownload.true");
        items[1] = Translator.getMessage("settings.favAutoDownload.false");
        setupComboSelection(tsbExpansionCombo, items);
        if (appPrefHelper.isTSBExpansion()) {
            tsbExpansionCombo.setText(items[0]);
        } else {
            tsbExpansionCombo.setText(items[1]);
        }

        WidgetDataHelper.setNameData(tsbExpansionCombo, TSB_DTC_EXPANSION_COMBO_NAME);

    }

    /**
     * Maps preference fonts to sizes: LARGE_BOLD is small, XLARGE_BOLD is medium and
     * SMALL_HEADER_BOLD is large. applyPopupTextSizeSetting uses the same mapping in reverse.
     */
    private void addPopupTextSizeSelection(Composite composite) {
        final Label popupTextSizeLabel = new Label(composite, SWT.NONE);
        popupTextSizeLabel.setText(Translator.getMessage("fdt.userSettings.textSize.option"));
        popupTextSizeLabel.setFont(fieldLabelFont);
        popupTextSizeLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        setGridWidthHint(popupTextSizeLabel);

        popupTextSizeCombo = new Combo(composite, SWT.READ_ONLY);
        popupTextSizeCombo.setFont(inputFieldLabelFont);
        final String[] items = new String[3];
        items[0] = Translator.getMessage("fdt.size.small");
        items[1] = Translator.getMessage("fdt.size.medium");
        items[2] = Translator.getMessage("fdt.size.large");
        setupComboSelection(popupTextSizeCombo, items);
        // Any other font falls to the default branch and leaves the combo without a selection.
        ThemeFonts themeItem = preferenceHelper.getPopupTextSize();
        switch (themeItem) {
            case LARGE_BOLD:
                popupTextSizeCombo.setText(items[0]);
                break;
            case XLARGE_BOLD:
                popupTextSizeCombo.setText(items[1]);
                break;
            case SMALL_HEADER_BOLD:
                popupTextSizeCombo.setText(items[2]);
                break;
            default:
                break;
        }

        WidgetDataHelper.setNameData(popupTextSizeCombo, POPUP_TEXT_SIZE_COMBO_NAME);

    }

    /**
     * Combo item i is the translation of themeIds.get(i). applyThemeSettings relies on that order
     * to map the index back to a theme id.
     */
    private void addThemeSelection(Composite composite) {
        Label themeLabel = new Label(composite, SWT.NONE);
        themeLabel.setText(Translator.getMessage("settings.user.theme"));
        themeLabel.setFont(fieldLabelFont);
        themeLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        GridData layoutData = new GridData();
        layoutData.widthHint = FIELD_LABEL_WIDTH;
        themeLabel.setLayoutData(layoutData);

        themeCombo = new Combo(composite, SWT.READ_ONLY);
        themeCombo.setFont(inputFieldLabelFont);

        themeIds = themeEngine.getThemeIds();
        String[] themeComboChoices = new String[themeIds.size()];
        for (int i = 0; i < themeIds.size(); ++i) {
            themeComboChoices[i] = Translator.getMessage("settings.user.theme." + themeIds.get(i));
        }
        setupComboSelection(themeCombo, themeComboChoices);

        // Preselects the active theme. If its id is missing from the list, the combo has no
        // selection and applyThemeSettings does nothing.
        String currentTheme = themeEngine.getThemeId();
        for (int i = 0; i < themeIds.size(); ++i) {
            if (themeIds.get(i).equals(currentTheme)) {
                themeCombo.select(i);
                break;
            }
        }
    }

    /**
     * Adds the startup and auto-minimize checkbox. Its value lives in autoMinimizeVal, which
     * starts from the config file and follows each click.
     */
    private void addWindowsStartupandMinimizeSelection(Composite composite) {
        final SoftwareVersionCheck softwareCheck = new SoftwareVersionCheck();
        Label autominimize = new Label(composite, SWT.WRAP);
        autominimize.setText(Translator.getMessage("add.or.remove.from.start.up"));
        autominimize.setFont(fieldLabelFont);
        autominimize.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        GridData layoutData = new GridData();
        layoutData.widthHint = FIELD_LABEL_WIDTH;
        autominimize.setLayoutData(layoutData);

        // The listener copies the checkbox state into the field, since the button itself is not
        // kept in a field.
        SelectionAdapter checkBoxSelector = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Button bt = (Button) e.widget;
                autoMinimizeVal = bt.getSelection();
            }
        };

        autoMinimizeVal = softwareCheck.getAutoMinimizeAndAutoStartValfromConfigFile();
        Button autoMinimizeCheckBox = new Button(composite, SWT.CHECK);
        autoMinimizeCheckBox.setFont(ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL));
        autoMinimizeCheckBox.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        autoMinimizeCheckBox.setSelection(autoMinimizeVal);
        autoMinimizeCheckBox.addSelectionListener(checkBoxSelector);

    }

    /**
     * Reads the stored language code, passing "en_US", and converts it to the display string that
     * the language combo shows.
     */
    public String getUsersLanguage() throws UserServiceException {
        String languageSetting = userSettingsService.getLanguageSet("en_US");
        return userSettingsService.getDisplayLanguage(languageSetting);
    }

    /**
     * Maps the combo's current display text back to a language code through the service.
     */
    public String getUserSelectedLocale() {
        String langDisplayString = languageCombo.getText();
        return userSettingsService.getLanguageCode(langDisplayString);
    }

    /**
     * Order goes from OFF to ALL. Combo index and array index are the same.
     */
    public void initalizeLogLevelTypes() {
        logLevelType[0] = new LogLevelType(LogLevel.OFF, "settings.log.logLevelType.off");
        logLevelType[1] = new LogLevelType(LogLevel.FATAL, "settings.log.logLevelType.fatal");
        logLevelType[2] = new LogLevelType(LogLevel.ERROR, "settings.log.logLevelType.error");
        logLevelType[3] = new LogLevelType(LogLevel.WARN, "settings.log.logLevelType.warn");
        logLevelType[4] = new LogLevelType(LogLevel.INFO, "settings.log.logLevelType.info");
        logLevelType[5] = new LogLevelType(LogLevel.DEBUG, "settings.log.logLevelType.debug");
        logLevelType[6] = new LogLevelType(LogLevel.TRACE, "settings.log.logLevelType.trace");
        logLevelType[7] = new LogLevelType(LogLevel.ALL, "settings.log.logLevelType.all");
    }

    /**
     * The order here fixes the order of the server combo items.
     */
    private void initalizeEnvironmentTypes() {
        environmentType[0] = EnvironmentType.PROD;
        environmentType[1] = EnvironmentType.PROD2;
        environmentType[2] = EnvironmentType.QA;
        environmentType[3] = EnvironmentType.DEV;
    }

    /**
     * Order of writes. Unit settings are saved only if a unit widget changed. Language comes last,
     * and like a server change it may queue a restart prompt that disposes this popup.
     */
    protected void applyNewSettings() {
        applyLogLevelSettings();
        applyLogTypeSettings();
        applyLogTypeMaxFilesSettings();
        applyLogTypeMaxHistorySettings();
        applyLogTypeMaxFileSizeSettings();
        applyServerTypeSettings();
        if (unitsChanged) {
            applyUnitTypeSettings();
        }
        applySimSettings();
        applyFavAutoDownloadSettings();
        applyPopupTextSizeSetting();
        applyThemeSettings();
        applyAutoMinimizeAndAutoStart();
        applyTSBExpansionSetting();
        applyLanguageSettings();
    }

    /**
     * Index 0 means on and index 1 means off, compared with the current preference. The
     * preferences are saved on every apply, even when nothing changed or nothing is selected.
     */
    private void applyTSBExpansionSetting() {
        int settingAt = tsbExpansionCombo.getSelectionIndex();
        int currentSetting;
        if (appPrefHelper.isTSBExpansion()) {
            currentSetting = 0;
        } else {
            currentSetting = 1;
        }
        if (settingAt != -1 && settingAt != currentSetting) {
            LOG.debug("Selected TSB Expansion as {}", tsbExpansionCombo.getItem(settingAt));
            if (settingAt == 0) {
                appPrefHelper.setIsTSBExpansion(true);
            } else if (settingAt == 1) {
                appPrefHelper.setIsTSBExpansion(false);
            }
        }
        appPrefHelper.saveApplicationPreferences();
    }

    private void applyUnitTypeSettings() {
        // ensure that unitsAndGroups has been read first to prevent null pointer exception
        if (unitsAndGroups == null) {
            return;
        }

        boolean isUnitSelected = false;
        UnitTypesSettings unitTypesSettings = new UnitTypesSettings();

        // A combo index selects the unit ID from the same group list that built the combo. For
        // example, index 1 in a group with units [m, ft] stores ft.
        for (UnitGroup unitGroup : unitsAndGroups.getUnitGroups()) {
            int unitIndex = unitComboMap.get(unitGroup.getId()).getSelectionIndex();
            // isUnitSelected becomes true when any group has a selection, and that decides
            // whether the new settings replace userPreferences below. A group without a
            // selection keeps its stored unit.
            boolean groupSelected = (unitIndex != -1);
            isUnitSelected |= groupSelected;
            if (groupSelected) {
                String unitName = unitGroup.getUnits().get(unitIndex).getID();
                unitTypesSettings.setUnitPreferences(unitGroup.getId(), unitName);
            } else if (userPreferences.getUnitTypesSettings().getUnitPreferences(unitGroup.getId()) != null) {
                unitTypesSettings.setUnitPreferences(unitGroup.getId(),
                        userPreferences.getUnitTypesSettings().getUnitPreferences(unitGroup.getId()));
            }
        }

        // With at least one selection, the selected radio button's id becomes the system. The
        // USER_DEFINED entry sets null, and because the loop stops at the first selected standard
        // button, a null set earlier by the USER_DEFINED entry is overwritten.
        if (isUnitSelected) {
            for (Map.Entry<String, Button> unitRadioButton : unitSystemMap.entrySet()) {
                if (USER_DEFINED.equals(unitRadioButton.getKey())) {
                    unitTypesSettings.setSelectedSystemOfUnits(null);
                } else if (unitRadioButton.getValue().getSelection()) {
                    unitTypesSettings.setSelectedSystemOfUnits(unitRadioButton.getKey());
                    break;
                }
            }
            userPreferences.setUnitTypesSettings(unitTypesSettings);
        }
        // Runs whether or not the new settings replaced userPreferences, so the stored unit
        // settings are saved and broadcast either way.
        savePreferenceAndSendNotification();
    }

    /**
     * Stores the unit settings and broadcasts the change. Errors from the service or the invoker
     * are logged and not rethrown, so OK still closes the dialog.
     */
    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    private void savePreferenceAndSendNotification() {
        try {
            // save unit setting, update preference file, and broadcast unit settings change event
            if (isGlobalSettings) {
                // Global mode stores the settings as the global change. Otherwise they become the
                // last-used settings and the global change is cleared with null.
                userSettingsService.setGlobalChangedUnitTypesSettings(userPreferences.getUnitTypesSettings());
            } else {
                userSettingsService.setLastUsedUnitTypesSettings(userPreferences.getUnitTypesSettings());
                userSettingsService.setGlobalChangedUnitTypesSettings(null);
            }
            userSettingsService.setUnitTypesSettings(userPreferences.getUnitTypesSettings());
            // The unit change notification runs asynchronously. Failures only reach the error
            // callback, which logs them.
            CommandHelper.getCommandInvoker().invokeAsync(new NotifyUnitChangeEvent(), new RequestOriginator<Void>() {
                @Override
                public void onCommandExecutionSuccess(Void result) {
                    // unused
                }

                @Override
                public void onCommandExecutionError(Exception e) {
                    LOG.error("NotifyUnitChangeEvent faield", e);
                }
            });
        } catch (CommandInvokerException | UserServiceException e) {
            LOG.error("Could not save User settings.", e);
        }
    }

    /**
     * Writes the language only when the chosen code differs from the stored one.
     */
    private void applyLanguageSettings() {
        String languageSetting = userSettingsService.getLanguageSet("en_US");
        String userSelectedLocale = getUserSelectedLocale();
        if (!languageSetting.equals(userSelectedLocale)) {
            LoginScreen.setLanguageChanged(true);

            userSettingsService.setLastUsedLanguage(userSelectedLocale);

            // Global mode records the new code as the global change. Otherwise an empty string is
            // stored.
            if (isGlobalSettings) {
                userSettingsService.setGlobalChangedLanguage(userSelectedLocale);
            } else {
                userSettingsService.setGlobalChangedLanguage("");
            }

            // The prompt is queued rather than shown here. When it runs it disposes this popup,
            // waits for the modal prompt, and closes the host frame unless the user cancelled.
            DisplayUtils.asyncExec(new Runnable() {

                @Override
                public void run() {
                    String[] messages = { "datalogger.settings.restartmessage" };
                    SimplePopup sampleInfoDialog = new SimplePopup("settings.user.title", messages, "fdt.close");

                    UserSettingsPopup.this.dispose();

                    sampleInfoDialog.doModal();

                    if (sampleInfoDialog.getUserSelection() != SWT.CANCEL) {
                        closeFDRS();
                    }
                }

            });
        }
    }

    /**
     * Closes the host frame only when this popup was created with a header. Otherwise the restart
     * prompt just closes.
     */
    private void closeFDRS() {
        if (applicationHostHeader != null) {
            applicationHostHeader.getApplicationHostFrame().close();
        }
    }

    /**
     * Writes the level only when the combo exists, has a selection and differs from the stored
     * level. The combo is built even when hidden, so its initial selection normally matches and
     * nothing changes.
     */
    private void applyLogLevelSettings() {
        if (logLevelCombo != null) {
            int logLevelIndex = logLevelCombo.getSelectionIndex();
            if (logLevelIndex != -1) {
                LogLevel mostCurrentLogLevel = userSettingsService.getLogLevel();
                if (logLevelType[logLevelIndex].getLogLevel() != mostCurrentLogLevel) {
                    userSettingsService.setLogLevel(logLevelType[logLevelIndex].getLogLevel());
                }
            }
        }
    }

    /**
     * Skips the write when the combo was never built, because the log tab was absent, or has no
     * selection.
     */
    private void applyLogTypeSettings() {
        if (logTypeCombo != null) {
            int logTypeIndex = logTypeCombo.getSelectionIndex();
            if (logTypeIndex != -1) {
                setUserSettingsLogType(logTypeIndex);
            }
        }
    }

    private void setUserSettingsLogType(int logTypeIndex) {
        int currentLogTypeIndex;
        // As in addLogTypeSelection, anything but the exact string "False" counts as enabled.
        if (!userSettingsService.getLogType().equals("False")) {
            currentLogTypeIndex = 0;
        } else {
            currentLogTypeIndex = 1;
        }

        // The string written is the opposite of the current state. For example, if logging is
        // enabled (index 0) and the user picked index 1, "False" is written.
        if (logTypeIndex != currentLogTypeIndex) {
            String logTypeString;
            if (currentLogTypeIndex == 0) {
                logTypeString = "False";
            } else {
                logTypeString = "True";
            }
            userSettingsService.setLogType(logTypeString);
        }
    }

    /**
     * Finds the stored count's index in the array, or -1 if it is not listed, and writes the
     * chosen entry only if the indexes differ.
     */
    private void applyLogTypeMaxFilesSettings() {
        if (logTypeMaxFilesCombo != null) {
            int selectionAt = logTypeMaxFilesCombo.getSelectionIndex();
            if (selectionAt != -1) {
                int setVal = userSettingsService.getLogTypeMaxFiles();
                int currentSetting = -1;
                for (int i = 0; i < logTypeMaxFilesArray.length; i++) {
                    if (setVal == Integer.parseInt(logTypeMaxFilesArray[i])) {
                        currentSetting = i;
                        break;
                    }
                }
                // With a stored value outside the array, currentSetting stays -1, so any selection
                // is written.
                if (selectionAt != currentSetting) {
                    userSettingsService.setLogTypeMaxFilesPerApp(logTypeMaxFilesArray[selectionAt]);
                }
            }
        }
    }

    /**
     * Same index comparison as for max files, using the history array.
     */
    private void applyLogTypeMaxHistorySettings() {
        if (logTypeMaxHistoryCombo != null) {
            int selectionAt = logTypeMaxHistoryCombo.getSelectionIndex();
            if (selectionAt != -1) {
                int setVal = userSettingsService.getLogTypeMaxHistory();
                int currentSetting = -1;
                for (int i = 0; i < logTypeMaxHistoryArray.length; i++) {
                    if (setVal == Integer.parseInt(logTypeMaxHistoryArray[i])) {
                        currentSetting = i;
                        break;
                    }
                }
                if (selectionAt != currentSetting) {
                    userSettingsService.setLogTypeMaxHistory(logTypeMaxHistoryArray[selectionAt]);
                }
            }
        }
    }

    /**
     * Same comparison on strings. setVal is the service's stored size, compared with equals
     * against each array entry.
     */
    private void applyLogTypeMaxFileSizeSettings() {
        if (logTypeMaxSizeCombo != null) {
            int selectionAt = logTypeMaxSizeCombo.getSelectionIndex();
            if (selectionAt != -1) {
                String setVal = userSettingsService.getLogTypeMaxFileSize();
                int currentValue = -1;
                for (int i = 0; i < logTypeMaxFileSizeArray.length; i++) {
                    if (setVal.equals(logTypeMaxFileSizeArray[i])) {
                        currentValue = i;
                        break;
                    }
                }
                if (selectionAt != currentValue) {
                    userSettingsService.setLogTypeMaxFileSize(logTypeMaxFileSizeArray[selectionAt]);
                }
            }
        }
    }

    /**
     * The environment is switched only if the combo text differs from the name read when the
     * dialog opened. The loop then finds the environment whose name equals the selected item and
     * switches to it.
     */
    private void applyServerTypeSettings() {
        if (serverTypeCombo != null) {
            int serverTypeIndex = serverTypeCombo.getSelectionIndex();
            if (serverTypeIndex != -1) {
                for (int i = 0; i < environmentType.length; i++) {
                    String lastSelection = serverTypeCombo.getText();
                    if (!(lastSelectedServer.equals(lastSelection))) {
                        if (serverTypes[serverTypeIndex].equals(environmentType[i].name())) {
                            serverTypeCombo.select(serverTypeIndex);
                            switchEnvironment(environmentType[i]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends SetEnvironment to the command invoker. On GlobalSettingsServiceException it logs the
     * failure and returns without prompting.
     */
    private void switchEnvironment(EnvironmentType environmentType) {
        try {
            CommandHelper.getCommandInvoker().invoke(new SetEnvironment(environmentType));
            LOG.info("Server changed to {}", environmentType.name());
        } catch (GlobalSettingsServiceException e) {
            LOG.error("Failed to set Environment", e);
            return;
        }
        // The restart prompt is queued only when SetEnvironment succeeded above. It disposes this
        // popup first and closes the host frame unless the user cancels.
        DisplayUtils.asyncExec(new Runnable() {
            @Override
            public void run() {
                String[] messages = { "datalogger.settings.restartmessage" };
                SimplePopup sampleInfoDialog = new SimplePopup("settings.user.title", messages, "fdt.close");

                UserSettingsPopup.this.dispose();

                sampleInfoDialog.doModal();

                if (sampleInfoDialog.getUserSelection() != SWT.CANCEL) {
                    closeFDRS();
                }
            }
        });
    }

    /**
     * Toggles FAKE_CONNECTION only when the property holds exactly "true" or "false". For example,
     * if the property is null and on is chosen, nothing is written.
     */
    private void applySimSettings() {
        int simSelectionIndex = simModeCombo.getSelectionIndex();
        String connectionType = SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION);

        if (simSelectionIndex == 1 && "false".equals(connectionType)) {
            SystemProperties.setProperty(SystemPropertyType.FAKE_CONNECTION, "true");
        } else if (simSelectionIndex == 0 && "true".equals(connectionType)) {
            SystemProperties.setProperty(SystemPropertyType.FAKE_CONNECTION, "false");
        }

        // Without a host header there is no application manager to notify.
        if (this.applicationHostHeader == null) {
            return;
        }

        // The connectivity mode is read and broadcast to the host's applications on every apply
        // with a header, even when the property did not change.
        final HmiApplicationManager appMan = this.applicationHostHeader.getApplicationHostFrame()
                .getHmiApplicationManager();
        final ConnectivityMode connectivityMode = CommandHelper.getCommandInvoker()
                .invoke(new GetConnectivityMode());

        // Broadcasting runs through DisplayUtils.syncExec, so apply waits for it to finish.
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                appMan.broadcastConnectivityModeChanged(connectivityMode);
            }
        });
    }

    /**
     * Writes the checkbox value to the config file on every apply, changed or not, passing this
     * popup to the version check helper.
     */
    private void applyAutoMinimizeAndAutoStart() {

        SoftwareVersionCheck versionCheck = new SoftwareVersionCheck();
        versionCheck.setAutoMinimizeAndAutoStartValfromConfigFile(this, autoMinimizeVal);

    }

    /**
     * Index 0 turns auto download on and index 1 turns it off. A write happens only on a change,
     * and this method does not save the preference store itself.
     */
    private void applyFavAutoDownloadSettings() {
        int selectionAt = favAutoDownloadCombo.getSelectionIndex();
        int currentSetting;
        if (preferenceHelper.isAutoDownloadInProgress()) {
            currentSetting = 0;
        } else {
            currentSetting = 1;
        }
        if (selectionAt != -1 && selectionAt != currentSetting) {
            LOG.debug("Selected auto favrite download : {}", favAutoDownloadCombo.getItem(selectionAt));
            if (selectionAt == 0) {
                preferenceHelper.setIsAutoDownloadInProgress(true);
            } else if (selectionAt == 1) {
                preferenceHelper.setIsAutoDownloadInProgress(false);
            }
        }
    }

    /**
     * Sets the font on every apply with a selection. With no selection nothing is written.
     */
    private void applyPopupTextSizeSetting() {

        switch (popupTextSizeCombo.getSelectionIndex()) {
            case 0:
                preferenceHelper.setPopupTextSize(ThemeFonts.LARGE_BOLD);
                break;
            case 1:
                preferenceHelper.setPopupTextSize(ThemeFonts.XLARGE_BOLD);
                break;
            case 2:
                preferenceHelper.setPopupTextSize(ThemeFonts.SMALL_HEADER_BOLD);
                break;
            default:
                break;
        }
    }

    /**
     * Changes the active theme only when the selected id differs. In global mode it records the id
     * as the global change, otherwise an empty string.
     */
    private void applyThemeSettings() {
        if (themeCombo != null) {
            int themeIndex = themeCombo.getSelectionIndex();
            if (themeIndex != -1) {
                String currentTheme = themeEngine.getThemeId();
                String themeId = themeIds.get(themeIndex);
                if (!currentTheme.equals(themeId)) {
                    themeEngine.setTheme(themeId);

                    if (isGlobalSettings) {
                        themeEngine.setGlobalChangedTheme(themeId);
                    } else {
                        themeEngine.setGlobalChangedTheme("");
                    }
                }
            }
        }
    }
}
