/*
 * Builds the SWT screen where the user picks modules and their signals for data logging, with a
 * command bar on top, a tabbed module panel on the left and a selected-signals panel on the right.
 * The constructor turns the validated MDL items into sorted HmiModule objects, puts them on the
 * module panel and preselects signals from the system tab, the CFR list, search filters, retrieved
 * configurations or a filtered recording. Selection events from the module tables and the
 * selected-signals table come back through the listener callbacks and all end in addCheckedSignals
 * or removeSelectedSignals. Those two keep module checkboxes, the selected table, the Save and
 * Clear buttons and the Continue button in step, then notify the registered
 * ParameterRdSelectScreenListener objects. PID usage percentages arrive as asynchronous commands
 * and can block Continue when any module goes over 100 percent.
 */
package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.MapWrapper;
import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.comms.measurement.MeasurementHelper;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.application.ToolActionEventLogger;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.images.ScaledImage;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.units.command.UnitChangeListener;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DefaultRouteButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DefaultStrategy;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.datalogger.DataLoggerRdApplicationView;
import com.melbevan.fdt.hmi.datalogger.DataLoggerRdApplicationViewUtil;
import com.melbevan.fdt.hmi.datalogger.SelectedSignalData;
import com.melbevan.fdt.hmi.datalogger.commands.ModulePidsInUsePercentageCommand;
import com.melbevan.fdt.hmi.datalogger.commands.ModulePidsInUsePercentageCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplayHelper;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplaySignalConfig;
import com.melbevan.fdt.hmi.datalogger.playback.DlPlaybackScreenImpl;
import com.melbevan.fdt.hmi.datalogger.playback.FilterDisplayPopupData;
import com.melbevan.fdt.hmi.host.popups.NotifierDialogPopup;
import com.melbevan.fdt.hmi.host.popups.SimplePopupDropDown;
import com.melbevan.fdt.hmi.tools.common.CaptureSettings;
import com.melbevan.fdt.hmi.tools.common.HmiModule;
import com.melbevan.fdt.hmi.tools.common.HmiModuleAcronymComparator;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.HmiStaticSignal;
import com.melbevan.fdt.hmi.tools.common.InstrumentationSettings;
import com.melbevan.fdt.hmi.tools.common.VMMDevice;
import com.melbevan.fdt.hmi.tools.common.VMMSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ToolActionType;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.MDLItem;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.ModuleGroup;
import com.melbevan.otx.services.vehicle.model.RangeLimitsType;
import com.melbevan.otx.services.vehicle.model.RecordingMetadata;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ParameterRdSelectScreen is the screen used to select the modules and parameters.
 */

public class ParameterRdSelectScreen extends Composite
        implements SignalSelectWidgetListener, SignalsRetrievalListener, UnitChangeListener {
    /**
     * Class-wide logger, shared by every instance of the screen.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ParameterRdSelectScreen.class);

    /**
     * Width of the selected-signals column in unscaled pixels; it is scaled to the display DPI
     * before use as the grid width hint.
     */
    private static final int SELECTED_SIGNAL_PANEL_WIDTH = 335;

    /**
     * Listeners told about selection changes, confirmations and send-to-CFR requests; a Vector, so
     * adding and iterating are synchronized per call.
     */
    private Vector<ParameterRdSelectScreenListener> listeners = new Vector<ParameterRdSelectScreenListener>();
    /**
     * Centre panel holding one tab per module; most selection, refresh and percentage work is
     * passed on to it.
     */
    private ModulesPanel modulesPanel;
    /**
     * Right-hand panel with the table of chosen signals plus the Clear and Continue buttons.
     */
    private SelectedSignalsPanel selectedSignalsPanel;
    /**
     * Cached list of per-module panels, refreshed from modulesPanel before each loop over it,
     * because the panel set can change after a retrieve.
     */
    private List<ModuleSignalSelectionPanel> moduleSignalSelectionPanels;
    /**
     * Every module shown on the screen, including modules with no data; the selection state of
     * their signals is what getSelectedHmiSignals reads.
     */
    private List<HmiModule> hmiModules;
    /**
     * Top bar with Save, Retrieve, Send to CFR, grid/list, font size and information commands.
     */
    private ParameterSelectCommandBar commandBar;
    /**
     * Layout constants; PS_LAYOUT_3 also serves as the column count of the screen's grid layout.
     */
    public static final int PS_LAYOUT_0 = 0;
    public static final int PS_LAYOUT_1 = 1;
    public static final int PS_LAYOUT_2 = 2;
    public static final int PS_LAYOUT_3 = 3;
    public static final int PS_LAYOUT_DEFAULT = PS_LAYOUT_3;
    /**
     * Signal last clicked in any table; the information screen uses it to decide which signal list
     * to show and which row to mark.
     */
    private HmiSignal highlightedSignal = null;

    private HmiApplication hmiApplication;

    /**
     * Clear and Continue come from the selected-signals panel; their references are stored so
     * updateButtonControls can enable or disable them.
     */
    private ButtonWidget clearButton;
    /**
     * Two images swapped onto the Clear button for its enabled and disabled looks; both are
     * released in widgetDisposed.
     */
    private Image clearImageEnabled;
    private Image clearImageDisabled;
    private DefaultRouteButtonWidget continueButton;

    private ThemeEngine themeEngine;
    /**
     * Signals of the table the user last clicked in, kept for the information screen.
     */
    private List<HmiSignal> signalsInLastSelectedModule;
    /**
     * True when the last click was in the selected-signals table rather than a module's main
     * table.
     */
    private boolean isTableSelected = false;
    /**
     * Modules that have no signal data; they are still added as tabs, each with an empty signal
     * list.
     */
    private List<Module> notDataModules;
    /**
     * Set by systemtabHmiModule when a PID usage result goes over 100 percent and passed on to the
     * helper's pidUsage check.
     */
    private boolean exceeded = false;
    private final List<ModuleGroup> selectedModuleGroups;
    /**
     * True when the screen runs in call forward record mode; it picks the matching view singleton
     * and static-signal list.
     */
    protected boolean isCFRMode;
    /**
     * Once the over-100-percent popup has been shown on the system tab it is not shown again for
     * this screen instance.
     */
    private boolean tooManySignalsSelectedPopupShown;
    /**
     * Pending description edit from a signal table; it is applied and cleared when Continue is
     * pressed or VCMM descriptions are updated.
     */
    private SignalSelectWidgetEvent changedDescription = null;
    /**
     * One flag per probe channel, reset and filled again during each retrieval; channel numbers
     * taken from node addresses must stay within 0 to 5.
     */
    private boolean[] probeChannelInUse;
    /**
     * Records which probe DID numbers are already taken during a retrieval, so a second signal of
     * the same type gets a duplicate on its own channel.
     */
    private Map<Integer, Boolean> probeTypeInUse = new HashMap<Integer, Boolean>();
    /**
     * Shared popup state for filtering a recording; when its filter-display flag is on, the screen
     * filters the loaded recording instead of setting up a new capture.
     */
    private FilterDisplayPopupData filterData = null;
    private ParameterRdSelectScreenHelper parameterRdSelectScreenHelper;
    /**
     * Passed to the HmiModule factory, which builds the module list from it and the MDL items.
     */
    private List<Module> selectedModules = new ArrayList<Module>();

    /**
     * Constructor for the ParameterSelect screen.
     *
     * @param parent              the composite component in which this class resides.
     * @param validatedCommandsAndSignalsListWrapper
     *         the validated commands and signals.
     * @param retrievedConfigMapWrapper
     *         retrieved configuration map
     *         which is used to populate retrieved configuration signal table.
     * @param matchedModulesList  the map of selected modules which will be opened for the selected tab.
     * @param filterDisplay       boolean which decides whether last played recording Live Display selection has
     *                            to be loaded
     * @param isCFRMode           true if call forward record mode
     */
    public ParameterRdSelectScreen(Composite parent, boolean isCFRMode,
            ListWrapper<MDLItem> validatedCommandsAndSignalsListWrapper, boolean systemTab,
            List<Module> noDataModule, final List<ModuleGroup> selectedModuleGroups,
            MapWrapper<SignalId, SignalLiveDisplayConfiguration> retrievedConfigMapWrapper,
            Map<String, HmiModule> matchedModulesList, boolean filterDisplay) {
        // The order of steps below matters: the command bar is needed by the modules panel, and
        // the selected-signals panel must exist before signals are populated and before
        // updateButtonControls reads the Clear and Continue buttons.
        super(parent, SWT.NONE);
        this.isCFRMode = isCFRMode;

        // Load the user's font settings.
        ParameterSelectFontInformation.initializeUserFontSettings();

        // Shared application view for this mode; it supplies the HmiApplication used to build the
        // modules.
        DataLoggerRdApplicationView appView = DataLoggerRdApplicationView.getSingleton(isCFRMode);

        // The filter flag must be stored before addParamSelectCommandBar, because that method
        // reads it to decide whether the command bar takes part in the layout.
        filterData = FilterDisplayPopupData.getSingleton();
        filterData.setFilterDisplay(filterDisplay);
        hmiApplication = appView.getHmiApplication();
        this.selectedModuleGroups = selectedModuleGroups;

        // Three columns with DPI-scaled margins and spacing; the command bar spans all of them,
        // and the two panels below each take one.
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = PS_LAYOUT_3;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginTop = DisplayScaling.scaleToDpiY(4);
        gridLayout.marginLeft = DisplayScaling.scaleToDpiX(8);
        gridLayout.marginRight = DisplayScaling.scaleToDpiX(8);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(4);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(4);

        this.setLayout(gridLayout);

        addParamSelectCommandBar();

        themeEngine = ThemeEngine.getInstance();

        clearImageDisabled = ScaledImage.createDpiScaledImage("fdt-cmd-bar-clear-disable.png");
        clearImageEnabled = ScaledImage.createDpiScaledImage("fdt-cmd-bar-clear-enable.png");

        // Paints a filled border colour behind the command bar, 2 pixels larger on each side; a
        // bar at (10,10) sized 100x30 gets a backing rectangle at (8,8) sized 104x34.
        addListener(SWT.Paint, new Listener() {
            public void handleEvent(Event e) {
                e.gc.setBackground(themeEngine.getColor(ThemeColor.APP_CMD_BAR_BORDER));
                Rectangle rect = commandBar.getBounds();
                Rectangle rect1 = new Rectangle(rect.x - 2, rect.y - 2, rect.width + 4, rect.height + 4);
                e.gc.setLineStyle(SWT.LINE_SOLID);
                e.gc.setLineWidth(4);
                e.gc.fillRectangle(rect1);
            }
        });
        // The helper is created before the panels because populateSignalList calls it for every
        // module.
        parameterRdSelectScreenHelper = new ParameterRdSelectScreenHelper(isCFRMode);
        addModulesPanel();
        addSelectedSignalsPanel();

        // An empty no-data list is treated the same as null, so notDataModules stays null and no
        // extra tabs are added.
        if ((noDataModule != null) && (!noDataModule.isEmpty())) {
            notDataModules = noDataModule;
        }
        populateSignalList(validatedCommandsAndSignalsListWrapper, retrievedConfigMapWrapper, systemTab,
                matchedModulesList);

        // Registers the receiver for PID-usage percentage commands; without an invoker no
        // percentages arrive and only the error is logged.
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            parameterRdSelectScreenHelper.registerModulePidsInUsePercentageCommand(commandInvoker, this, modulesPanel);
        } else {
            LOG.error("Failed to create command invoker.");
        }

        // Releases the command receiver, the unit listener and the two images when the composite
        // is disposed.
        addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                ParameterRdSelectScreen.this.widgetDisposed();
            }
        });

        // A non-null but empty retrieved configuration clears any stored RD configuration for this
        // mode; a null wrapper leaves it alone.
        if ((retrievedConfigMapWrapper != null) && retrievedConfigMapWrapper.isEmpty()) {
            LiveDisplaySignalConfig.clearRdConfig(isCFRMode);
        }
        parameterRdSelectScreenHelper.registerUnitChangeListener(this);
        // Sets the starting Clear/Continue state from whatever got preselected during population.
        updateButtonControls(isPidPercentageExceededOnAnyModule());
        // Allocated only at the end, so retrieval code that indexes it can run only after
        // construction finishes.
        probeChannelInUse = new boolean[6];
    }

    private void addSelectedSignalsPanel() {
        // Right-hand column: fixed DPI-scaled width, fills the full height of the row.
        selectedSignalsPanel = new SelectedSignalsPanel(this, SWT.NONE, isCFRMode);

        // Set layout data
        GridData gd = new GridData();
        gd.grabExcessVerticalSpace = true;
        gd.verticalAlignment = SWT.FILL;
        gd.widthHint = DisplayScaling.scaleToDpiX(SELECTED_SIGNAL_PANEL_WIDTH);
        gd.horizontalSpan = 1;
        gd.verticalSpan = 1;
        selectedSignalsPanel.setLayoutData(gd);

        // Add clear button mouse listener and continue button default strategy
        mouseListener();
        defaultStrategyProcess();
    }

    /**
     * Wires what pressing Continue does.
     */
    private void defaultStrategyProcess() {
        continueButton = selectedSignalsPanel.getContinueButton();
        continueButton.setDefaultStrategy(new DefaultStrategy() {
            @Override
            public void doDefaultStrategy() {
                // A pending description change is applied before the user descriptions are
                // refreshed, so the rebuilt signals carry the new text.
                if (modulesPanel != null) {
                    if (changedDescription != null) {
                        parameterRdSelectScreenHelper.removeAndAddSignals(changedDescription, ParameterRdSelectScreen.this);
                        changedDescription = null;
                    }
                    modulesPanel.updateMeasurementUserDescription();
                }
                // While a live display is already active, Continue does not send a new
                // confirmation to the listeners.
                if (!DataLoggerRdApplicationView.isLiveDisplayActive()) {
                    notifyParameterSelectionConfirmed(getSelectedHmiSignals());
                }

                // In filter-display mode with a recording on the playback screen, Continue filters
                // that recording down to the chosen signals.
                if (filterData != null && DataLoggerRdApplicationView.getSingleton(isCFRMode).getPlayBackScreen() != null
                        && filterData.getFilterDisplay()) {
                    filterSignalsFromRecording(DataLoggerRdApplicationView.getSingleton(isCFRMode).getPlayBackScreen());
                }
            }
        });
    }

    /**
     * Wires the Clear button.
     */
    private void mouseListener() {
        clearButton = selectedSignalsPanel.getClearButton();
        clearButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(final MouseEvent e) {
                // Clearing drops the stored RD configuration, deselects everything and clears
                // module configurations; Save is disabled since nothing is left to save.
                LiveDisplaySignalConfig.clearRdConfig(isCFRMode);
                clearSignalSelection();
                // In filter mode the buttons are refreshed right away without the PID limit check.
                if (filterData != null && filterData.getFilterDisplay()) {
                    updateButtonControls(false);
                }
                if (modulesPanel != null) {
                    modulesPanel.clearAllConfiguration();
                }
                commandBar.getSaveButton().setEnabled(false);
                commandBar.getSaveButton().getParent().setToolTipText("");
            }
        });
    }
    /**
     * Method to filter Signal from current Recording method makes use of this method to filter the signals.The filter
     * is done by Comparison of selected HmiSignals with that of existing HmiSignals.
     *
     * @param playbackScreen - DLPlaybackScreenImpl projected instance for invoking currentlyLoadedRecording() method
     */
    private void filterSignalsFromRecording(DlPlaybackScreenImpl playbackScreen) {
        // Builds two copies of the current recording: one that keeps every signal, stored as the
        // state before the filter, and one that holds only the matched signals, which is loaded
        // into playback.
        List<Signal> selectedFilterSignals = new ArrayList<Signal>();
        final RecordingMetaVehicleFile currentRecording = playbackScreen.getCurrentlyLoadedRecording();
        final Map<Signal, SignalLiveDisplayConfiguration> filteredSignals =
                new HashMap<Signal, SignalLiveDisplayConfiguration>();
        //Creating full metaData and recording containing full signals.
        final Map<Signal, SignalLiveDisplayConfiguration> fullSignals =
                new HashMap<Signal, SignalLiveDisplayConfiguration>();

        final RecordingMetadata currentMetaData = currentRecording.getMetaData();
        final LiveDisplayConfiguration config = currentMetaData.getLiveDisplayConfiguration();
        // Both configurations start with the same filteredSignals map; the full one is given
        // fullSignals only once a match is found.
        final LiveDisplayConfiguration fullLDConfig = new LiveDisplayConfiguration(config.getDescription(),
                config.getSystemId(), config.getGroupId(), config.getEngineModel(), config.getType(),
                config.getPlaybackDuration(), config.getPreTriggerDuration(), filteredSignals);
        final RecordingMetadata fullMetadata = new RecordingMetadata(currentMetaData.getRecordingFileName(),
                currentMetaData.getRecordingDate(), fullLDConfig, currentMetaData.getVin(),
                currentMetaData.getCommsConfigurationFileName(), currentMetaData.getSystems(),
                currentMetaData.getDescription());
        final RecordingMetaVehicleFile recordingBeforeFilter =
                new RecordingMetaVehicleFile(currentRecording.getVehicleFile(), fullMetadata);
        //creating Filtered Recording by removing removed signals.
        final LiveDisplayConfiguration filteredLDConfig =
                new LiveDisplayConfiguration(config.getDescription(), config.getSystemId(), config.getGroupId(),
                        config.getEngineModel(), config.getType(), config.getPlaybackDuration(),
                        config.getPreTriggerDuration(), filteredSignals);
        final RecordingMetadata filteredMetadata = new RecordingMetadata(currentMetaData.getRecordingFileName(),
                currentMetaData.getRecordingDate(), filteredLDConfig, currentMetaData.getVin(),
                currentMetaData.getCommsConfigurationFileName(), currentMetaData.getSystems(),
                currentMetaData.getDescription());
        final RecordingMetaVehicleFile filteredRecording =
                new RecordingMetaVehicleFile(currentRecording.getVehicleFile(), filteredMetadata);

        // For each recorded signal, the inner loop over selected signals adds it to fullSignals
        // whenever there is at least one selected signal, and to filteredSignals when any selected
        // signal matches.
        for (final Map.Entry<Signal, SignalLiveDisplayConfiguration> entry : currentMetaData.getLiveDisplayConfiguration()
                .getSignalLiveDisplayConfigurations().entrySet()) {
            for (final HmiSignal selectedRecordSignals : getSelectedHmiSignals()) {
                fullSignals.put(entry.getKey(), entry.getValue());
                //matching entry key and selected HmiSignal for filtering signals from current recording
                if (selectedRecordSignals.getMDLItem().equals(entry.getKey())
                        || entry.getKey().getSpec().compareToIgnoreCase("VCMM") == 0
                        || selectedRecordSignals.getNodeAddress() == 39321) {
                    filteredSignals.put(entry.getKey(), entry.getValue());
                    selectedFilterSignals.add(entry.getKey());
                }
            }
        }

        // With no matches, a popup asks the user to make a selection or cancel, and the recording
        // is left unchanged.
        if (selectedFilterSignals.isEmpty()) {

            final String title = Translator.getMessage("no.pids.to.display");
            final String[] messages =
                    { Translator.getMessage("make.selection") + "\n\n" + Translator.getMessage("or")
                            + "\n\n" + Translator.getMessage("choose.cancel") };
            final String buttonTitle = "fdt.ok";
            SimplePopupRunnable.showPopup(title, messages, buttonTitle, true);
        } else {
            // Stores the matches and the unfiltered recording in the shared filter data so the
            // next screen build can preselect them and the filter can be undone.
            filterData.setSelectedFilterSignals(selectedFilterSignals);
            filteredLDConfig.setSignalLiveDisplayConfigurations(filteredSignals);
            fullLDConfig.setSignalLiveDisplayConfigurations(fullSignals);
            filterData.setRecordingBeforeFilter(recordingBeforeFilter);
            playbackScreen.loadRecording(filteredRecording, false);
        }
    }

    /**
     * Returns the description edit still waiting to be applied, or null when none is pending.
     */
    public SignalSelectWidgetEvent getDescriptionChanged() {
        return changedDescription;
    }

    /**
     * Same steps as the Continue strategy, but it always sends the confirmation, whatever the
     * live-display state.
     */
    public  void updateDescriptionsForVcmmSignals() {
        if (modulesPanel != null) {
            if (changedDescription != null) {
                parameterRdSelectScreenHelper.removeAndAddSignals(changedDescription, this);
                changedDescription = null;
            }
            modulesPanel.updateMeasurementUserDescription();
        }
        notifyParameterSelectionConfirmed(getSelectedHmiSignals());
    }

    private void addParamSelectCommandBar() {
        // Top row across all three columns; it is left out of the layout in filter-display mode.
        commandBar = new ParameterSelectCommandBar(this, SWT.NONE, isCFRMode);
        // Set layout data
        GridData gd = new GridData();
        gd.horizontalSpan = 3;
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = false;
        gd.horizontalAlignment = SWT.FILL;
        gd.exclude = (filterData != null && filterData.getFilterDisplay()) ? true : false;
        commandBar.setLayoutData(gd);

        // Command bar clicks go to the shared command handler; default selection is ignored.
        commandBar.addSelectionListener(new SelectionListener() {
            // do nothing in widgetDefaultSelected
            @Override
            public void widgetDefaultSelected(final SelectionEvent e) {
            }

            @Override
            public void widgetSelected(final SelectionEvent e) {
                commandBarSelectionHandler(e);
            }
        });
    }

    private void addModulesPanel() {
        // Main area that takes all spare width and height; it receives the command bar so it can
        // work with its buttons.
        modulesPanel = new ModulesPanel(this, isCFRMode, SWT.NONE, commandBar);

        // Set layout data
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
        gd.verticalAlignment = SWT.FILL;
        modulesPanel.setLayoutData(gd);

        // The modules panel fires the same command events as the command bar, so both use one
        // handler.
        modulesPanel.addSelectionListener(new SelectionListener() {
            // do nothing in widgetDefaultSelected
            @Override
            public void widgetDefaultSelected(final SelectionEvent e) {
            }

            @Override
            public void widgetSelected(final SelectionEvent e) {
                commandBarSelectionHandler(e);
            }
        });
    }

    /**
     * Fills modules and preselected signals first, then adds listeners and reports any signals
     * that could not be validated.
     */
    private void populateSignalList(ListWrapper<MDLItem> validatedCommandsAndSignalsListWrapper,
            MapWrapper<SignalId, SignalLiveDisplayConfiguration> retrievedConfigMapWrapper, boolean systemTab,
            Map<String, HmiModule> matchedModulesMap) {
        final SignalSelectTable selectedSignalsPanelTable = selectedSignalsPanel.getSignalSelectTable();
        ArrayList<String> signalListNotValidated = new ArrayList<String>();
        setModuleAndSignals(validatedCommandsAndSignalsListWrapper, retrievedConfigMapWrapper, systemTab,
                matchedModulesMap, selectedSignalsPanelTable, signalListNotValidated);
        signalListNotValidated(selectedSignalsPanelTable, signalListNotValidated);
    }

    private void signalListNotValidated(final SignalSelectTable selectedSignalsPanelTable,
            ArrayList<String> signalListNotValidated) {
        // Listeners are added only after population, so the preselection done during the
        // constructor does not fire selection callbacks back into this screen.
        modulesPanel.resetTabSelection(false);
        // Sorts the selected-signals table by acronym once everything preselected has been added.
        selectedSignalsPanelTable.sortTable(selectedSignalsPanelTable.getAcronymColumn());

        // Add listeners
        modulesPanel.addSignalRetrievalListener(this);
        modulesPanel.addSignalSelectTableListener(this);
        selectedSignalsPanel.addSignalSelectTableListener(this);

        // if the number of signals who are not validated is not empty show a popup
        if (!signalListNotValidated.isEmpty()) {
            Collections.sort(signalListNotValidated);
            String[] messages = new String[signalListNotValidated.size()];
            messages = signalListNotValidated.toArray(messages);
            SimplePopupDropDown simplePopupDropDown =
                    new SimplePopupDropDown("datalogger.info", messages, "fdt.ok", false);
            simplePopupDropDown.doModal();
            signalListNotValidated.clear();
        }
    }

    private void setModuleAndSignals(ListWrapper<MDLItem> validatedCommandsAndSignalsListWrapper,
            MapWrapper<SignalId, SignalLiveDisplayConfiguration> retrievedConfigMapWrapper, boolean systemTab,
            Map<String, HmiModule> matchedModulesMap, final SignalSelectTable selectedSignalsPanelTable,
            ArrayList<String> signalListNotValidated) {
        // If building the modules fails, the error is logged and hmiModules is set to an empty
        // list if still null, so later loops and lookups still have a list to read.
        try {
            parseHmiModules(validatedCommandsAndSignalsListWrapper, retrievedConfigMapWrapper, systemTab,
                    matchedModulesMap, selectedSignalsPanelTable, signalListNotValidated);

            // No-data modules are added after the sorted modules, so their tabs come last, each
            // with an empty signal list.
            if ((notDataModules != null) && (!notDataModules.isEmpty())) {
                for (Module module : notDataModules) {
                    HmiModule hmiModule = new HmiModule(module);
                    List<HmiSignal> hmiSignals = new ArrayList<>();
                    hmiModule.setHmiSignals(hmiSignals);
                    hmiModules.add(hmiModule);
                    modulesPanel.addHmiModuleNoData(hmiModule, true);
                }
            }
        } catch (CommandInvokerException | ComplexToolException e) {
            LOG.error("Could not obtain HMI modules", e);
            if (hmiModules == null) {
                hmiModules = new ArrayList<>();
            }
        }
    }

    private void parseHmiModules(ListWrapper<MDLItem> validatedCommandsAndSignalsListWrapper,
            MapWrapper<SignalId, SignalLiveDisplayConfiguration> retrievedConfigMapWrapper, boolean systemTab,
            Map<String, HmiModule> matchedModulesMap, final SignalSelectTable selectedSignalsPanelTable,
            ArrayList<String> signalListNotValidated) throws ComplexToolException {
        // Builds the module list from the MDL items, clears every selection flag, then sorts by
        // acronym so tabs appear in that order.
        hmiModules = HmiModule.createHmiModulesFromMDLItems(validatedCommandsAndSignalsListWrapper,
                hmiApplication.getBundleApplication(), selectedModules);
        ParamSelectScreenHelper.deselectHmiSignals(hmiModules);

        Collections.sort(hmiModules, new HmiModuleAcronymComparator());

        // matchedModulesMap must not be null; when it holds this module's acronym, the module
        // takes that entry's signal list in place of its own.
        for (HmiModule hmiModule : hmiModules) {
            List<String> matchedModulesList = new ArrayList<String>(matchedModulesMap.keySet());
            if (!matchedModulesList.isEmpty() && matchedModulesList.contains(hmiModule.getRuntimeModule().getAcronym())) {
                hmiModule.setHmiSignals(matchedModulesMap.get(hmiModule.getRuntimeModule().getAcronym()).getHmiSignals());
            }

            // Add hmi modules to the panel for the user to select.
            modulesPanel.addHmiModule(hmiModule, true);

            // On the system tab with at least one module group, signals preselected by the group
            // are checked as well.
            if (systemTab && !selectedModuleGroups.isEmpty()) {
                parseSystemTabHmiSignals(selectedSignalsPanelTable, hmiModule);
            }
            parseHmiSignals(retrievedConfigMapWrapper, systemTab, selectedSignalsPanelTable, signalListNotValidated,
                    hmiModule);
        }
    }

    private void parseSystemTabHmiSignals(final SignalSelectTable selectedSignalsPanelTable, HmiModule hmiModule) {
        // Only the first selected group is used; it must have an entry for this module's node
        // address, and a signal is preselected when its MDL id is in that group's set.
        Set<Integer> preselectedMdlIds =
                selectedModuleGroups.get(0).getModule(hmiModule.getNodeAddress()).getPreselectedMDLItemMdlIds();
        for (HmiSignal hmiSignal : hmiModule.getHmiSignals()) {
            final boolean preselected = preselectedMdlIds.contains(hmiSignal.getDiagnosticSignal().getMdlId());
            if (preselected) {
                selectedSignalsPanelTable.addHmiSignal(hmiSignal);
                hmiSignal.setSelected(true);
            }
        }
    }

    /**
     * Outside the system tab, each signal already marked selected goes into the selected table;
     * after that, the helper adds CFR, ST, search-filter and retrieved-configuration signals for
     * this module in that order.
     */
    private void parseHmiSignals(MapWrapper<SignalId, SignalLiveDisplayConfiguration> retrievedConfigMapWrapper,
            boolean systemTab, final SignalSelectTable selectedSignalsPanelTable,
            ArrayList<String> signalListNotValidated, HmiModule hmiModule) {
        if (!systemTab) {
            for (HmiSignal hmiSignal : hmiModule.getHmiSignals()) {
                setHeaderState();
                // In filter-display mode, the first filter (no earlier recording stored) selects
                // every signal; later filters select only signals whose MDL item was kept by the
                // previous filter.
                if (filterData != null && filterData.getFilterDisplay()) {
                    if ((filterData.getRecordingBeforeFilter() == null)
                            || (filterData.getSelectedFilterSignals().contains(hmiSignal.getMDLItem()))) {
                        hmiSignal.setSelected(true);
                        updateButtonControls(false);
                        // When the current tab shows a table, its header checkbox is refreshed to
                        // match the forced selection.
                        if (modulesPanel.getSelectedModuleSignalSelectionPanel()
                                .getSignalSelectWidget() instanceof SignalSelectTable) {
                            final SignalSelectTable signalSelectTable =
                                    (SignalSelectTable) modulesPanel.getSelectedModuleSignalSelectionPanel()
                                            .getSignalSelectWidget();
                            signalSelectTable.updateHeaderStatus();
                        }
                    }
                }
                if (hmiSignal.isSelected()) {
                    selectedSignalsPanelTable.addHmiSignal(hmiSignal);
                }
            }
        }
        parameterRdSelectScreenHelper.selectCfrSignalsSendFromDL(selectedSignalsPanelTable, hmiModule);

        parameterRdSelectScreenHelper.addPidsSentFromST(selectedSignalsPanelTable, hmiModule, signalListNotValidated,
                commandBar);

        parameterRdSelectScreenHelper.addPidsFromSearchFilter(selectedSignalsPanelTable, hmiModule);

        parameterRdSelectScreenHelper.addSignalsfromRetrievedConfiguration(retrievedConfigMapWrapper, selectedSignalsPanelTable,
                hmiModule, filterData);
    }

    /**
     * Undoes what the constructor registered and releases the two images it created.
     */
    private void widgetDisposed() {

        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.deregisterReceiver(ModulePidsInUsePercentageCommandReceiver.class);
        }
        parameterRdSelectScreenHelper.deregisterUnitChangeListener(this);
        // Release disabled clear button image
        clearImageDisabled.dispose();

        // Release enabled clear button image
        clearImageEnabled.dispose();
    }

    /**
     * Commands are told apart by the Integer stored as each item's data; a null item does nothing
     * and an unknown id is only logged.
     */
    private void commandBarSelectionHandler(final SelectionEvent e) {
        // The two theme colours are given to the font handlers, which use them to show which way
        // the font has moved from the default.
        Color darkFontColor = themeEngine.getColor(ThemeColor.BUTTON_BACKGROUND);
        Color defaultFontColor = themeEngine.getColor(ThemeColor.BUTTON_PROGRESS_BACKGROUND);

        if (e.item != null) {
            int commandId = (Integer) e.item.getData();

            switch (commandId) {
            case ParameterSelectCommandBar.COMMAND_SAVE:
                logToolActionEvent("DL RD Parameter Select Screen - Save this selection of Modules and PIDs",
                        "G1823197");
                commandSave();
                break;
            case ParameterSelectCommandBar.COMMAND_RETRIEVE:
                commandRetrieve();
                break;
            case ParameterSelectCommandBar.COMMAND_SEND_TO_CFR:
                notifySendToCfr(getSelectedHmiSignals());
                break;
            case ParameterSelectCommandBar.COMMAND_GRID_LIST:
                logToolActionEvent("DL RD Parameter Select Screen - Toggle List Grid View", "G1823197");

                modulesPanel.toggleListGridView();
                break;
            case ParameterSelectCommandBar.COMMAND_FONT_DEC_SIZE:
                commandFontDecSize(darkFontColor, defaultFontColor);
                break;
            case ParameterSelectCommandBar.COMMAND_FONT_INC_SIZE:
                commandFontIncSize(darkFontColor, defaultFontColor);
                break;
            case ParameterSelectCommandBar.COMMAND_INFORMATION:
                showSignalInformation();
                break;
            default:
                LOG.warn("Unknown command: " + commandId);
                break;
            }
        }
    }

    /**
     * Disables Increase at once to block repeat clicks; the worker re-enables both buttons when it
     * is done, but if the font is already at its maximum the worker never starts and Increase
     * stays disabled.
     */
    private void commandFontIncSize(Color darkFontColor, Color defaultFontColor) {
        commandBar.getFontDecButton().setEnabled(true);
        commandBar.getFontIncButton().setEnabled(false);
        Thread selectedModuleWorker = new HmiThread(new Runnable() {
            @Override
            public void run() {
                parameterIncFontInfo();
            }
        });
        checkFontINCHeightCondition(darkFontColor, defaultFontColor, selectedModuleWorker);
    }

    /**
     * Mirror of commandFontIncSize: Decrease stays disabled when the font is already at its
     * minimum.
     */
    private void commandFontDecSize(Color darkFontColor, Color defaultFontColor) {
        commandBar.getFontDecButton().setEnabled(false);
        commandBar.getFontIncButton().setEnabled(true);
        Thread selectedModuleWorker = new HmiThread(new Runnable() {
            @Override
            public void run() {
                parameterDECFontInfo();
            }
        });
        checkFontDECHeightCondition(darkFontColor, defaultFontColor, selectedModuleWorker);
    }

    /**
     * After the modules panel retrieves a configuration, each VCMM table fills its rows again from
     * the retrieved data.
     */
    private void commandRetrieve() {
        modulesPanel.retrieveSignals();
        moduleSignalSelectionPanels = modulesPanel.getModuleSignalSelectionPanels();
        for (ModuleSignalSelectionPanel moduleSignalSelectionPanel : moduleSignalSelectionPanels) {
            SignalSelectWidget signalSelectWidget = moduleSignalSelectionPanel.getSignalSelectWidget();
            if (signalSelectWidget instanceof VCMMTable) {
                ((VCMMTable) signalSelectWidget).autoPopulatetableItem();
            }
        }
    }

    /**
     * Save works with the live-display state and capture settings of the view for this mode.
     */
    private void commandSave() {
        final DataLoggerRdApplicationView appView = DataLoggerRdApplicationView.getSingleton(isCFRMode);
        final boolean isLiveDisplayPresent = appView.isLiveDisplayPresent();
        final CaptureSettings captureSettings = appView.getCaptureSettings();
        modulesPanel.saveSignals(isLiveDisplayPresent, captureSettings);
    }

    /**
     * Raises font, checkbox height and checkbox width together, starts the worker to save and
     * redraw, and rebuilds the selected view; at the maximum only the colours are refreshed.
     */
    private void checkFontINCHeightCondition(Color darkFontColor, Color defaultFontColor, Thread selectedModuleWorker) {
        if (ParameterSelectFontInformation.getRelativeFontHeight() < ParameterSelectFontInformation.getMaxRelativeHeight()) {

            ParameterSelectFontInformation.increaseRelativeFontHeight();
            ParameterSelectFontInformation.increaseRelativecheckBoxHeight();
            ParameterSelectFontInformation.increaseRelativecheckBoxWidth();
            selectedModuleWorker.start();
            if (selectedSignalsPanel != null) {
                LOG.debug("Creating selected signals view");
                selectedSignalsPanel.createSelectedSignalsView();
            }
        }
        setFontColors(darkFontColor, defaultFontColor);
        commandBar.getFontDecButton().redraw();
        commandBar.getFontIncButton().redraw();
    }

    /**
     * A positive relative height shows Decrease in the dark colour, zero restores default colours,
     * and a negative height shows Increase in the dark colour; for example one step up from zero
     * gives height 1 and the dark Decrease button.
     */
    private void setFontColors(Color darkFontColor, Color defaultFontColor) {
        if (ParameterSelectFontInformation.getRelativeFontHeight() > 0) {
            commandBar.getFontDecButton().setBackground(darkFontColor);
            commandBar.getFontDecButton().setHoverColor(darkFontColor);

            commandBar.getFontIncButton().setDepressedColor(defaultFontColor);
            commandBar.getFontIncButton().setHoverColor(defaultFontColor);
        } else if (ParameterSelectFontInformation.getRelativeFontHeight() == 0) {
            // Reset the colors of the Font Buttons.
            parameterRdSelectScreenHelper.setDefaultColorsFontButtons(commandBar);
        } else if (ParameterSelectFontInformation.getRelativeFontHeight() < 0) {
            commandBar.getFontDecButton().setBackground(defaultFontColor);
            commandBar.getFontDecButton().setHoverColor(defaultFontColor);

            commandBar.getFontIncButton().setDepressedColor(darkFontColor);
            commandBar.getFontIncButton().setHoverColor(darkFontColor);
            commandBar.getFontIncButton().setSelectedColor(darkFontColor);
        }
    }

    /**
     * Mirror of the increase path, bounded by the minimum height; the colour update goes through
     * the helper here.
     */
    private void checkFontDECHeightCondition(Color darkFontColor, Color defaultFontColor, Thread selectedModuleWorker) {
        if (ParameterSelectFontInformation.getRelativeFontHeight() > ParameterSelectFontInformation.getMinRelativeHeight()) {

            ParameterSelectFontInformation.decreaseRelativeFontHeight();
            ParameterSelectFontInformation.decreaseRelativecheckBoxHeight();
            ParameterSelectFontInformation.decreaseRelativecheckBoxWidth();
            selectedModuleWorker.start();
            if (selectedSignalsPanel != null) {
                LOG.debug("Creating selected signals view");
                selectedSignalsPanel.createSelectedSignalsView();
            }
        }
        parameterRdSelectScreenHelper.setFontColor(darkFontColor, defaultFontColor, commandBar);
        commandBar.getFontDecButton().redraw();
        commandBar.getFontIncButton().redraw();
    }

    /**
     * Both font workers end by re-enabling both font buttons through asyncExec, since the worker
     * is not on the display thread.
     */
    private void parameterDECFontInfo() {
        // This runs on the worker thread. The settings, already changed on the display thread,
        // are saved first, then syncExec waits for the display thread to redraw with them.
        ParameterSelectFontInformation.saveUserFontSettings();
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                if (modulesPanel != null) {
                    modulesPanel.updateFonts();
                    modulesPanel.selectActiveTab();

                    // In list view the table header and PID usage are refreshed; in grid view the
                    // whole grid is redrawn.
                    if ((modulesPanel.isListView()) && (modulesPanel.getSelectedModuleSignalSelectionPanel()
                            .getSignalSelectWidget() instanceof SignalSelectTable)) {
                        ((SignalSelectTable) modulesPanel.getSelectedModuleSignalSelectionPanel()
                                .getSignalSelectWidget()).updateHeaderStatus();
                        updatePidsUsagePercentage();
                    } else if (modulesPanel.getSelectedModuleSignalSelectionPanel()
                            .getSignalSelectWidget() instanceof SignalSelectGrid) {
                        ((SignalSelectGrid) modulesPanel.getSelectedModuleSignalSelectionPanel().getSignalSelectWidget())
                                .refreshAll();
                    }
                }
            }
        });
        setDecButtonEnable();
    }

    /**
     * Queued on the display thread, so the buttons come back only after the syncExec redraw has
     * finished.
     */
    private void setDecButtonEnable() {
        DisplayUtils.asyncExec(new Runnable() {
            @Override
            public void run() {
                commandBar.getFontIncButton().setEnabled(true);
                commandBar.getFontDecButton().setEnabled(true);
            }
        });
        LOG.debug("HMIThread completed for getting signal select widget.");
    }

    /**
     * Same flow as parameterDECFontInfo: save settings, redraw on the display thread and wait,
     * then re-enable the buttons.
     */
    private void parameterIncFontInfo() {
        ParameterSelectFontInformation.saveUserFontSettings();
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                if (modulesPanel != null) {
                    modulesPanel.updateFonts();
                    modulesPanel.selectActiveTab();

                    if ((modulesPanel.isListView()) && (modulesPanel.getSelectedModuleSignalSelectionPanel()
                            .getSignalSelectWidget() instanceof SignalSelectTable)) {
                        ((SignalSelectTable) modulesPanel.getSelectedModuleSignalSelectionPanel()
                                .getSignalSelectWidget()).updateHeaderStatus();
                        updatePidsUsagePercentage();
                    } else if (modulesPanel.getSelectedModuleSignalSelectionPanel()
                            .getSignalSelectWidget() instanceof SignalSelectGrid) {
                        ((SignalSelectGrid) modulesPanel.getSelectedModuleSignalSelectionPanel().getSignalSelectWidget())
                                .refreshAll();
                    }
                }
            }
        });
        setIncButtonEnable();
    }

    private void setIncButtonEnable() {
        DisplayUtils.asyncExec(new Runnable() {
            @Override
            public void run() {
                commandBar.getFontIncButton().setEnabled(true);
                commandBar.getFontDecButton().setEnabled(true);
            }
        });
        LOG.debug("HMIThread completed for getting signal select widget.");
    }
    /**
     * Add a listener for this screen.
     *
     * @param listener
     *         the listener to add.
     */
    public void addParameterSelectScreenListener(ParameterRdSelectScreenListener listener) {
        // Listeners are never removed one by one; clearObjects swaps in a new empty vector.
        listeners.add(listener);
    }

    /**
     * Get the list of hmi signals that have been selected.
     *
     * @return a list of the selected hmi signals.
     */
    public List<HmiSignal> getSelectedHmiSignals() {
        // Reads the selection from the module signals themselves, not from the selected table, so
        // it reflects hmiModules as they stand now.
        return ParamSelectScreenHelper.getSelectedHmiSignals(hmiModules);
    }

    /**
     * Update the continue/confirm button & clear button enabled states based on whether any signals have been selected.
     *
     * @param tooManySignalsSelected
     *         whether too many signals are selected to allow continuation.
     */
    protected void updateButtonControls(boolean tooManySignalsSelected) {
        // With nothing selected, Clear is disabled and Send to CFR is off; Continue is disabled
        // too, except in filter-display mode, where it stays as it was.
        List<HmiSignal> selectedHmiSignals = getSelectedHmiSignals();
        checkForTriggers(selectedHmiSignals);
        if (selectedHmiSignals.isEmpty()) {
            clearButton.setImage(clearImageDisabled);
            clearButton.setEnabled(false);
            if (!FilterDisplayPopupData.getSingleton().getFilterDisplay()) {
                continueButton.setEnabled(false);
                continueButton.overrideDefaults(false);
            }
            commandBar.setEnabled(ParameterSelectCommandBar.COMMAND_SEND_TO_CFR, false);
        } else {
            clearButton.setImage(clearImageEnabled);
            clearButton.setEnabled(true);
            // With a selection, Clear is enabled and Continue and Send to CFR follow the limit
            // flag; for example one signal with a module at 120 percent gives Clear on but
            // Continue and Send to CFR off.
            continueButton.overrideDefaults(!tooManySignalsSelected);
            continueButton.setEnabled(!tooManySignalsSelected);
            commandBar.setEnabled(ParameterSelectCommandBar.COMMAND_SEND_TO_CFR, !tooManySignalsSelected);
        }
    }

    /**
     * Notify all ParameterSelectScreen listeners of a change in the signals that are selected.
     */
    public void notifyParameterSelectionChanged(List<HmiSignal> selectedHmiSignals) {
        // Every change in selection ends here, so listeners always get the full current list, not
        // a delta.
        ParameterRdSelectScreenEvent e = new ParameterRdSelectScreenEvent(this, selectedHmiSignals);
        ParameterRdSelectScreenEvent.notifyParameterSelectionChanged(listeners, e);
    }

    /**
     * Notify all ParameterSelectScreen listeners that the selected signals have been confirmed.
     */
    public void notifyParameterSelectionConfirmed(List<HmiSignal> selectedHmiSignals) {
        ParameterRdSelectScreenEvent e = new ParameterRdSelectScreenEvent(this, selectedHmiSignals);
        ParameterRdSelectScreenEvent.notifyParameterSelectionConfirmed(listeners, e);
    }

    private void notifySendToCfr(List<HmiSignal> selectedHmiSignals) {
        ParameterRdSelectScreenEvent e = new ParameterRdSelectScreenEvent(this, selectedHmiSignals);
        ParameterRdSelectScreenEvent.notifySendToCfr(listeners, e);
    }

    /**
     * Update the usage percentage information for each module in the module panel if necessary.
     *
     * @param modulePidsInUsePercentageCommand
     *         the command containing info on the modules.
     * @param cfrOrDlModulePanel
     *         module panel for which percentage has to be updated
     */
    protected void updateModulePidsInUsePercentage(final ModulePidsInUsePercentageCommand modulePidsInUsePercentageCommand,
            final ModulesPanel cfrOrDlModulePanel) {
        // The command can arrive off the display thread, so the widget updates are queued with
        // asyncExec.
        LOG.debug("{}", modulePidsInUsePercentageCommand);
        DisplayUtils.asyncExec(new Runnable() {
            @Override
            public void run() {
                parsePidInUsePercentageResults(modulePidsInUsePercentageCommand, cfrOrDlModulePanel);
            }
        });
    }
    /**
     * Update the usage percentage information for each module in the module panel if necessary.
     *
     * @param modulePidsInUsePercentageCommand
     *         the command containing info on the modules.
     * @param cfrOrDlModulePanel
     *         - Datalogger/CFR module panel instance
     */
    private void parsePidInUsePercentageResults(final ModulePidsInUsePercentageCommand modulePidsInUsePercentageCommand,
            final ModulesPanel cfrOrDlModulePanel) {
        // Returns early if either panel was disposed before the queued update ran.
        if ((cfrOrDlModulePanel == null) || cfrOrDlModulePanel.isDisposed() || (selectedSignalsPanel == null)
                || selectedSignalsPanel.isDisposed()) {
            return;
        }
        cfrOrDlModulePanel.updateModulePidsInUsePercentage(modulePidsInUsePercentageCommand);

        // Check for System tab
        final DataLoggerRdApplicationView appView = DataLoggerRdApplicationView.getSingleton(isCFRMode);
        final boolean systemTabSelected = appView.isSystemsTabSelected();

        // Show a popup in the System tab if the PID usage of a module exceeds 100%.
        systemtabHmiModule(modulePidsInUsePercentageCommand, systemTabSelected);

        parameterRdSelectScreenHelper.pidUsage(exceeded, cfrOrDlModulePanel);

        // Compares each module's percentage with the selected signals so the selected panel can
        // flag the ones over the limit.
        parameterRdSelectScreenHelper.checkSelectedSignalThresholds(modulePidsInUsePercentageCommand.getPidsInUsePercentageResults(),
                selectedSignalsPanel);
        cfrOrDlModulePanel.updatePidsInUse();
    }

    private void systemtabHmiModule(final ModulePidsInUsePercentageCommand modulePidsInUsePercentageCommand,
            boolean systemTabSelected) {

        // Walks the results until a module goes over 100 percent; exceeded is reset on each entry
        // and stays true only if the loop stops at an over-limit entry.
        final Set<Map.Entry<Integer, Integer>> entrySet =
                modulePidsInUsePercentageCommand.getPidsInUsePercentageResults().entrySet();
        for (final Map.Entry<Integer, Integer> entry : entrySet) {
            exceeded = false;
            if (entry.getValue() <= 100) {
                continue;
            }
            // On the system tab the first over-limit result removes the checked signals of the
            // matching modules, shows one popup, and clears the selection; later results only set
            // exceeded.
            if (systemTabSelected && !tooManySignalsSelectedPopupShown) {
                for (HmiModule module : hmiModules) {
                    if (entry.getKey().equals(module.getNodeAddress())) {
                        onClickRemoveSelectedSignals();
                    }
                }
                String[] message = { "datalogger.clearselectedsignals" };
                SimplePopupRunnable.showPopup("datalogger.title", message, "fdt.ok");
                clearSignalSelection();
                tooManySignalsSelectedPopupShown = true;
            }

            final boolean tooManySignalsSelected = true;
            exceeded = true;
            break;
        }
    }

    /**
     * check probes exists for measurement signals if used by other module.
     */
    public void checkProbesIfMeasurementSignalsSelected() {
        // Passed straight to the helper, which checks probes for this screen's selected
        // measurement signals.
        parameterRdSelectScreenHelper.checkProbesIfMeasurementSignalsSelected(this);
    }

    @Override
    public void signalRetrieval(SignalRetrievalEvent evt) {
        // A null map means nothing was retrieved and the current selection is kept.
        Map<SignalId, SignalLiveDisplayConfiguration> selectedData = evt.getSelectedSignalsData();

        if (selectedData != null) {
            List<HmiSignal> retrievedHmiSignals = new ArrayList<>();

            // The current selection is cleared first, so the retrieved set replaces it rather than
            // adding to it.
            clearSignalSelection();

            // Restore the previously selected signals
            restoreSelectSignals(selectedData, retrievedHmiSignals);

            selectedSignalsPanel.addHmiSignals(retrievedHmiSignals);
            modulesPanel.refreshSignalSelectWidget();

            SignalSelectTable table = selectedSignalsPanel.getSignalSelectTable();
            List<HmiSignal> selectedSignals = table.getAllHmiSignals();

            // Save is enabled as soon as the selected table holds any retrieved signal.
            if (!selectedSignals.isEmpty()) {
                commandBar.getSaveButton().setEnabled(true);
                SaveRetrievalConfigPopup.setSaveEnabled(true);
            }

            // make sure that the parameterselect VMM config is set for the retrieved signals.
            for (HmiSignal signal : retrievedHmiSignals) {
                if (signal instanceof VMMSignal) {
                    modulesPanel.updateParameterSelectConfigMap(signal);
                }
            }

            notifyParameterSelectionChanged(getSelectedHmiSignals());
            updateButtonControls(isPidPercentageExceededOnAnyModule());
        }
    }

    /**
     * Restores probe signals on channels other than the main probe node; each channel is used at
     * most once, and a probe type already used on another channel is cloned for the new node
     * address.
     */
    private void findDuplicateProbes(Map<SignalId, SignalLiveDisplayConfiguration> selectedData, List<HmiSignal> hmiSignals,
            List<HmiSignal> retrievedHmiSignals) {
        for (final Map.Entry<SignalId, SignalLiveDisplayConfiguration> entry : selectedData.entrySet()) {

            final SignalId signalId = entry.getKey();
            int nodeAddress = signalId.getNodeAddress();
            // The channel number comes from the node address and indexes probeChannelInUse, so it
            // must be less than 6.
            if (MeasurementHelper.isProbeNode(nodeAddress) && (MeasurementHelper.getProbeNodeAddress() != nodeAddress)) {
                int channelNumber = MeasurementHelper.getChannelFromProbeNodeAddress(nodeAddress);
                if (!probeChannelInUse[channelNumber]) {
                    VMMSignal foundVmmSignal = null;
                    // Looks for the module's VMM signal with the same signal id; if there is none,
                    // the retrieved entry is skipped.
                    for (HmiSignal hmiSignal : hmiSignals) {
                        if (hmiSignal instanceof VMMSignal) {
                            VMMSignal vmmSignal = (VMMSignal) hmiSignal;
                            if (vmmSignal.getSignalID().equals(signalId.getId())) {
                                foundVmmSignal = vmmSignal;
                                break;
                            }
                        }
                    }

                    if (foundVmmSignal != null) {
                        // When this DID number is already taken, a duplicate for this node address
                        // is made and added to the module list so it shows as its own row.
                        if (probeTypeInUse.containsKey(foundVmmSignal.getDidNumber())) {
                            // create duplicate signal for the new channel selected
                            foundVmmSignal = VCMMTableHelper.duplicateSignal(foundVmmSignal, nodeAddress, false);
                            hmiSignals.add(foundVmmSignal);
                        }

                        retrievedHmiSignals.add(foundVmmSignal);
                        foundVmmSignal.setSelected(true);
                        // Marks the channel and type as used, then copies the retrieved
                        // measurement settings onto the signal.
                        parameterRdSelectScreenHelper.autoDetectChannelForVcmmSignal(foundVmmSignal, probeChannelInUse,
                                probeTypeInUse);
                        parameterRdSelectScreenHelper.resetHmiSignalSettingsToRetrievedSettings(selectedData, foundVmmSignal,
                                signalId);
                    }
                }
            }
        }
    }

    /**
     * Channel and type tracking starts empty on every retrieval, so the earlier restore does not
     * block channels.
     */
    private void restoreSelectSignals(Map<SignalId, SignalLiveDisplayConfiguration> selectedData,
            List<HmiSignal> retrievedHmiSignals) {
        for (int channel = 0; channel < probeChannelInUse.length; channel++) {
            probeChannelInUse[channel] = false;
        }
        probeTypeInUse.clear();

        for (HmiModule hmiModule : hmiModules) {
            List<HmiSignal> hmiSignals = parseSelectSignals(selectedData, retrievedHmiSignals, hmiModule);

            //
            // check if extra probe signal with updated channel is needed
            //
            if (hmiModule instanceof VMMDevice) {
                findDuplicateProbes(selectedData, hmiSignals, retrievedHmiSignals);
            }
        }
    }

    private List<HmiSignal> parseSelectSignals(Map<SignalId, SignalLiveDisplayConfiguration> selectedData,
            List<HmiSignal> retrievedHmiSignals, HmiModule hmiModule) {
        List<HmiSignal> hmiSignals = hmiModule.getHmiSignals();
        for (HmiSignal hmiSignal : hmiSignals) {

            // Signals are matched by a key built from node address, name, signal id, LSB and MSB;
            // a signal differing in any of these is not restored.
            final SignalId sigID = new SignalId(hmiSignal.getNodeAddress(), hmiSignal.getName(), hmiSignal.getSignalID(),
                    hmiSignal.getLsb(), hmiSignal.getMsb());

            // Restore the previous signal selected by the user.
            if (selectedData.containsKey(sigID)) {
                hmiSignal.setSelected(true);
                retrievedHmiSignals.add(hmiSignal);

                // VMM signals get their channel detected and measurement settings restored before
                // the generic converter step.
                if (hmiSignal instanceof VMMSignal) {
                    parameterRdSelectScreenHelper.autoDetectChannelForVcmmSignal((VMMSignal) hmiSignal, probeChannelInUse,
                            probeTypeInUse);
                    parameterRdSelectScreenHelper.resetHmiSignalSettingsToRetrievedSettings(selectedData, (VMMSignal) hmiSignal,
                            sigID);
                }

                final SignalLiveDisplayConfiguration config = selectedData.get(sigID);
                // Converter and trigger settings are restored only when the saved configuration
                // has a converter; otherwise the signal keeps its current triggers.
                if (config != null) {
                    if (config.getConverter() != null) {
                        List<Converter<?>> converters = new ArrayList<>();
                        converters.add(config.getConverter());
                        LiveDisplayHelper.setHmiSignalConverter(hmiSignal.getMDLItem(), converters, hmiSignal, isCFRMode);
                        hmiSignal.setTriggerSettings(config.getUpperLimit(), config.getLowerLimit(),
                                config.getTriggerType(), config.isAutoCapture(), config.isBeepFlag(),
                                config.isTransition(), config.getSelectedState(), config.isStateNotEqualTo());
                    }
                }
            }
        }
        // Returns the module's own live list, so the duplicate probe pass can add to it.
        return hmiSignals;
    }

    @Override
    public void addSelectedSignals(SignalSelectWidgetEvent signalSelectTableEvent, PidUsageIndicator pidUsageIndicator,
            boolean isCommand, boolean isCommandChecked, HmiModule hmiModule) {
        // If there are any signals waiting to be added this will add them to the signal select
        // table.
        //Check For Pids Greater than 100% in the selected Module and ONLY Call onClickAdd() When Percentage is equal or
        // less than 100.
        int percentage = 0;

        // Only table-type sources are handled; for grid sources the method does nothing.
        if ((signalSelectTableEvent.getSource() instanceof SignalSelectTable)
                || (signalSelectTableEvent.getSource() instanceof VCMMTable)) {
            // A non-zero indicator value wins; otherwise the module panel's percentage is used, so
            // indicator 0 with the panel at 120 means nothing is added, and indicator 85 adds the
            // checked signals.
            if ((pidUsageIndicator != null) && (pidUsageIndicator.getPercentage() != 0)) {
                percentage = pidUsageIndicator.getPercentage();
            } else if (hmiModule != null) {
                ModuleSignalSelectionPanel moduleSignalSelectionPanel =
                        modulesPanel.findModuleSignalSelectionPanel(hmiModule.getNodeAddress());
                percentage = moduleSignalSelectionPanel.getPidsInUsePercentage();
            }

            if (percentage <= 100) {
                onClickAddCheckedSignals();
            }
        }

    }

    @Override
    public void removeSelectedSignals(SignalSelectWidgetEvent signalSelectTableEvent,
            Map<Integer, Integer> percentageMap, boolean overSelected, HmiModule targetHmiModule,
            boolean isTableTypeSelected) {
        // Removal only reacts to the plain table; other widget sources are ignored here.
        if (signalSelectTableEvent.getSource() instanceof SignalSelectTable) {
            onClickRemoveSelectedSignals();
        }
    }

    /**
     * Recomputes module usage, then refreshes the buttons with the new limit state.
     */
    @Override
    public void updatePidsUsagePercentage() {
        modulesPanel.updatePidsInUse();
        updateButtonControls(isPidPercentageExceededOnAnyModule());
    }

    /**
     * Checks module has more than 100%.
     *
     * @return true if percentage exceeds more than 100 for at least one module
     */
    protected boolean isPidPercentageExceededOnAnyModule() {
        // True as soon as any module is over 100; a map of {80, 101} gives true, while exactly 100
        // counts as within the limit.
        final Collection<Integer> percentages = modulesPanel.getpercentMap().values();
        if (percentages != null) {
            for (final Integer percentage : percentages) {
                if (percentage > 100) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void setPidsUsagePercentage() {
        modulesPanel.setPidUsageIndicator();
    }

    /**
     * Clicking a row toggles it: a selected signal is added, an unselected one is removed, then
     * the list used by the information screen is recorded.
     */
    @Override
    public void highlightedSignalChanged(SignalSelectWidgetEvent signalSelectTableEvent) {
        LOG.debug("Highlighted signal has changed!");
        highlightedSignal = signalSelectTableEvent.getHmiSignal();
        if (highlightedSignal != null) {
            SignalSelectWidget lastSelectedWidget = (SignalSelectWidget) signalSelectTableEvent.getSource();
            if (highlightedSignal.isSelected()) {
                onClickAddSignal(highlightedSignal);
            } else {
                onClickRemoveSignal(highlightedSignal);
            }
            //Showing selection straight away
            if (filterData != null && filterData.getFilterDisplay()) {
                updateButtonControls(false);
            }
            // For a module's main table the list is that table's signals; for the selected-signals
            // table it is the whole current selection.
            if (lastSelectedWidget instanceof SignalSelectTable) {
                if (((SignalSelectTable) lastSelectedWidget).getTabletype() == SignalSelectTable.TableType.MAIN) {
                    signalsInLastSelectedModule = lastSelectedWidget.getAllHmiSignals();
                    isTableSelected = false;
                } else {
                    signalsInLastSelectedModule = getSelectedHmiSignals();
                    isTableSelected = true;
                }
            } else {
                signalsInLastSelectedModule = lastSelectedWidget.getAllHmiSignals();
            }
            unHighlightSignals(signalSelectTableEvent);
        }
    }

    /**
     * Only VMM signals are spread to other devices, and listeners are notified only if a selected
     * signal was added somewhere new.
     */
    @Override
    public void addProbe(HmiSignal signal) {
        boolean selectionChanged = false;

        //
        // Add the signal to all VMM devices, unless already added to that device
        //
        if (signal instanceof VMMSignal) {
            VMMSignal vmmSignal = (VMMSignal) signal;

            if (hmiModules != null) {
                selectionChanged = checkForVMMDevice(signal, selectionChanged, vmmSignal);
            }
        }

        if (selectionChanged) {
            notifyParameterSelectionChanged(getSelectedHmiSignals());
        }
    }

    /**
     * Returns true only when the signal was appended to some device and is selected; marking an
     * existing match as selected does not count as a change.
     */
    private boolean checkForVMMDevice(HmiSignal signal, boolean selectionChanged, VMMSignal vmmSignal) {
        boolean changed = selectionChanged;
        for (HmiModule hmiModule : hmiModules) {
            if (hmiModule instanceof VMMDevice) {
                List<HmiSignal> hmiSignals = hmiModule.getHmiSignals();

                boolean foundSignal = false;
                // The found flag stays true once set, so any matching signal in the device
                // prevents the add.
                for (HmiSignal nextHmiSignal : hmiSignals) {
                    foundSignal = checkForVMMSignal(signal, vmmSignal, foundSignal, nextHmiSignal);
                }

                if (!foundSignal) {
                    hmiSignals.add(signal);
                    if (signal.isSelected()) {
                        changed = true;
                    }
                }
            }
        }
        return changed;
    }

    /**
     * Two VMM signals count as the same when probe id, channel number and signal id all match.
     */
    private boolean checkForVMMSignal(HmiSignal signal, VMMSignal vmmSignal, boolean foundSignal, HmiSignal nextHmiSignal) {
        boolean found = foundSignal;
        if (nextHmiSignal instanceof VMMSignal) {
            VMMSignal nextVmmSignal = (VMMSignal) nextHmiSignal;

            if ((vmmSignal.getProbeId() == nextVmmSignal.getProbeId())
                    && (vmmSignal.getChannelNumber() == nextVmmSignal.getChannelNumber())
                    && signal.getSignalID().equals(nextVmmSignal.getSignalID())) {
                // Signal was already added to this VMM device
                if (signal.isSelected()) {
                    nextHmiSignal.setSelected(true);
                }
                found = true;
            }
        }
        return found;
    }

    /**
     * Removing a probe goes through the normal removal path with a one-element list.
     */
    @Override
    public void removeProbe(HmiSignal signal) {
        List<HmiSignal> selectedSignals = new ArrayList<>();
        selectedSignals.add(signal);
        removeSelectedSignals(selectedSignals);
    }

    private void onClickAddSignal(HmiSignal signal) {
        if (signal != null) {
            List<HmiSignal> signals = new ArrayList<>();
            signals.add(signal);
            addCheckedSignals(signals);

            // If more one or more VMM signals are added display popup -- warn the user about
            // recording time
            if ((signals.get(0) instanceof VMMSignal) && !filterData.getFilterDisplay()) {
                NotifierDialogPopup.notifyMain(Translator.getMessage("datalogger.recording.length"),
                        Translator.getMessage("datalogger.recording.length.notification.message"), 400, 150);
            }
        }
    }

    /**
     * Takes the signals checked in the current module tab and clears that set once they have been
     * added.
     */
    private void onClickAddCheckedSignals() {
        List<HmiSignal> selectedSignals = modulesPanel.getModuleSelectedSignals();
        if (!selectedSignals.isEmpty()) {
            addCheckedSignals(selectedSignals);
            // After signals have been added clear the module selected signals
            modulesPanel.clearModuleSelectedSignals();
        } else {
            LOG.error("No signals selected!");
        }
    }

    /**
     * Adds the signals which have been checked.
     *
     * @param checkedSignals
     *         the signals to add.
     */
    protected void addCheckedSignals(List<HmiSignal> checkedSignals) {

        // Each signal is marked selected on its module panel and passed to addProbe before the
        // selected table is updated, so VMM copies exist on every device.
        DataLoggerRdApplicationView appView = DataLoggerRdApplicationView.getSingleton(isCFRMode);
        for (HmiSignal hmiSignal : checkedSignals) {
            modulesPanel.updateSelectedState(hmiSignal, true);
            addProbe(hmiSignal);
        }

        // If this is a VCMM table sync the checkboxes
        updateVCMMTableCheckboxes();

        // Auto populate the table for the VCMMSignals if the configuration is not present.
        updateConfigMapIfSignalNotPresent(checkedSignals);

        selectedSignalsPanel.addHmiSignals(checkedSignals);

        // Save is allowed only when there are no static signals; with static signals it is
        // disabled and a tooltip gives the reason.
        if (appView.getHmiStaticSignals().isEmpty()) {
            commandBar.getSaveButton().setEnabled(true);
        } else {
            commandBar.getSaveButton().setEnabled(false);
            commandBar.getSaveButton().getParent().setToolTipText(Translator.getMessage("not.available.with.ff.or.ss.data"));
        }
        SaveRetrievalConfigPopup.setSaveEnabled(true);

        // Refreshes tables, clears the highlight in the selected table and in every module panel,
        // then notifies listeners and updates the buttons.
        modulesPanel.refreshSignalSelectWidget();
        SignalSelectTable table = selectedSignalsPanel.getSignalSelectTable();
        table.unHighlight();
        table.redraw();
        moduleSignalSelectionPanels = modulesPanel.getModuleSignalSelectionPanels();
        for (ModuleSignalSelectionPanel moduleSignalSelectionPanel : moduleSignalSelectionPanels) {
            moduleSignalSelectionPanel.clearHighlightedSignal(true);
        }

        notifyParameterSelectionChanged(getSelectedHmiSignals());
        // Filter-display mode skips the PID limit so Continue stays usable there.
        if (filterData != null && filterData.getFilterDisplay()) {
            updateButtonControls(false);
        } else {
            updateButtonControls(isPidPercentageExceededOnAnyModule());
        }
    }

    /**
     * The VMM panel syncs its own checkboxes; other panels have their check state cleared by the
     * modules panel.
     */
    private void updateVCMMTableCheckboxes() {
        ModuleSignalSelectionPanel selectedModuleSignalSelectionPanel = modulesPanel.getSelectedModuleSignalSelectionPanel();
        SignalSelectWidget signalSelectWidget = selectedModuleSignalSelectionPanel.getSignalSelectWidget();

        if (selectedModuleSignalSelectionPanel.isVmmPanel()) {
            VCMMTable table = (VCMMTable) signalSelectWidget;
            table.updateChecboxes();
        } else {
            modulesPanel.unCheckBox();
        }
    }

    /**
     * Only on the VMM panel does each VMM signal get a default configuration row if it does not
     * have one yet.
     */
    private void updateConfigMapIfSignalNotPresent(List<HmiSignal> checkedSignals) {
        ModuleSignalSelectionPanel selectedModuleSignalSelectionPanel = modulesPanel.getSelectedModuleSignalSelectionPanel();
        SignalSelectWidget signalSelectWidget = selectedModuleSignalSelectionPanel.getSignalSelectWidget();

        if (selectedModuleSignalSelectionPanel.isVmmPanel()) {
            VCMMTable table = (VCMMTable) signalSelectWidget;
            for (HmiSignal signal : checkedSignals) {
                if (signal instanceof VMMSignal) {
                    VMMSignal vmmSignal = (VMMSignal) signal;
                    table.addToSignalConfigurationIfNotExists(vmmSignal);
                }
            }
        }
    }

    /**
     * Remove selected signals.
     *
     * @param signals
     *         the list of signals to be removed.
     */
    protected void removeSelectedSignals(List<HmiSignal> signals) {
        // Each signal is reset before the panels are updated; an empty list changes nothing and
        // logs an error.
        if (!signals.isEmpty()) {
            for (HmiSignal hmiSignal : signals) {
                removeSelectedHmiSignal(hmiSignal);
            }
            modulesPanel.clearSelectedSignalConfiguration(signals);
            selectedSignalsPanel.removeHmiSignals(signals);
            updateVCMMTableCheckboxes();
            modulesPanel.refreshSignalSelectWidget();

            SignalSelectTable table = selectedSignalsPanel.getSignalSelectTable();
            SignalSelectTableHeader header = table.getHeader();
            // The selected table's select-all header is cleared, since it can no longer hold every
            // signal.
            header.setCheckBoxState(false);

            List<HmiSignal> selectedSignals = table.getAllHmiSignals();
            table.redraw();
            final DataLoggerRdApplicationView dlView = DataLoggerRdApplicationView.getSingleton(false);
            // With nothing left, Save is off in the bar and the retrieval popup; otherwise it is
            // turned on in CFR mode or when there are no static signals.
            if (selectedSignals.isEmpty()) {
                commandBar.getSaveButton().setEnabled(false);
                commandBar.getSaveButton().getParent().setToolTipText("");
                SaveRetrievalConfigPopup.setSaveEnabled(false);
            } else if (isCFRMode || dlView.getHmiStaticSignals().isEmpty()) {
                commandBar.getSaveButton().setEnabled(true);
                commandBar.getSaveButton().getParent().setToolTipText("");
                SaveRetrievalConfigPopup.setSaveEnabled(true);
            }

            if (moduleSignalSelectionPanels != null) {
                for (ModuleSignalSelectionPanel moduleSignalSelectionPanel : moduleSignalSelectionPanels) {
                    moduleSignalSelectionPanel.clearHighlightedSignal(true);
                }
            }

            notifyParameterSelectionChanged(getSelectedHmiSignals());
            updateButtonControls(isPidPercentageExceededOnAnyModule());
        } else {
            LOG.error("No signals checked!");
        }

    }

    /**
     * Unchecks the signal and restores its default trigger settings; VMM signals also get their
     * hardware and display ranges reset.
     */
    private void removeSelectedHmiSignal(HmiSignal hmiSignal) {
        modulesPanel.updateSelectedState(hmiSignal, false);

        // change the trigger settings to default trigger settings.
        hmiSignal.resetTriggerSettings();

        // change the measurement settings to their default values, if this is a VCMM signal
        if (hmiSignal instanceof VMMSignal) {
            VMMSignal msrmntsignal = (VMMSignal) hmiSignal;
            msrmntsignal.setHardwareRange(hmiSignal.getDefaultHardwareRange());
            InstrumentationSettings instSetting = msrmntsignal.getInstrumentationSettings();
            if (instSetting != null) {
                instSetting.setHardwareRange(msrmntsignal.getHardwareRange());
            }
            // For the vacuum signal the high display limit returns to its own default; for others
            // it is set to the default hardware range.
            if (msrmntsignal.getMDLItem().getSignalId().equalsIgnoreCase("PVT_VACUUM")) {
                msrmntsignal.setDisplayRangeHigh(hmiSignal.getDefaultDisplayRangeHigh());
            } else {
                msrmntsignal.setDisplayRangeHigh(hmiSignal.getDefaultHardwareRange());
            }
            msrmntsignal.setDisplayRangeLow(hmiSignal.getDefaultDisplayRangeLow());
            Signal signal = hmiSignal.getDiagnosticSignal();
            // Updates the view's stored configuration for this signal's key after the reset.
            SignalId signalId = new SignalId(signal.getNodeAddress(), signal.getName(), signal.getSignalId(),
                    signal.getLsb(), signal.getMsb());
            final DataLoggerRdApplicationView appView = DataLoggerRdApplicationView.getSingleton(isCFRMode);
            appView.updateConfigMap(signalId);
        }
    }

    private void onClickRemoveSignal(HmiSignal signal) {
        if (signal != null) {
            List<HmiSignal> checkedSignal = new ArrayList<>();
            checkedSignal.add(signal);
            removeSelectedSignals(checkedSignal);
        }
    }

    /**
     * With nothing checked in the current tab, filter mode still refreshes the buttons.
     */
    private void onClickRemoveSelectedSignals() {
        List<HmiSignal> selectedSignals = modulesPanel.getModuleSelectedSignals();
        if (!selectedSignals.isEmpty()) {
            removeSelectedSignals(selectedSignals);
            modulesPanel.clearModuleSelectedSignals();
        } else if (filterData != null && filterData.getFilterDisplay()) {
            updateButtonControls(false);
        }
    }

    /**
     * Clear all the signals which have been selected.
     */
    public void clearSignalSelection() {
        // Deselects every module signal, drops static signals, and empties the selected table,
        // then updates module checkboxes, percentages and buttons.
        ParamSelectScreenHelper.deselectHmiSignals(hmiModules);

        // Remove the static signals.
        LiveDisplayHelper.getStaticSignals(isCFRMode).clear();

        selectedSignalsPanel.removeAllHmiSignals();
        SignalSelectTable table = selectedSignalsPanel.getSignalSelectTable();
        List<HmiSignal> selectedSignals = table.getAllHmiSignals();
        List<HmiSignal> allSelectedSignals = modulesPanel.getAllSelectedSignals();
        for (HmiSignal hmiSignal : allSelectedSignals) {
            // Update the selected signal on the module panel.
            modulesPanel.updateSelectedState(hmiSignal, false);
        }

        // Save is disabled only if the selected table really came out empty.
        if (selectedSignals.isEmpty()) {
            SaveRetrievalConfigPopup.setSaveEnabled(false);
            commandBar.getSaveButton().setEnabled(false);
            commandBar.getSaveButton().getParent().setToolTipText("");
        }

        updateVCMMTableCheckboxes();
        modulesPanel.resetSelectAllCheckBox();
        modulesPanel.clearAllModuleSelectedSignals();
        modulesPanel.updatePidsInUse();
        modulesPanel.refreshSignalSelectWidget();
        notifyParameterSelectionChanged(getSelectedHmiSignals());
        updateButtonControls(isPidPercentageExceededOnAnyModule());
    }

    /**
     * used to deselect the only static signals and retain the dynamic pid signals
     */
    public void clearSignalSelectionStatic() {
        // Only static signals are deselected and reset; the dynamic selection is read first and
        // put back into the selected table afterwards.
        List<HmiStaticSignal> hmiStSignals = LiveDisplayHelper.getStaticSignals(isCFRMode);
        List<HmiSignal> hmiSignals = getSelectedHmiSignals();
        for (HmiStaticSignal hmiSignal : hmiStSignals) {
            hmiSignal.setSelected(false);
            hmiSignal.resetTriggerSettings();
        }
        // Remove the static signals.
        LiveDisplayHelper.getStaticSignals(isCFRMode).clear();
        selectedSignalsPanel.removeAllHmiSignals();
        selectedSignalsPanel.setHmiSignals(hmiSignals);

        for (HmiSignal hmiSignal : hmiSignals) {
            // Update the selected signal on the module panel.
            modulesPanel.updateSelectedState(hmiSignal, true);
        }

        notifyParameterSelectionChanged(getSelectedHmiSignals());
        updateButtonControls(isPidPercentageExceededOnAnyModule());
    }

    private void showSignalInformation() {
        List<SelectedSignalData> signals = new ArrayList<>();
        // Signals are sorted before building the rows; no information screen is shown when there
        // is no command invoker.
        List<HmiSignal> hmiSignals = getInformationScreenSignals();
        List<HmiSignal> sortedHmiSignals = ParamSelectScreenHelper.getSortedHmiSignals(hmiSignals);

        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            for (HmiSignal hmiSignal : sortedHmiSignals) {

                SelectedSignalData data = new SelectedSignalData();

                String gNumber = hmiSignal.getHelpTextID();
                String moduleAcronym;
                HmiModule hmiModule = hmiSignal.getHmiModule();
                Module runtimeModule = hmiModule.getRuntimeModule();
                // The module label is the VMM device title, the type for static signals, and
                // otherwise the module acronym, falling back to its title when the acronym is
                // null.
                if (hmiModule instanceof VMMDevice) {
                    moduleAcronym = ((VMMDevice) hmiModule).getTitle();
                } else if (hmiSignal instanceof HmiStaticSignal) {
                    moduleAcronym = ((HmiStaticSignal) hmiSignal).getType();
                } else {
                    moduleAcronym = (runtimeModule.getAcronym() != null) ? runtimeModule.getAcronym()
                            : runtimeModule.getTitle();
                }

                data.setAcronym(hmiSignal.getAcronym());
                data.setgNumber(gNumber);
                // Marks the row whose signal is the same object as the highlighted one, so the
                // screen can point it out.
                data.setSelected(hmiSignal == highlightedSignal);
                data.setmoduleAcronym(moduleAcronym);
                data.setTableSelected(isTableSelected);
                signals.add(data);
            }
            DataLoggerRdApplicationViewUtil.displayInformationScreen(signals, isCFRMode);
        }
    }

    private List<HmiSignal> getInformationScreenSignals() {
        List<HmiSignal> hmiSignals;

        // Without a highlighted signal, the signals of the current tab's widget are shown.
        if (highlightedSignal != null) {
            hmiSignals = signalsInLastSelectedModule;
        } else {
            ModuleSignalSelectionPanel selectedPanel = modulesPanel.getSelectedModuleSignalSelectionPanel();
            SignalSelectWidget widgetInFocus = selectedPanel.getSignalSelectWidget();
            hmiSignals = widgetInFocus.getAllHmiSignals();
        }
        return hmiSignals;
    }

    private void unHighlightSignals(SignalSelectWidgetEvent signalSelectWidgetEvent) {
        SignalSelectTable lastClickedTable;
        SignalSelectTable selectedSignalsTable = selectedSignalsPanel.getSignalSelectTable();
        moduleSignalSelectionPanels = modulesPanel.getModuleSignalSelectionPanels();

        //unhighlighting the selectedPanelTable
        if ((signalSelectWidgetEvent.getSource() instanceof SignalSelectGrid)
                || (signalSelectWidgetEvent.getSource() instanceof VCMMTable)) {
            lastClickedTable = null;
        } else {
            lastClickedTable = (SignalSelectTable) signalSelectWidgetEvent.getSource();
        }

        // A click in the selected table makes each module panel update its table state; a click in
        // a module table clears the selected-table highlight.
        if (lastClickedTable != null && lastClickedTable.getTabletype() != SignalSelectTable.TableType.MAIN) {
            parseModuleSignals(signalSelectWidgetEvent);
        } else {
            selectedSignalsTable.unHighlight();
        }
    }

    private void parseModuleSignals(SignalSelectWidgetEvent signalSelectWidgetEvent) {
        //Take the last clicked row, find out the corresponding module and unhighlight.
        for (ModuleSignalSelectionPanel moduleSignalSelectionPanel : moduleSignalSelectionPanels) {
            parameterRdSelectScreenHelper.checkForSignalSelectTable(moduleSignalSelectionPanel);
        }

        ModuleSignalSelectionPanel moduleSignalSelectionPanel =
                modulesPanel.findModuleSignalSelectionPanel(signalSelectWidgetEvent.getHmiSignal().getNodeAddress());
        if (moduleSignalSelectionPanel != null) {
            SignalSelectWidget moduleSignalSelectWidget = moduleSignalSelectionPanel.getSignalSelectWidget();

            // If the module's select-all box is checked but some or all signals have been added,
            // it is unchecked so it does not suggest a selection that changed elsewhere.
            if ((moduleSignalSelectWidget instanceof SignalSelectTable)
                    && ((SignalSelectTable) moduleSignalSelectWidget).isSelectAllChecked()
                    && ((((SignalSelectTable) moduleSignalSelectWidget).getSignalAddedCounter() > 0)
                    || ((SignalSelectTable) moduleSignalSelectWidget).isAllSignalsAdded())) {
                ((SignalSelectTable) moduleSignalSelectWidget).getHeader().setCheckBoxState(false);
            }
        }
    }

    /**
     * Remove the Pid from the selected Signal table.
     *
     * @param runtimeSignal
     *         the signal to deselect.
     */
    protected void deselectSignals(final HmiSignal runtimeSignal) {
        // Runs on the display thread and waits for it; only VMM signals are removed, so other
        // signal types give an empty list that is only logged.
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                List<HmiSignal> deselectedSignals = new ArrayList<>();
                // Remove only VMM Signal
                if (runtimeSignal instanceof VMMSignal) {
                    deselectedSignals.add(runtimeSignal);
                }
                ParameterRdSelectScreen.this.removeSelectedSignals(deselectedSignals);

                // Listeners get the current selection with the removed signals taken out.
                List<HmiSignal> signals = getSelectedHmiSignals();
                for (HmiSignal hmiSignal : getSelectedHmiSignals()) {
                    if (deselectedSignals.contains(hmiSignal)) {
                        signals.remove(hmiSignal);
                    }
                }
                notifyParameterSelectionChanged(signals);
                updateButtonControls(isPidPercentageExceededOnAnyModule());
            }
        });
    }

    @Override
    public void unitChangeNotification() {
        LOG.debug("Unit change notification recieved.");
    }

    @Override
    public void descriptionChanged(SignalSelectWidgetEvent signalSelectWidgetEvent) {
        // Stores the latest edit, replacing any earlier one that was not yet applied.
        changedDescription = signalSelectWidgetEvent;
    }

    @Override
    public void updateContinueButton(SignalSelectWidgetEvent signalSelectWidgetEvent, boolean disable) {
        // Enabled state and default-button behaviour are always set together, so Enter cannot fire
        // a disabled Continue.
        if (disable) {
            continueButton.setEnabled(false);
            continueButton.overrideDefaults(false);
        } else {
            continueButton.setEnabled(true);
            continueButton.overrideDefaults(true);
        }
    }

    @Override
    public void restartLiveDisplay() {
        // Closes the open live display, then confirms the current selection so listeners open a
        // new one.
        final DataLoggerRdApplicationView appView = DataLoggerRdApplicationView.getSingleton(isCFRMode);
        appView.closeExistingLiveDisplayScreen();
        notifyParameterSelectionConfirmed(getSelectedHmiSignals());
    }

    /**
     * Removes the given signals from the list of selected signals.
     *
     * @param signals
     *         the signals to remove.
     */
    public void removeAutoTriggerredSignals(List<HmiSignal> signals) {
        // Same path as a manual removal, including button and listener updates.
        removeSelectedSignals(signals);
    }

    /**
     * Reloads VCMMTab after display range settings has been restored from retrieved Configuration or when a new
     * configuration has been retrieved
     */
    public void reloadVCMMtab() {
        if (modulesPanel != null) {
            modulesPanel.reloadVCMMtab();
        }
    }

    /**
     * This method provide the Instance of ModulesPanel.
     *
     * @return modulesPanel
     */
    public ModulesPanel getModulespanel() {
        return modulesPanel;
    }

    private void setHeaderState() {
        if (filterData != null && filterData.getFilterDisplay() && (filterData.getRecordingBeforeFilter() == null)
                && modulesPanel.getSelectedModuleSignalSelectionPanel().getSignalSelectWidget() instanceof SignalSelectTable) {
            final SignalSelectTable signalSelectTable =
                    (SignalSelectTable) modulesPanel.getSelectedModuleSignalSelectionPanel().getSignalSelectWidget();
            final SignalSelectTableHeader header = signalSelectTable.getHeader();
            header.setCheckBoxState(true);
            header.selectAllCheckBox(true);
        }
    }
    /**
     * Clears all the objects So it can be later collected by gc.
     */
    public void clearObjects() {
        // After this call the panels and filter data are null, so methods that use them must not
        // run afterwards.
        if (modulesPanel != null) {
            modulesPanel.clearObjects();
            modulesPanel = null;
        }
        moduleSignalSelectionPanels = null;
        selectedSignalsPanel = null;
        listeners = new Vector<ParameterRdSelectScreenListener>();
        filterData = null;
        hmiApplication = null;
    }

    /**
     * Sends a tool-action event tagged with the data logger tool name and the given identifier.
     */
    private void logToolActionEvent(final String actionType, final String toolGnumber) {
        ToolActionType toolActionType = new ToolActionType();
        toolActionType.setActionType(actionType);
        toolActionType.setToolName("Datalogger");

        ToolActionEventLogger.generateEventForToolAction(toolActionType, toolGnumber);
    }

    /**
     * Only logs each selected signal that has no trigger; it changes nothing.
     */
    private void checkForTriggers(List<HmiSignal> selectedHmiSignals) {
        for (HmiSignal signal : selectedHmiSignals) {
            if (signal.getTriggerSettings().getTriggerType() == RangeLimitsType.NONE) {
                LOG.info("PY DL NO TRIGGER");
            }
        }
    }
}
