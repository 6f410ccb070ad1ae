/*
 * Shows a modal popup with two tabs, one to save the current live-display signal configuration and
 * one to list, open, rename, delete, import and export saved ones. The constructor builds the tab
 * bar first, then the button column, the save tab, the retrieve table and a hidden fast-track
 * checkbox. It then picks the starting tab and disables tabs according to the screen the popup was
 * opened from. Each button handler works through LiveDisplaySignalConfig and CommandInvoker
 * commands, and Open posts a signal or module retrieval event to the registered listeners
 * asynchronously on the display thread. The handlers share state through the checkedState map, the
 * remembered description and chosen configuration, selectedModules, and the static isSaveEnabled
 * flag, which setSaveEnabled must set before the popup is constructed.
 */
package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.comms.measurement.MeasurementHelper;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.images.ScaledImage;
import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.variables.DataLoggerSelection;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabOptions;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabPane;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabSelectionEvent;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabSelectionListener;
import com.melbevan.fdt.hmi.datalogger.DataLoggerApplicationView;
import com.melbevan.fdt.hmi.datalogger.DataLoggerRdApplicationView;
import com.melbevan.fdt.hmi.datalogger.ModuleRetrievalEvent;
import com.melbevan.fdt.hmi.datalogger.ModulesRetrievalListener;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplaySignalConfig;
import com.melbevan.fdt.hmi.datalogger.strategy.remotediag.DetermineHmiRDStrategy;
import com.melbevan.fdt.hmi.host.popups.DialogPopup;
import com.melbevan.fdt.hmi.host.popups.NotifierDialogPopup;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import com.melbevan.fdt.hmi.tools.common.CaptureSettings;
import com.melbevan.fdt.hmi.tools.common.HmiModule;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.command.DeleteLiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.command.ExportLiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.command.ImportLiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.swing.filechooser.FileSystemView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Displays Save and Retrieve tab options to the user in a Popup.
 * - Manages the Tab bar that displays both Save and Retrieve tab options.
 * - Displays the saved configurations as a list.
 * - Saves the configurations based on the contents of the signals selection list.
 * - Handles Import and Export functionality
 * - Retrieves the saved configurations and notifies the corresponding listeners.
 * - Handles Cancel and Open operations in Retrieve.
 * - Handles Cancel and Save operations in Save.
 * - Deletes previously saved configurations
 */

public class SaveRetrievalConfigPopup extends DialogPopup {
    private static final Logger LOG = LoggerFactory.getLogger(SaveRetrievalConfigPopup.class);
    // Widget to display the Tab
    /**
     * Tab Bar
     */
    protected TabBar tabBar;
    /**
     * Save Tab View
     */
    private Composite saveTabView;
    /**
     * Retrieve Tab view
     */
    private Composite retrieveTabView;
    /**
     * Close Button area in the header if the Popup.
     */
    private Button closeButtonX;

    /**
     * Inner composite returned by addCheckboxSelection that holds the fast-track checkbox and its
     * label. It stays hidden unless the popup opens on the retrieve tab from a screen other than
     * parameter select and outside CFR mode. Its check box toggles selectionState, and that value
     * is pushed to the strategy's fast-track flag.
     */
    private Composite fastTrackCheckButtton;
    /**
     * Save Button in the Save Tab.
     */
    private ButtonWidget saveButton;

    /**
     * Delete, open, export and import start hidden; the tab selection listener and the constructor
     * show them only while the retrieve tab is current.
     */
    private ButtonWidget deleteButton;

    private ButtonWidget openButton;

    private ButtonWidget exportButton;

    private ButtonWidget importButton;
    /**
     * Text area to enter description while saving signal selection configuration.
     */
    private Text saveSignalSelectionText;
    /**
     * Status label to display error messages based on the user input.
     */
    private Label saveStatusLabel;
    /**
     * Check box associated with the save option.
     */
    private Button saveCheckBox;
    /**
     * List of signal selection field data.
     */
    private Map<Signal, SignalLiveDisplayConfiguration> signalSelectionConfigurations;
    /**
     * Set of signal selection configurations to be displayed in retrieve table.
     */
    private Set<LiveDisplayConfiguration> signalSelectionConfigurationsSet;
    /**
     * Capture settings providing the durations stored with a saved configuration.
     */
    private CaptureSettings capturedetails;
    /**
     * Table in the retrieve tab to display saved configurations.
     */
    private Table retrieveTable;
    /**
     * Text column to display file creation date.
     */
    private TableColumn retrieveDateColumn;
    /**
     * Text column to display file type.
     */
    private TableColumn retrieveTypeColumn;
    /**
     * Text column to display file created vehicle.
     */
    private TableColumn retrieveVehicleColumn;
    /**
     * Text column to display file content description.
     */
    private TableColumn retrieveFileDescColumn;
    /**
     * Check box column to select the required configuration.
     */
    private TableColumn retrieveCheckBoxColumn;

    /**
     * Index of the fifth column created in createRetrieveInputArea. Its cells get no text, and the
     * paint handler draws a checked or unchecked image there.
     */
    static final int CHECKBOX_COLUMN_INDEX = 4;

    /**
     * Index of the description column. A click inside this cell opens an inline Text editor that
     * renames the configuration.
     */
    static final int DESC_COLUMN_INDEX = 3;

    /**
     * Per-configuration check state for the retrieve table. A configuration with no entry reads as
     * unchecked, because getCheckedState compares the value with Boolean.TRUE. Row clicks clear
     * every checked row before checking the clicked one, so a click leaves one row checked.
     */
    private Map<LiveDisplayConfiguration, Boolean> checkedState = new HashMap<>();

    /**
     * Description of the last clicked row. Open resolves the configuration by this string, not by
     * the checked row object, so both must be set before Open proceeds.
     */
    private String selectedLiveDisplayConfigDescription;

    /**
     * Result of getSelectedConfiguration. It keeps its previous value when no description in
     * signalSelectionConfigurationsSet matches.
     */
    private LiveDisplayConfiguration chosenSignalSelectionConfiguration;

    /**
     * Modules currently selected by the user. openSignals compares each signal's node address
     * against these to find modules that the opened configuration needs but that are not selected.
     */
    private List<HmiModule> selectedModuleList = new ArrayList<>();

    private List<SignalsRetrievalListener> listeners;

    /**
     * Height in unscaled pixels of the divider allowed above and below each table row when
     * measuring row height.
     */
    private static final int ROW_DIVIDER_HEIGHT = 1;

    private List<ModulesRetrievalListener> moduleRetrievalListeners;

    /**
     * Static flag shared by every instance. createSaveTabArea reads it while the constructor runs,
     * so a change affects only popups constructed afterwards.
     */
    private static boolean isSaveEnabled;

    /**
     * Fast-track checkbox state. setSelectionState mirrors it into the strategy. addCheckField
     * first sets it from the view's save-display setting, and addCheckboxSelection, which runs
     * later in the constructor, resets it to false.
     */
    private boolean selectionState = false;

    private boolean focusRetrieve = false;

    private static final int PARAM_SELECT = 1;

    private static final int LIVE_DISPLAY = 2;

    private static final int MODULE_SELECT = 3;

    /**
     * One of PARAM_SELECT, LIVE_DISPLAY or MODULE_SELECT. It decides which tabs are enabled,
     * whether the fast-track box can appear and whether Open takes the module path or the signal
     * path.
     */
    private int requestFromScreen = PARAM_SELECT;

    /**
     * Reserved descriptions. populateTable skips rows whose description matches either of these,
     * ignoring case, so those configurations never appear in the retrieve table.
     */
    private static final String DL_DEFAULT_CONFIG = "DataLogger Recording Default Config";

    private static final String DL_LAST_CONFIG = "DataLogger Recording Last Config";

    /**
     * Both views are looked up in the constructor. Every later use prefers appView when it is
     * non-null and falls back to rdAppView otherwise.
     */
    private DataLoggerApplicationView appView;

    private DataLoggerRdApplicationView rdAppView;

    /**
     * Check-box image used by the most recent paint of a checkbox cell. Each paint disposes the
     * previous image before creating a new one, and widgetDisposed releases the last one.
     */
    private Image tmpImage = null;

    /**
     * Modules collected from the signals of the last retrieved configuration. The Open handler
     * reads this set to build DataLoggerSelection entries when fast track is checked. The module
     * path clears it first, and the signal path only adds to it.
     */
    private Set<Module> selectedModules = new HashSet<>();

    private boolean isCfrMode = false;

    /**
     * This enum denotes the current state of the popup.
     * His can be either save or retrieve
     ***/
    public static enum SaveRetrieveTabState {
        SAVE, RETRIEVE
    }

    /**
     * Constructor of the class.
     * Creates the tab area with tab pane for save and retrieve, Checklist
     *
     * @param selectedModuleList           - Selected modules List
     * @param listeners                    - Holds the listeners object
     * @param signalSelectionConfigurations signal configuration
     * @param savecheckBoxEnabled          state of the save check box
     * @param focusRetrieve                focus state
     * @param signalSelectionConfigurationsSet  signal configuration set from the
     *                                          config file
     * @param moduleRetrievalListeners     module retrieve listener
     * @param requestFromScreen            screen the popup was opened from
     * @param isCFRMode                    CFR mode state
     */
    public SaveRetrievalConfigPopup(final List<HmiModule> selectedModuleList,
            List<SignalsRetrievalListener> listeners,
            Map<Signal, SignalLiveDisplayConfiguration> signalSelectionConfigurations,
            boolean savecheckBoxEnabled, boolean focusRetrieve,
            Set<LiveDisplayConfiguration> signalSelectionConfigurationsSet,
            List<ModulesRetrievalListener> moduleRetrievalListeners,
            int requestFromScreen, boolean isCFRMode) {
        // Sets options for the tab dialog. The bulk of options are specified by choosing
        // the type of dialog. The option for retrieving is set here when required
        super(new SaveRetrievalConfigPopupOptions(focusRetrieve));
        // The incoming list replaces the empty list the field was initialised with; openSignals
        // iterates it, so a null argument would fail there.
        this.selectedModuleList = selectedModuleList;
        this.signalSelectionConfigurations = signalSelectionConfigurations;
        this.signalSelectionConfigurationsSet = signalSelectionConfigurationsSet;
        this.isCfrMode = isCFRMode;
        // Both singletons are fetched for the same CFR mode. Which one is non-null decides where
        // save settings and retrieved signals are written.
        appView = DataLoggerApplicationView.getSingleton(isCFRMode);
        rdAppView = DataLoggerRdApplicationView.getSingleton(isCFRMode);

        // The capture settings may be null. In that case saveSignals stores fixed durations of 15
        // and 9 instead.
        capturedetails = DetermineHmiRDStrategy.getStrategy(isCFRMode).getCaptureSettings();

        this.listeners = listeners;
        this.moduleRetrievalListeners = moduleRetrievalListeners;
        this.requestFromScreen = requestFromScreen;
        this.focusRetrieve = focusRetrieve;
        // The tab bar must exist before createSaveTabArea and createRetrieveTabArea run, because
        // both add their tab to it.
        createTabbedView();
        Composite clientArea = getDialogClientArea();
        // The client area becomes two columns. The buttons area configured below is right-aligned,
        // fills the height and is stacked as a single column 155 scaled pixels wide.
        GridLayout layout = (GridLayout) clientArea.getLayout();
        if (layout != null) {
            layout.numColumns = 2;
            clientArea.setLayout(layout);
        }
        buttonsArea = getDialogClientArea().getButtonsArea();
        if (buttonsArea != null) {
            GridData gd = (GridData) buttonsArea.getLayoutData();
            gd.grabExcessHorizontalSpace = false;
            gd.horizontalAlignment = SWT.RIGHT;
            gd.grabExcessVerticalSpace = true;
            gd.verticalAlignment = SWT.FILL;
            gd.widthHint = DisplayScaling.scaleToDpiY(155);
            buttonsArea.setLayoutData(gd);
            GridLayout gridLayout = new GridLayout();
            gridLayout.numColumns = 1;
            gridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
            gridLayout.marginWidth = DisplayScaling.scaleToDpiX(20);
            gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
            gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
            buttonsArea.setLayout(gridLayout);
        }
        // createButtons must run before createSaveTabArea, because createInputArea disables
        // saveButton and would otherwise find it unset.
        createCloseButton();
        createButtons();
        createSaveTabArea(signalSelectionConfigurations, capturedetails, savecheckBoxEnabled);
        retrieveTabView = createRetrieveTabArea(signalSelectionConfigurationsSet);
        // Created after the save tab. Building it resets selectionState and the strategy's
        // fast-track flag to false, overriding the value that addCheckField took from the view.
        fastTrackCheckButtton = addCheckboxSelection(getDialogClientArea().getContentsArea(), true);
        fastTrackCheckButtton.setVisible(false);

        // The save tab is selected first and the retrieve tab replaces it when focusRetrieve is
        // set. The button visibility is set here by hand, because the tab listener is only
        // registered further down.
        tabBar.setSelection(tabBar.findTab(saveTabView));
        if (focusRetrieve) {
            tabBar.setSelection(tabBar.findTab(retrieveTabView));
            openButton.setVisible(true);
            deleteButton.setVisible(true);
            exportButton.setVisible(true);
            saveButton.setVisible(false);
            importButton.setVisible(true);
            // Example: opened from LIVE_DISPLAY (2) with focusRetrieve set and CFR off, the
            // fast-track box becomes visible. Opened from PARAM_SELECT (1), it stays hidden.
            if ((PARAM_SELECT != requestFromScreen) && !isCFRMode) {
                fastTrackCheckButtton.setVisible(true);
            }
        }

        // The tab ids compared here must match the ids passed to tabBar.addTab in
        // createSaveTabArea and createRetrieveTabArea. A tab with any other id leaves the button
        // visibility unchanged.
        tabBar.addTabSelectionListener(new TabSelectionListener() {
            @Override
            public void tabSelected(TabSelectionEvent e) {
                TabItem selectedTabItem = e.getTabItem();
                if (selectedTabItem.getTabId().equals("retrieveConfigTabId")) {
                    openButton.setVisible(true);
                    deleteButton.setVisible(true);
                    saveButton.setVisible(false);
                    exportButton.setVisible(true);
                    importButton.setVisible(true);
                }
                else if (selectedTabItem.getTabId().equals("saveConfigTabId")) {
                    openButton.setVisible(false);
                    deleteButton.setVisible(false);
                    saveButton.setVisible(true);
                    exportButton.setVisible(false);
                    importButton.setVisible(false);
                }
            }

            @Override
            public void tabClosed(TabSelectionEvent e) {
                // NA
            }
        });

        // On dispose, the popup reference held by LiveDisplaySignalConfig is cleared and the last
        // check-box image is released.
        addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                LiveDisplaySignalConfig.setDialogPopup(null);
                SaveRetrievalConfigPopup.this.widgetDisposed();
            }
        });
        // From module select only retrieval makes sense, so the save tab is disabled even when
        // isSaveEnabled is true.
        if (MODULE_SELECT == requestFromScreen) {
            // disabling the save tab
            TabItem saveTabItem = tabBar.findTab(saveTabView);
            saveTabItem.setEnabled(false);
        }
        // Registers this popup with LiveDisplaySignalConfig. The close button and the dispose
        // listener both clear the registration again.
        LiveDisplaySignalConfig.setDialogPopup(this);
        // The popup is sized, raised above the application's root composite, then positioned.
        // computeSize below caps its width and height to the root composite.
        pack();
        moveAbove(getPopupManager().getRootComposite());
        reposition();

    }

    /**
     * Builds a two-column row: an empty spacer on the left and, on the right, a check box with the
     * translated fast-track label and tooltip. Each mouse press on the box flips selectionState
     * through setSelectionState, which also sets the strategy's fast-track flag. Only the inner
     * check-box composite is returned, so hiding it leaves the spacer and its parent in the
     * layout.
     */
    private Composite addCheckboxSelection(Composite contentArea, boolean enabledState) {
        // Every time this row is built, fast track starts unchecked both here and in the strategy.
        setSelectionState(false);
        // creating a parent composite for custom content
        Composite checkfieldParentComposite = new Composite(contentArea, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        gridLayout.verticalSpacing = 0;
        gridLayout.horizontalSpacing = 0;
        checkfieldParentComposite.setLayout(gridLayout);
        GridData gdp = new GridData();
        gdp.grabExcessHorizontalSpace = true;
        gdp.horizontalAlignment = SWT.FILL;
        gdp.widthHint = DisplayScaling.scaleToDpiY(300);
        gdp.grabExcessVerticalSpace = true;
        gdp.verticalAlignment = SWT.FILL;
        checkfieldParentComposite.setLayoutData(gdp);
        //adding blank composite to provide empty space on left side
        Composite blankComposite = new Composite(checkfieldParentComposite, SWT.NONE);
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
        gd.widthHint = DisplayScaling.scaleToDpiY(300);
        gd.grabExcessVerticalSpace = true;
        gd.verticalAlignment = SWT.FILL;
        gd.horizontalAlignment = GridData.CENTER;
        blankComposite.setLayoutData(gd);
        // Composite to add the custom content
        Composite checkfieldComposite = new Composite(checkfieldParentComposite, SWT.CENTER & ~SWT.EMBEDDED);
        GridLayout checkfieldLayout = new GridLayout();
        checkfieldLayout.numColumns = 2;
        checkfieldLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
        checkfieldLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        checkfieldLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(0);
        checkfieldLayout.verticalSpacing = DisplayScaling.scaleToDpiY(0);
        gd = new GridData();
        gd.horizontalAlignment = SWT.END;
        checkfieldComposite.setLayoutData(gd);
        checkfieldComposite.setLayout(checkfieldLayout);
        // Check box area
        Button button = new Button(checkfieldComposite, SWT.CHECK);
        button.setEnabled(enabledState);
        GridData gd1 = new GridData();
        gd1.widthHint = DisplayScaling.scaleToDpiX(40);
        button.setLayoutData(gd1);
        Label checkboxLabel = new Label(checkfieldComposite, SWT.CENTER);
        String fasttrackLD = Translator.getMessage("fdt.fasttrack.livedisplay");
        checkboxLabel.setText(fasttrackLD);
        // setting the font for the label
        fieldLabelFont = ThemeEngine.getInstance().getFont(ThemeFonts.XLARGE_BOLD);
        checkboxLabel.setFont(fieldLabelFont);
        checkboxLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        // setting the tooltip
        checkboxLabel.setToolTipText(Translator.getMessage("go.direct.live.dspl"));
        gd = new GridData();
        gd.horizontalAlignment = SWT.FILL;
        checkboxLabel.setLayoutData(gd);
        // The state is flipped from the field on each press, not read from the SWT button, so
        // selectionState starts from false as set at the top of this method.
        button.addMouseListener(new MouseAdapter() {
            // Method invoked on mouse click
            @Override
            public void mouseDown(MouseEvent me) {
                // Toggle the checked state of the checkbox.
                boolean newCheckedState = !selectionState;
                setSelectionState(newCheckedState);
            }
        });
        return checkfieldComposite;
    }

    /**
     * Releases the one check-box image still alive after the last table paint.
     */
    private void widgetDisposed() {
        if (null != tmpImage) {
            tmpImage.dispose();
        }
    }

    /**
     * Creates the right-hand button column. A hidden spacer comes first, then import, export,
     * delete, open and save. Only save starts visible, matching the save tab that is selected
     * first. Each handler is attached here.
     */
    private void createButtons() {

        // GridLayout keeps space for an invisible control unless its layout data is excluded, so
        // this hidden button with a 138-pixel scaled height pushes the real buttons down.
        createDummyButton(138);

        importButton = createButton(SWT.NONE, "fdt.import");
        importButton.setVisible(false);

        exportButton = createButton(SWT.NONE, "fdt.export");
        exportButton.setVisible(false);

        deleteButton = createButton(SWT.NONE, "fdt.delete");
        deleteButton.setVisible(false);

        openButton = createButton(SWT.NONE, "fdt.open");
        openButton.setVisible(false);

        saveButton = createButton(SWT.NONE, "fdt.save");

        saveButton.addMouseListener(new MouseAdapter() {
            // Method invoked on mouse click
            @Override
            public void mouseDown(MouseEvent me) {
                // saveCheckBox exists only when createInputArea ran, which needs isSaveEnabled.
                // Without it the press does nothing and the popup stays open.
                if (null == saveCheckBox) {
                    return;
                }
                boolean saveCheckBoxState = saveCheckBox.getSelection();
                // The check-box state is stored on the view first, so the next popup's
                // addCheckField shows the same initial value. It also decides below whether
                // display settings are saved with the signals.
                if (null != appView) {
                    appView.setSaveDisplaySettings(saveCheckBoxState);
                }
                else {
                    rdAppView.setSaveDisplaySettings(saveCheckBoxState);
                }
                saveSignals(saveCheckBoxState);
                // The popup closes after every save, whether or not the description duplicated an
                // existing one.
                dispose();
            }
        });



        openButton.addMouseListener(new MouseAdapter() {
            // Method invoked on mouse click
            @Override
            public void mouseDown(MouseEvent me) {
                // Open needs both a remembered description and a checked row. A missing
                // description or an unchecked table both lead to the same no-selection popup.
                String selectedDescription = selectedLiveDisplayConfigDescription;
                if ((selectedDescription != null) && !selectedDescription.isEmpty()) {

                    LiveDisplayConfiguration liveDisplayConfiguration = getSelectedLiveDisplayConfiguration();

                    if (liveDisplayConfiguration != null) {
                        // The configuration is loaded into LiveDisplaySignalConfig by description
                        // before either branch runs. The parameter-select branch reads it back
                        // through getCurrentLiveDisplayConfig.
                        LiveDisplaySignalConfig.retrieveConfig(selectedDescription);
                        // The module path is taken only when the popup was opened on the retrieve
                        // tab from live display or module select. Every other case, including
                        // PARAM_SELECT, uses the signal path followed by the missing-module
                        // warning.
                        if (focusRetrieve && (!(PARAM_SELECT == requestFromScreen))) {
                            // Open from LiveDisplay
                            retrieveSelectedModulesForDescription(selectedDescription);
                        }
                        else {
                            // Open from ParameterSelect
                            retrieveSelectedSignalsForDescription(selectedDescription);
                            LiveDisplayConfiguration config = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();
                            openSignals(config);
                        }
                        // With fast track checked, each module gathered into selectedModules by
                        // the retrieval call above becomes a modules-tab selection. Its acronym is
                        // used as both acronym and name, and the list goes to the strategy.
                        if (selectionState == true) {
                            List<DataLoggerSelection> list = new ArrayList<>();
                            for (Module selectedModule : selectedModules) {
                                DataLoggerSelection dlSelection = new DataLoggerSelection();
                                dlSelection.setModuleAcronym(selectedModule.getAcronym());
                                dlSelection.setModuleName(selectedModule.getAcronym());
                                dlSelection.setTab("MODULES_TAB");
                                list.add(dlSelection);
                            }
                            DetermineHmiRDStrategy.getStrategy(isCfrMode).notifySelectionConfirmed(SaveRetrievalConfigPopup.this, list);
                        }
                        // The popup is disposed before the retrieval listeners run, because those
                        // notifications are posted with asyncExec.
                        dispose();
                    }
                    else {
                        // Popup asking to select a configuration
                        noFileselectionPopup();
                    }
                }
                else {
                    // Popup asking to select a configuration
                    noFileselectionPopup();
                }
            }
        });

        deleteButton.addMouseListener(new MouseAdapter() {
            // Method invoked on mouse click
            @Override
            public void mouseDown(MouseEvent me) {

                // To check whether any item selected
                if (getSelectedLiveDisplayConfiguration() != null) {
                    // deleteLiveDisplayConfig asks for confirmation itself, so the table is
                    // reloaded here even when the user cancels.
                    deleteLiveDisplayConfig();

                    Set<LiveDisplayConfiguration> configs = LiveDisplaySignalConfig.getAllConfigs();
                    // populateTable resets every listed row to unchecked. The fast-track flag and
                    // the header image are cleared too, leaving no selection after a delete.
                    populateTable(configs);
                    tabBar.setSelection(tabBar.findTab(retrieveTabView));
                    setSelectionState(false);
                    retrieveCheckBoxColumn.setImage(null);
                }
                else {
                    noFileselectionPopup();
                }
            }
        });




        exportButton.addMouseListener(new MouseAdapter() {
            // Method invoked on mouse click
            @Override
            public void mouseDown(MouseEvent me) {
                // exportConfig shows its own no-selection popup when nothing is checked. The
                // selection is cleared afterwards either way.
                exportConfig(getSelectedLiveDisplayConfiguration());
                tabBar.setSelection(tabBar.findTab(retrieveTabView));
                setSelectionState(false);
                retrieveCheckBoxColumn.setImage(null);
            }
        });




        importButton.addMouseListener(new MouseAdapter() {
            // Method invoked on mouse click
            @Override
            public void mouseDown(MouseEvent me) {
                importConfig();

            }
        });
    }




    /**
     * Lets the user pick a zip file in the platform's default directory and imports it on a
     * separate HmiThread, keeping the UI responsive. An empty result shows an invalid-import
     * popup. Otherwise each imported id is added to the cached configurations and the table is
     * rebuilt.
     */
    private void importConfig() {
        // open a new file popup dialog to choose the file from
        Shell shell = getDisplay().getActiveShell();
        FileDialog dialog = new FileDialog(shell, SWT.OPEN);
        dialog.setFilterNames(new String[] {
                "Zip Files"
        });
        dialog.setFilterExtensions(new String[] {
                "*.zip"
        });
        dialog.setFilterPath(FileSystemView.getFileSystemView().getDefaultDirectory().toString());
        // FileDialog.open returns null when the user cancels, and nothing is imported then.
        String filePath = dialog.open();
        if (filePath != null) {
            new HmiThread(new Runnable() {
                @Override
                public void run() {
                    List<String> importedFiles = importLiveDisplayConfig(filePath);
                    // An empty list comes from a failed import command, from a command that
                    // imported nothing, or from imported ids that were missing from the refreshed
                    // service list and were deleted again.
                    if (importedFiles.isEmpty()) {
                        showInvalidImportPopup();
                    }
                    else {
                        for (String fileName : importedFiles) {
                            LiveDisplayConfiguration ld = LiveDisplaySignalConfig.retrieveConfigByID(fileName);
                            LiveDisplaySignalConfig.addConfig(ld);
                        }
                        // The field is replaced with the cached set, so later row lookups by
                        // description or check state see the imported configurations.
                        // populateTable runs its work through DisplayUtils.syncExec, so calling it
                        // from this worker thread updates the table on the UI thread.
                        signalSelectionConfigurationsSet = LiveDisplaySignalConfig.getAllConfigs();
                        populateTable(signalSelectionConfigurationsSet);
                    }
                }
            }, "LIVE_DISPLAY_CONFIG_EXPORT").start();
        }
    }

    /**
     * Runs on the UI thread through syncExec because importConfig calls it from its worker thread.
     * The worker waits until the popup has been shown.
     */
    private static void showInvalidImportPopup() {
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                String[] messages = new String[] {
                        "not.a.pid.group"
                };
                SimplePopup popup = new SimplePopup("fdt.file.import", messages, "fdt.ok", false);
                popup.doModal();
            }
        });
    }

    /**
     * Modal popup parented to this dialog, used whenever Open or Delete runs without a checked
     * configuration.
     */
    private void noFileselectionPopup() {
        String[] messages = new String[] {
                "playback.no.selection"
        };
        SimplePopup popup = new SimplePopup("pid.groups", messages, "fdt.ok");
        popup.setParentBasePopup(this);
        popup.doModal();
    }

    /**
     * Runs the import command on the zip file and returns the ids it reports, after checking them
     * against the configurations that existed beforehand. If any imported id was already present,
     * the file-exists popup is shown and the list is returned unchanged. Otherwise, if none of the
     * ids appears in a fresh list from the service, those ids are deleted again and an empty list
     * is returned.
     */
    private List<String> importLiveDisplayConfig(String filePath) {
        Path path = Paths.get(filePath);
        List<String> importedFileList = new ArrayList<>();
        // Get the list of files that is available in Application Folder.
        Set<LiveDisplayConfiguration> availableConfigs = LiveDisplaySignalConfig.getAllConfigs();

        // Invoke Import ImportLiveDisplayConfiguration command
        if (filePath != null) {
            CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            try {
                // The returned ids are appended to the empty list. On a VehicleServiceException or
                // NullPointerException the error is logged and the list is returned as it stands.
                importedFileList.addAll(commandInvoker.invoke(new ImportLiveDisplayConfiguration(path.toUri())));

            }
            catch (VehicleServiceException | NullPointerException e) {
                LOG.error("importLiveDisplayConfig ", e);
                return importedFileList;
            }
        }

        // Check if all the files are already existing in the Application Folder, then
        // shows file already exists error
        if (checkNewFiles(importedFileList, availableConfigs)) {
            boolean validFile = false;
            // obtain the current list of configurations from service
            Set<LiveDisplayConfiguration> configs = LiveDisplaySignalConfig.retrieveAllConfigs();
            // Compare both current configurations and the imported list
            validFile = checkExistingFiles(importedFileList, configs);
            if (!validFile) {
                CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
                // When none of the imported ids is found in the service's list, they are deleted
                // through the same command that Delete uses, and the cleared list makes the caller
                // show the invalid-import popup.
                commandInvoker.invoke(new DeleteLiveDisplayConfiguration(importedFileList));
                importedFileList.clear();

            }
        }
        return importedFileList;
    }

    /**
     * This method contains the actual logic of file comparison
     *
     * @param importedFileList
     * @param configs
     * @return boolean
     */
    private static boolean checkExistingFiles(List<String> importedFileList, Set<LiveDisplayConfiguration> configs) {
        for (LiveDisplayConfiguration signalSelectionConfiguration : configs) {
            // Check if the previously imported files are in the list
            for ( String entry : importedFileList ) {
                if (entry.equals(signalSelectionConfiguration.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Check if any of the new files are already existing in the Application Folder,
     * then shows a file already exists error popup and returns false
     *
     * @param importedFileList
     * @return boolean
     */
    private boolean checkNewFiles(List<String> importedFileList, Set<LiveDisplayConfiguration> availableConfigs) {
        // Example: imported ids x and y, with a stored configuration whose id is y. The match
        // gives true, the error popup is shown, and the method returns false.
        boolean availableFile = checkExistingFiles(importedFileList, availableConfigs);
        if (availableFile) {
            importFileErrorPopup();

        }
        return !availableFile;
    }

    /**
     * Uses syncExec because the import runs on a worker thread. The caller continues only after
     * the popup has been shown.
     */
    private static void importFileErrorPopup() {
        DisplayUtils.syncExec(new Runnable() {

            @Override
            public void run() {
                String[] messages = new String[] {
                        "fdt.file.import.no.new.files"
                };
                SimplePopup popup = new SimplePopup("fdt.file.import", messages, "fdt.ok", false);
                popup.doModal();
            }
        });

    }

    // Warns the user about modules of the configuration that are not selected
    private void openSignals(LiveDisplayConfiguration config) {
        // Converts the configuration's signals to SignalId keys and collects the node addresses
        // that match no selected module. A signal counts as present when a selected module has the
        // same node address, or when MeasurementHelper treats both addresses as probe nodes.
        // Example: signals at nodes 16, 16 and 32 with a single selected module at node 16 give
        // one missing address, 32, and one acronym in the warning.
        if (config != null) {
            Map<SignalId, SignalLiveDisplayConfiguration> map = new HashMap<>();
            Map<Signal, SignalLiveDisplayConfiguration> signalConfig = config.getSignalLiveDisplayConfigurations();
            if (!chosenSignalSelectionConfiguration.getSignalLiveDisplayConfigurations().isEmpty()) {
                for (Entry<Signal, SignalLiveDisplayConfiguration> e : signalConfig.entrySet()) {
                    Signal tempSignal = e.getKey();
                    SignalId tempID = new SignalId(tempSignal.getNodeAddress(), tempSignal.getName(),
                            tempSignal.getSignalId(), tempSignal.getLsb(), tempSignal.getMsb());
                    map.put(tempID, e.getValue());
                }
            }
            // Keyed by SignalId, so two signals that build the same id count once.
            Set<SignalId> modulesSet = map.keySet();

            // populate list of all of the missing modules for UI popup
            // notification
            List<Integer> missingModules = new ArrayList<Integer>();

            Iterator<SignalId> it = modulesSet.iterator();

            while (it.hasNext()) {
                boolean bFound = false;
                SignalId key = it.next();
                int keyNodeAddress = key.getNodeAddress();

                for (HmiModule selectedModule : selectedModuleList) {
                    int moduleNodeAddress = selectedModule.getNodeAddress();
                    if (keyNodeAddress == moduleNodeAddress
                            || (MeasurementHelper.isProbeNode(keyNodeAddress)
                                    && MeasurementHelper.isProbeNode(moduleNodeAddress))) {
                        bFound = true;
                        break;
                    }
                }

                // Each missing node address is listed once, however many of its signals the
                // configuration holds.
                if (!bFound && !missingModules.contains(key.getNodeAddress())) {
                    missingModules.add(key.getNodeAddress());
                }
            }

            if (!missingModules.isEmpty()) {
                String content = Translator.getMessage("datalogger.missing.modules");
                StringBuffer buff = new StringBuffer();

                for (int i = 0; i < missingModules.size(); i++) {
                    Integer nodeAddress = missingModules.get(i);
                    // Module names come from the current vehicle. Without a vehicle, neither the
                    // name nor the comma separator is appended for that address.
                    VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();

                    if (vehicleData != null) {
                        String name = vehicleData.getModuleAcronym(nodeAddress);
                        buff.append(name);

                        // The separator goes only between entries. Example: missing addresses with
                        // acronyms A and B give "A, B".
                        if (i < (missingModules.size() - 1)) {
                            buff.append(", ");
                        }
                    }
                }

                // The joined acronyms are passed as the single format argument to the translated
                // message, shown in a 500 by 250 notifier.
                String dialogString = String.format(content, buff);
                NotifierDialogPopup.notifyMain(Translator.getMessage("fdt.warn"), dialogString, 500, 250);
            }
        }
    }

    /**
     * Exports one configuration to a zip chosen by the user. The dialog's default file name is the
     * description cut to at most 32 characters plus the suffix _sig_grp. A null configuration
     * shows the no-selection popup instead, and a cancelled dialog exports nothing.
     */
    private void exportConfig(LiveDisplayConfiguration ldconfig) {
        if (ldconfig == null) {
            // Popup asking to select a configuration
            String[] messages = new String[] {
                    "playback.no.selection"
            };
            SimplePopup popup = new SimplePopup("pid.groups", messages, "fdt.ok", false);
            popup.setParentBasePopup(this);
            popup.doModal();
        }
        else {
            Shell shell = getShell();
            Path path = null;
            int maxlength = 32;
            String description = ldconfig.getDescription();
            // Example: a 40-character description keeps its first 32 characters, and a
            // 20-character one is used whole.
            if (maxlength < description.length()) {
                description = description.substring(0, maxlength);
            }
            // The popup's shell is opened before the save dialog, which takes that shell as its
            // parent.
            shell.open();
            FileDialog dialog = new FileDialog(shell, SWT.SAVE);
            dialog.setFilterNames(new String[] {
                    "Zip Files"
            });
            dialog.setFilterExtensions(new String[] {
                    "*.zip"
            });
            dialog.setFilterPath(FileSystemView.getFileSystemView().getDefaultDirectory().toString());
            dialog.setFileName(description + "_sig_grp");

            String filePath = dialog.open();

            if (filePath != null) {
                path = Paths.get(filePath);

                Set<LiveDisplayConfiguration> configs = new HashSet<LiveDisplayConfiguration>();
                configs.add(ldconfig);

                // Invoke ExportLiveDisplayConfiguration command
                CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
                commandInvoker.invoke(new ExportLiveDisplayConfiguration(configs, path.toUri()));
            }

        }
    }

    /**
     * Resolves the configuration by description and fires the module retrieval event. Nothing
     * happens when the popup was given no configuration set.
     */
    protected void retrieveSelectedModulesForDescription(String selectedDescription) {
        if (signalSelectionConfigurationsSet != null) {


            getSelectedConfiguration(selectedDescription);
            performModuleRetrievalEvent(chosenSignalSelectionConfiguration);
        }
    }

    /**
     * Shows a Cancel/OK confirmation and deletes the checked configuration only when
     * getUserSelection returns 64 and the cached set is not empty. Deletion runs the delete
     * command for its id, removes it from LiveDisplaySignalConfig and marks it unchecked.
     */
    private void deleteLiveDisplayConfig() {
        // Popup to confirm for Delete
        String[] messages = new String[] {
                "playback.confirm.delete"
        };
        SimplePopup confirmPopup = new SimplePopup("pid.group.confirm.delete.title", messages, "fdt.cancel",
                "fdt.ok");
        confirmPopup.setParentBasePopup(this);
        confirmPopup.doModal();
        int response = confirmPopup.getUserSelection();
        // Get the list of files selected for deletion.
        List<String> selectedIdList = new ArrayList<>();
        Set<LiveDisplayConfiguration> configs = LiveDisplaySignalConfig.getAllConfigs();
        if ((response == 64) && !configs.isEmpty()) {
            LiveDisplayConfiguration selectedLiveDisplayConfiguration = getSelectedLiveDisplayConfiguration();
            selectedIdList.add(selectedLiveDisplayConfiguration.getId());
            if (!selectedIdList.isEmpty()) {
                // Invoke DeleteLiveDisplayConfiguration command
                CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
                commandInvoker.invoke(new DeleteLiveDisplayConfiguration(selectedIdList));
                LiveDisplaySignalConfig.removeSignalConfig(selectedLiveDisplayConfiguration);
                setCheckedState(selectedLiveDisplayConfiguration, false);
            }
        }
    }

    /**
     * Same lookup as retrieveSelectedModulesForDescription, but fires the signal retrieval event
     * used by the parameter-select path.
     */
    protected void retrieveSelectedSignalsForDescription(String selectedDescription) { // Signal selection
                                                                                      // selected in
                                                                                      // retrieve
                                                                                      // tab
        if (signalSelectionConfigurationsSet != null) {
            getSelectedConfiguration(selectedDescription);
            performSignalRetrievalEvent(chosenSignalSelectionConfiguration);
        }
    }

    /**
     * Takes the first configuration whose description equals the given one exactly, case included.
     * populateTable's filter, by contrast, ignores case.
     */
    private void getSelectedConfiguration(String selectedDescription) { // get the selected Signal Selection
                                                                        // configuration based on
                                                                        // description
        for (LiveDisplayConfiguration signalSelectionConfig : signalSelectionConfigurationsSet) {
            if (signalSelectionConfig.getDescription().equals(selectedDescription)) {
                chosenSignalSelectionConfiguration = signalSelectionConfig;
                break;
            }
        }
    }

    /**
     * Returns the first checked configuration in the set's iteration order, or null when none is
     * checked. Rows are only ever checked one at a time by clicks, so at most one normally
     * qualifies.
     */
    private LiveDisplayConfiguration getSelectedLiveDisplayConfiguration() {
        for (LiveDisplayConfiguration selectedLiveDisplayConfiguration : signalSelectionConfigurationsSet) {
            if (getCheckedState(selectedLiveDisplayConfiguration, checkedState)) {
                return selectedLiveDisplayConfiguration;
            }
        }
        return null;
    }

    /**
     * Converts the Signal-keyed map to SignalId keys and adds each signal's module to
     * selectedModules without clearing it first. It stores the map on whichever view is present,
     * then posts the event to listeners with asyncExec. The listeners therefore run after the Open
     * handler has returned and disposed the popup.
     */
    private void performSignalRetrievalEvent(LiveDisplayConfiguration chosenSignalSelectionConfiguration) { // This
                                                                                                           // method
                                                                                                           // notifies
                                                                                                           // the
                                                                                                           // listener
                                                                                                           // about
                                                                                                           // signal
                                                                                                           // selection
                                                                                                           // retrieval
        Map<SignalId, SignalLiveDisplayConfiguration> signalConfigurations = new HashMap<>();
        Map<Signal, SignalLiveDisplayConfiguration> signalConfig = chosenSignalSelectionConfiguration
                .getSignalLiveDisplayConfigurations();
        if (!chosenSignalSelectionConfiguration.getSignalLiveDisplayConfigurations().isEmpty()) {
            for (Entry<Signal, SignalLiveDisplayConfiguration> e : signalConfig.entrySet()) {
                Signal tempSignal = e.getKey();
                SignalId tempID = new SignalId(tempSignal.getNodeAddress(), tempSignal.getName(),
                        tempSignal.getSignalId(), tempSignal.getLsb(), tempSignal.getMsb());
                selectedModules.add(tempSignal.getModule());
                signalConfigurations.put(tempID, e.getValue());
            }
        }
        final SignalRetrievalEvent signalRetrievalEvent = new SignalRetrievalEvent(this, signalConfigurations);
        if (null != appView) {
            appView.setRetrievedConfigFromModuleSelect(signalConfigurations);
        }
        else {
            rdAppView.setRetrievedConfigFromModuleSelect(signalConfigurations);
        }
        final Display display = Display.getDefault();
        if ((display != null) && !display.isDisposed()) {
            display.asyncExec(new Runnable() {
                @Override
                public void run() {
                    SignalRetrievalEvent.notifySignalRetrieval(listeners, signalRetrievalEvent);
                }
            });
        }

    }

    /**
     * Builds a signal-to-module map and a SignalId-keyed configuration map for the module
     * retrieval event. It clears selectedModules and refills it from the configuration's signals.
     * The SignalId list is passed to the view only when the configuration has signals. Listeners
     * are notified through asyncExec, after the Open handler finishes.
     */
    private void performModuleRetrievalEvent(LiveDisplayConfiguration chosenSignalSelectionConfiguration) { // This
                                                                                                           // method
                                                                                                           // notifies
                                                                                                           // the
                                                                                                           // listener
                                                                                                           // about
                                                                                                           // module
                                                                                                           // retrieval
        Map<Signal, Module> selectedSignalsAndModules = new HashMap<>();
        Map<SignalId, SignalLiveDisplayConfiguration> signalConfigurations = new HashMap<>();
        Map<Signal, SignalLiveDisplayConfiguration> signalConfig = chosenSignalSelectionConfiguration
                .getSignalLiveDisplayConfigurations();
        selectedModules.clear();
        if (!chosenSignalSelectionConfiguration.getSignalLiveDisplayConfigurations().isEmpty()) {
            List<SignalId> signalId = new ArrayList<>();
            for (Entry<Signal, SignalLiveDisplayConfiguration> e : signalConfig.entrySet()) {
                Signal tempSignal = e.getKey();
                SignalId tempID = new SignalId(tempSignal.getNodeAddress(), tempSignal.getName(),
                        tempSignal.getSignalId(), tempSignal.getLsb(), tempSignal.getMsb());
                selectedSignalsAndModules.put(tempSignal, tempSignal.getModule());
                selectedModules.add(tempSignal.getModule());
                signalConfigurations.put(tempID, e.getValue());
                signalId.add(tempID);
            }
            if (null != appView) {
                appView.setSignalValue(signalId);
            }
            else {
                rdAppView.setSignalValue(signalId);
            }
        }
        final ModuleRetrievalEvent moduleRetrievalEvent = new ModuleRetrievalEvent(this, selectedSignalsAndModules,
                signalConfigurations);
        final Display display = Display.getDefault();
        if ((display != null) && !display.isDisposed()) {
            display.asyncExec(new Runnable() {
                @Override
                public void run() {
                    ModuleRetrievalEvent.notifyModulesRetrieval(moduleRetrievalListeners, moduleRetrievalEvent);
                }
            });
        }
    }

    private void saveSignals(boolean saveDisplaySettings) {
        // The description may duplicate an existing one; the modify listener's warning does not
        // block saving. The Save button stays disabled while the text is empty.
        String descriptionEntered = saveSignalSelectionText.getText();
        Map<Signal, SignalLiveDisplayConfiguration> newsignalSelectionConfigurations = new HashMap<>();


        // When the popup was opened without a signal map, the current live display screen builds
        // one, and that map is kept in the field.
        if (null == signalSelectionConfigurations) {
            if (null != appView) {
                signalSelectionConfigurations = appView.getLiveDisplayScreen().createSignalConfigurationMap();
            }
            else {
                signalSelectionConfigurations = rdAppView.getLiveDisplayScreen().createSignalConfigurationMap();
            }
        }


        for (Map.Entry<Signal, SignalLiveDisplayConfiguration> entry : signalSelectionConfigurations.entrySet()) {
            // With display settings off, every signal is kept but its value is stored as null, so
            // only the signal list is saved.
            if (saveDisplaySettings) {
                newsignalSelectionConfigurations.put(entry.getKey(), entry.getValue());
            }
            else {
                newsignalSelectionConfigurations.put(entry.getKey(), null);
            }
        }

        // Example: with no capture settings, a save stores playback 15 and pre-trigger 9.
        // Otherwise both durations are read from the capture settings.
        if (null != capturedetails) {
            LiveDisplaySignalConfig.saveConfigurations(descriptionEntered, newsignalSelectionConfigurations,
                    capturedetails.getPlayBackDuration(), capturedetails.getPreTriggerDuration());
        }
        else {
            LiveDisplaySignalConfig.saveConfigurations(descriptionEntered, newsignalSelectionConfigurations, 15, 9);
        }
    }

    /**
     * Adds an invisible placeholder button of the given unscaled height. Because GridLayout still
     * lays out invisible controls, it reserves vertical space.
     */
    private void createDummyButton(int hight) {
        ButtonWidget emptyButton = createButton(SWT.NONE, "");
        GridData gridData = new GridData();
        gridData.heightHint = DisplayScaling.scaleToDpiY(hight);
        emptyButton.setLayoutData(gridData);
        emptyButton.setVisible(false);
    }

    /**
     * Pressing the header close button turns fast track off in the strategy, disposes the popup
     * and clears the registration in LiveDisplaySignalConfig.
     */
    private void createCloseButton() {
        closeButtonX = getHeader().getCloseButton();
        closeButtonX.addMouseListener(new MouseAdapter() {
            // Method invoked on mouse click
            @Override
            public void mouseDown(MouseEvent me) {
                DetermineHmiRDStrategy.getStrategy(isCfrMode).setFastTrack(false);
                dispose();
                LiveDisplaySignalConfig.setDialogPopup(null);
            }
        });
    }

    /**
     * Lays the content area out as one column, stretches the tab bar across it, and creates a
     * TabPane below it that the tab bar then uses to show each tab's page.
     */
    private static void createTabbedViewUtil(Theme theme, TabBar tabBar, Composite contentArea, TabOptions options) {
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(8);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(8);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiY(0);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiX(0);
        contentArea.setLayout(gridLayout);

        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
        tabBar.setLayoutData(gd);

        final TabPane tabPane = new TabPane(contentArea, SWT.NONE, options);
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = false;
        gd.horizontalAlignment = SWT.FILL;
        tabPane.setLayoutData(gd);
        tabBar.setTabPane(tabPane);

    }

    /**
     * Creates the UI for save signals tab.
     *
     * @param signalSelectionConfigurations - Signal selection configurations.
     * @return The composite widget for saving signal selection configuration
     */
    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    private Composite createSaveTabArea(Map<Signal, SignalLiveDisplayConfiguration> signalSelectionConfigurations,
            CaptureSettings capturedetails, boolean savecheckBoxEnabled) {
        // The save tab is always added, but its input area is built only when isSaveEnabled.
        // Otherwise the tab is disabled and saveCheckBox and saveSignalSelectionText stay null,
        // which the Save handler and doModal check for.
        saveTabView = tabBar.addTab("saveConfigTabId", Translator.getMessage("datalogger.save"), null, null, null, false,
                false);
        if (!isSaveEnabled()) {
            // Enabling/Disabling save tab
            tabBar.findTab(saveTabView).setEnabled(false);
        } else {
            tabBar.findTab(saveTabView).setEnabled(true);
            createInputArea(savecheckBoxEnabled);
        }
        return saveTabView;
    }

    /**
     * Builds the bordered save form: a header title, a description label, the text field, the
     * save-display-settings check box and a red status line. The Save button starts disabled, and
     * a modify listener on the text enables it and shows status messages.
     */
    private void createInputArea(boolean savecheckBoxEnabled) {
        // Setting options
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(8);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(8);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(0);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(0);
        saveTabView.setLayout(gridLayout);

        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
        gd.verticalAlignment = SWT.FILL;
        saveTabView.setLayoutData(gd);

        Composite innerContentArea = new Composite(saveTabView, SWT.BORDER);
        GridData gd1 = new GridData();
        gd1.grabExcessHorizontalSpace = true;
        gd1.grabExcessVerticalSpace = true;
        gd1.horizontalAlignment = SWT.FILL;
        gd1.verticalAlignment = SWT.FILL;
        innerContentArea.setLayoutData(gd1);
        innerContentArea.setBackground(theme.getColor(ThemeItem.APP_PANEL_BG_COLOR));

        gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(8);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(8);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(0);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(5);
        innerContentArea.setLayout(gridLayout);

        // Inner header area with the title
        Composite innerHeaderContentArea = new Composite(innerContentArea, SWT.NONE);
        GridData gd2 = new GridData();
        gd2.grabExcessHorizontalSpace = true;
        gd2.grabExcessVerticalSpace = false;
        gd2.horizontalAlignment = SWT.FILL;
        innerHeaderContentArea.setLayoutData(gd2);
        innerHeaderContentArea.setBackground(theme.getColor(ThemeItem.HOST_POPUP_HEADER_BG_COLOR_1));

        gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(5);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(5);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(0);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(5);
        innerHeaderContentArea.setLayout(gridLayout);

        String title = Translator.getMessage("datalogger.parameterselect.save.selected.signals");
        Font headerFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD);
        Label titlelabel = new Label(innerHeaderContentArea, 1073741824);
        titlelabel.setText(title);
        titlelabel.setFont(headerFont);
        titlelabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_HEADER_FG_COLOR_1));
        GridData gd3 = new GridData();
        gd3.grabExcessHorizontalSpace = true;
        gd3.grabExcessVerticalSpace = true;
        gd3.horizontalAlignment = SWT.LEFT;
        titlelabel.setLayoutData(gd3);

        Label saveDescriptionLabel = new Label(innerContentArea, SWT.NONE);
        saveDescriptionLabel.setFont(ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD));
        saveDescriptionLabel.setText(
                Translator.getMessage("datalogger.parameterselect.save.signals.description"));
        saveDescriptionLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        GridData gd4 = new GridData();
        gd4.grabExcessHorizontalSpace = true;
        gd4.horizontalAlignment = SWT.FILL;
        gd4.verticalAlignment = GridData.CENTER;
        saveDescriptionLabel.setLayoutData(gd4);

        saveSignalSelectionText = new Text(innerContentArea, SWT.BORDER);
        GridData gd5 = new GridData();
        gd5.grabExcessHorizontalSpace = true;
        gd5.horizontalAlignment = SWT.FILL;
        gd5.verticalAlignment = GridData.CENTER;
        saveSignalSelectionText.setLayoutData(gd5);
        saveSignalSelectionText.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        saveSignalSelectionText.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));
        // Relies on createButtons having run; the button stays disabled until the first non-empty
        // description is typed.
        saveButton.setEnabled(false);

        // An empty text disables Save and shows the empty-description message. A non-empty text
        // enables Save, then shows the exists message when LiveDisplaySignalConfig already has
        // that description and hides the status line otherwise. Each branch re-lays out the shell.
        saveSignalSelectionText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent event) {

                String descriptionEntered = saveSignalSelectionText.getText();

                if (descriptionEntered.isEmpty()) {
                    if (null != saveButton) {
                        saveButton.setEnabled(false);
                    }
                    String status = Translator.getMessage("datalogger.parameterselect.saveWithEmptyDesc");
                    // saveStatusLabel is created further down in this method. The listener only
                    // runs on later edits, by which time the label exists.
                    saveStatusLabel.setText(status);
                    saveStatusLabel.setVisible(true);
                    getShell().layout(true);

                } else {
                    if (null != saveButton) {
                        saveButton.setEnabled(true);
                    }
                    boolean exists = LiveDisplaySignalConfig.descriptionExists(descriptionEntered);

                    if (exists) {
                        String status = String.format(Translator.getMessage("signal.selection.description.exists"),
                                descriptionEntered);
                        saveStatusLabel.setText(status);
                        saveStatusLabel.setVisible(true);
                        getShell().layout(true);
                    } else {
                        saveStatusLabel.setText("");
                        saveStatusLabel.setVisible(false);
                        getShell().layout(true);
                    }
                }
            }
        });

        Composite seperator = new Composite(innerContentArea, SWT.NONE);
        GridData separatorGd = new GridData();
        separatorGd.horizontalSpan = 2;
        separatorGd.heightHint = DisplayScaling.scaleToDpiY(4);
        seperator.setLayoutData(separatorGd);
        // The check box's initial state comes from the view's saved setting in addCheckField, and
        // its enabled state from the constructor argument.
        saveCheckBox = addCheckField(innerContentArea,
                Translator.getMessage("datalogger.parameterselect.save.checkBox"), savecheckBoxEnabled);

        saveStatusLabel = new Label(innerContentArea, SWT.NONE | SWT.WRAP);
        saveStatusLabel.setFont(ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD));
        saveStatusLabel.setForeground(theme.getColor(ThemeItem.RED_COLOR));
        GridData gd6 = new GridData();
        gd6.horizontalAlignment = SWT.FILL;
        // Fixed 20-pixel height, scaled, so the form keeps its size whether or not a status
        // message is shown.
        gd6.minimumHeight = DisplayScaling.scaleToDpiY(20);
        gd6.heightHint = DisplayScaling.scaleToDpiY(20);
        saveStatusLabel.setLayoutData(gd6);
    }

    /**
     * Creates the retrieve table with its columns and content.
     *
     */
    private void createRetrieveInputArea(Set<LiveDisplayConfiguration> signalSelectionConfigurationsSet) {
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(0);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(0);
        retrieveTabView.setLayout(gridLayout);

        // Overwrites the shared font field with REGULAR_BOLD. Labels built after this point and
        // the table header use it.
        fieldLabelFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD);

        retrieveTable = new Table(retrieveTabView, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);

        retrieveTable.setForeground(theme.getColor(ThemeItem.BLACK_COLOR));
        retrieveTable.setBackground(theme.getColor(ThemeItem.WHITE_COLOR));
        retrieveTable.setLinesVisible(true);
        retrieveTable.setHeaderVisible(true);
        retrieveTable.setFont(fieldLabelFont);
        GridData gd1 = new GridData();
        gd1.grabExcessHorizontalSpace = true;
        gd1.horizontalAlignment = SWT.FILL;
        gd1.grabExcessVerticalSpace = true;
        gd1.verticalAlignment = SWT.FILL;
        gd1.heightHint = DisplayScaling.scaleToDpiY(200);
        gd1.widthHint = DisplayScaling.scaleToDpiX(285);
        retrieveTable.setLayoutData(gd1);

        // Create a columns - Date, Type, Vechile, FileDesc, CheckBox

        retrieveDateColumn = new TableColumn(retrieveTable, SWT.NONE);
        retrieveDateColumn.setText(Translator.getMessage("eventViewer.sessions.date"));
        retrieveDateColumn.setAlignment(SWT.CENTER);
        retrieveDateColumn.setResizable(false);

        retrieveTypeColumn = new TableColumn(retrieveTable, SWT.NONE);
        retrieveTypeColumn.setText(Translator.getMessage("fdt.type"));
        retrieveTypeColumn.setAlignment(SWT.CENTER);
        retrieveTypeColumn.setResizable(false);

        retrieveVehicleColumn = new TableColumn(retrieveTable, SWT.NONE);
        retrieveVehicleColumn.setText(Translator.getMessage("fdt.created.with"));
        retrieveVehicleColumn.setAlignment(SWT.CENTER);
        retrieveVehicleColumn.setResizable(false);

        retrieveFileDescColumn = new TableColumn(retrieveTable, SWT.NONE);
        retrieveFileDescColumn.setText(Translator.getMessage("playback.file.desc"));
        retrieveFileDescColumn.setAlignment(SWT.CENTER);
        retrieveFileDescColumn.setResizable(false);

        retrieveCheckBoxColumn = new TableColumn(retrieveTable, SWT.CENTER);
        retrieveCheckBoxColumn.setText(Translator.getMessage("otx.select"));
        retrieveCheckBoxColumn.setToolTipText(Translator.getMessage("otx.select"));
        retrieveCheckBoxColumn.setAlignment(SWT.CENTER);
        retrieveCheckBoxColumn.setResizable(false);

        // Every resize reapplies fixed column widths, so the packed widths set below last only
        // until the first resize event.
        retrieveTable.addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent e) {
                resizeTableColumns();
            }
        });

        retrieveTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                onTableClick(e);
            }
        });

        // Each painted cell of the select column gets the checked or unchecked image according to
        // checkedState.
        retrieveTable.addListener(SWT.PaintItem, new Listener() {
            @Override
            public void handleEvent(Event e) {
                tablePaintItemEvent(e, retrieveTable, checkedState);
            }
        });

        retrieveTable.addListener(SWT.MeasureItem, new Listener() {
            @Override
            public void handleEvent(Event e) {
                tableMeasureItemEvent(e);
            }

            private void tableMeasureItemEvent(Event e) {
                int dpiScaledRowDivHeight = DisplayScaling.scaleToDpiY(ROW_DIVIDER_HEIGHT);
                // Example: font height 16 and a scaled divider of 1 give 32 + 2 = 34. max(34, 10 +
                // 2) keeps 34, so a row is always at least two text lines tall.
                e.height = (e.gc.getFontMetrics().getHeight() * 2) + (2 * dpiScaledRowDivHeight);
                e.height = Math.max(e.height, DisplayScaling.scaleToDpiY(10) + (2 * dpiScaledRowDivHeight));
            }
        });

        // Packs all five columns, including the select column at CHECKBOX_COLUMN_INDEX.
        for (int i = 0; i < 5; i++) {
            retrieveTable.getColumn(i).pack();
        }
        // Content of the retrieve table
        populateTable(signalSelectionConfigurationsSet);

    }

    /**
     * Rebuilds every row on the UI thread through syncExec, so callers on worker threads can use
     * it. A null set leaves the table unchanged. Each listed configuration is reset to unchecked
     * and stored as its row's data, and its time string is read as epoch milliseconds; a
     * non-numeric value makes Long.parseLong throw.
     */
    void populateTable(final Set<LiveDisplayConfiguration> signalSelectionConfigurationsSet) {
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                if (signalSelectionConfigurationsSet != null) {
                    Font textLabelFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL);
                    retrieveTable.removeAll();
                    for (LiveDisplayConfiguration signalSelectionConfiguration : signalSelectionConfigurationsSet) {
                        if (!signalSelectionConfiguration.getDescription()
                                .equalsIgnoreCase(DL_DEFAULT_CONFIG)
                                && !signalSelectionConfiguration.getDescription()
                                        .equalsIgnoreCase(DL_LAST_CONFIG)) {

                            TableItem item = new TableItem(retrieveTable, SWT.NONE);
                            String dateTime = signalSelectionConfiguration.getTime();
                            long date = Long.parseLong(dateTime);
                            // The pattern prints an abbreviated month, a two-digit day, the year
                            // and a 12-hour time with seconds and an AM/PM marker, in the default
                            // locale and time zone.
                            item.setText(0, new SimpleDateFormat("MMM dd, yyyy hh:mm:ss a").format(new Date(date)));
                            item.setFont(0, textLabelFont);
                            item.setText(1, signalSelectionConfiguration.getType());
                            item.setFont(1, textLabelFont);
                            item.setText(2, signalSelectionConfiguration.getEngineModel());
                            item.setFont(2, textLabelFont);
                            item.setText(DESC_COLUMN_INDEX, signalSelectionConfiguration.getDescription());
                            item.setFont(DESC_COLUMN_INDEX, textLabelFont);
                            item.setData(signalSelectionConfiguration);
                            setCheckedState(signalSelectionConfiguration, Boolean.FALSE);
                        }
                    }
                }
            }
        });

    }

    /**
     * A click on a row first makes it the only checked row. If the click also falls inside the
     * description cell, a Text editor opens over that cell. When the editor loses focus, the new
     * description is applied: an empty one only shows the watermark, and a non-empty one renames
     * the configuration and saves it.
     */
    void onTableClick(MouseEvent e) {
        final Point point = new Point(e.x, e.y);
        final TableItem tableItem = findTableItem(point);
        if (null != tableItem) {
            onClickRetrieveTableItem(tableItem);
            Rectangle rect1 = tableItem.getBounds(DESC_COLUMN_INDEX);
            if (rect1.contains(point)) {
                // A fresh TableEditor is made on every click, and both it and its Text are
                // disposed when the Text loses focus.
                final TableEditor editor = new TableEditor(retrieveTable);
                editor.horizontalAlignment = SWT.LEFT;
                editor.grabHorizontal = true;
                editor.minimumWidth = DisplayScaling.scaleToDpiX(50);
                Control oldEditor = editor.getEditor();
                if (oldEditor != null) {
                    oldEditor.dispose();
                }
                final Text newEditor = new Text(retrieveTable, SWT.NONE);
                final LiveDisplayConfiguration liveDisplayConfiguration = (LiveDisplayConfiguration) tableItem
                        .getData();
                final String configFileDescription = liveDisplayConfiguration.getDescription();
                newEditor.setText(configFileDescription);
                newEditor.addFocusListener(new FocusAdapter() {

                    @Override
                    public void focusLost(FocusEvent evt) {
                        // The check state is read before the entry is removed, and
                        // checkConfigForModifyDescription puts it back under the renamed object,
                        // so renaming keeps the row checked or unchecked.
                        final boolean isSelected = SaveRetrievalConfigPopup.this.getCheckedState(
                                liveDisplayConfiguration,
                                checkedState);
                        checkedState.remove(liveDisplayConfiguration);
                        final String newFileDescription = newEditor.getText();
                        Set<LiveDisplayConfiguration> allModifyConfigs = checkConfigForModifyDescription(
                                liveDisplayConfiguration,
                                configFileDescription, isSelected,
                                newFileDescription);

                        if (!tableItem.isDisposed()) {
                            // An empty description only shows the translated watermark text in the
                            // tab-item colour; nothing is saved. The configuration object has
                            // still been renamed to the empty string by the call above.
                            if ((newFileDescription == null) || newFileDescription.isEmpty()) {
                                tableItem.setForeground(DESC_COLUMN_INDEX,
                                        theme.getColor(ThemeItem.APP_TAB_ITEM_FG_COLOR_1));
                                tableItem.setText(DESC_COLUMN_INDEX, Translator.getMessage("watermark.text"));
                            }
                            else {
                                tableItem.setForeground(DESC_COLUMN_INDEX, theme.getColor(ThemeItem.APP_FG_COLOR));
                                tableItem.setText(DESC_COLUMN_INDEX, newFileDescription);
                                // The configuration keeps its signals and both durations, and is
                                // saved again under the new description after the cached set is
                                // replaced with the edited one.
                                int playBackDuration = liveDisplayConfiguration.getPlaybackDuration();
                                int preTriggerDuration = liveDisplayConfiguration.getPreTriggerDuration();
                                Map<Signal, SignalLiveDisplayConfiguration> signalLiveDisplayConfigurations = liveDisplayConfiguration
                                        .getSignalLiveDisplayConfigurations();
                                LiveDisplaySignalConfig.setAllConfigs(allModifyConfigs);
                                LiveDisplaySignalConfig.saveConfigurations(newFileDescription,
                                        signalLiveDisplayConfigurations,
                                        playBackDuration, preTriggerDuration);
                            }
                        }
                        editor.getEditor().dispose();
                        editor.dispose();
                        retrieveTable.redraw();
                    }

                    // Takes the cached configuration set. For a non-empty new description, it
                    // removes the edited object whenever some entry has the old description
                    // (ignoring case), renames the object and adds it back. An empty description
                    // renames the object without adding it. The object leaves the set while it
                    // still has its old description and returns after the rename.
                    private Set<LiveDisplayConfiguration> checkConfigForModifyDescription(
                            final LiveDisplayConfiguration liveDisplayConfiguration, final String configFileDescription,
                            final boolean isSelected, final String newFileDescription) {
                        // Get List of Config
                        Set<LiveDisplayConfiguration> allModifyConfigs = LiveDisplaySignalConfig.getAllConfigs();
                        // check for edit description config contains the
                        // allConfigs
                        if ((newFileDescription != null) && !newFileDescription.isEmpty()) {
                            for (LiveDisplayConfiguration config : allModifyConfigs) {
                                if (config.getDescription().equalsIgnoreCase(configFileDescription)) {
                                    allModifyConfigs.remove(liveDisplayConfiguration);
                                    break;
                                }
                            }
                        }
                        // change description to new description
                        liveDisplayConfiguration.setDescription(newFileDescription);
                        // add the liveDisplayConfiguration to allConfig
                        if ((newFileDescription != null) && !newFileDescription.isEmpty()) {
                            allModifyConfigs.add(liveDisplayConfiguration);
                        }
                        checkedState.put(liveDisplayConfiguration, isSelected);
                        return allModifyConfigs;

                    }
                });
                // The editor is attached only while the row still exists. Selecting all text means
                // typing replaces the old description.
                if (!tableItem.isDisposed()) {
                    newEditor.selectAll();
                    newEditor.setFocus();
                    editor.setEditor(newEditor, tableItem, DESC_COLUMN_INDEX);

                }
            }
        }

    }

    /**
     * Remembers the row's description for Open and sets its check state. unCheckOtherItems clears
     * every checked row, this one included, so the state read next is always false and each click
     * leaves this row checked. The table is redrawn to repaint the check images.
     */
    private void onClickRetrieveTableItem(TableItem tableItem) {

        LiveDisplayConfiguration liveDisplayConfiguration = (LiveDisplayConfiguration) tableItem.getData();
        if (null != liveDisplayConfiguration) {

            unCheckOtherItems();
            selectedLiveDisplayConfigDescription = liveDisplayConfiguration.getDescription();
            boolean currentCheckedState = getCheckedState(liveDisplayConfiguration, checkedState);
            boolean newCheckedState = !currentCheckedState;
            setCheckedState(liveDisplayConfiguration, newCheckedState);
        }

        retrieveTable.redraw();
    }

    /**
     * Unchecks every row currently checked, walking the table items and their stored
     * configurations.
     */
    private void unCheckOtherItems() {
        for ( TableItem otherTableItem : retrieveTable.getItems() ) {
            if (getCheckedState((LiveDisplayConfiguration) otherTableItem.getData(), checkedState)) {
                setCheckedState((LiveDisplayConfiguration) otherTableItem.getData(), false);
            }
        }
    }

    private TableItem findTableItem(Point point) {
        // Table.getItem(Point) returns null when the point is below the last row, which
        // onTableClick checks for.
        return retrieveTable.getItem(point);
    }

    /**
     * Fixed unscaled widths of 170, 70, 260, 220 and 60, 780 in total before DPI scaling, applied
     * regardless of the table's current width.
     */
    private void resizeTableColumns() {
        int dateColumnWidth = DisplayScaling.scaleToDpiX(170);
        int typeColumnWidth = DisplayScaling.scaleToDpiX(70);
        int vehicleColumnWidth = DisplayScaling.scaleToDpiX(260);
        int fileDescColumnWidth = DisplayScaling.scaleToDpiX(220);
        int checkboxColumnWidth = DisplayScaling.scaleToDpiX(60);

        retrieveCheckBoxColumn.setWidth(checkboxColumnWidth);
        retrieveDateColumn.setWidth(dateColumnWidth);
        retrieveTypeColumn.setWidth(typeColumnWidth);
        retrieveVehicleColumn.setWidth(vehicleColumnWidth);
        retrieveFileDescColumn.setWidth(fileDescColumnWidth);
    }

    /**
     * Adds the check box for saving the display settings with the configuration.
     *
     * @param contentArea - the composite to which the check box will be added
     * @param fieldName   - check field text label
     */
    private Button addCheckField(Composite contentArea, String fieldName, boolean enabledState) {
        Composite checkfieldComposite = new Composite(contentArea, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(0);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(0);
        checkfieldComposite.setLayout(gridLayout);
        Button button = new Button(checkfieldComposite, SWT.CHECK);


        if (null != appView) {
            setSelectionState(appView.isSaveDisplaySettings());
        }
        else {
            setSelectionState(rdAppView.isSaveDisplaySettings());
        }

        button.setSelection(selectionState);
        button.setEnabled(enabledState);
        button.setToolTipText(Translator.getMessage("datalogger.parameterSelect.saveCheckboxHoverText"));
        GridData gd = new GridData();
        gd.widthHint = DisplayScaling.scaleToDpiX(40);
        button.setLayoutData(gd);
        // Create label
        Label checkboxLabel = new Label(checkfieldComposite, SWT.NONE);
        checkboxLabel.setText(fieldName);
        // Uses whatever fieldLabelFont holds at this point; createRetrieveInputArea and
        // addCheckboxSelection assign it only later in the constructor.
        checkboxLabel.setFont(fieldLabelFont);
        checkboxLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        checkboxLabel.setToolTipText(Translator.getMessage("datalogger.parameterSelect.saveCheckboxHoverText"));
        gd = new GridData();
        checkboxLabel.setLayoutData(gd);
        checkfieldComposite.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_BG_COLOR_1));
        return button;
    }

    /**
     * Creates the UI for retrieve tab.
     *
     * @return The composite widget for retrieving saved signal selection
     *         configurations.
     */
    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    private Composite createRetrieveTabArea(Set<LiveDisplayConfiguration> signalSelectionConfigurationsSet) {
        // The retrieve tab is disabled when the popup comes from live display, and the tooltip
        // telling the user to return to parameter select is set on the whole tab bar. The table is
        // built in every case.
        retrieveTabView = tabBar.addTab("retrieveConfigTabId", Translator.getMessage("datalogger.retrieve"),
                null, null, null, false, false);
        if (LIVE_DISPLAY == requestFromScreen) {
            tabBar.findTab(retrieveTabView).setEnabled(false);
            tabBar.setToolTipText(Translator.getMessage("return.param.select.to.retrieve"));
        }
        else {
            tabBar.findTab(retrieveTabView).setEnabled(true);
        }
        createRetrieveInputArea(signalSelectionConfigurationsSet);
        return retrieveTabView;
    }

    void retrievePaintItemEvent(Event e) {

        if (e.index == CHECKBOX_COLUMN_INDEX) {
            TableItem tableItem = (TableItem) e.item;
            if (tableItem.getText(CHECKBOX_COLUMN_INDEX).isEmpty()) {
                Image tempImage = ScaledImage.createDpiScaledImage("fdt-general-check-box-unchecked.png");
                int tmpWidth = retrieveTable.getColumn(e.index).getWidth();

                int tmpHeight = tableItem.getBounds().height;
                int tmpX = tempImage.getBounds().width;
                // Centres the unchecked image in the cell with the same arithmetic as
                // tablePaintItemEvent, creating a new image each time it draws.
                tmpX = (tmpWidth) / 2 - (tmpX / 2);

                int tmpY = tempImage.getBounds().height;
                tmpY = tmpHeight / 2 - (tmpY / 2);

                if (tmpX <= 0) {
                    tmpX = e.x;
                }
                else {
                    tmpX += e.x;
                }
                if (tmpY <= 0) {
                    tmpY = e.y;
                }
                else {
                    tmpY += e.y;
                }

                e.gc.drawImage(tempImage, tmpX, tmpY);

            }
        }

    }

    /**
     * Called when an item in a table is to be painted with the related column
     * index.
     *
     * @param e - Event popup to get column index of the particular item in a table.
     * @param tableObj - Table to obtain data.
     * @param checkedStatesMap - List of recorded data objects and boolean value to
     *        denote check box status.
     */
    void tablePaintItemEvent(Event e, Table tableObj, Map<LiveDisplayConfiguration, Boolean> checkedStatesMap) {
        // Obtain column 4 shows the check box column
        if (e.index == CHECKBOX_COLUMN_INDEX) {
            // Replaces tmpImage with the checked or unchecked image for this row before its size
            // is used below.
            TableItem tableItem = liveDisplayConfigTableData(e, checkedStatesMap);
            // Calculate the compensation factor to consider the width of the particular
            // table
            int tmpWidth = tableObj.getColumn(e.index).getWidth();
            // Obtain the height of the particular item/line object which needs to be
            // drawn in
            // the table
            int tmpHeight = tableItem.getBounds().height;
            // Consider the width of the check box image based on the obtained values,
            // calculate the factors to align the check box related to the column width
            int tmpX = tmpImage.getBounds().width;
            // Example: column width 60 and image width 20 give 30 - 10 = 20, added to e.x. Row
            // height 34 and image height 20 give 17 - 10 = 7, added to e.y. A non-positive offset
            // falls back to the cell's own origin.
            tmpX = (tmpWidth) / 2 - (tmpX / 2);
            // Consider the height of the check box image based on the obtained values,
            // calculate the factors to align the check box related to the column width
            int tmpY = tmpImage.getBounds().height;
            tmpY = tmpHeight / 2 - (tmpY / 2);
            if (tmpX <= 0) {
                tmpX = e.x;
            }
            else {
                tmpX += e.x;
            }
            if (tmpY <= 0) {
                tmpY = e.y;
            }
            else {
                tmpY += e.y;
            }

            // The image is drawn 7 unscaled pixels left of the centred position.
            e.gc.drawImage(tmpImage, (tmpX - 7), tmpY);
        }
    }

    /**
     * This function helps in configure the recording data, based on the check box
     * status.
     *
     * @param e - Event popup to get column index of the particular item in a table.
     * @param checkedStatesMap - List of recorded data objects and boolean value to
     *        denote check box status.
     *
     * @return TableItem - Object instance for generated table in the Application.
     */
    private TableItem liveDisplayConfigTableData(Event e, Map<LiveDisplayConfiguration, Boolean> checkedStatesMap) {
        // Get the table item information to get the check box image.
        TableItem tableItem = (TableItem) e.item;
        // Only one check image exists at a time: the previous one is disposed on every paint
        // before the new one is created.
        if (null != tmpImage) {
            tmpImage.dispose();
        }
        LiveDisplayConfiguration recordingData = (LiveDisplayConfiguration) tableItem
                .getData();
        tmpImage = (getCheckedState(recordingData, checkedStatesMap))
                ? ScaledImage.createDpiScaledImage("fdt-general-check-box-checked.png")
                : ScaledImage.createDpiScaledImage("fdt-general-check-box-unchecked.png");
        return tableItem;
    }

    /**
     * Returns the current checked status of the check box.
     *
     * @return boolean
     */
    private boolean getCheckedState(LiveDisplayConfiguration recordData,
            Map<LiveDisplayConfiguration, Boolean> checkedState) {
        // A missing entry or a null argument key gives false, because only Boolean.TRUE counts as
        // checked.
        return Boolean.TRUE.equals(checkedState.get(recordData));
    }

    /**
     * Sets the checked status of the check box.
     *
     * @param state - Boolean value to set the check box status.
     *
     */
    private void setCheckedState(LiveDisplayConfiguration recordData, boolean state) {
        // Entries are only ever added or overwritten here; populateTable resets listed rows but
        // keeps entries of configurations that are no longer listed.
        checkedState.put(recordData, state);
    }

    /**
     * Builds the tab bar's colours from the theme and places the bar, with its pane, in the
     * dialog's contents area. The save and retrieve tabs are added afterwards.
     */
    private void createTabbedView() {
        // Creating the tab bar options and the tab page
        Composite contentArea = getDialogClientArea().getContentsArea();
        TabOptions options = new TabOptions();
        options.setTabBarBackgroundColor(theme.getColor(ThemeItem.APP_TAB_BAR_BG_COLOR_1));
        options.setTabItemBackgroundColor(theme.getColor(ThemeItem.APP_TAB_ITEM_BG_COLOR_1));
        options.setTabItemSelectedBackgroundColor(theme.getColor(ThemeItem.APP_TAB_ITEM_SEL_BG_COLOR_1));
        options.setTabItemDisabledForegroundColor(theme.getColor(ThemeItem.APP_TAB_ITEM_FG_COLOR_1));
        options.setTabItemForegroundColor(theme.getColor(ThemeItem.APP_TAB_ITEM_FG_COLOR_1));
        options.setTabPaneBackgroundColor(theme.getColor(ThemeItem.APP_TAB_PANE_BG_COLOR_1));
        tabBar = new TabBar(contentArea, SWT.NONE, options);
        createTabbedViewUtil(theme, tabBar, contentArea, options);
    }

    private static boolean isSaveEnabled() {
        return isSaveEnabled;
    }

    public static void setSaveEnabled(boolean isSaveEnabled) {
        // Static setter read during construction. It changes the save tab only for popups created
        // after the call.
        SaveRetrievalConfigPopup.isSaveEnabled = isSaveEnabled;
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        int rootCompositeWidth = rootComposite.getSize().x;
        int rootCompositeHeight = rootComposite.getSize().y;
        Point computedSize = super.computeSize(wHint, hHint, changed);
        int minWidth = (minDialogWidth != -1) ? minDialogWidth : DisplayScaling.scaleToDpiX(400);
        int minHeight = (minDialogHeight != -1) ? minDialogHeight : DisplayScaling.scaleToDpiY(200);

        int width = Math.max(computedSize.x, minWidth);
        width = Math.min(width + 600, rootCompositeWidth);
        int height = Math.max(computedSize.y, minHeight);
        height = Math.min(height, rootCompositeHeight);
        return new Point(width, height);
    }

    @Override
    public void doModal() {
        getPopupManager().getRootComposite().setEnabled(false);
        setVisible(true);
        if (saveSignalSelectionText != null) {
            saveSignalSelectionText.setFocus();
        }
        DisplayUtils.runModalLoop(this);
        getPopupManager().getRootComposite().setEnabled(true);
    }

    /**
     * Sets the selection state of the check box.
     * It is used to determine whether the fastrap mode of live display is set
     * @param selectionState Selection state of the check box
     */
    public void setSelectionState(boolean selectionState) {
        // Every change of the fast-track box is mirrored into the strategy for the current CFR
        // mode, so fast track there follows the latest call.
        this.selectionState = selectionState;
        DetermineHmiRDStrategy.getStrategy(isCfrMode).setFastTrack(selectionState);
    }

    /**
     * Notifies that a valid module selection has been made from the user's input
     * for in person.
     *
     * @param list The modules selected by the user.
     */
    public void notifySelectionConfirmedInPerson(List<DataLoggerSelection> list) {
        // Without a fake connection and without a VCI device connection, the user is told to
        // inspect cables. Otherwise the selection goes to the in-person view's system select tab,
        // posted with asyncExec on the modules tab.
        if (!Common.checkFakeConnection() && !Common.checkVciDeviceConnection()) {
            String[] messages = new String[] {
                    "device.inspect.cables"
            };
            SimplePopup popup = new SimplePopup("device.status.notconnected", messages, "fdt.ok");
            popup.doModal();
        }
        else {
            final Display display = Display.getDefault();
            if ((display != null) && !display.isDisposed()) {
                display.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        appView.getSystemSelectTabView().notifySelectionConfirmed(list, "MODULES_TAB");
                    }
                });
            }
        }
    }

    /**
     * Notifies that a valid module selection has been made from the user's input
     * for remote diagnostics.
     *
     * @param list The modules selected by the user.
     */
    public void notifySelectionConfirmedRd(List<DataLoggerSelection> list) {
        // Forwards the selection to the remote-diagnostics view's system select tab through
        // asyncExec. Nothing happens when that view is absent or the display is disposed.
        if (null != rdAppView) {
            final Display display = Display.getDefault();
            if ((display != null) && !display.isDisposed()) {
                display.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        rdAppView.getSystemSelectTabView().notifySelectionConfirmed(list, "MODULES_TAB");
                    }
                });
            }
        }
    }
}
