package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.MapWrapper;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.core.utils.Common;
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
import com.melbevan.fdt.hmi.core.units.command.DeregisterUnitChangeListener;
import com.melbevan.fdt.hmi.core.units.command.RegisterUnitChangeListener;
import com.melbevan.fdt.hmi.core.units.command.UnitChangeListener;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DefaultRouteButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DefaultStrategy;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.datalogger.DataLoggerApplicationView;
import com.melbevan.fdt.hmi.datalogger.SelectedSignalData;
import com.melbevan.fdt.hmi.datalogger.SendDataToCfrSingleton;
import com.melbevan.fdt.hmi.datalogger.commands.ModulePidsInUsePercentageCommand;
import com.melbevan.fdt.hmi.datalogger.commands.ModulePidsInUsePercentageCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplayHelper;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplaySignalConfig;
import com.melbevan.fdt.hmi.datalogger.playback.DlPlaybackScreenImpl;
import com.melbevan.fdt.hmi.datalogger.playback.FilterDisplayPopupData;
import com.melbevan.fdt.hmi.datalogger.strategy.remotediag.DetermineHmiRDStrategy;
import com.melbevan.fdt.hmi.host.ApplicationHostHeader;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenManager;
import com.melbevan.fdt.hmi.host.moduletoolbox.SignalInfo;
import com.melbevan.fdt.hmi.host.popups.NotifierDialogPopup;
import com.melbevan.fdt.hmi.host.popups.SimplePopupDropDown;
import com.melbevan.fdt.hmi.selftest.SelftestToDlConfig;
import com.melbevan.fdt.hmi.selftest.common.PidTestData;
import com.melbevan.fdt.hmi.tools.common.CaptureSettings;
import com.melbevan.fdt.hmi.tools.common.HmiModule;
import com.melbevan.fdt.hmi.tools.common.HmiModuleAcronymComparator;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.HmiStaticSignal;
import com.melbevan.fdt.hmi.tools.common.InstrumentationSettings;
import com.melbevan.fdt.hmi.tools.common.VMMDevice;
import com.melbevan.fdt.hmi.tools.common.VMMSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.fdt.services.deviceselection.vcmm.MmProbeItem;
import com.melbevan.fdt.services.deviceselection.vcmm.VcmmManager;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.deviceconnection.exception.DeviceConnectionException;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ToolActionType;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.MDLItem;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.ModuleGroup;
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
 * This class represents the Parameter Select Screen.
 */

public class ParameterSelectScreen extends Composite implements
		SignalSelectWidgetListener,
        SignalsRetrievalListener,
        UnitChangeListener
{
	/** The object used for event logging. */
	private static final Logger LOG = LoggerFactory.getLogger(ParameterSelectScreen.class);
	
	/** The width of the SelectedSignalPanel. */
	private static final int SELECTED_SIGNAL_PANEL_WIDTH = 335;
	
	
	/** The listeners for this screen. */
	private Vector<ParameterSelectScreenListener> listeners = new Vector<ParameterSelectScreenListener>();
	
	/** The association modules panel. */
	private ModulesPanel modulesPanel;

	/** The selected signals panel. */
	private SelectedSignalsPanel selectedSignalsPanel;

	/** The list of module signal selection panels. */
	private List<ModuleSignalSelectionPanel> moduleSignalSelectionPanels;

	/** The list of HMI modules. */
	private List<HmiModule> hmiModules;

    /** The command bar. */
    private ParameterSelectCommandBar commandBar;

	/** The constant for the layout zero. */
	public static final int PS_LAYOUT_0 = 0;
	/** The constant for the layout one. */
	public static final int PS_LAYOUT_1 = 1;
	/** The constant for the layout two. */
	public static final int PS_LAYOUT_2 = 2;
    /** The constant for the layout three. */
    public static final int PS_LAYOUT_3 = 3;
	/** The constant for the default layout. */
	public static final int PS_LAYOUT_DEFAULT = PS_LAYOUT_3;
	
	/** The currently highlighted signal (if any). */
	private HmiSignal highlightedSignal = null;
	
	/** The HMI application. */
	private HmiApplication hmiApplication;


	/** The button widget for clear button. */
	private ButtonWidget clearButton;
	
	/** The clear button image for the enabled state. */
	private Image clearImageEnabled;
	
	/** The clear button image for the disabled state. */
	private Image clearImageDisabled;
	
	/** The continue button. */
	private static DefaultRouteButtonWidget continueButton;
	
	/** The Theme Engine reference for obtaining theme colors. */
	private ThemeEngine themeEngine;

	/** The previous signals in the last selected module when info is called. */
	private List<HmiSignal> signalsInLastSelectedModule;
	
	/** Whether or not the table was selected when info is called. */
	private boolean isTableSelected = false;
	
	/** Valid modules which do not correspond to any of the module on the vehicle list supplied in the MDL. */
	private List<Module> notRespondedModules;
	
	/** Modules which have no data. */
	private List<Module> notDataModules;

	/** Flag for max pids selected by customer. */
	private boolean exceeded = false;
	
	/** List of selected module groups. */
    private final List<ModuleGroup> selectedModuleGroups;
    
    /** Is operating in CFR Mode or not. */
    protected boolean isCFRMode;
    
    /** Flag for too many signals selected popup shown. */
    private boolean tooManySignalsSelectedPopupShown;
    
    /** The pending description change. */
    private SignalSelectWidgetEvent changedDescription = null;
    
    /** The array to store which probe channels have content. */
    private boolean probeChannelInUse[];
    
	/** The map of probe types which have been used. */
	private Map<Integer, Boolean> probeTypeInUse = new HashMap<Integer, Boolean>();
	/**
	 * Holds the shared singleton. clearObjects sets it to null, and onClickAddSignal dereferences
	 * it without a check.
	 */
	private FilterDisplayPopupData filterData = null;
	
	/** List to store the search pids that are not supported on the selected vehicle **/
    private final List<SignalInfo> checkSearchPids = new ArrayList<>();
    
	/**
	 * Modules still to be shown as no-data tabs. Modules that are not responding, or have no data,
	 * are removed from it before those tabs are added.
	 */
	private List<Module> selectedModules = new ArrayList<>();

	/**
	 * Constructs a Parameter Select Screen.
	 *
	 * @param parent the parent
	 * @param isCFRMode the isCFRMode
	 * @param validatedCommandsAndSignalsListWrapper the validated commands and signals
	 * @param systemTab the system tab
	 * @param invalidModules the invalid modules
	 * @param selectedModuleGroups the selected modules
	 * @param retrievedConfigMapWrapper the retrieved configuration
	 * @param matchedModulesMap modules map from search/filter
	 * @param filterDisplay filter display selected
	 * @param moduleLists the modules without data, followed by the selected modules from search filter
	 */
	@SuppressWarnings("unchecked")
	public ParameterSelectScreen(Composite parent, boolean isCFRMode,
			ListWrapper<MDLItem> validatedCommandsAndSignalsListWrapper,
			boolean systemTab, List<Module> invalidModules,
			List<ModuleGroup> selectedModuleGroups,
			MapWrapper<SignalId, SignalLiveDisplayConfiguration> retrievedConfigMapWrapper,
			Map<String, HmiModule> matchedModulesMap, boolean filterDisplay, List<Module>... moduleLists)
	{
		super(parent, SWT.NONE);

		this.isCFRMode = isCFRMode;

		ParameterSelectFontInformation.initializeUserFontSettings();
		DataLoggerApplicationView appView = DataLoggerApplicationView.getSingleton(getCFRMode());
		filterData = FilterDisplayPopupData.getSingleton();
		filterData.setFilterDisplay(filterDisplay);
		this.hmiApplication = appView.getHmiApplication();		
		this.selectedModuleGroups = selectedModuleGroups;
        // Set the layout of the Parameter Select Screen.
        GridLayout gridLayout = new GridLayout();
        // Three columns: the command bar spans all three on the first row, and the modules panel
        // and selected signals panel follow below it.
        gridLayout.numColumns = 3;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginTop = DisplayScaling.scaleToDpiY(4);
		gridLayout.marginLeft = DisplayScaling.scaleToDpiX(8);
		gridLayout.marginRight = DisplayScaling.scaleToDpiX(8);
		gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(4);
		gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(4);
		setLayout(gridLayout);

		// The command bar is created before the modules panel because ModulesPanel takes it as an
		// argument and the paint listener reads its bounds. filterData must already be set here,
		// since its layout data reads it.
		addParamSelectCommandBar();
		
		
		// Set up the clear button and the bottom command bar buttons.
        themeEngine = ThemeEngine.getInstance();
		clearImageDisabled = ScaledImage.createDpiScaledImage("fdt-cmd-bar-clear-disable.png");
		clearImageEnabled = ScaledImage.createDpiScaledImage("fdt-cmd-bar-clear-enable.png");
		
		// Add the paint listener for the parameter select screen.
		this.addListener(SWT.Paint, new Listener()
		{
			public void handleEvent(Event e)
			{
				e.gc.setBackground(themeEngine.getColor(ThemeColor.APP_CMD_BAR_BORDER));
				Rectangle rect = commandBar.getBounds();
				// Fills a rectangle 2 pixels larger than the command bar on every side. This
				// leaves a 2-pixel border in the border colour around it.
				Rectangle rect1 = new Rectangle(
						rect.x - 2,
						rect.y - 2,
						rect.width + 4,
						rect.height + 4);
				e.gc.setLineStyle(SWT.LINE_SOLID);
				e.gc.setLineWidth(4);
				e.gc.fillRectangle(rect1);
			}
		});
		// Adding the signal selection panels and the selected signals panel.
		addModulesPanel();
		addSelectedSignalsPanel();
		
		//These are the unsupported valid modules on system tab
		if (invalidModules != null && !invalidModules.isEmpty())
			this.notRespondedModules = invalidModules;
		
		// moduleLists must hold at least two entries: no-data modules first, then search-filter
		// modules. Fewer entries throw ArrayIndexOutOfBoundsException. Either entry may be null or
		// empty.
		List<Module> noDataModule = moduleLists[0];
		if (noDataModule != null && !noDataModule.isEmpty())
			this.notDataModules = noDataModule;
		// These must be copied in before populateSignalList runs, because module creation and the
		// no-data tabs both read selectedModules.
		List<Module> selectedModulesList = moduleLists[1];
		if(selectedModulesList != null && !selectedModulesList.isEmpty()) 
			this.selectedModules.addAll(selectedModulesList);
		populateSignalList(validatedCommandsAndSignalsListWrapper, retrievedConfigMapWrapper, systemTab, matchedModulesMap);
		
		// Register for the percentage threshold results data.
		final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		if (null != commandInvoker)
		{
			LOG.debug("Registering receiver ModulePidsInUsePercentageCommandReceiver...");
			ParamSelectScreenHelper.registerModulePidsInUsePercentageCommand(commandInvoker, this, modulesPanel);
		}
		else
		{
			LOG.error("Failed to create command invoker.");
		}

		addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				ParameterSelectScreen.this.widgetDisposed();
			}
		});

		// An empty but non-null saved configuration clears the live display configuration. A null
		// one leaves it untouched.
		if (retrievedConfigMapWrapper != null && retrievedConfigMapWrapper.isEmpty())
		{
			LiveDisplaySignalConfig.clearConfig(getCFRMode());			
		}
		
		// register for unit change listener
		registerUnitChangeListener();
		
		// The button state is computed only after the panels are filled and the percentage
		// receiver is registered.
		updateButtonControls(isPidPercentageExceededOnAnyModule());

		// One flag per probe channel, indexes 0 to 5. It is used only by the retrieval path,
		// through restoreSelectSignals.
		probeChannelInUse = new boolean[6];
	}

	/**
	 * Add the Selected Signal Panel
	 */
	private void addSelectedSignalsPanel()
	{
		selectedSignalsPanel = new SelectedSignalsPanel(this, SWT.NONE, getCFRMode());
		setSelectedSignalsPanelLayout();

		// Set the listener for the clear button.
		clearButton = selectedSignalsPanel.getClearButton();
		clearButton.addMouseListener(new MouseAdapter()
		{
			public void mouseDown(MouseEvent e)
			{
				handleClearButtonClick();
			}
		});

		continueButton = selectedSignalsPanel.getContinueButton();
		continueButton.setDefaultStrategy(new DefaultStrategy()
		{
			public void doDefaultStrategy()
			{
				handleContinueButtonDefaultStrategy();
			}
		});
	}

	/**
	 * This method sets the layout of the selected signals panel.
	 */
	private void setSelectedSignalsPanelLayout()
	{
		//add selected signal panel to grid layout
		GridData gd = new GridData();
		gd.grabExcessVerticalSpace = true;
		gd.verticalAlignment = SWT.FILL;
		gd.widthHint = DisplayScaling.scaleToDpiX(SELECTED_SIGNAL_PANEL_WIDTH);
		gd.horizontalSpan = 1;
		gd.verticalSpan = 1; 
		selectedSignalsPanel.setLayoutData(gd);
	}

    /**
     * Handle clear button click.
     */
    private void handleClearButtonClick()
    {
        // Configuration and selection are cleared before the buttons are refreshed. In filter
        // display, continue is left as it was.
        LiveDisplaySignalConfig.clearConfig(getCFRMode());
        clearSignalSelection();
        if (this.filterData != null && this.filterData.getFilterDisplay())
        {
        	this.updateButtonControls(false);
        }
        if (modulesPanel != null)
        {
            modulesPanel.clearAllConfiguration();
        }
        // Nothing is left to save, so the explanatory tooltip is removed too.
        commandBar.getSaveButton().setEnabled(false);
		commandBar.getSaveButton().getParent().setToolTipText(""); //Remove the tooltip
    }

	/**
	 * Handle default strategy on 'continue' button
	 */
	private void handleContinueButtonDefaultStrategy()
	{
		if (modulesPanel != null)
		{
			// A pending description change is applied before listeners are notified, so they see
			// the updated signal.
			if(changedDescription != null){
				removeAndAddSignals(changedDescription);
				changedDescription = null;
			}
			modulesPanel.updateMeasurementUserDescription();
		}

		// In CFR mode confirmation always goes out. Otherwise it goes out only while no live
		// display is active.
		if(getCFRMode() || (!getCFRMode() && !DataLoggerApplicationView.isLiveDisplayActive()))
		{
			notifyParameterSelectionConfirmed(getSelectedHmiSignals());
		}
		
		// Filtering happens after confirmation and only while a playback screen exists in filter
		// display.
		if (this.filterData != null && DataLoggerApplicationView.getSingleton(getCFRMode()).getPlayBackScreen() != null &&
			 this.filterData.getFilterDisplay())
		{
			filterSignalsFromRecording(DataLoggerApplicationView.getSingleton(getCFRMode()).getPlayBackScreen());
		}
	}
	
	/**
	 * Filter Signals from the recording data.
	 */
	public void filterSignalsFromRecording(DlPlaybackScreenImpl playbackScreen)
	{
		List<Signal> selectedFilterSignals = new ArrayList<Signal>();
		RecordingMetaVehicleFile currentRecording = playbackScreen.getCurrentlyLoadedRecording();
		Map<Signal, SignalLiveDisplayConfiguration> filteredSignals = new HashMap<Signal, SignalLiveDisplayConfiguration>();
		Map<Signal, SignalLiveDisplayConfiguration> fullSignals = new HashMap<Signal, SignalLiveDisplayConfiguration>();
		RecordingMetadata currentMetaData = currentRecording.getMetaData();
		LiveDisplayConfiguration config = currentMetaData.getLiveDisplayConfiguration();
		// Both configurations start out with the same filteredSignals map. Their signal maps are
		// replaced just before loading.
		LiveDisplayConfiguration fullLDConfig = new LiveDisplayConfiguration(config.getDescription(), config.getSystemId(),
					config.getGroupId(), config.getEngineModel(), config.getType(), config.getPlaybackDuration(),
					config.getPreTriggerDuration(), filteredSignals);
		RecordingMetadata fullMetadata = new RecordingMetadata(currentMetaData.getRecordingFileName(), currentMetaData.getRecordingDate(),
						fullLDConfig, currentMetaData.getVin(), currentMetaData.getCommsConfigurationFileName(), currentMetaData.getSystems(), currentMetaData.getDescription());
		// This keeps the unfiltered recording in filterData so it can be restored later. The
		// filtered copy built next is the one that gets loaded.
		RecordingMetaVehicleFile recordingBeforeFilter = new RecordingMetaVehicleFile(currentRecording.getVehicleFile(), fullMetadata);
		LiveDisplayConfiguration filteredLDConfig = new LiveDisplayConfiguration(config.getDescription(), config.getSystemId(),
				config.getGroupId(), config.getEngineModel(), config.getType(), config.getPlaybackDuration(),
				config.getPreTriggerDuration(), filteredSignals);
		RecordingMetadata filteredMetadata = new RecordingMetadata(currentMetaData.getRecordingFileName(), currentMetaData.getRecordingDate(),
						filteredLDConfig, currentMetaData.getVin(), currentMetaData.getCommsConfigurationFileName(), currentMetaData.getSystems(),currentMetaData.getDescription());
		RecordingMetaVehicleFile filteredRecording = new RecordingMetaVehicleFile(currentRecording.getVehicleFile(), filteredMetadata);
		
		// Every recorded entry is tried against every selected signal. Recorded and selected
		// signals pair up only when both are VCMM or both are not. A selected signal with node
		// address 0x9999 pairs with every recorded entry of the same kind.
		for(Map.Entry<Signal, SignalLiveDisplayConfiguration> entry: currentMetaData.getLiveDisplayConfiguration().getSignalLiveDisplayConfigurations().entrySet())
		{
			for (HmiSignal selectedRecordSignals: getSelectedHmiSignals())
			{
				// This collects the full recorded set for the copy taken before filtering. If
				// nothing is selected it stays empty, but the empty-selection popup below then
				// returns before it is used.
				fullSignals.put(entry.getKey(), entry.getValue());
				if(selectedRecordSignals.getMDLItem().equals(entry.getKey()) || (selectedRecordSignals.getNodeAddress() == 0x9999))
				{
					if(entry.getKey().getSpec().compareToIgnoreCase("VCMM") == 0 && selectedRecordSignals.getMDLItem().getSpec().compareToIgnoreCase("VCMM") ==0)
					{
						// For VCMM pairs the selected signal's own item becomes the key. Non-VCMM
						// pairs keep the recorded key.
						filteredSignals.put((Signal)selectedRecordSignals.getMDLItem(), entry.getValue());
						selectedFilterSignals.add((Signal) selectedRecordSignals.getMDLItem());						
					}
					else if(selectedRecordSignals.getMDLItem().getSpec().compareToIgnoreCase("VCMM") != 0 &&
						   entry.getKey().getSpec().compareToIgnoreCase("VCMM") != 0)
					{
						filteredSignals.put(entry.getKey(), entry.getValue());
						selectedFilterSignals.add(entry.getKey());	
					}
				}
			}
		}
		
		// When nothing matches, a popup is shown and the method returns. Neither filterData nor
		// the loaded recording is changed.
		if(selectedFilterSignals.isEmpty())
		{
			String messages[] = new String[1];
			String title = Translator.getMessage("no.pids.to.display");
			messages[0] = Translator.getMessage("make.selection") + "\n\n"+	Translator.getMessage("or")+"\n\n"+	Translator.getMessage("choose.cancel");
	
			SimplePopupRunnable.showPopup(title, messages, "fdt.ok", true);
			return;			
		}
			
		filterData.setSelectedFilterSignals(selectedFilterSignals);
		filteredLDConfig.setSignalLiveDisplayConfigurations(filteredSignals);
		fullLDConfig.setSignalLiveDisplayConfigurations(fullSignals);		
		filterData.setRecordingBeforeFilter(recordingBeforeFilter);
		playbackScreen.loadRecording(filteredRecording, false);	
	}

   /**
    * Get description value to check for change
    * @return SignalSelectWidgetEvent with description
    */
	public SignalSelectWidgetEvent getDescriptionChanged()
	{
		return this.changedDescription;
	}
    /**
     * Update description value into HmiSignal for VCMM signals on Continue button click.
     */
    public void updateDescriptionsForVcmmSignals()
    {

        if (modulesPanel != null)
        {
        	if(changedDescription != null){
        		removeAndAddSignals(changedDescription);
        		changedDescription = null;
        	}
            modulesPanel.updateMeasurementUserDescription();
        }
        // Unlike the continue path, this always notifies, whether or not a live display is active.
        notifyParameterSelectionConfirmed(getSelectedHmiSignals());
    }

	/**
	 * Adds the parameter select command bar.
	 */
	private void addParamSelectCommandBar()
	{
		commandBar = new ParameterSelectCommandBar(this, SWT.NONE, getCFRMode());
		GridData gd = new GridData();
		gd.horizontalSpan = 3;
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = false;
        gd.horizontalAlignment = SWT.FILL;
        // In filter display the layout leaves no room for the command bar.
        gd.exclude = this.filterData != null && filterData.getFilterDisplay();
        commandBar.setLayoutData(gd);
		commandBar.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent e)
			{
				// Ignore
			}

			public void widgetSelected(SelectionEvent e)
			{
				commandBarSelectionHandler(e);
			}
		});

	}

	/**
	 * Adds the module panel.
	 */
	private void addModulesPanel()
	{
		// The command bar must already exist; its selection events share the command bar's
		// handler.
		modulesPanel = new ModulesPanel(this, getCFRMode(), SWT.NONE, commandBar);
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.FILL;
		modulesPanel.setLayoutData(gd);

		modulesPanel.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent e)
			{
				// Ignore
			}

			public void widgetSelected(SelectionEvent e)
			{
				commandBarSelectionHandler(e);
			}
		});
	}


	/**
	 * Creates the HMI modules and fills the module panels and the selected signals table.
	 *
	 * @param validatedCommandsAndSignalsListWrapper the validated commands and signals
	 */
	private void populateSignalList(ListWrapper<MDLItem> validatedCommandsAndSignalsListWrapper, 
	        MapWrapper<SignalId, SignalLiveDisplayConfiguration> retrievedConfigMapWrapper, boolean systemTab, 
	        Map<String, HmiModule> matchedModulesMap)
	{
	    SignalSelectTable selectedSignalsPanelTable = selectedSignalsPanel.getSignalSelectTable();
        List<String> signalListNotValidated = new ArrayList<String>();
		try
		{
			// The selected modules are passed in here, so they have to be filled before this call.
			hmiModules = HmiModule.createHmiModulesFromMDLItems(validatedCommandsAndSignalsListWrapper, hmiApplication.getBundleApplication(), selectedModules);
			
			// Deselect any signals which may still be selected from a previous selection.
			ParamSelectScreenHelper.deselectHmiSignals(hmiModules);

			// Now, sort the hmi modules by acronym.
			Collections.sort(hmiModules, new HmiModuleAcronymComparator());
			
			// The modules are already sorted here, so tabs are added in acronym order.
			for (HmiModule hmiModule: hmiModules)
			{
				// The VCMM module is not added here.
				if (hmiModule.getRuntimeModule().getAcronym().compareToIgnoreCase("VCMM") != 0)
				{
					// matchedModulesMap must be non-null. A module whose acronym appears in it
					// takes its signal list from the search/filter result.
					List<String> matchedModulesList = new ArrayList<String>(matchedModulesMap.keySet());
					if (!matchedModulesList.isEmpty() &&
							matchedModulesList.contains(hmiModule.getRuntimeModule().getAcronym()))
					{
						hmiModule.setHmiSignals(matchedModulesMap.get(hmiModule.getRuntimeModule().getAcronym()).getHmiSignals());
					}
					modulesPanel.addHmiModule(hmiModule,true);
						if (systemTab && !selectedModuleGroups.isEmpty())
						{
							// Only the first selected group is consulted. It must contain a module
							// for every node address in hmiModules, or this line throws.
							Set<Integer> preselectedMdlIds = selectedModuleGroups.get(0).getModule(hmiModule.getNodeAddress()).getPreselectedMDLItemMdlIds();
							
							for (HmiSignal hmiSignal : hmiModule.getHmiSignals())
							{
								boolean preselected = preselectedMdlIds.contains(hmiSignal.getDiagnosticSignal().getMdlId());
								if (preselected)
								{
									selectedSignalsPanelTable.addHmiSignal(hmiSignal);
									hmiSignal.setSelected(true);
								}
							}
						}
						if(!systemTab)
						{
							//Check if the Signal is Selected
							for (HmiSignal hmiSignal : hmiModule.getHmiSignals())
							{
								//In case of filter display, when user selects filter checkbox
								//all the HMISignals are by default selected.

								setHeaderState();
								
								// In filter display, a first filter with no earlier filtered
								// recording selects every signal. Later filters select only the
								// signals the previous filter kept.
								if(filterData != null && filterData.getFilterDisplay() && 
									(filterData.getRecordingBeforeFilter() == null || filterData.getSelectedFilterSignals().contains(hmiSignal.getMDLItem())))
								{
									hmiSignal.setSelected(true);
									updateButtonControls(false);
									if(modulesPanel.getSelectedModuleSignalSelectionPanel().getSignalSelectWidget() 
										instanceof SignalSelectTable){
										SignalSelectTable signalSelectTable = (SignalSelectTable) modulesPanel.getSelectedModuleSignalSelectionPanel().getSignalSelectWidget();
										signalSelectTable.updateHeaderStatus();
									}
								}									
								
								if (hmiSignal.isSelected())
								{
									selectedSignalsPanelTable.addHmiSignal(hmiSignal);
								}
								
							}
						}
						// if coming from cfr View then select the signals from dl that are in cfr view also
						selectCfrSignalsSendFromDL(selectedSignalsPanelTable, hmiModule);

						addPidsSentFromST(selectedSignalsPanelTable, hmiModule, signalListNotValidated);
						
						addPidsFromSearchFilter(selectedSignalsPanelTable, hmiModule);
						
						// Add signals from retrieved configuration
						 addSignalsfromRetrievedConfiguration(retrievedConfigMapWrapper,
								selectedSignalsPanelTable, hmiModule);


				}
			}
			
			if (notRespondedModules != null && !notRespondedModules.isEmpty())
			{
				// The invalid modules get their own tabs here with no signals.
				selectedModules.removeAll(notRespondedModules); //Remove the invalid modules from the selected list, otherwise they will have a 'no data available' icon
				for (Module module: notRespondedModules)
				{
					HmiModule hmiModule = new HmiModule(module);
					List<HmiSignal> hmiSignals = new ArrayList<HmiSignal>();
					hmiModule.setHmiSignals(hmiSignals);
					hmiModules.add(hmiModule);
					modulesPanel.addHmiModule(hmiModule,false);
				}
			}
			
			if (notDataModules != null && !notDataModules.isEmpty())
			{ 
				selectedModules.removeAll(notDataModules); 
				for (Module module: notDataModules) {
					HmiModule hmiModule = new HmiModule(module);
					List<HmiSignal> hmiSignals = new ArrayList<HmiSignal>();
					hmiModule.setHmiSignals(hmiSignals);
					hmiModules.add(hmiModule); 
					modulesPanel.addHmiModuleNoData(hmiModule,true);
				}
			}
			
			// Whatever remains after the removals above is shown as a no-data tab with the other
			// flag value.
			if (selectedModules != null && !selectedModules.isEmpty())
			{
				for (Module module: selectedModules)
				{
					HmiModule hmiModule = new HmiModule(module);
					List<HmiSignal> hmiSignals = new ArrayList<HmiSignal>();
					hmiModule.setHmiSignals(hmiSignals);
					hmiModules.add(hmiModule);
					modulesPanel.addHmiModuleNoData(hmiModule,false);
				}
			}
			

		}
		catch (CommandInvokerException | ComplexToolException e)
		{
			LOG.error("Could not obtain HMI modules",e);
			if (hmiModules == null)
				hmiModules = new ArrayList<HmiModule>();
		}
		boolean isVcmmTab = false;
		
		// The VCMM device is added only when the USE_VMM property parses as true and CFR is not
		// running.
		if (Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.USE_VMM)) && !getCFRMode())
		{
			VMMDevice vmmDevice = new VMMDevice(hmiApplication.getBundleApplication());
			hmiModules.add(vmmDevice);
			modulesPanel.addVMMModule(vmmDevice);
			modulesPanel.setIsVcmmDataMissing(vmmDevice.isVcmmDataMissing());
			addSignalsfromRetrievedConfiguration(retrievedConfigMapWrapper, selectedSignalsPanelTable, vmmDevice);
		
		if(retrievedConfigMapWrapper != null)
		{
			List<HmiSignal> retrievedInstrumentationSignals = getRetrievedModuleSignals(vmmDevice, retrievedConfigMapWrapper);
			for(HmiSignal retrievedSignal : retrievedInstrumentationSignals)
			{
				// Any retrieved VCMM signal makes the VCMM tab the one selected after loading.
				if(retrievedSignal instanceof VMMSignal)
				{
	 				isVcmmTab = true;
	 				if(retrievedConfigMapWrapper.get(retrievedSignal.getSignalId()) != null)
	 				{
	 					modulesPanel.updateSelectedState(retrievedSignal, true);
	 					SignalLiveDisplayConfiguration signalLiveDisplayConfiguration =
	 					retrievedConfigMapWrapper.get(retrievedSignal.getSignalId());
						modulesPanel.populateCorrespondingTableItem(retrievedSignal, signalLiveDisplayConfiguration);

						// The selected flag follows the filter. It is set only in filter display
						// when no earlier filter exists or the signal was kept; otherwise it is
						// cleared.
						if(filterData != null && filterData.getFilterDisplay() && 
								(filterData.getRecordingBeforeFilter() == null || filterData.getSelectedFilterSignals().contains(retrievedSignal.getMDLItem())))
							retrievedSignal.setSelected(true);
						else
							retrievedSignal.setSelected(false);
						
						updateButtonControls(false);
	 				}
				}
			}
 		}
		}
		
		if(isVcmmTab)
		{
			modulesPanel.resetTabSelection(true);
			updateVCMMTableCheckboxes();
		}
		else
			modulesPanel.resetTabSelection(false);
				
		// Sorting is done once, after every source has added its signals.
		selectedSignalsPanelTable.sortTable(selectedSignalsPanelTable.getAcronymColumn());
		
		// These registrations come after population, so nothing added above can call back into
		// this screen through them.
		modulesPanel.addSignalRetrievalListener(this);
		modulesPanel.addSignalSelectTableListener(this);
	    selectedSignalsPanel.addSignalSelectTableListener(this);
	    
	    // Names left here are self-test PIDs that matched no signal. They are sorted and shown in
	    // one modal list.
	    if(!signalListNotValidated.isEmpty()){
	    	Collections.sort(signalListNotValidated);   	
	    	String[] messages = new String[signalListNotValidated.size()];
            messages = signalListNotValidated.toArray(messages);
            
            SimplePopupDropDown simplePopupDropDown = new SimplePopupDropDown("datalogger.info", messages, "fdt.ok", false);
    		simplePopupDropDown.doModal();
    		
    		signalListNotValidated.clear();
	    }
	}
	
	/**
	 * For each search PID and each module with the same acronym, the PID is recorded as
	 * unsupported when no signal matches on module acronym, name and DID. LSB and MSB are not
	 * compared here.
	 */
	public void checkUnsupportedPids()
	{   
	    DataLoggerApplicationView dlApplicationView = DataLoggerApplicationView.getSingleton(getCFRMode());
	    List<SignalInfo> searchPidList = dlApplicationView.getSerachPidList();
	    boolean found = false;
	    for(SignalInfo searchSignal: searchPidList)
	    {
	        for(HmiModule hmiModule : hmiModules)
	        {
	            found = false;
	            for (HmiSignal hmiSignal : hmiModule.getHmiSignals())
	            {
	                if(searchSignal.getModuleAcronym().equals(hmiSignal.getModuleAcronym()) 
	                    && (searchSignal.getPidName().equals(hmiSignal.getAcronym())) 
	                    && searchSignal.getPidAddress() == hmiSignal.getDidNumber())
	                {
	                    found = true;
	                    break;
	                }
	            }
	            if(!found)
	            {
	                if(searchSignal.getModuleAcronym().equals(hmiModule.getRuntimeModule().getAcronym()))
	                {
	                    checkSearchPids.add(searchSignal);
	                }
	            }
	        }
	    }
	    showUnsupportedPidsPopup();
	}
	
    private void showUnsupportedPidsPopup()
    {
        if(checkSearchPids.size() > 0)
        {
            // The first message is the header, followed by one line per PID. For example, 2 PIDs
            // give an array of 3.
            String messages[] = new String[checkSearchPids.size() + 1];
            messages[0] = Translator.getMessage("show.unsupported.pids.popup") ;
            for(int count = 0; count < checkSearchPids.size(); count++)
            {
                messages[count + 1] = "\n" + checkSearchPids.get(count).getModuleAcronym()  + " : " + checkSearchPids.get(count).getPidName() ;
            }
            SimplePopupRunnable.showPopup("pids.not.supported", messages, "fdt.ok", true);
        }
    }

	private void selectCfrSignalsSendFromDL(SignalSelectTable selectedSignalsPanelTable,
									 		HmiModule hmiModule)
	{
		// Applies only when running in CFR mode and invoked from the data logger. Matching uses
		// HmiSignal equality through contains.
		if (getCFRMode() && SendDataToCfrSingleton.getInstance().isInvokeFromDL())
		{
			List<HmiSignal> selectedSignalsDL = SendDataToCfrSingleton.getInstance().getSelectedSignals();
			for (HmiSignal hmiSignal : hmiModule.getHmiSignals())
			{
				if (selectedSignalsDL.contains(hmiSignal))
				{
					selectedSignalsPanelTable.addHmiSignal(hmiSignal);
					hmiSignal.setSelected(true);
				}
			}
		}
	}

	/**
	 * Add HMI signals from the previously saved configuration.
	 *
	 * @param retrievedConfigMapWrapper the SignalID + LiveDisplayConfiguration map.
	 * @param selectedSignalsPanelTable the table which has the selected signals.
	 * @param hmiModule the associated HMI module.
	 */
	private void addSignalsfromRetrievedConfiguration(
			MapWrapper<SignalId, SignalLiveDisplayConfiguration> retrievedConfigMapWrapper,
			SignalSelectTable selectedSignalsPanelTable, HmiModule hmiModule) {
		// A null map adds nothing. Every retrieved signal is marked selected, including ones
		// already in the table.
		if(retrievedConfigMapWrapper != null)
		{
			List<HmiSignal> retrievedHmiSignals = getRetrievedModuleSignals(hmiModule, retrievedConfigMapWrapper);
			for(HmiSignal retrievedSignal : retrievedHmiSignals)
			{
				if (!selectedSignalsPanelTable.allHmiSignals.contains(retrievedSignal))
				{
					// A VCMM signal enters the table only when filterData holds a filter list and
					// either no earlier filtered recording exists or the signal was kept. It is
					// still marked selected below in either case.
					if(retrievedSignal instanceof VMMSignal)
					{
						
						if(filterData != null && filterData.getSelectedFilterSignals() != null && 
							(filterData.getRecordingBeforeFilter() == null || filterData.getSelectedFilterSignals().contains(retrievedSignal.getMDLItem())))
						{
							selectedSignalsPanelTable.addHmiSignal(retrievedSignal);
						}						
					}
					else
						selectedSignalsPanelTable.addHmiSignal(retrievedSignal);
				}
				retrievedSignal.setSelected(true);
			}				
		}
	}
	
	private void addPidsSentFromST(SignalSelectTable selectedSignalsPanelTable,
									 		HmiModule hmiModule, List<String> signalListNotValidated)
	{
		DataLoggerApplicationView dlApplicationView = DataLoggerApplicationView.getSingleton(getCFRMode());
		SelftestToDlConfig configFromST = dlApplicationView.getPidListST();		
		// Only the module whose address, written by Integer.toHexString, equals the self-test
		// address string is used. That form is lower case with no leading zeros, so 0x7E0 becomes
		// "7e0".
		if (configFromST != null && Integer.toHexString(hmiModule.getNodeAddress()).equals(configFromST.getNodeAddress()))
		{
		    ArrayList<HmiStaticSignal> staticSignals = new ArrayList<HmiStaticSignal>();		    
			
			for (PidTestData pidTestData : configFromST.getPidsList())
			{
			    // Every name is added first and removed when it matches, so only names with no
			    // matching signal remain.
			    signalListNotValidated.add(pidTestData.getName());
				for (HmiSignal hmiSignal : hmiModule.getHmiSignals())
				{
					if (pidTestData.getName().equals(hmiSignal.getAcronym()) &&
						pidTestData.getSignalID() != null &&
					   (pidTestData.getSignalID().getDidId() == hmiSignal.getDidNumber() && 
					    pidTestData.getSignalID().getLsb() == hmiSignal.getLsb() && 
					    pidTestData.getSignalID().getMsb() == hmiSignal.getMsb()))
					{
	                    int index =signalListNotValidated.indexOf(pidTestData.getName());
	                    signalListNotValidated.remove(index);
						
						// A static copy is made only for signals not already selected. It carries
						// the self-test value and raw bytes and sits in the table beside the live
						// signal.
						if (!hmiSignal.isSelected())
						{
							selectedSignalsPanelTable.addHmiSignal(hmiSignal);
							hmiSignal.setSelected(true);
							
							HmiStaticSignal staticSignal = new HmiStaticSignal(hmiSignal);
							staticSignal.setType(configFromST.getType());
							staticSignal.setValue(pidTestData.getValue());
							staticSignal.setHmiModule(hmiModule);
							staticSignal.setRawValue(ByteCollection.createWrap(pidTestData.getRawBytes()));
							staticSignals.add(staticSignal);
							staticSignal.setSelected(true);
							// add the static signal to the selected signals table as well
							selectedSignalsPanelTable.addHmiSignal(staticSignal);
						}
						break;												
					}
				}
			}
			// Save stays disabled while self-test data is shown.
			commandBar.getSaveButton().setEnabled(false);
			commandBar.getSaveButton().getParent().setToolTipText
				(Translator.getMessage("not.available.with.ff.or.ss.data")); //Add tooltip to notify why disabled
			
			//Clear the list of PIDs sent from ST once they have been processed.
			dlApplicationView.clearPidListST();
			dlApplicationView.setHmiStaticSignals(staticSignals);
		}		
	}
		
	private void addPidsFromSearchFilter(SignalSelectTable selectedSignalsPanelTable, HmiModule hmiModule)
	{
	    DataLoggerApplicationView dlApplicationView = DataLoggerApplicationView.getSingleton(getCFRMode());
	    List<SignalInfo> searchPidList = dlApplicationView.getSerachPidList();
	    for(SignalInfo searchSignal : searchPidList)
	    {
	        for (HmiSignal hmiSignal : hmiModule.getHmiSignals())
	        {	                
	            // A search PID must match module acronym, name, DID, LSB and MSB. Only the first
	            // matching signal is used.
	            if(searchSignal.getModuleAcronym().equals(hmiModule.getRuntimeModule().getAcronym()) 
	                    && (searchSignal.getPidName().equals(hmiSignal.getAcronym())) 
	                    && searchSignal.getPidAddress() == hmiSignal.getDidNumber() && searchSignal.getLsb() == hmiSignal.getLsb()
	                    && searchSignal.getMsb() == hmiSignal.getMsb())
	            {
	                // Search Signal is not added
	                if (!hmiSignal.isSelected())
	                {
	                    selectedSignalsPanelTable.addHmiSignal(hmiSignal);
	                    hmiSignal.setSelected(true);
	                }
	                break;	                    
	            }
	        }
	    } 
	}

	/**
	 * Obtains the collection of all HMI Signals which have been
	 * previously saved.
	 *
	 * @param hmiModule the hmi module
	 * @param retrievedConfigMapWrapper the retrieved config map wrapper
	 * @return the retrieved module signals
	 */
	public List<HmiSignal> getRetrievedModuleSignals(HmiModule hmiModule,
			Map<SignalId, SignalLiveDisplayConfiguration> retrievedConfigMapWrapper) {
		List<HmiSignal> retrievedHmiSignals = new ArrayList<HmiSignal>();
		
		// The map must be non-null, because isEmpty is called on it. A signal is appended once for
		// each entry it matches, so one signal can appear more than once.
		if(!retrievedConfigMapWrapper.isEmpty())
		{
			for(Map.Entry<SignalId, SignalLiveDisplayConfiguration> e : retrievedConfigMapWrapper.entrySet())
			{
				for (HmiSignal hmiSignal : hmiModule.getHmiSignals())
				{
					SignalId retrievedSignalId = e.getKey();
					if(hmiSignal.getSignalId().equals(retrievedSignalId))
					{
						retrievedHmiSignals.add(hmiSignal);
						continue;
					}
					// For Instrumentation Case
					if (hmiSignal instanceof VMMSignal)
					{
						VMMSignal vmmSignal = (VMMSignal) hmiSignal;
						// A VCMM signal also matches by DID, by node address as compared through
						// MeasurementHelper.sameNodeAddress, and by signal id. This lets a saved
						// probe entry find the signal without an exact SignalId match.
						if (vmmSignal.getDidNumber() == retrievedSignalId.getDidId()
							&& MeasurementHelper.sameNodeAddress(vmmSignal.getNodeAddress(), retrievedSignalId.getNodeAddress())
							&& vmmSignal.getSignalID().equals(retrievedSignalId.getId()))
						{
							retrievedHmiSignals.add(hmiSignal);
							continue;
						}
					}
				}							
			}				
		}
		return retrievedHmiSignals;
	}
	
	/**
	 * The widget is disposed. Now, do some clean up here...
	 */
	private void widgetDisposed()
	{
		CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		if (null != commandInvoker)
		{
			ModulePidsInUsePercentageCommand.setDataLoggerModulePanel(null);
			commandInvoker.deregisterReceiver(ModulePidsInUsePercentageCommandReceiver.class);
		}
		
		//deregister for unit change
		deregisterUnitChangeListener();
		// remove default strategy from button widget
		continueButton.setDefaultStrategy(null);
		
		continueButton.dispose();
		// These images were created in the constructor and are not freed by SWT on their own.
		clearImageDisabled.dispose();
		clearImageEnabled.dispose();
		commandBar.dispose();
		clearButton.dispose();
	}

	/**
	 * Command bar selection handler.
	 *
	 * @param e the e
	 */
	private void commandBarSelectionHandler(SelectionEvent e)
	{
		Color darkFontColor=themeEngine.getColor(ThemeColor.BUTTON_BACKGROUND);
		Color defaultFontColor=themeEngine.getColor(ThemeColor.BUTTON_PROGRESS_BACKGROUND);
		
		// Determine which button was pushed
		if (e.item != null)
		{
			// The item data must be an Integer command id. The ids 0 to 3 and 5 to 7 are handled;
			// any other value only logs a warning.
			int commandId = ((Integer) e.item.getData()).intValue();
			switch (commandId)
			{
				// Command 0 saves the current selection together with the capture settings.
				case ParameterSelectCommandBar.COMMAND_SAVE: // save signal configuration
					logToolActionEvent("DL Parameter Select Screen - Save this selection of Modules and PIDs","G1823197");
					DataLoggerApplicationView appView = DataLoggerApplicationView.getSingleton(this.getCFRMode());
					boolean isLiveDisplayPresent = appView.isLiveDisplayPresent();
					CaptureSettings captureSettings = appView.getCaptureSettings();
					modulesPanel.saveSignals(isLiveDisplayPresent, captureSettings);
					break;
			
				case ParameterSelectCommandBar.COMMAND_RETRIEVE: // retrieve signal configuration
					modulesPanel.retrieveSignals();
					// After a retrieval, each VCMM table fills its items from the retrieved
					// configuration.
					moduleSignalSelectionPanels = modulesPanel.getModuleSignalSelectionPanels();
					for (ModuleSignalSelectionPanel moduleSignalSelectionPanel : moduleSignalSelectionPanels)
					{
						SignalSelectWidget signalSelectWidget = moduleSignalSelectionPanel
								.getSignalSelectWidget();
						if (signalSelectWidget instanceof VCMMTable)
						{
							((VCMMTable) signalSelectWidget).autoPopulatetableItem();
						}
					}
	
					break;
	
				// Command 2 builds a CFR view from the current selection.
				case ParameterSelectCommandBar.COMMAND_SEND_TO_CFR:
					//notify CFR to create CFR view based on currently selected modules/pids
					notifySendToCfr(getSelectedHmiSignals());
					break;
	
				case ParameterSelectCommandBar.COMMAND_GRID_LIST:
					logToolActionEvent("DL Parameter Select Screen - Toggle List Grid View","G1823197");
					modulesPanel.toggleListGridView();
					break;
	
				case ParameterSelectCommandBar.COMMAND_INFORMATION: // signal information
					showSignalInformation();
					break;
					
				case ParameterSelectCommandBar.COMMAND_FONT_DEC_SIZE: // decrease font
					// Decrease stays disabled until the worker re-enables both buttons. At the
					// minimum size the worker does not start, so decrease stays disabled.
					commandBar.getFontDecButton().setEnabled(false);
					commandBar.getFontIncButton().setEnabled(true);
					//Saves the user font settings; the display thread decreases the height before the worker starts.
					Thread selectedModuleWorker = new HmiThread(new Runnable()
					{
						@Override
						public void run()
						{
							ParameterSelectFontInformation.saveUserFontSettings();
							
							// Sent it to UIthread.
							DisplayUtils.syncExec(new Runnable()
							{
								@Override
								public void run()
								{
									if (modulesPanel != null)
									{
										modulesPanel.updateFonts();
										modulesPanel.selectActiveTab();
										if (modulesPanel.isListView() && modulesPanel.getSelectedModuleSignalSelectionPanel().getSignalSelectWidget() instanceof SignalSelectTable)
										{
											((SignalSelectTable)modulesPanel.getSelectedModuleSignalSelectionPanel().getSignalSelectWidget()).updateHeaderStatus();
											updatePidsUsagePercentage();
											
									}
										else if (modulesPanel.getSelectedModuleSignalSelectionPanel().getSignalSelectWidget() instanceof SignalSelectGrid)
										{
											((SignalSelectGrid)modulesPanel.getSelectedModuleSignalSelectionPanel().getSignalSelectWidget()).refreshAll();
										}
									}
								}
							});
	
							//Sending it to AyncThread to recover FontIncButton and fontDecButton from Disable mode.
							DisplayUtils.asyncExec(new Runnable()
							{
								@Override
								public void run()
								{
									commandBar.getFontIncButton().setEnabled(true);
									commandBar.getFontDecButton().setEnabled(true);				
								}
							});
							LOG.debug("HMIThread completed for getting signal select widget.");
						}
					});
					if ( ParameterSelectFontInformation.getRelativeFontHeight()> ParameterSelectFontInformation.getMinRelativeHeight())
					{
						ParameterSelectFontInformation.decreaseRelativeFontHeight();
						ParameterSelectFontInformation.decreaseRelativecheckBoxHeight();
						ParameterSelectFontInformation.decreaseRelativecheckBoxWidth();
						selectedModuleWorker.start();
						if (selectedSignalsPanel != null) {
							LOG.debug("Creating selected signals view");
							// This method is used for generate non scrollable view
							selectedSignalsPanel.createSelectedSignalsView();
						}
					}
	
					// The button colours follow the sign of the relative font height, and zero
					// restores the defaults.
					if( ParameterSelectFontInformation.getRelativeFontHeight() < 0)
					{								
						commandBar.getFontIncButton().setBackground(darkFontColor);
						commandBar.getFontIncButton().setHoverColor(darkFontColor);
						commandBar.getFontDecButton().setDepressedColor(defaultFontColor);										
						commandBar.getFontDecButton().setHoverColor(defaultFontColor);
					}
					else if( ParameterSelectFontInformation.getRelativeFontHeight() == 0)
					{
						setDefaultColorsFontButtons();						
					}
					else if( ParameterSelectFontInformation.getRelativeFontHeight() > 0)
					{				
						commandBar.getFontDecButton().setDepressedColor(darkFontColor);	
						commandBar.getFontDecButton().setHoverColor(darkFontColor);
						commandBar.getFontIncButton().setBackground(defaultFontColor);
						commandBar.getFontIncButton().setHoverColor(defaultFontColor);
					}
					commandBar.getFontDecButton().redraw();					
					commandBar.getFontIncButton().redraw();
					
					break;
				
				case ParameterSelectCommandBar.COMMAND_FONT_INC_SIZE: // increase font
					commandBar.getFontDecButton().setEnabled(true);
					// Increase stays disabled until the worker re-enables both buttons. At the
					// maximum size the worker does not start, so increase stays disabled.
					commandBar.getFontIncButton().setEnabled(false);
					//Saves the user font settings; the display thread increases the height before the worker starts.
					Thread selectedModuleWorker1 = new HmiThread(new Runnable()
					{
						@Override
						public void run()
						{
							ParameterSelectFontInformation.saveUserFontSettings();
							
		
							// Sent it to UIthread.					
							DisplayUtils.syncExec(new Runnable()
							{
								@Override
								public void run()
								{
									if (modulesPanel != null)
									{
										modulesPanel.updateFonts();
										modulesPanel.selectActiveTab();
										if (modulesPanel.isListView() && modulesPanel.getSelectedModuleSignalSelectionPanel().getSignalSelectWidget() instanceof SignalSelectTable)
										{
											((SignalSelectTable)modulesPanel.getSelectedModuleSignalSelectionPanel().getSignalSelectWidget()).updateHeaderStatus();
											updatePidsUsagePercentage();
											
									}
										else if (modulesPanel.getSelectedModuleSignalSelectionPanel().getSignalSelectWidget() instanceof SignalSelectGrid)
										{
											((SignalSelectGrid)modulesPanel.getSelectedModuleSignalSelectionPanel().getSignalSelectWidget()).refreshAll();
										}
									}
								}
							});
							
							//Sending it to AyncThread to recover FontIncButton and fontDecButton from Disable mode.
							DisplayUtils.asyncExec(new Runnable()
							{
								@Override
								public void run()
								{
									commandBar.getFontIncButton().setEnabled(true);
									commandBar.getFontDecButton().setEnabled(true);				
								}
							});
							LOG.debug("HMIThread completed for getting signal select widget.");
		
						}
					});
					
					if ( ParameterSelectFontInformation.getRelativeFontHeight()< ParameterSelectFontInformation.getMaxRelativeHeight()) 
					{
						ParameterSelectFontInformation.increaseRelativeFontHeight();
						ParameterSelectFontInformation.increaseRelativecheckBoxHeight();
						ParameterSelectFontInformation.increaseRelativecheckBoxWidth();
						selectedModuleWorker1.start();
						if (selectedSignalsPanel != null) {
							LOG.debug("Creating selected signals view");
							selectedSignalsPanel.createSelectedSignalsView();
						}
					}
	
					if( ParameterSelectFontInformation.getRelativeFontHeight() > 0)
					{
						commandBar.getFontDecButton().setBackground(darkFontColor);
						commandBar.getFontDecButton().setHoverColor(darkFontColor);
						commandBar.getFontIncButton().setDepressedColor(defaultFontColor);	
						commandBar.getFontIncButton().setHoverColor(defaultFontColor);					
					}
					else if( ParameterSelectFontInformation.getRelativeFontHeight() == 0)
					{
						setDefaultColorsFontButtons();
					}
					else if( ParameterSelectFontInformation.getRelativeFontHeight() < 0)
					{				
						commandBar.getFontDecButton().setBackground(defaultFontColor);
						commandBar.getFontDecButton().setHoverColor(defaultFontColor);
						commandBar.getFontIncButton().setDepressedColor(darkFontColor);	
						commandBar.getFontIncButton().setHoverColor(darkFontColor);
						commandBar.getFontIncButton().setSelectedColor(darkFontColor);
					}
					commandBar.getFontDecButton().redraw();	
					commandBar.getFontIncButton().redraw();
					break;
				default:
                    LOG.warn("Unknown command: " + commandId);
					break;
	
			}
		}
	}

	/**
	 * This method sets Default Colors for Font Buttons.
	 */
	private void setDefaultColorsFontButtons()
	{
		Color defaultFontColor=themeEngine.getColor(ThemeColor.BUTTON_PROGRESS_BACKGROUND);
		commandBar.getFontDecButton().setBackground(defaultFontColor);
		commandBar.getFontDecButton().setHoverColor(defaultFontColor);
		commandBar.getFontIncButton().setBackground(defaultFontColor);
		commandBar.getFontIncButton().setHoverColor(defaultFontColor);
		commandBar.getFontDecButton().setDepressedColor(defaultFontColor);						
		commandBar.getFontIncButton().setDepressedColor(defaultFontColor);
	}

	/**
	 * Add a parameter selection listener.
	 *
	 * @param listener the listener
	 */
	public void addParameterSelectScreenListener(ParameterSelectScreenListener listener)
	{
		listeners.add(listener);
	}
	
	/**
	 * Remove a parameter selection listener.
	 *
	 * @param listener the listener
	 */
	public void removeParameterSelectScreenListener(ParameterSelectScreenListener listener)
	{
		listeners.remove(listener);
	}

	/**
	 * Gets the selected HMI signals.
	 * <p>
	 * Selected signals can come from either <b>any</b> of the available module signal selection panels or from the selected signals panel.
	 * However, all of these panels reference the same hmiModules object, so this method does not have to determine where all the selected
	 * signals are coming from.
	 *
	 * @return the selected HMI signals
	 */
	public List<HmiSignal> getSelectedHmiSignals()
	{
		return ParamSelectScreenHelper.getSelectedHmiSignals(hmiModules);
	}
	
	/**
	 * Update the following button controls based on the current selective signal view selections:
	 * <ul>
	 * <li>clear button</li>
	 * <li>continue button</li>
	 * <ul>
	 *
	 * @param tooManySignalsSelected flag indicating whether the user has gone over the limit on the number of signals to select
	 */
	private void updateButtonControls(boolean tooManySignalsSelected)
	{
		// Check the list of selected signals.
		List<HmiSignal> selectedHmiSignals = getSelectedHmiSignals();
		// With no selection, clear and command 2 are disabled. Continue is disabled too, except in
		// filter display, where it is left unchanged.
		if (selectedHmiSignals.isEmpty())
		{
			// Nothing currently selected... disable the clear and continue buttons...
			clearButton.setImage(clearImageDisabled);
			clearButton.setEnabled(false);
			// the continue button is left as is while filtering a recording
			if (!FilterDisplayPopupData.getSingleton().getFilterDisplay())
			{
				continueButton.setEnabled(false);
				continueButton.overrideDefaults(false);
			}	
			commandBar.setEnabled(ParameterSelectCommandBar.COMMAND_SEND_TO_CFR, false);
		}
		else
		{			
			// Something is currently selected... enable the clear button...
			clearButton.setImage(clearImageEnabled);
			clearButton.setEnabled(true);

			// With a selection, continue and command 2 follow the over-limit flag.
			continueButton.overrideDefaults(!tooManySignalsSelected);
			continueButton.setEnabled(!tooManySignalsSelected);
			commandBar.setEnabled(ParameterSelectCommandBar.COMMAND_SEND_TO_CFR, !tooManySignalsSelected);
		}
	}
	
	/**
	 * Call each parameter selection listener to notify them the parameter selection has changed.
	 *
	 * @param selectedHmiSignals the selected HMI signals
	 */
	public void notifyParameterSelectionChanged(List<HmiSignal> selectedHmiSignals)
	{
		ParameterSelectScreenEvent e = new ParameterSelectScreenEvent(this, selectedHmiSignals);
		ParameterSelectScreenEvent.notifyParameterSelectionChanged(listeners, e);
	}

	/**
	 * Call each parameter selection listener to notify them the parameter selection has been confirmed.
	 *
	 * @param selectedHmiSignals the selected HMI signals
	 */
	public void notifyParameterSelectionConfirmed(List<HmiSignal> selectedHmiSignals)
	{
		ParameterSelectScreenEvent e = new ParameterSelectScreenEvent(this, selectedHmiSignals);
		ParameterSelectScreenEvent.notifyParameterSelectionConfirmed(listeners, e);
	}
	
	// notifies CFR to create the combined pids/signals view (custom view)
	private void notifySendToCfr(List<HmiSignal> selectedHmiSignals)
	{
		ParameterSelectScreenEvent e = new ParameterSelectScreenEvent(this, selectedHmiSignals);
		ParameterSelectScreenEvent.notifySendToCfr(listeners, e);
	}

	/**
	 * Update module pids in use percentage.
	 *
	 * @param modulePidsInUsePercentageCommand the module PIDs in use percentage command
	 * @param modulePanel the module panel
	 */
	protected void updateModulePidsInUsePercentage(final ModulePidsInUsePercentageCommand modulePidsInUsePercentageCommand,
			final ModulesPanel modulePanel)
	{
		LOG.debug("{}", modulePidsInUsePercentageCommand);

		// This runs later on the UI thread. Both panels may have been disposed by then, so each is
		// checked before use.
		DisplayUtils.asyncExec(new Runnable()
		{
			public void run()
			{
				// Make sure this reference to the module panel is still pointing to a valid
				// module panel (user might have selected another panel while this
				// runnable was waiting to get invoked)
				if ((modulePanel != null) &&
					(!modulePanel.isDisposed()))
				{
					if ((selectedSignalsPanel != null) &&
						(!selectedSignalsPanel.isDisposed()))
					{
						modulePanel.updateModulePidsInUsePercentage(modulePidsInUsePercentageCommand);
						boolean tooManySignalsSelected = false;
							
						DataLoggerApplicationView appView = 
								DataLoggerApplicationView.getSingleton(ParameterSelectScreen.this.getCFRMode());
						boolean systemTabSelected=appView.isSystemsTabSelected();
						
						// The results map node address to the percentage in use. Anything above
						// 100 means the module is over its limit.
						Set<Map.Entry<Integer, Integer>> entrySet = modulePidsInUsePercentageCommand.getPidsInUsePercentageResults().entrySet();
						for (Map.Entry<Integer, Integer> entry : entrySet)
						{
							// The loop breaks at the first value above 100, so afterwards exceeded
							// is true only if some module is over. If the map is empty the loop
							// never runs and exceeded keeps its previous value.
							exceeded = false;
							int result = entry.getValue();
							if (result > 100)
							{
								// On the systems tab the first overload clears the whole selection
								// and shows the popup. tooManySignalsSelectedPopupShown is set
								// once and never reset in this class, so this happens only once
								// per screen.
								if(systemTabSelected && !tooManySignalsSelectedPopupShown)
								{
									for(HmiModule module: hmiModules)
									{
										if(entry.getKey().equals(module.getNodeAddress()))
										{
											onClickRemoveSelectedSignals();
																
										}
									}
									String[] message = {"datalogger.clearselectedsignals"};
									SimplePopupRunnable.showPopup( "datalogger.title", message, "fdt.ok");
									clearSignalSelection();				
									tooManySignalsSelectedPopupShown = true;
								}

								if (result > 100)
								{
									tooManySignalsSelected = true;
									exceeded = true;
									break;
								}
							}						
						}
						pidUsage(exceeded);
						checkSelectedSignalThresholds(modulePidsInUsePercentageCommand.getPidsInUsePercentageResults());
						modulesPanel.updatePidsInUse();
					}
				}
			}
		});
	}
	
	/**
	 * Method for checking if the probes selected have been connected to the VCMM instrument.
	 */
	public void checkProbesIfMeasurementSignalsSelected ()
	{
		List<VMMSignal> selectedMMSignals = getSelectedVcmmSignals();
		
		// Nothing is checked on a fake connection or when no VCMM signal is selected.
		if(Common.checkFakeConnection() || selectedMMSignals.isEmpty())
			return;
		
		VcmmManager vcmmManager = VcmmManager.getInstance();
		
		if (vcmmManager != null && vcmmManager.validateMeasurementConection())
		{
			BusyScreenManager busyscreenManager = BusyScreenManager.getInstance();
			busyscreenManager.closeAllBusyScreens();
			// If probe detection fails the list stays empty, so every selected VCMM signal is then
			// reported as not connected.
			List<MmProbeItem> probeItems = Collections.emptyList();
			// call detect probe to obtain the list of probes available on the connected VCMM 
			try
			{	
				probeItems = vcmmManager.checkProbe();		
			}
			catch (DeviceConnectionException e)
			{
				LOG.error(e.getMessage(), e);
			}
			
			List<VMMSignal> signalProbeNotConnected = new ArrayList<VMMSignal>();
			for (VMMSignal vmmSignal: selectedMMSignals)
			{
				boolean checkProbe = validateChannelProbe (probeItems, vmmSignal);
				if (!checkProbe)
					signalProbeNotConnected.add(vmmSignal);
			}
		
			displayProbeNotConnected(signalProbeNotConnected);	
		}
		else
		{
			//no VCMM detected, so the signals will be deselected
			for (VMMSignal vmmSignal: selectedMMSignals)
				deselectSignals (vmmSignal);
		}
	}

	/**
	 * Gets the selected VCMM signals.
	 *
	 * @return the selected VCMM signals
	 */
	private List<VMMSignal> getSelectedVcmmSignals()
	{
		List<VMMSignal> selectedMMSignals = new ArrayList<VMMSignal>();
		List<HmiSignal> selectedHmiSignals = getSelectedHmiSignals();
		for(HmiSignal hmiSignal: selectedHmiSignals)
		{
			if(hmiSignal instanceof VMMSignal)
				selectedMMSignals.add((VMMSignal)hmiSignal);
		}
		return selectedMMSignals;
	}

	/**
	 * Display a message indicating the probe has not been connected and give the retry option.
	 *
	 * @param signalProbeNotConnected the signal probe not connected
	 */
	private void displayProbeNotConnected(List<VMMSignal> signalProbeNotConnected)
	{
		if (!signalProbeNotConnected.isEmpty())
		{
			// There is one popup per unconnected signal. Retry reruns the whole check and stops
			// this loop. Close deselects that signal and moves on.
			for(HmiSignal probeNotConnected : signalProbeNotConnected)
			{
				String messages[] = new String[1];
				messages[0] = ":"+ probeNotConnected.getMDLItem().getSignalId() + ": }vcmm.channel.invalid";
				boolean isRetry = SimplePopupRunnable.showPopup("settings.choosedevice.VCMM", messages,
						 "fdt.close", "fdt.retry");
				if (isRetry)
				{
					LOG.debug("Retry for connection");
					checkProbesIfMeasurementSignalsSelected();
					break;
				}
				else
					deselectSignals(probeNotConnected);
			}
			
		}
	}
	
	/**
	 * Validate channel probe.
	 *
	 * @param probeItems the probe items
	 * @param hmiSignal the HMI signal
	 * @return true, if is successful
	 */
	private boolean validateChannelProbe(List<MmProbeItem> probeItems, VMMSignal hmiSignal)
	{
		for(MmProbeItem probeItem: probeItems)
		{
			// Null items and null probe ids never match. An empty list returns false.
			if((probeItem != null) && (probeItem.getProbeID() != null) && (hmiSignal.getName() == probeItem.getProbeID().getProbeId()))
				return true;				
		}
		return false;
	}

	/**
	 * Determine if any signals going over the percentage threshold need to be deselected.
	 *
	 * @param pidPercentageMap the pid percentage map
	 */
	protected void checkSelectedSignalThresholds(Map<Integer, Integer> pidPercentageMap)
	{
		selectedSignalsPanel.getSignalSelectTable()
			.setPidsThreshold (pidPercentageMap);
	}

	/**
	 * Call back used to notify when a signal is retrieved.
	 *
	 * @param e the e
	 */
	@Override
	public void signalRetrieval(SignalRetrievalEvent e)
	{
		Map<SignalId, SignalLiveDisplayConfiguration> selectedData = e.getSelectedSignalsData();

		// A null payload is ignored. Otherwise the current selection is fully replaced by the
		// retrieved one.
		if (selectedData != null)
		{
			List<HmiSignal> retrievedHmiSignals = new ArrayList<HmiSignal>();
			clearSignalSelection();
			restoreSelectSignals(selectedData, retrievedHmiSignals);
			selectedSignalsPanel.addHmiSignals(retrievedHmiSignals);	
			modulesPanel.refreshSignalSelectWidget();
			SignalSelectTable table = selectedSignalsPanel.getSignalSelectTable();					
			List<HmiSignal> selectedSignals = table.getAllHmiSignals();				
			// Save is enabled only when the retrieval left something in the table.
			if(!selectedSignals.isEmpty())
			{
				commandBar.getSaveButton().setEnabled(true);
				SaveRetrievalConfigPopup.setSaveEnabled(true);
			}

			for (HmiSignal signal : retrievedHmiSignals)
			{
				if (signal instanceof VMMSignal)
				{
					modulesPanel.updateParameterSelectConfigMap(signal);
				}
			}

			notifyParameterSelectionChanged(getSelectedHmiSignals());
			updateButtonControls(this.isPidPercentageExceededOnAnyModule());
		}
	}
	
	private void findDuplicateProbes(	Map<SignalId, SignalLiveDisplayConfiguration> selectedData,
									 	List<HmiSignal> hmiSignals,
									 	List<HmiSignal> retrievedHmiSignals)
	{
		for (Map.Entry<SignalId, SignalLiveDisplayConfiguration> entry : selectedData.entrySet())
		{
			SignalId signalId = entry.getKey();
			int nodeAddress = signalId.getNodeAddress();
			// Only probe node addresses other than the base probe address are handled here. The
			// channel taken from the address indexes probeChannelInUse, so it must lie in 0 to 5.
			if (MeasurementHelper.isProbeNode(nodeAddress) && !(MeasurementHelper.getProbeNodeAddress() == nodeAddress))
			{
				int channelNumber = MeasurementHelper.getChannelFromProbeNodeAddress(nodeAddress);
				// A channel claimed earlier in this retrieval by autoDetectChannelForVcmmSignal is
				// skipped, so each channel is restored at most once.
				if (!probeChannelInUse[channelNumber])
				{
					VMMSignal foundVmmSignal = null;
					for (HmiSignal hmiSignal : hmiSignals)
					{
						if (!(hmiSignal instanceof VMMSignal))
							continue;
	
						VMMSignal vmmSignal = (VMMSignal) hmiSignal;
						if (vmmSignal.getSignalID().equals(signalId.getId()))
						{
							foundVmmSignal = vmmSignal;
							break;
						}
					}
					if (foundVmmSignal != null)
					{
						// If probe type is in use then duplicate the signal
						if (probeTypeInUse.containsKey(foundVmmSignal.getDidNumber()))
						{
							foundVmmSignal = VCMMTableHelper.duplicateSignal(foundVmmSignal, nodeAddress, false);
							hmiSignals.add(foundVmmSignal);
						}
	
						retrievedHmiSignals.add(foundVmmSignal);
						foundVmmSignal.setSelected(true);
						autoDetectChannelForVcmmSignal(foundVmmSignal);
						resetHmiSignalSettingsToRetrievedSettings(selectedData, foundVmmSignal, signalId);
					}
				}
			}
		}
	}
	
	private void restoreSelectSignals(Map<SignalId, SignalLiveDisplayConfiguration> selectedData, List<HmiSignal> retrievedHmiSignals)
	{
		// Channel and probe-type tracking starts empty on every retrieval. Without this reset,
		// channels claimed by an earlier retrieval would block matches now.
		for(int channel = 0; channel < probeChannelInUse.length; channel++)
		{
			probeChannelInUse[channel] = false;
		}

		probeTypeInUse.clear();

		for (HmiModule hmiModule : hmiModules)
		{
			List<HmiSignal> hmiSignals = hmiModule.getHmiSignals();
			for (HmiSignal hmiSignal : hmiSignals)
			{
				// The key is built from node address, name, signal id, LSB and MSB. It only
				// matches a saved entry whose SignalId was built from the same five fields.
				SignalId sigID = new SignalId(hmiSignal.getNodeAddress(), hmiSignal.getName(),
						hmiSignal.getSignalID(), hmiSignal.getLsb(), hmiSignal.getMsb());

				if (selectedData.containsKey(sigID))
				{
					hmiSignal.setSelected(true);
					retrievedHmiSignals.add(hmiSignal);
					if (hmiSignal instanceof VMMSignal)
					{
						autoDetectChannelForVcmmSignal((VMMSignal) hmiSignal);
						resetHmiSignalSettingsToRetrievedSettings(selectedData, (VMMSignal) hmiSignal, sigID);
					}
					SignalLiveDisplayConfiguration config = selectedData.get(sigID);
					// The converter and trigger settings are restored only when the saved entry
					// carries a converter. A signal without one keeps its current trigger
					// settings.
					if(config != null && config.getConverter() != null)
					{
						List<Converter<?>> converters = new ArrayList<Converter<?>>();
	    				converters.add(config.getConverter());
	    				LiveDisplayHelper.setHmiSignalConverter(hmiSignal.getMDLItem(), converters, hmiSignal, getCFRMode());
	
	    				hmiSignal.setTriggerSettings(config.getUpperLimit(),config.getLowerLimit(),
	    										config.getTriggerType(),config.isAutoCapture(),
	    										config.isBeepFlag(),config.isTransition(),
	    										config.getSelectedState(),config.isStateNotEqualTo());
	    			}
				}
			}
			if(hmiModule instanceof VMMDevice)
			{
				// Check for duplicate probes
				findDuplicateProbes(selectedData, hmiSignals, retrievedHmiSignals);
			}
		}
	}

/**
 * Binds a VCMM signal to the first free channel whose detected probe id equals the signal's DID
 * number. It then marks that channel and that probe type as in use. Any exception, including an
 * index outside 0 to 5, is logged and swallowed. In that case the signal keeps its earlier channel
 * and nothing is marked.
 */
private void autoDetectChannelForVcmmSignal(VMMSignal hmiSignal)
{
    // We need to auto detect the VCMM for the signal properties, we are going to try
	try
	{
		// Get the hmi signal probe selection information
		int probeId = hmiSignal.getDidNumber();

		// call detect probe to obtain the list of probes available on the connected VCMM 
		VcmmManager vcmmManager = VcmmManager.getInstance();
		List<MmProbeItem> probeItems = vcmmManager.checkProbe();
		
		for (MmProbeItem probeItem : probeItems)
		{
			int probeChannel = probeItem.getChannelID();

			// Is the probe attached to a channel that has a probe 
			// or measurement that has already been duplicated?
			if(probeChannelInUse[probeChannel] == true)
				continue;
			
			if(probeItem.getProbeID() == null)
				continue;
				
			// Is the disconnected hmi signal using the probe
			if (probeId == probeItem.getProbeID().getProbeId())
			{
				LOG.info("A matching probe for {} is detected in VCMM channel {}", probeItem.getProbeID(), probeChannel);

				// We found the VCMM that was previously being used so set the details
				hmiSignal.setChannelNumber(probeChannel);
				hmiSignal.setProbeId(probeItem.getProbeID());
				
				// Remember the channel and the probe type as in use
				probeChannelInUse[probeChannel] = true;
				probeTypeInUse.put(probeId, Boolean.TRUE);
				
				// Break out we found the probe we need to duplicate
				break;
			}
		}
		
	}
	catch (Exception e)	//NOSONAR
	{
		LOG.error(e.getMessage(), e);
	}
}

	/**
	 * The retrieved configuration must hold an entry for sigID that has instrumentation settings.
	 * Otherwise this throws NullPointerException.
	 */
	private void resetHmiSignalSettingsToRetrievedSettings(Map<SignalId, SignalLiveDisplayConfiguration> selectedData,
			VMMSignal hmiSignal, SignalId sigID) {
		SignalLiveDisplayConfiguration retrievedConfig = selectedData.get(sigID);
		// Override values with the retrieved configuration
		hmiSignal.setInstrumentationSettings
		(
			retrievedConfig.getInstrumentationConfiguration().getCalibrateMode(),
			retrievedConfig.getInstrumentationConfiguration().getScopeMode(),
			retrievedConfig.getInstrumentationConfiguration().getHardwareRange(),
			retrievedConfig.getInstrumentationConfiguration().getSamplePeriod(),
			retrievedConfig.getInstrumentationConfiguration().getChannelMath(),
			retrievedConfig.getInstrumentationConfiguration().getCoupling(),
			retrievedConfig.getInstrumentationConfiguration().getAcquireMode(),
			retrievedConfig.getInstrumentationConfiguration().getFilter(),
			retrievedConfig.getInstrumentationConfiguration().getInvert(),
			retrievedConfig.getInstrumentationConfiguration().getOffset()
		);
		hmiSignal.getInstrumentationSettings().setSamplePeriod(retrievedConfig.getInstrumentationConfiguration().getSamplePeriod());
		// The live sample period, sample rate type and block size are not parameters of
		// setInstrumentationSettings, so they are copied separately here.
		hmiSignal.getInstrumentationSettings().setLiveSamplePeriodPS(retrievedConfig.getInstrumentationConfiguration().getLiveSamplePeriod());
		hmiSignal.setHardwareRange(retrievedConfig.getInstrumentationConfiguration().getHardwareRange());
		hmiSignal.getInstrumentationSettings().setHardwareRange(retrievedConfig.getInstrumentationConfiguration().getHardwareRange());
		hmiSignal.getInstrumentationSettings().setSampleRateType(retrievedConfig.getInstrumentationConfiguration().getSampleRateType());
		hmiSignal.getInstrumentationSettings().setVcmmBlockSize(retrievedConfig.getInstrumentationConfiguration().getVcmmBlockSize());	
	}

	@Override
	public void addSelectedSignals(SignalSelectWidgetEvent signalSelectTableEvent,
									PidUsageIndicator percent,
									boolean headerButtonPressed,
									boolean headerSelected,
									HmiModule targetHmiModule)
	{
		int percentage = 0;
		if(signalSelectTableEvent.getSource() instanceof SignalSelectTable ||
		   signalSelectTableEvent.getSource() instanceof VCMMTable)
		{
			// A non-zero indicator value is used as given. Otherwise the percentage comes from the
			// target module's panel. With neither available it stays 0 and the signals are added.
			if (percent != null && percent.getPercentage() != 0)
				percentage = percent.getPercentage();
			else if (targetHmiModule != null)
			{
				ModuleSignalSelectionPanel moduleSignalSelectionPanel = modulesPanel.findModuleSignalSelectionPanel(targetHmiModule.getNodeAddress());
				percentage = moduleSignalSelectionPanel.getPidsInUsePercentage();
			}
			// Exactly 100 is still allowed; only values above it block the add.
			if (percentage <= 100)
				onClickAddCheckedSignals();
		}
	}
	
	
	@Override
	public void removeSelectedSignals(SignalSelectWidgetEvent signalSelectTableEvent,
								Map<Integer,Integer> percentageMap,
								boolean headerButtonPressed,
								HmiModule targetHmiModule, boolean isTableType)
	{

		// Only perform removal if the source of the event is a signal select table
		if (signalSelectTableEvent.getSource() instanceof SignalSelectTable)
		{
			onClickRemoveSelectedSignals();
		}
	}
	
	@Override
	public void updatePidsUsagePercentage()
	{
		modulesPanel.updatePidsInUse();
		updateButtonControls(this.isPidPercentageExceededOnAnyModule());
	}	
	
	/**
	 * Checks if is pid percentage exceeded on any module.
	 *
	 * @return true, if is pid percentage exceeded on any module
	 */
	public boolean isPidPercentageExceededOnAnyModule()
	{
		Collection<Integer> percentages = modulesPanel.getpercentMap().values();
		if (percentages != null)
		{
			for (Integer percentage : percentages)
			{
				// The check is strictly greater than 100, matching the add rule.
				if (percentage.intValue() > 100)
				{
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void setPidsUsagePercentage()
	{
		modulesPanel.setPidUsageIndicator();
	}
	
	@Override
	public void highlightedSignalChanged(SignalSelectWidgetEvent signalSelectTableEvent)
	{
		LOG.debug("Highlighted signal has changed!");
		this.highlightedSignal = signalSelectTableEvent.getHmiSignal();
		if (this.highlightedSignal != null)
		{
			// The source must be a SignalSelectWidget.
			SignalSelectWidget lastSelectedWidget = (SignalSelectWidget)signalSelectTableEvent.getSource();
			// A selected signal is added to the selected signal table, otherwise it is removed
			if(this.highlightedSignal.isSelected())
			{				
				onClickAddSignal(this.highlightedSignal);						
			}
			else
			{
				onClickRemoveSignal(this.highlightedSignal);
			}
			
			if(this.filterData != null && this.filterData.getFilterDisplay())
			{
				this.updateButtonControls(false);
			}

			if(lastSelectedWidget instanceof SignalSelectTable)
			{
				// A click in a module table records that table's signals for the information
				// screen. A click elsewhere records the whole selection. For grid and VCMM widgets
				// isTableSelected is left unchanged.
				if(((SignalSelectTable)lastSelectedWidget).getTabletype() == SignalSelectTable.TableType.MAIN)
				{
					this.signalsInLastSelectedModule = lastSelectedWidget.getAllHmiSignals();
					isTableSelected = false;
				}
				else
				{
					this.signalsInLastSelectedModule = getSelectedHmiSignals();
					isTableSelected = true;
				}
			}
			else
			{
				this.signalsInLastSelectedModule = lastSelectedWidget.getAllHmiSignals();
			}
			unHighlightSignals(signalSelectTableEvent);
		}
	}

	@Override
	public void addProbe(HmiSignal signal)
	{
		boolean selectionChanged = false;
		// Only VCMM signals are handled. The signal is appended to each VMMDevice module unless an
		// entry with the same probe id, channel and signal id already exists.
		if (signal instanceof VMMSignal)
		{
			VMMSignal vmmSignal = (VMMSignal) signal;
			if (this.hmiModules != null)
			{
				for (HmiModule hmiModule : this.hmiModules)
				{
					if (hmiModule instanceof VMMDevice)
					{
						List<HmiSignal> hmiSignals = hmiModule.getHmiSignals();
						boolean foundSignal = false;
						for (HmiSignal nextHmiSignal : hmiSignals)
						{
							if (nextHmiSignal instanceof VMMSignal)
							{
								VMMSignal nextVmmSignal = ((VMMSignal)nextHmiSignal);
								if(vmmSignal.getProbeId() == nextVmmSignal.getProbeId() && 
									vmmSignal.getChannelNumber() == nextVmmSignal.getChannelNumber() && 
									signal.getSignalID().equals(nextVmmSignal.getSignalID()))
								{
									//The matching signal is already in the HmiSignals list,
									//so it is only marked as selected and not added again
									if(signal.isSelected())
									{
										nextHmiSignal.setSelected(true);
									}
									foundSignal = true;									
								}
							}
						}
						if(!foundSignal)
						{
							hmiSignals.add(signal);
							if(signal.isSelected())
							{
								selectionChanged = true;
							}
						}
					}
				}
			}
		}
		// Listeners are notified only when a newly appended signal is selected.
		if(selectionChanged)
		{
			this.notifyParameterSelectionChanged(getSelectedHmiSignals());
		}
		
	}

	@Override
	public void removeProbe(HmiSignal signal) 
	{ 	
		List<HmiSignal> selectedSignals = new ArrayList<HmiSignal>();
		selectedSignals.add(signal);
		removeSelectedSignals(selectedSignals);
	
	}
	
	/**
	 * Selected a given signal. Supported for VCMM Signals only.
	 *
	 * @param signal the signal
	 */
	public void selectSignal(HmiSignal signal)
	{
		if (signal != null && signal instanceof VMMSignal)
		{
			ParamSelectScreenHelper.selectedHmiSignals(this.hmiModules, (VMMSignal)signal);
			//reseting tables based on selection
			updateVCMMTableCheckboxes();
			this.notifyParameterSelectionChanged(getSelectedHmiSignals());
			this.updateButtonControls(this.isPidPercentageExceededOnAnyModule());
		}
	}
	
		
	/**
	 * Add the clicked signal.
	 *
	 * @param signal the signal
	 */
	private void onClickAddSignal(HmiSignal signal)
	{
		if(signal != null)
		{
			List<HmiSignal> signals = new ArrayList<HmiSignal>();
			signals.add(signal);
			addCheckedSignals(signals);
			//Logging for VCMM signals being selected
			if (signals.get(0) instanceof VMMSignal && 
		 			!filterData.getFilterDisplay())
			{
					logToolActionEvent("DL Parameter Select Screen - VCMM Signal Selected","G1823197");
					NotifierDialogPopup.notifyMain(Translator.getMessage("datalogger.recording.length"), 
						Translator.getMessage("datalogger.recording.length.notification.message"),400,150);
			}

		}
	}

	/**
	 * Adds the checked signals to the selected signals panel.
	 */
	private void onClickAddCheckedSignals()
	{
		List<HmiSignal> selectedSignals = modulesPanel.getModuleSelectedSignals();
		if (!selectedSignals.isEmpty())
		{
			addCheckedSignals(selectedSignals);
			modulesPanel.clearModuleSelectedSignals();
		}
		else
		{
			LOG.error("No signals selected!");
		}
	}
		
	/**
	* Checks if is CFR Mode or not.
	*
	* @return true, if CFR Mode
	*/
	public final boolean getCFRMode() {
		// This reads the running state on every call and ignores the isCFRMode field set in the
		// constructor.
		return DetermineHmiRDStrategy.isCFRRunning();	

	}

	/**
	 * Adds the checked signals.
	 *
	 * @param checkedSignals the checked signals
	 */
	private void addCheckedSignals(List<HmiSignal> checkedSignals)
	{
		DataLoggerApplicationView appView = DataLoggerApplicationView.getSingleton(getCFRMode());
		for (HmiSignal hmiSignal : checkedSignals)
		{	
			// The selected state and probe registration are updated before the table so the VCMM
			// checkboxes and configuration map see the new signals.
			modulesPanel.updateSelectedState(hmiSignal, true);
			addProbe(hmiSignal);
		}
		
		updateVCMMTableCheckboxes();
		updateConfigMapIfSignalNotPresent(checkedSignals);
		selectedSignalsPanel.addHmiSignals(checkedSignals);			
	
		// Save is disabled while self-test or freeze-frame static signals exist.
		if (appView.getHmiStaticSignals().isEmpty())
			commandBar.getSaveButton().setEnabled(true);
		else
		{
			commandBar.getSaveButton().setEnabled(false);
			commandBar.getSaveButton().getParent().setToolTipText(Translator.getMessage("not.available.with.ff.or.ss.data")); //Add tooltip to notify why disabled
		}
		SaveRetrievalConfigPopup.setSaveEnabled(true);

		modulesPanel.refreshSignalSelectWidget();
		SignalSelectTable table = selectedSignalsPanel.getSignalSelectTable();
		table.unHighlight();
		table.redraw();
		moduleSignalSelectionPanels = modulesPanel.getModuleSignalSelectionPanels();
		for (ModuleSignalSelectionPanel moduleSignalSelectionPanel : moduleSignalSelectionPanels)
		{
			 moduleSignalSelectionPanel.clearHighlightedSignal(true);			
		}			
		notifyParameterSelectionChanged(getSelectedHmiSignals());

		// In filter display the over-limit check is skipped and buttons are refreshed as if under
		// the limit.
		if(this.filterData != null && this.filterData.getFilterDisplay())
		{
			this.updateButtonControls(false);
		}	
		else
		{
			this.updateButtonControls(this.isPidPercentageExceededOnAnyModule());
		}	
	}

	/**
	 * Reseting table after adding checked signal.
	 */
	private void updateVCMMTableCheckboxes()
	{
		ModuleSignalSelectionPanel selectedModuleSignalSelectionPanel = modulesPanel.getSelectedModuleSignalSelectionPanel();
		SignalSelectWidget signalSelectWidget = selectedModuleSignalSelectionPanel.getSignalSelectWidget();
		// The VCMM panel's widget is assumed to be a VCMMTable.
		if (selectedModuleSignalSelectionPanel.isVmmPanel())
		{
			VCMMTable table = (VCMMTable)signalSelectWidget;
			table.updateChecboxes();
		}
		else
			modulesPanel.unCheckBox();
	}

	/**
	 * Update config map if signal not present.
	 *
	 * @param checkedSignals the checked signals
	 */
	private void updateConfigMapIfSignalNotPresent(List<HmiSignal> checkedSignals)
	{
		ModuleSignalSelectionPanel selectedModuleSignalSelectionPanel = modulesPanel.getSelectedModuleSignalSelectionPanel();
		SignalSelectWidget signalSelectWidget = selectedModuleSignalSelectionPanel.getSignalSelectWidget();			
		if (selectedModuleSignalSelectionPanel.isVmmPanel())
		{
			VCMMTable table = (VCMMTable)signalSelectWidget;

			for (HmiSignal signal : checkedSignals)
			{
				if(signal instanceof VMMSignal)
				{
					VMMSignal vmmSignal = (VMMSignal)signal;
					table.addToSignalConfigurationIfNotExists(vmmSignal);
				}
			}
		}		
	}
	
	/**
	 * Remove selected signals.
	 *
	 * @param signals the signals
	 */
	private void removeSelectedSignals(List<HmiSignal> signals)
	{
		// An empty list only logs an error and changes nothing.
		if (!signals.isEmpty())
		{
			 for (HmiSignal hmiSignal : signals)
		     {
				 removeSelectedHmiSignal(hmiSignal);				
		     }
		     modulesPanel.clearSelectedSignalConfiguration(signals);
		     selectedSignalsPanel.removeHmiSignals(signals);
		     updateVCMMTableCheckboxes();
		     modulesPanel.refreshSignalSelectWidget();
		     SignalSelectTable table = selectedSignalsPanel.getSignalSelectTable();
		     SignalSelectTableHeader header = table.getHeader();
		     header.setCheckBoxState(false);		     
		     List<HmiSignal> selectedSignals = table.getAllHmiSignals();				
		     table.redraw();
		     DataLoggerApplicationView dlView = DataLoggerApplicationView.getSingleton(false);
		     // With an empty table save is disabled. Outside CFR with static signals present save
		     // is left unchanged. Otherwise save is enabled.
		     if(selectedSignals.isEmpty())
		     {
		    	 commandBar.getSaveButton().setEnabled(false);
		    	 commandBar.getSaveButton().getParent().setToolTipText("");
		    	 SaveRetrievalConfigPopup.setSaveEnabled(false);
		     }
		     else if(!getCFRMode() && !dlView.getHmiStaticSignals().isEmpty())
		     {
		    	 LOG.info("Selected signal is not empty and is not in CFR Mode or" +
					" dlView.getHmiStaticSignals() is not empty.");
		 	 }
		     else
		     {
		    	 commandBar.getSaveButton().setEnabled(true);
		    	 commandBar.getSaveButton().getParent().setToolTipText(""); //Remove the tool tip
		    	 SaveRetrievalConfigPopup.setSaveEnabled(true);
		     }
		     if(moduleSignalSelectionPanels != null)
		     {
			     for (ModuleSignalSelectionPanel moduleSignalSelectionPanel : moduleSignalSelectionPanels)
			     {
			    	 moduleSignalSelectionPanel.clearHighlightedSignal(true);
			     }
				}
			notifyParameterSelectionChanged(getSelectedHmiSignals());
			updateButtonControls(this.isPidPercentageExceededOnAnyModule());	
		}
		else
			LOG.error("No signals checked!");
	}
	
	/**
	 * Un-select the given Hmi signal.
	 *
	 * @param hmiSignal the hmi signal
	 */
	private void removeSelectedHmiSignal(HmiSignal hmiSignal)
	{
		modulesPanel.updateSelectedState(hmiSignal, false);
		hmiSignal.resetTriggerSettings();

		if(hmiSignal instanceof VMMSignal)
		{
			VMMSignal msrmntsignal = (VMMSignal)hmiSignal;
			
			// VCMM ranges return to their defaults. For PVT_VACUUM the high display limit takes
			// the default display high; for every other signal it takes the default hardware
			// range.
			msrmntsignal.setHardwareRange(hmiSignal.getDefaultHardwareRange());
			InstrumentationSettings instSetting = msrmntsignal.getInstrumentationSettings();

			if(instSetting != null)
				instSetting.setHardwareRange(msrmntsignal.getHardwareRange());

			if(msrmntsignal.getMDLItem().getSignalId().equalsIgnoreCase("PVT_VACUUM"))
				msrmntsignal.setDisplayRangeHigh(hmiSignal.getDefaultDisplayRangeHigh());
			else
				msrmntsignal.setDisplayRangeHigh(hmiSignal.getDefaultHardwareRange());
			
			msrmntsignal.setDisplayRangeLow(hmiSignal.getDefaultDisplayRangeLow());
			 
			Signal signal = hmiSignal.getDiagnosticSignal();				
			// The configuration map entry is keyed by the diagnostic signal's node address, name,
			// id, LSB and MSB.
			SignalId signalId = new SignalId(signal.getNodeAddress(), signal.getName(), signal.getSignalId(), signal.getLsb(), signal.getMsb());
			
			DataLoggerApplicationView appView = DataLoggerApplicationView.getSingleton(getCFRMode());
			appView.updateConfigMap(signalId);
		}			
	}
	
	/**
	 * Remove the clicked signal.
	 *
	 * @param signal the signal
	 */
	private void onClickRemoveSignal(HmiSignal signal)
	{
		if(signal != null)
		{
			List<HmiSignal> checkedSignal = new ArrayList<HmiSignal>();
			checkedSignal.add(signal);
			removeSelectedSignals(checkedSignal);
		}
	}
	
	/**
	 * Removes the the selected signals.
	 */
	private void onClickRemoveSelectedSignals()
	{	
		List<HmiSignal> selectedSignals = modulesPanel.getModuleSelectedSignals();
		if (!selectedSignals.isEmpty())
		{
			removeSelectedSignals(selectedSignals);
			modulesPanel.clearModuleSelectedSignals();
		}
		else if(this.filterData != null && this.filterData.getFilterDisplay())
		{
			updateButtonControls(false);
		}	
	}

	/**
	 * Method to block user from selecting any more signals.
	 *
	 * @param exceeded the exceeded
	 */
	private void pidUsage(boolean exceeded)
	{
		modulesPanel.exceededSignalSelectWidget(exceeded);
	}

	/**
	 * Clear signal selection.
	 */
	public void clearSignalSelection()
	{
		// Deselect ALL signals (not just the visible ones).
		ParamSelectScreenHelper.deselectHmiSignals(hmiModules);
		// The static signal list is shared and cleared along with the selection.
		LiveDisplayHelper.getStaticSignals(getCFRMode()).clear();
		selectedSignalsPanel.removeAllHmiSignals();
		// Update the selected signals panel - removes all from the table
		SignalSelectTable table = selectedSignalsPanel.getSignalSelectTable();
		// A disposed table skips the UI refresh and resets the live-display-with-static flags
		// instead.
		boolean isTableDisposed = table.isDisposed();			
		List<HmiSignal> selectedSignals = table.getAllHmiSignals();		
		List<HmiSignal> allSelectedSignals = modulesPanel.getAllSelectedSignals();
		for (HmiSignal hmiSignal : allSelectedSignals)
		{
			modulesPanel.updateSelectedState(hmiSignal, false);
		}			

		// Save is disabled only when the table is both empty and still alive.
		if(selectedSignals.isEmpty() && !isTableDisposed)
		{
			SaveRetrievalConfigPopup.setSaveEnabled(false);
			commandBar.getSaveButton().setEnabled(false);
			commandBar.getSaveButton().getParent().setToolTipText("");
		}	
		handleModulesPanelClearing(isTableDisposed);			
	}
	
	private void handleModulesPanelClearing(boolean isDisposed)
	{
		if(isDisposed)
		{
			// The table is gone, so only the live-display flags are reset.
			ApplicationHostHeader.setLiveDisplayWithStaticSignals(false);
			TabBar.setLiveDisplayWithStaticSignals(false);
		}
		else
		{
			updateVCMMTableCheckboxes();
			modulesPanel.resetSelectAllCheckBox();		
			modulesPanel.clearAllModuleSelectedSignals();
			modulesPanel.updatePidsInUse();
			modulesPanel.refreshSignalSelectWidget();
			notifyParameterSelectionChanged(getSelectedHmiSignals());
			updateButtonControls(this.isPidPercentageExceededOnAnyModule());		
		}
	}
	
	
	/**
	 * Clear signal selection for static.
	 */
	public void clearSignalSelectionStatic()
	{
		// Deselect All the Selected Hmi Static Signals (not just the visible ones).
		List<HmiStaticSignal> hmiStSignals=LiveDisplayHelper.getStaticSignals(getCFRMode());
		// The selection is captured before the static signals are cleared, then used to refill the
		// table.
		List<HmiSignal> hmiSignals= getSelectedHmiSignals();
		for (HmiStaticSignal hmiSignal : hmiStSignals)
		{
			hmiSignal.setSelected(false);
			hmiSignal.resetTriggerSettings();
		}

		LiveDisplayHelper.getStaticSignals(getCFRMode()).clear();
		selectedSignalsPanel.removeAllHmiSignals();
		selectedSignalsPanel.setHmiSignals(hmiSignals);	
		
			for (HmiSignal hmiSignal : hmiSignals)
			{
				modulesPanel.updateSelectedState(hmiSignal, true);
			}			
		
		notifyParameterSelectionChanged(getSelectedHmiSignals());
		updateButtonControls(this.isPidPercentageExceededOnAnyModule());
	}
	
	/**
	 * Display information for the signals of the last selected
	 * module or of the panel in focus.
	 */
	private void showSignalInformation()
	{
		List<SelectedSignalData> signals = new ArrayList<SelectedSignalData>();
		List<HmiSignal> hmiSignals = getInformationScreenSignals();
		List<HmiSignal> sortedHmiSignals = ParamSelectScreenHelper.getSortedHmiSignals(hmiSignals);
		String moduleAcronym;
		
		CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		// Without a command invoker nothing is shown.
		if(null != commandInvoker)
		{
			for(HmiSignal hmiSignal : sortedHmiSignals)
			{
				SelectedSignalData data = new SelectedSignalData();
				String gNumber = hmiSignal.getHelpTextID();	
				HmiModule hmiModule = hmiSignal.getHmiModule();
				Module runtimeModule = hmiModule.getRuntimeModule();
				// The label is the device title for VCMM, the type for static signals, and
				// otherwise the acronym, falling back to the title.
				if(hmiModule instanceof VMMDevice)
					moduleAcronym = ((VMMDevice)hmiModule).getTitle();
				else if(hmiSignal instanceof HmiStaticSignal)
					moduleAcronym = ((HmiStaticSignal)hmiSignal).getType();
				else
					moduleAcronym = (runtimeModule.getAcronym() != null)?runtimeModule.getAcronym():runtimeModule.getTitle();
				
				data.setAcronym(hmiSignal.getAcronym());
				data.setgNumber(gNumber);
				// Matching is by identity with the highlighted signal.
				data.setSelected(hmiSignal == highlightedSignal);
				data.setmoduleAcronym(moduleAcronym);
				data.setTableSelected(this.isTableSelected);
				signals.add(data);
			}
			DataLoggerApplicationView.displayInformationScreen(signals, getCFRMode());
		}
	}
	
	/**
	 * Get the selected HMI signals to display configuration details.
	 *
	 * @return the information screen signals
	 */
	public List<HmiSignal> getInformationScreenSignals()
	{
		List<HmiSignal> hmiSignals;
		// With a highlight, this is the list captured when the highlight changed. Otherwise it is
		// the signals of the panel in focus.
		if(this.highlightedSignal != null)
		{
			hmiSignals = this.signalsInLastSelectedModule;
		}
		else
		{
			ModuleSignalSelectionPanel selectedPanel = this.modulesPanel.getSelectedModuleSignalSelectionPanel();
			SignalSelectWidget widgetInFocus = selectedPanel.getSignalSelectWidget();		
			hmiSignals = widgetInFocus.getAllHmiSignals();
		}
		return hmiSignals;
	}
		
	/**
	 * Used to unhighlight the signals in all panels
	 * except for the panel from which the signal was selected
	 * 
	 * @param signalSelectWidgetEvent the signal select widget event
	 */
	public void unHighlightSignals(SignalSelectWidgetEvent signalSelectWidgetEvent)
	{
		SignalSelectTable selectedSignalsTable = selectedSignalsPanel.getSignalSelectTable();
		this.moduleSignalSelectionPanels = this.modulesPanel.getModuleSignalSelectionPanels();
		SignalSelectTable lastClickedTable = null;
		
		// Any source that is neither a grid nor a VCMM table is assumed to be a SignalSelectTable.
		if(!(signalSelectWidgetEvent.getSource() instanceof SignalSelectGrid) && 
		   !(signalSelectWidgetEvent.getSource() instanceof VCMMTable))
		{
			lastClickedTable = (SignalSelectTable)signalSelectWidgetEvent.getSource();
		}
		
		// A click in the selected signals table unhighlights every module widget and may untick
		// its module's select-all box. A click anywhere else unhighlights the selected signals
		// table.
		if(lastClickedTable != null && lastClickedTable.getTabletype() != SignalSelectTable.TableType.MAIN)
		{	
			for (ModuleSignalSelectionPanel moduleSignalSelectionPanel : moduleSignalSelectionPanels)
			{
				SignalSelectWidget moduleSignalSelectWidget = moduleSignalSelectionPanel.getSignalSelectWidget();
				if(moduleSignalSelectWidget instanceof SignalSelectTable)
				{
					((SignalSelectTable)moduleSignalSelectWidget).unHighlight();
				}
				else if(moduleSignalSelectWidget instanceof VCMMTable)
				{
					((VCMMTable)moduleSignalSelectWidget).unHighlight();
				}
				else
				{
					SignalSelectGrid moduleSignalSelectGrid = (SignalSelectGrid)moduleSignalSelectWidget;
					moduleSignalSelectGrid.clearHighlightedSignal(false);
				}
			}
			
			ModuleSignalSelectionPanel moduleSignalSelectionPanel = modulesPanel.findModuleSignalSelectionPanel(signalSelectWidgetEvent.getHmiSignal().getNodeAddress());
			if(moduleSignalSelectionPanel != null)
			{
				SignalSelectWidget moduleSignalSelectWidget = moduleSignalSelectionPanel.getSignalSelectWidget();
				if(moduleSignalSelectWidget instanceof SignalSelectTable)
				{							
					if(((SignalSelectTable)moduleSignalSelectWidget).isSelectAllChecked() && 
						(((SignalSelectTable)moduleSignalSelectWidget).getSignalAddedCounter() > 0 
						||((SignalSelectTable)moduleSignalSelectWidget).isAllSignalsAdded()))
					{
						((SignalSelectTable)moduleSignalSelectWidget).getHeader().setCheckBoxState(false);
					}
				}
			}
		}
		else
		{
			//The acronym header is unhighlighted here
			selectedSignalsTable.unHighlight();
		}
	}
	
	/**
     * Register unit change listener.
     */
    private void registerUnitChangeListener()
    {
    	try
        {
    		CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
    		if(cmdInvoker != null)    			
    			cmdInvoker.invoke(new RegisterUnitChangeListener(this));
        }
        catch (CommandInvokerException e)
        {
			LOG.error("Failed to call RegisterUnitChangeListener!",e);
        }
		
	}
	
	/**
     * Deregister unit change listener.
     */
    private void deregisterUnitChangeListener()
    {		
        try
        {        	
        	CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
        	if(cmdInvoker != null)    			
    			cmdInvoker.invoke(new DeregisterUnitChangeListener(this));              
        }
        catch (CommandInvokerException e)
        {
			LOG.error("Failed to call DeregisterUnitChangeListener!",e);
        }		
	}
    
    /**
	 * De-select the given signal if it is a VCMM signal.
	 *
	 * @param runtimeSignal the runtime signal
	 */
	private void deselectSignals(final HmiSignal runtimeSignal)
	{
		// Use sync exec because we need to
		// run the following code synchronously
		// (ie. method must not return until runnable
		// has completed execution).
		DisplayUtils.syncExec(new Runnable()
		{
			public void run()
			{
				List<HmiSignal> deselectedSignals = new ArrayList<HmiSignal>();

				// A non-VCMM signal leaves the list empty. The removal then does nothing, but
				// listeners are still notified.
				if (runtimeSignal instanceof VMMSignal)
				{
					deselectedSignals.add((VMMSignal) runtimeSignal);	
				}

				removeSelectedSignals(deselectedSignals);
				
				// Get all of the selected signals
				// and then remove deselectedSignals
				List<HmiSignal> signals = getSelectedHmiSignals();
				for (HmiSignal hmiSignal : getSelectedHmiSignals())
				{
					if (deselectedSignals.contains(hmiSignal))
					{
						signals.remove(hmiSignal);
					}
				}

				notifyParameterSelectionChanged(signals);
				
				updateButtonControls(isPidPercentageExceededOnAnyModule());
			}
		});
	}

	/**
	 * Call back when the unit changes.
	 */
	public void unitChangeNotification()
	{
		LOG.debug("Unit change notification recieved.");		
	}

	@Override
	public void descriptionChanged(SignalSelectWidgetEvent signalSelectWidgetEvent)
	{
		changedDescription = signalSelectWidgetEvent;
	}
	
	/**
	 * Removes the and add signals.
	 *
	 * @param signalSelectWidgetEvent the signal select widget event
	 */
	public void removeAndAddSignals(SignalSelectWidgetEvent signalSelectWidgetEvent)
	{
		LOG.debug("VCMM signal" + signalSelectWidgetEvent.getHmiSignal());
		List<HmiSignal> vmmsignals = new ArrayList<HmiSignal>();
		// The signal is removed and added again so a pending description change is applied through
		// the normal add path.
		vmmsignals.add(signalSelectWidgetEvent.getHmiSignal());
		if (!vmmsignals.isEmpty())
		{
			removeSelectedSignals(vmmsignals);
			addCheckedSignals(vmmsignals);
		}
	}
	
	/**
	 * update continue button status based on retrieved signal's pid percentage
	 * 
	 * @param signalSelectTableEvent the signal select widget event
	 * @param disable whether the continue button is disabled
	 */
	@Override
	public void updateContinueButton(SignalSelectWidgetEvent signalSelectTableEvent,
											boolean disable)
	{
		if(disable)
		{
			continueButton.setEnabled(false);
			continueButton.overrideDefaults(false);
		}
		else{
			continueButton.setEnabled(true);
			continueButton.overrideDefaults(true);
		}
	}
	
	/**
	 * restart live display based on retrieved signals
	 */
	@Override
	public void restartLiveDisplay()
	{
		DataLoggerApplicationView appView = DataLoggerApplicationView.getSingleton(getCFRMode());
		// The open live display is closed first so confirming opens a new one.
		appView.closeExistingLiveDisplayScreen();
		notifyParameterSelectionConfirmed(getSelectedHmiSignals());
	}
	
	/**
	 * Removes the signals from list.
	 * @param signals the signals
	 */
	public void removeAutoTriggerredSignals(List<HmiSignal> signals)
	{
		removeSelectedSignals(signals);
	}
	

	/**
	 * Reloading VCMM tab.
	 */
	public void reloadVCMMtab()
	{
		if (modulesPanel != null)
		{
			modulesPanel.reloadVCMMtab();
		}
		
	}
	/**
	 * Getter function for ModulesPanel
	 * @return ModulesPanel instance
	 */
	public ModulesPanel getModulespanel ()
	{
		return modulesPanel;
	}
	
	public void setHeaderState()
	{
		// Only a first filter in filter display, on a table widget, ticks the select-all box.
		if(filterData != null && filterData.getFilterDisplay() && 
			(filterData.getRecordingBeforeFilter() == null) && 
			modulesPanel.getSelectedModuleSignalSelectionPanel().getSignalSelectWidget() instanceof SignalSelectTable)
		{
			SignalSelectTable signalSelectTable = (SignalSelectTable) modulesPanel.getSelectedModuleSignalSelectionPanel().getSignalSelectWidget();
			SignalSelectTableHeader header =	signalSelectTable.getHeader();
			header.setCheckBoxState(true);
			header.selectAllCheckBox(true);
		}
	}
	
	public void clearObjects() 
	{
		if (modulesPanel != null) {
			modulesPanel.clearObjects();
			modulesPanel = null;
		}
		moduleSignalSelectionPanels = null;
		selectedSignalsPanel = null;
		// Listeners are replaced rather than cleared, and most methods need the fields nulled
		// here, so call this only when the screen is discarded.
		listeners = new Vector<ParameterSelectScreenListener>();
		filterData = null;
		hmiApplication=null;
	}
	
	/**
	 * clears the command bar for param select screen
	 */
	public void clearPSObject()
	{
		commandBar = null;
	}
	/**
	 * Logs a tool action event for the data logger.
	 * @param actionType the action type
	 * @param toolGnumber the tool G number
	 */
	private void logToolActionEvent(String actionType, String toolGnumber) 
	{
		ToolActionType toolActionType = new ToolActionType();
		toolActionType.setActionType(actionType);
		toolActionType.setToolName("Datalogger");
		ToolActionEventLogger.generateEventForToolAction(toolActionType, toolGnumber);
	}
	/**
	 * 
	 * @param isEnable Set the value of continue button mode 
	 */
	public static void setContinueBtnEnable(boolean isEnable) 
	{
		// Acts on the button of the most recently built screen and throws if none has been built.
		continueButton.setEnabled(isEnable);
	}
}
