/*
 * Runs a remote-diagnostic live display for the data logger. A worker thread first checks the
 * vehicle status. It then sends a UDS ReadDataByIdentifier request ("22" plus DID) for each
 * distinct selected signal, either all in one batch or one command per batch, and polls the batch
 * status until responses arrive. Each response is decoded into result maps keyed by
 * "shortName-nodeAddress", and the maps are handed to the table screens; from the parameter-select
 * tab the live display screen is opened under the application baton. The request maps are keyed by
 * random command ids and shared between the worker, per-batch threads and the static
 * RD_LOCK_OBJECT. A cancel flag set by the mouse listener is checked at many steps and makes them
 * return early.
 */
package com.melbevan.fdt.application.datalogger.livedisplay;

import com.melbevan.dsp.domain.vehicle.data.module.did.EnumValue;
import com.melbevan.dsp.domain.vehicle.data.module.did.EnumeratedDidParameter;
import com.melbevan.dsp.domain.vehicle.data.module.did.EnumeratedDidParameterDecoder;
import com.melbevan.dsp.domain.vehicle.data.module.did.NumericDidParameter;
import com.melbevan.dsp.domain.vehicle.data.module.did.tool.Param;
import com.melbevan.dsp.domain.vehicle.module.did.DataIdentifier;
import com.melbevan.dsp.domain.vehicle.module.did.Subfield;
import com.melbevan.dsp.domain.vehicle.virtualnetwork.VirtualNetworkHelper;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.MapVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.MapWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.mdx.Units;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.measurement.core.utils.TimeUnits;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.BidiArgument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.StaticArgument;
import com.melbevan.etis.runtime.services.ui.screens.exceptions.ScreenNotAvailableException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.Time;
import com.melbevan.fdrs.core.perf.Operation;
import com.melbevan.fdrs.core.perf.OperationManager;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.iocontrol.SuperModuleController;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.datalogger.DataLoggerCommandReceiver;
import com.melbevan.fdt.application.datalogger.remote.diag.DataLoggerRDImpl;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.exceptions.NegativeResponsesException;
import com.melbevan.fdt.comms.types.SessionName;
import com.melbevan.fdt.hmi.core.application.HmiApplicationStopWatch;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.commands.RemoteDiagBusyScreenPopupCommand;
import com.melbevan.fdt.hmi.core.commands.RemoteDiagMessagePopupCommand;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.datalogger.DataLoggerRdApplicationView;
import com.melbevan.fdt.hmi.datalogger.commands.AcquisitionControlCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.commands.DataLoggerCommsCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.commands.DataLoggerVcmmCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.commands.InstrumentationSettingsCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.commands.OutputStateControlCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.commands.TriggerCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplayScreenRD;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplaySignalConfig;
import com.melbevan.fdt.hmi.datalogger.livedisplay.RDDidData;
import com.melbevan.fdt.hmi.datalogger.livedisplay.RDTableViewScreen;
import com.melbevan.fdt.hmi.datalogger.livedisplay.SettingsCommandReceiver;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenData;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenWithCancelManager;
import com.melbevan.fdt.hmi.host.busyscreen.IMouseClickListener;
import com.melbevan.fdt.hmi.host.busyscreen.MouseClickHandler;
import com.melbevan.fdt.hmi.host.remotediag.RDD100StatusType;
import com.melbevan.fdt.hmi.host.remotediag.RemoteDiagUtils;
import com.melbevan.fdt.hmi.selftest.common.DID;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.InstrumentationSettings;
import com.melbevan.fdt.hmi.tools.common.MultiSignal;
import com.melbevan.fdt.hmi.tools.common.TriggerSettings;
import com.melbevan.fdt.hmi.tools.common.VMMSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Condition;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.RangeCondition;
import com.melbevan.fdt.services.deviceselection.vcmm.MmProbeItem;
import com.melbevan.fdt.services.deviceselection.vcmm.VcmmManager;
import com.melbevan.otx.api.complextool.DiagCommand;
import com.melbevan.otx.api.complextool.DiagCommandStatus;
import com.melbevan.otx.api.complextool.command.GetMdlDid;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.api.complextool.exceptions.DiagCommandsException;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.deviceconnection.exception.DeviceConnectionException;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.MMSignal;
import com.melbevan.otx.services.vehicle.model.MdlDid;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tec.units.ri.quantity.NumberQuantity;

/**
 * Implement common tasks required to display results of Live Display.
 */
public class LiveDisplayRD extends Common implements Runnable, IMouseClickListener {
	/**
	 * Prefix of the message of the exception thrown when the live display screen cannot be opened;
	 * the screen name is appended to it.
	 */
	private static final String NO_HMI_SCREEN_MESSAGE = "Requested HMI screen not available, request was for --> "; //$NON-NLS-1$

    /**
     * Name of the HMI screen opened by showsSystemSelectScreen.
     */
    private static final String DATA_LOGGER_LIVE_DISPLAY = "DataLoggerRDLiveDisplay"; //$NON-NLS-1$

    private static final Logger LOG = LoggerFactory.getLogger(LiveDisplayRD.class);

    /**
     * Supplies the session, selected modules and signals, module controllers and the application
     * object used throughout.
     */
    private DataLoggerRDImpl dataLogger;

    private LiveDisplayOutputStateControlCommandReceiverRD liveDisplayOutputStateControlCommandReceiver;
    
    private DataLoggerCommandReceiver dataLoggerCommandReceiver;

    /**
     * Worker thread created and started once by showScreen; closeScreen and waitForThread act on
     * it.
     */
    private Stream stream = null;

    private Thread thread = null;

    private Screen currScreen = null;

    private BusyScreen busyScreen = null;

    /**
     * Tracks whether busyScreen is currently shown, so showLiveDisplayBusyScreen acts only when
     * the requested state differs.
     */
    private boolean bBusyScreenShowFlag = false;

    /**
     * Set to the inverse of the trigger state by the settings receiver: true while triggers are
     * disabled.
     */
    private boolean settingPopupOpen = false;
    
    /**
     * Set true by doLiveDisplay and reinitializeLivedisplay, and false by waitForThread.
     */
    private boolean writeMetaDataEvent = false;
    
    /**
     * Node addresses of modules whose DATALOGGER_ENTRY_SESSION parameter is "03"; filled by
     * initializeLiveDisplaySession.
     */
    private Set<Integer> singleRateModules = new HashSet<Integer>();

	private DataLoggerVcmmCommandReceiver liveDisplayVcmmCommandReceiver;
	
	private int retryCount = 0;
	
	private ToolApplicationBatonListener applicationBatonListener = null;

	/**
	 * Handle of the cancellable busy screen; null whenever none is shown, which makes a repeated
	 * hide a no-op.
	 */
	private BusyScreenData busyScreenData;

	/**
	 * Becomes true when a retry after a PID failure still fails; from then on
	 * checkVinStatusBeforeLiveDisplay returns false without showing popups.
	 */
	private boolean retrykeyStatePopup = false;

	private final int pidRetryDuration = PropertyManager.getIntProperty("retry.datalogger.pid", 30000);
	private final int pidRetryInterval = PropertyManager.getIntProperty("retry.dataloggerDiff.pid", 6000);	
	
	/**
	 * Number of extra polls allowed for a pending status; with the defaults 30000 / 6000 this is
	 * 5.
	 */
	private final int retryLimit = pidRetryDuration / pidRetryInterval;
	/**
	 * Count of polls already repeated for pending statuses; reset to 0 once a status is FINISHED,
	 * ERROR or recorded at the limit.
	 */
	private int retry = 0;
	
	/**
	 * Command id to DID name, only for signals that are actually requested (one per module and
	 * DID); each entry becomes one DiagCommand.
	 */
	private final Map<String, String> commandIdMap = new HashMap<String, String>();
	/**
	 * Command id to the signal id, which is matched against DID subfield short names when naming
	 * results.
	 */
	private final Map<String, String> didIdNamesMap = new HashMap<String, String>();
	/**
	 * Command id to the raw response, a failure text or null; filled by getPIDStatus and returned
	 * by reference to callers.
	 */
	private final Map<String, String> pidStatusMap = new HashMap<String, String>();

	/**
	 * Command id to DID name for every selected signal, duplicates included. Entries are removed
	 * as they are parsed, so the ids left over are those that got no response.
	 */
	private final Map<String, String> allCommandIdMap = new HashMap<String, String>();
	/**
	 * Decoded results keyed by "shortName-nodeAddress"; later merged with the other result maps
	 * for display.
	 */
	private Map<String, RDDidData> hmiSignalsResultsMap = new HashMap<String, RDDidData>();
	private boolean isParamSelectTab = false;
	/**
	 * Newest status update time seen so far; clearLists does not reset it, so it persists across
	 * requests.
	 */
	private Date timeStamp;
	
	/**
	 * Rows for negative (7F) responses, shown only when showNonSupportedPIDs is true.
	 */
	private Map<String, RDDidData> hmiNegativeSignalsResultsMap = new HashMap<String, RDDidData>();
	/**
	 * Rows for null, empty or unrecognised responses.
	 */
	private Map<String, RDDidData> hmiNoResponseMap = new HashMap<String, RDDidData>();
	/**
	 * Rows for commands that got no status at all or whose send failed.
	 */
	private Map<String, RDDidData> hmiNoFDSPResponseMap = new HashMap<String, RDDidData>();

	
	private boolean showNonSupportedPIDs ;
	/**
	 * Formatted time of the newest status update, passed to the table screen.
	 */
	private String timeStampUpdatedForPID ;
	private int userSelection = 0;
	/**
	 * Set by cancelClickStatus; once true, every checkpoint in the request and display path
	 * returns early.
	 */
	private boolean cancelButtonClicked ;
	
	/**
	 * Batch ids already handled; its size reaching the request count marks the last batch. Guarded
	 * by RD_LOCK_OBJECT.
	 */
	private final List<String> processedBatchIdList = new ArrayList<String>();
	/**
	 * Static lock shared by every instance. It serialises status polling, response parsing and
	 * batch counting, and is also the monitor waited on between polls.
	 */
	private final static Object RD_LOCK_OBJECT = new Object();
	/**
	 * Result of the last vehicle status check, read by showD100FailurePopup.
	 */
	private RDD100StatusType rdd100StatusType;
	/**
	 * Command id to node address as lowercase hex without padding; it is parsed back with radix 16
	 * and is also part of every result key.
	 */
	private final Map<String, String> commandIdToNodeaddressMap = new HashMap<>();
	
	/**
	 * Registers this object with the mouse click handler so cancelClickStatus is called when the
	 * busy screen is cancelled.
	 */
	public LiveDisplayRD(DataLoggerRDImpl dataLoggerImpl) {
        super();
        addMouseClickListener(this);
        this.dataLogger = dataLoggerImpl;
    }

	public Thread getThread() {
		return thread;
	}

	/**
	 * The receiver keeps a reference to this object; initializeLiveDisplaySession calls its
	 * getModuleController, so this must run first, as callRegister does.
	 */
	private void registerOutputStateControlCommandReceiver() {
        liveDisplayOutputStateControlCommandReceiver = new LiveDisplayOutputStateControlCommandReceiverRD(this);
        CommandUtil.registerReceiver(OutputStateControlCommandReceiver.class, liveDisplayOutputStateControlCommandReceiver); 
    }

	/**
	 * The anonymous receiver uploads a capture file through the session and logs its duration; an
	 * IOException is logged and not rethrown.
	 */
	private void registerVcmmCommandReceiver() {
		liveDisplayVcmmCommandReceiver = new DataLoggerVcmmCommandReceiver() {

			@Override
			public void startVcmmUpload(final String uploadFileName) {
				try {
					final long startTime = System.currentTimeMillis();
					dataLogger.getSession().uploadVcmmCapture(uploadFileName);
					LOG.info("Datalogger : Total time taken for Vcmm upload is : {} mS", (System.currentTimeMillis() - startTime));
				} catch (IOException e) {
					LOG.error("Upload VcmmCapture failed!!!", e);
				}
			}

		};
		CommandUtil.registerReceiver(DataLoggerVcmmCommandReceiver.class, liveDisplayVcmmCommandReceiver);
	}

    /**
     * Starts the worker only when no thread has been created yet, so later calls do nothing.
     */
    public void showScreen() {
    	LOG.trace("Datalogger : Starting Live Display Screen..."); //$NON-NLS-1$
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }
    
    /**
     * Requires showScreen to have created the thread first.
     */
    public void closeScreen() {
        thread.interrupt();
    }

    public void setWriteMetaDataEvent(boolean writeMetaDataEvent) {
		this.writeMetaDataEvent = writeMetaDataEvent;
	}

	/**
	 * Receivers are deregistered only after the worker thread has ended. An interrupt while
	 * joining is logged, and deregistration still happens.
	 */
	public void waitForThread() {
        setWriteMetaDataEvent(false);
        if (null != thread) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                LOG.error("Datalogger : waitForThread was interrupted"); //$NON-NLS-1$
            }
        }

        unregisterAllCommandReceeversInLiveDisplay();
    }
    
    /**
     * Removes the same seven receiver types that callRegister registers.
     */
    private void unregisterAllCommandReceeversInLiveDisplay() {
    	CommandUtil.deregisterReceiver(OutputStateControlCommandReceiver.class);
		CommandUtil.deregisterReceiver(TriggerCommandReceiver.class);
		CommandUtil.deregisterReceiver(InstrumentationSettingsCommandReceiver.class);
		CommandUtil.deregisterReceiver(AcquisitionControlCommandReceiver.class);
		CommandUtil.deregisterReceiver(DataLoggerCommsCommandReceiver.class);
		CommandUtil.deregisterReceiver(SettingsCommandReceiver.class);
		CommandUtil.deregisterReceiver(DataLoggerVcmmCommandReceiver.class);
    }

    /**
     * Tracks a performance operation around the whole request. It runs the vehicle status check,
     * and only on success resets the user selection, shows a cancellable busy screen and sends the
     * requests. The operation and the view's tracked operation are marked succeeded on both paths.
     */
    @Override
    public void run() {
    	final Operation op = OperationManager.getOperation(LiveDisplay.class.getName(), "Start Live Display",
    			"DL-Perf-LiveDisplay", PropertyManager.getIntProperty("dl.operation.timeout", -1));
    	op.start();
		if(checkVinStatusBeforeLiveDisplay()) {
			// Clears the stored selection here and in the manager so an earlier choice is not read
			// as a new one; cancelButtonClicked itself is not reset.
			userSelection = 0;
			BusyScreenWithCancelManager.setUserSelection(0);
			showBusyScreenWithCancelButton(true, "rd.vehicle.connect");
			LOG.info("*****D100 Call is Successfull - After I clicked continue button in PS Screen*****");
			sendDiagRequest(); 	
		}
    	op.succeed();
    	OperationManager.retrieveTrackedOperation(DataLoggerRdApplicationView.class.getName(), "DL-Perf-LiveDisplay").succeed();
    }
    
    private void clearValues() {
    	allCommandIdMap.clear();
    	didIdNamesMap.clear();
    	commandIdMap.clear();
    	pidStatusMap.clear();
    	hmiNoResponseMap.clear();
    	hmiNegativeSignalsResultsMap.clear();
    	hmiSignalsResultsMap.clear();
    }
    
    /**
     * Keeps the first signal for each pair of selected module and DID name. Example: two selected
     * signals on node 0x726 with name 0xF40D give one valid signal. Signals whose node address
     * matches no selected module are never kept, so sendDiagRequest treats them as duplicates. The
     * result is ordered by module, then by selection order.
     */
    private List<Signal> getValidSignals(List<Signal> selectedSignals) {
    	List<Signal> validSignals = new ArrayList<>();
    	
    	Map<String, List<String>> moduleToSignalMap = new HashMap<>();
    	
    	List<Module> moduleList = dataLogger.getAllSelectedModules();
    	
    	for(Module module : moduleList) {
    		// Key is lowercase hex without padding, e.g. 0x7E0 gives "7e0".
    		String hexModuleAddress = Integer.toHexString(module.getNodeAddress());
    		moduleToSignalMap.put(hexModuleAddress, new ArrayList<>());
    		for(Signal selectedSignal : selectedSignals) {
    			// DID names are uppercase hex, left-padded with zeros to four digits: name 0x1A2
    			// becomes "01A2".
    			String signalName = Integer.toHexString(selectedSignal.getName()).toUpperCase(Locale.ENGLISH);    			
    			while(signalName.length() < 4) {
    				signalName = "0" + signalName;
    			}
    			
    			String didName = signalName;
    			
    			// Only signals addressed to this module are taken; the name list per module
    			// rejects a repeated DID.
    			if(module.getNodeAddress() == selectedSignal.getNodeAddress()) {
    				if(!moduleToSignalMap.get(hexModuleAddress).contains(didName)) {
    					moduleToSignalMap.get(hexModuleAddress).add(didName);
    					validSignals.add(selectedSignal);
    				}
    			}
    		}
    	}
    	
    	return validSignals;
    }
    
    /**
     * Each signal gets a fresh UUID, so duplicates of one DID still have distinct ids. Every
     * signal is entered in allCommandIdMap, didIdNamesMap and the node map, but only valid ones go
     * into commandIdMap and so get a request. Nothing is added once the user has cancelled.
     */
    private void addToCommandIdMap(Signal signal, boolean isValidSignals) {
    	if(cancelButtonClicked) {
    		return;
    	}
    	
    	final String nodeAddress = Integer.toHexString(signal.getNodeAddress());
    	String signalName = Integer.toHexString(signal.getName()).toUpperCase(Locale.ENGLISH);
    	
    	while(signalName.length() < 4){
			signalName = "0" + signalName;
		}
    	String didName = signalName;
    	String commandId = UUID.randomUUID().toString();
    	
    	allCommandIdMap.put(commandId, didName);
      	didIdNamesMap.put(commandId, signal.getSignalId());    	
    	commandIdToNodeaddressMap.put(commandId, nodeAddress);
    	
    	if(isValidSignals) {
    		LOG.info("nodeAddress 2--------"+nodeAddress);
    		commandIdMap.put(commandId, didName);
    	}
    }
    
    /**
     * Resets all per-request state, works out which tab is active, and splits the selection into
     * requested and duplicate signals. It fills the id maps and builds one DiagCommand per entry
     * of commandIdMap. When the single-request property is set, each command is sent as its own
     * batch and a DiagCommandStatusProcessor thread polls it; otherwise sendDiagCommands sends all
     * commands at once and blocks until they are processed.
     */
    public void sendDiagRequest() {    	
		clearLists();
    	if(cancelButtonClicked) {
    		return;
    	}
    	final TabBar tabBar = DataLoggerRdApplicationView.getSingleton(false).getTabBar();
		int signalsCount = 0;		
		
		clearValues();
		
    	// The flag is overwritten on every tab, so it ends up true only when the last tab item is
    	// the parameter-select tab. Example: tabs [X, DL_PARAM_SELECT_TAB] give true;
    	// [DL_PARAM_SELECT_TAB, X] give false.
    	for(final TabItem tabItem : tabBar.getTabItems()) {
    		if(cancelButtonClicked) {
    			return;
    		}
			if(tabItem != null && tabItem.getTabId().equals("DL_PARAM_SELECT_TAB")){
				isParamSelectTab = true;
				continue;
			}
			isParamSelectTab = false;
		}

    	// Any nonzero value of this property selects one command per batch; the default 0 sends
    	// one batch.
    	boolean isSingleRequestEnabled = PropertyManager.getIntProperty("rd.dl.batch.single.request", 0) != 0;    	
    	
    	final List<Signal> signals = dataLogger.getSelectedSignals();
      	final List<Signal> validSignals = getValidSignals(signals);
      	// Duplicates are the selected signals that List.contains does not find among the valid
      	// ones, including signals for unselected modules.
      	final List<Signal> duplicateSignals = new ArrayList<>();
      	
      	for(Signal signal : signals) {
      		if(!validSignals.contains(signal)) {
      			duplicateSignals.add(signal);
      		}
      	}
      	
      	LOG.info("Selected Signals count---" + signals.size());
      	LOG.info("Valid Signals count---" + validSignals.size());
      	LOG.info("Duplicate Signals count---" + duplicateSignals.size());

      	// Number of requests actually sent; in single-request mode this is also the number of
      	// batches expected.
      	signalsCount = validSignals.size();      	
		int totalSignalSize = (validSignals.size() + duplicateSignals.size());
		
		final List<DiagCommand> diagCommands = new ArrayList<DiagCommand>();
		// Cleared so the time shown comes from this round of polling.
		timeStampUpdatedForPID = "";
		for (Signal signal : validSignals) {
			addToCommandIdMap(signal, true);
		}
		
		for(Signal signal : duplicateSignals) {
			addToCommandIdMap(signal, false);
		}
		
		// Built with only a count. It is used only to call callLiveDisplay when a send fails.
		final DiagCommandStatusProcessor diagCommandStatusProcessor = new DiagCommandStatusProcessor(signalsCount);
			
    	for(final Map.Entry<String, String> commandIdMapEntry: commandIdMap.entrySet()) {
    		// Arguments are the node address, the request "22" plus the four-digit DID, and the
    		// command id, which later links the status back to the signal.
    		diagCommands.add(new DiagCommand(commandIdToNodeaddressMap.get(commandIdMapEntry.getKey()), "22" + commandIdMapEntry.getValue(), commandIdMapEntry.getKey()));
    		
    		if(isSingleRequestEnabled) {
    			// diagCommands is cleared in finally after every send, so in this mode each entry
    			// is sent alone.
    			if(diagCommands.size() == 1 ) {
    				String batchId = "";
    				try {
    					
    					batchId = RemoteDiagUtils.sendDiagCommandStatus(diagCommands, null);
    					LOG.info("Batch Id------" + batchId + " for " + diagCommands.get(0).getCommand());
    					
    					// The new thread polls this batch; it receives the number of requests as
    					// its batch count and the total including duplicates as the number of
    					// statuses it must see before parsing.
    					new Thread(new DiagCommandStatusProcessor(batchId, commandIdMapEntry.getKey(), commandIdMap.size(), totalSignalSize)).start();
    					
    					if(cancelButtonClicked) {
		            		  return;
		            	}
    				} catch (DiagCommandsException e) {
    					boolean lastBatch = false;
    					synchronized (RD_LOCK_OBJECT) {
    					processedBatchIdList.add(batchId);
    					
    					final Map<String, String> failedResponseStatus = failedToSendDiagCommandStatus(commandIdMapEntry.getKey());
    					if(failedResponseStatus.size() == signalsCount) {
		            		for(final Map.Entry<String, String> responseEntry: failedResponseStatus.entrySet()) {		            			

		            			parseDLValueForSinglePIDRequest(responseEntry.getValue(), responseEntry.getKey(), commandIdToNodeaddressMap.get(responseEntry.getKey()));
		            		}
		            		lastBatch = processedBatchIdList.size() == signalsCount;
		            	}
    					}
    					if (lastBatch) {
    						diagCommandStatusProcessor.callLiveDisplay();
    					}
    					
    					LOG.error("Failed to send Diag Command status", e);
    				}finally {
    					diagCommands.clear();
    				}
    			}	
    		}
    	}
	
    	// In batch mode the single call sends, polls, parses and displays synchronously on this
    	// thread.
    	if(!isSingleRequestEnabled) {
    		LOG.info("Size of input dids--------" + diagCommands.size());
    		sendDiagCommands(diagCommands);
    	}
    }
    
    
    
    /**
     * Clears every per-request map and the processed batch list, but keeps showNonSupportedPIDs
     * and timeStamp.
     */
    private void clearLists() {
    	commandIdMap.clear();
    	allCommandIdMap.clear();
    	hmiSignalsResultsMap.clear();
		hmiNegativeSignalsResultsMap.clear();
    	hmiNoResponseMap.clear();
    	hmiNoFDSPResponseMap.clear();
    	didIdNamesMap.clear();
		pidStatusMap.clear();
		processedBatchIdList.clear();
		commandIdToNodeaddressMap.clear();
    }
    
    /**
     * Returns the shared status map itself, so the caller's size check counts every status
     * recorded so far.
     */
    private Map<String, String> failedToSendDiagCommandStatus(String key) {
    	pidStatusMap.put(key, "FAILED TO SEND REMOTE DIAGNOSTIC REQUEST");
    	return pidStatusMap;
    }
    
    /**
     * Polls one batch on its own thread and counts it as processed under RD_LOCK_OBJECT. The
     * thread whose count reaches the number of batches shows the live display.
     */
    public class DiagCommandStatusProcessor implements Runnable {    	
    	private String batchId = null;
    	private String commandId = null;
    	private int signalCount = 0;
    	private int totalSignalsCount = 0;
    	
    	DiagCommandStatusProcessor(final String batchId, final String commandId, final int signalCount, final int totalSignalsCount) {
    		this.batchId = batchId;
    		this.commandId = commandId;
    		this.signalCount = signalCount;
    		this.totalSignalsCount = totalSignalsCount;
    	}
    	
    	/**
    	 * Leaves batchId and commandId null; used only for callLiveDisplay.
    	 */
    	DiagCommandStatusProcessor(final int signalCount) {
    		this.signalCount = signalCount;
    	}
    	
    	@Override
    	public void run() {
    		try {
    			if(cancelButtonClicked) {
    				return;
    			}
    			LOG.info("Processing batch Id ----- " + batchId + " and commandId " +commandId + " ----- for response");
    			
    			// Blocks while pending statuses are polled again, then returns the shared map.
    			final Map<String, String> responseStatus = getPIDStatus(batchId, commandId);
	    		
	    		// Parses only when the shared map holds a status for every selected signal,
	    		// duplicates included. Example: 3 requests plus 1 duplicate give 4, so threads
	    		// that see fewer than 4 statuses parse nothing.
	    		if(responseStatus.size() == totalSignalsCount) {
	    			for(final Map.Entry<String, String> responseEntry: responseStatus.entrySet()) {
	    				LiveDisplayRD.this.parseDLValueForSinglePIDRequest(responseEntry.getValue(), responseEntry.getKey(), commandIdToNodeaddressMap.get(responseEntry.getKey()));
	    			}
    			}
	    		
	    		boolean lastBatch;
	    		// The add and the comparison happen under one lock, so only one thread sees the
	    		// count reach signalCount.
	    		synchronized (RD_LOCK_OBJECT) {
					processedBatchIdList.add(batchId);
					lastBatch = processedBatchIdList.size() == signalCount;
				}
	    		
	    		if (lastBatch) {
	    			callLiveDisplay();
	    		}
    		} catch (DiagCommandsException | InterruptedException e) {
    			LOG.error("Failed to get PID status", e);
    			boolean lastBatch;
    			synchronized (RD_LOCK_OBJECT) {
					processedBatchIdList.add(batchId);
					lastBatch = processedBatchIdList.size() == signalCount;
				}
    			if (lastBatch) {
    				callLiveDisplay();
    			}
    		}
    	}
    	
    	/**
    	 * Re-checks the processed count before showing. The cancellable busy screen is closed
    	 * before the display is opened and again in finally.
    	 */
    	private void callLiveDisplay() {
    		if(cancelButtonClicked) {
				return;
			}
    		if(LiveDisplayRD.this.processedBatchIdList.size() == signalCount) {

				LOG.info("Processed Batch Id list size ------------------- " + LiveDisplayRD.this.processedBatchIdList.size());
				try {
					showBusyScreenWithCancelButton(false,"");
					LiveDisplayRD.this.showLiveDisplay();
				} catch (FordEtisRuntimeException | InterruptedException | FdtCommsException e) {
					LOG.error("Failed to start Live Display", e);
				}finally{
					showBusyScreenWithCancelButton(false,"");
				}
			}
    	}
    }
    
	/**
	 * Sends all commands as one batch and blocks in getPIDStatus until the statuses are settled.
	 * Each status is parsed, and ids still in allCommandIdMap become no-response rows before the
	 * display is shown. Any listed exception shows the server-error popup. finally clears the
	 * request maps but keeps the result maps, which refreshRDLiveDisplayTable reuses.
	 */
	private void sendDiagCommands(List<DiagCommand> diagCommands) {

		try {
			final String batchId = RemoteDiagUtils.sendDiagCommandStatus(diagCommands, null);
			LOG.info("Batch Id------" + batchId);
				
			final Map<String, String> responseStatus = getPIDStatus(batchId, null);
			LOG.info("responseStatus of PID count------" + responseStatus.size());
			
			for(final Map.Entry<String, String> responseEntry : responseStatus.entrySet()) {
				if(cancelButtonClicked) {
					return;
				}
				parseDLValueForSinglePIDRequest(responseEntry.getValue(), responseEntry.getKey(), commandIdToNodeaddressMap.get(responseEntry.getKey()));
			}
			
			// Parsing removes each handled id, so what is left had no status in the batch.
			if(!allCommandIdMap.isEmpty()) {
				parseValuesForResponseNotReceived();
			}
			
			showBusyScreenWithCancelButton(false, "");
			if(cancelButtonClicked) {
				return;
			}
			showLiveDisplay();
			
		} catch (DiagCommandsException | InterruptedException | FordEtisRuntimeException | FdtCommsException e) {
			CommandHelper.getCommandInvoker().invoke(new RemoteDiagMessagePopupCommand(
					Translator.getMessage("rd.vehicle.connect"),
					new String[] { Translator.getMessage("rd.server.error"), "" },
					"fdt.ok"));
			LOG.error("Datalogger : doLiveDisplay failed", e); //$NON-NLS-1$
		} finally {
			diagCommands.clear();
			commandIdMap.clear();
			allCommandIdMap.clear();
			didIdNamesMap.clear();
			pidStatusMap.clear();
			showBusyScreenWithCancelButton(false,"");
		}
	}

	/**
	 * Does nothing when all four result maps are empty. Otherwise the no-response rows are merged
	 * into the results, and negative rows are merged or their matching entries removed, depending
	 * on showNonSupportedPIDs. The maps are then pushed to the table screens.
	 */
	private void showLiveDisplay() throws FordEtisRuntimeException, InterruptedException, FdtCommsException {
		
		if (!hmiSignalsResultsMap.isEmpty() || !hmiNegativeSignalsResultsMap.isEmpty() || !hmiNoResponseMap.isEmpty() || !hmiNoFDSPResponseMap.isEmpty()) {			
			hmiSignalsResultsMap.putAll(hmiNoResponseMap);
			hmiSignalsResultsMap.putAll(hmiNoFDSPResponseMap);
			if (showNonSupportedPIDs)
				hmiSignalsResultsMap.putAll(hmiNegativeSignalsResultsMap);
			else			
				hmiSignalsResultsMap.entrySet().removeAll(hmiNegativeSignalsResultsMap.entrySet());			

			RDTableViewScreen.setSignalsValue(hmiSignalsResultsMap);
			RDTableViewScreen.setUpdatedTimeforLastPid(timeStampUpdatedForPID);

			RDTableViewScreen.setHmiNegativeSignalsMap(hmiNegativeSignalsResultsMap);
			RDTableViewScreen.setHmiNoResponseMap(hmiNoResponseMap);
			RDTableViewScreen.setHmiNoFDSPResponseMap(hmiNoFDSPResponseMap);
			
			LiveDisplayScreenRD.updateHmiSignals(hmiSignalsResultsMap);

			// When every request ended in the no-status map, e.g. 2 requests and 2 such rows, only
			// the server-error popup is shown and the screen is not opened.
			if (commandIdMap.size() == hmiNoFDSPResponseMap.size()) {
				CommandHelper.getCommandInvoker().invoke(new RemoteDiagMessagePopupCommand(
						Translator.getMessage("rd.vehicle.connect"),
						new String[] { Translator.getMessage("rd.server.error"), "" },
						"fdt.ok"));
				LOG.error("Datalogger : doLiveDisplay failed"); //$NON-NLS-1$
				return;
			}
			// From the parameter-select tab the full live display is opened; otherwise the
			// existing table is refreshed.
			if (isParamSelectTab) {				
				doLiveDisplay();
			} else {
				DataLoggerRdApplicationView.getSingleton(false).getLiveDisplayScreen().updateTableAfterRefresh();
			}
		}
	}
			
	/**
	 * Checks the vehicle status before any request. The order is: a PID failure leads to the retry
	 * popup path; an earlier failed retry returns false; success returns true; any other status
	 * shows the failure popup. An exception is logged and the flag as set so far is returned,
	 * which is true only when the status was SUCCESS.
	 */
	public boolean checkVinStatusBeforeLiveDisplay() {
		boolean rdVinFlag = false;
		try {
			final RemoteDiagUtils rdVinStatusCheck = new RemoteDiagUtils(null);
			rdd100StatusType = rdVinStatusCheck.checkRDVINStatus();
			rdVinFlag = rdd100StatusType.equals(RDD100StatusType.SUCCESS);
			if (rdVinStatusCheck.isPidFailed()) {
				return checkPidFailed();
			} else if(retrykeyStatePopup){
				return false;
			}
			else if(rdVinFlag) {
				return rdVinFlag;	
			}
			else {
				return showD100FailurePopup();
			}
		}
		catch (final RuntimeException e) {
			LOG.error("RuntimeException : RD Vin Status Check error ", e);
		}
		catch (final Exception e) {
			LOG.error("RD Vin Status Check error ", e);
		}
		return rdVinFlag;
	}
    
    /**
     * An ABORT status returns false without a popup. Otherwise, when the popup returns false the
     * whole check runs again recursively, so each further failure shows the popup again.
     */
    private boolean showD100FailurePopup() {
    	boolean rdVinFlag = false;
		if(!rdd100StatusType.equals(RDD100StatusType.ABORT)){
			if(showUnableToCommunicatePopup()){
				rdVinFlag = false;
			}else{
				rdVinFlag = checkVinStatusBeforeLiveDisplay();
			}
		}
		return rdVinFlag;
	}

	/**
	 * Shows the waiting popup, then the retry popup. When that returns false the check is
	 * repeated; if the repeat fails, retrykeyStatePopup is set so later checks fail fast.
	 */
	private boolean checkPidFailed() {
    	boolean rdVinFlag = false;
    	CommandHelper.getCommandInvoker().invoke(new RemoteDiagBusyScreenPopupCommand(false,
				Translator.getMessage("application.please.wait"),
				Translator.getMessage("rd.vehicle.connect"), true, false, false));
		if(!showPidFailurePopup()) {
			rdVinFlag = checkVinStatusBeforeLiveDisplay();  
			if(!rdVinFlag){
				retrykeyStatePopup = true;
			}
		} else {
			rdVinFlag = false;
    	}
		return rdVinFlag;
	}

    
    public boolean showPidFailurePopup() {
		// The first message ends with a line break and the second starts with a tab, so they
		// appear as two lines.
		final String[] messages = new String[] {Translator.getMessage("vehicle.in.koer.state.msg1") + "\n",
		       "\t" + Translator.getMessage("vehicle.in.koer.state.msg2") };
		return SimplePopupRunnable.showPopup(Translator.getMessage("remote.diag.req.failed"),
				messages, "fdt.retry", "fdt.cancel", true);
		    
	}
    
    /**
     * Runs synchronously on the display thread. Showing stores the returned handle; hiding closes
     * it only when a handle exists, so textMessage matters only when showing.
     */
    private void showBusyScreenWithCancelButton(boolean bShow, final String textMessage ) {
		DisplayUtils.syncExec(new Runnable() {
			@Override
			public void run() {

				if (bShow) {
					busyScreenData = BusyScreenWithCancelManager.getInstance().showBusyScreen(Translator
							.getMessage("application.please.wait"),
							Translator.getMessage(textMessage), null, "fdt.cancel", true);
				} else {

					if (busyScreenData != null) {
						BusyScreenWithCancelManager.getInstance().closeBusyScreen(busyScreenData);
						busyScreenData = null;
					}
				}
			}
		});
	}
    
    /**
     * Returns the popup's boolean result, which showD100FailurePopup uses to decide whether to
     * check again.
     */
    public boolean showUnableToCommunicatePopup() {
		final String[] messages = new String[] { Translator.getMessage("unable.to.communicate.with.vehicle") };
		return SimplePopupRunnable.showPopup(Translator.getMessage("remote.diag.req.failed"),
				messages, "fdt.retry", "fdt.cancel", true);
	}

	/**
	 * Sets the metadata flag before initializing the session and then asks the data logger to
	 * rebuild its live display screen.
	 */
	public void reinitializeLivedisplay() throws FdtCommsException, InterruptedException {
		setWriteMetaDataEvent(true);
		initializeLiveDisplaySession();
		dataLogger.reinitializeLiveDisplayScreen();
	}
    
    /**
     * When the baton is acquired, the listener's lock-free status is turned off and the following
     * run in order: register receivers, wait for the converter thread, initialize the session,
     * open the screen, and run the latch executor with it. When the baton is not acquired,
     * lock-free status stays true and nothing else happens.
     */
    public void doLiveDisplay() throws FordEtisRuntimeException, InterruptedException, FdtCommsException {
    	applicationBatonListener = ToolApplicationBatonListener.getInstance(dataLogger.getApplication().getProcUid());
		applicationBatonListener.setLockFreeStatus(true);
    	if (BatonManager.acquireApplicationBaton(dataLogger.getApplication(), false, applicationBatonListener)) {
    		applicationBatonListener.setLockFreeStatus(false);
    		// Starts the timing that showsSystemSelectScreen reads and removes under the same key.
    		HmiApplicationStopWatch.getInstance().addStartTime(System.nanoTime(), "param-to-live"); //$NON-NLS-1$
    		setWriteMetaDataEvent(true);
    		callRegister();
    		waitConverters();
    		initializeLiveDisplaySession();
    		final ScreenReference screenLiveDisplay = showsSystemSelectScreen();
    		runLatchParallelExecutor(1, screenLiveDisplay);
    	} else {
    		applicationBatonListener.setLockFreeStatus(true);
    	}
    }

	/**
	 * Blocks the caller until a running converter thread ends; a finished or absent thread returns
	 * at once.
	 */
	private void waitConverters() throws InterruptedException {
		final Thread converterThread = dataLogger.getConverterThread();
		if (converterThread != null && converterThread.isAlive())
			converterThread.join();
	}

	/**
	 * Registers all seven receivers and hides the data logger busy screen if it is shown.
	 */
	private void callRegister() {
		registerOutputStateControlCommandReceiver();
		registerVcmmCommandReceiver();
		registerTriggerCommandReceiver();
		registerInstrumentationSettingsCommandReceiver();
		registerAcquisitionControlCommandReceiver();			
		registerDataLoggerCommandReceiver(); 
		registerSettingsCommandReceiver(); 
		showLiveDisplayBusyScreen(false);
	}
	
	/**
	 * Opens the live display screen with the signals and configuration map as two-way arguments
	 * and the converters wrapped in a GuardedValue as a static argument. The screen is kept in
	 * currScreen for closeLiveDisplay. If the screen is unavailable, the busy screen is hidden and
	 * the error is rethrown wrapped with the screen name.
	 */
	private ScreenReference showsSystemSelectScreen() throws FordEtisRuntimeException {
		final GuardedValue<ListWrapper<Converter<?>>> guardedConverters = new GuardedValue<ListWrapper<Converter<?>>>(dataLogger.getConvertersListWrapper());
		final double loadTime = HmiApplicationStopWatch.getInstance().getElapsedTimeAndRemove(System.nanoTime(), "param-to-live"); //$NON-NLS-1$
		LOG.info("~Total time for background loading to live display: {} seconds", loadTime); //$NON-NLS-1$

        final ScreenReference screenLiveDisplay = new ScreenReference();
        try {
            final Screen screen =  dataLogger.getComplexToolApplication().openScreen(new StringLiteral(DATA_LOGGER_LIVE_DISPLAY).getValue(),
            		new Argument[] {new BidiArgument(new StringLiteral("SIGNALS").getValue(), new ListVariable<MultiSignal>(MultiSignal.class, new ListWrapper<MultiSignal>(dataLogger.getMultiSignals()))),
            						new BidiArgument(new StringLiteral("CONFIGMAP").getValue(), new MapVariable(new MapWrapper(dataLogger.getSignalConfigMap()))),
            						new StaticArgument(new StringLiteral("CONVERTERS").getValue(), guardedConverters)});
            currScreen = screen;
            screenLiveDisplay.setValue(screen);
            
    	} catch (ScreenNotAvailableException snae) {
    		showLiveDisplayBusyScreen(false);
    		throw new FordEtisRuntimeException(NO_HMI_SCREEN_MESSAGE + new StringLiteral(DATA_LOGGER_LIVE_DISPLAY).getValue(), snae);
    	}

    	return screenLiveDisplay;
	}

	/**
	 * Acquires the baton again and returns without a busy screen if it is held elsewhere. It
	 * prefers the configuration retrieved from module selection when that is not empty and clears
	 * the pre-rapid-rate node list. For each module whose entry session parameter is "03", it
	 * records the node, waits one second, requests the extended session and marks that module's
	 * controller as extended. It finally waits for the converters.
	 */
	private void initializeLiveDisplaySession() throws FdtCommsException, InterruptedException {
		if (!BatonManager.acquireApplicationBaton(dataLogger.getApplication(), false, applicationBatonListener)) {
			LOG.debug("Datalogger Baton handed off during Live Display initialization..."); //$NON-NLS-1$
			return;
		}
 		showLiveDisplayBusyScreen(true);
		DataLoggerRdApplicationView instance = DataLoggerRdApplicationView.getSingleton(false);
		if(null != instance && !instance.getRetrievedConfigFromModuleSelect().isEmpty()){
			dataLogger.setSignalConfigMap(instance.getRetrievedConfigFromModuleSelect());
		}
		dataLogger.getPreRapidRateNodeAdds().clear();
		for (Module module : dataLogger.getSelectedModules()) {
    		String parameterValue = CommonParamUtils.getModuleParameter(module, "DATALOGGER_ENTRY_SESSION");
    		if (!parameterValue.isEmpty() && "03".equals(parameterValue)) {
    			singleRateModules.add(module.getNodeAddress());
    			Thread.sleep(1000);
    			handleNegResponse(module);
				// Uses the output-state receiver created by callRegister, which must already
				// exist.
				SuperModuleController s = liveDisplayOutputStateControlCommandReceiver.getModuleController(module.getNodeAddress()); 
				s.setExtendedSession(true);
    		}
		}
		waitConverters();
		showLiveDisplayBusyScreen(false);
	}

	/**
	 * Requests the extended session without the second option; FdtCommsException is caught here
	 * and logged only when it is a negative response.
	 */
	private void handleNegResponse(Module module) {
		try {
			dataLogger.getModuleController(module.getNodeAddress()).enterDiagnosticSession(SessionName.EXTENDED, false);
		} catch (FdtCommsException e) {
			if(e instanceof NegativeResponsesException) {
				LOG.error("Received negative response for diag session change ", e);
			}
		}
	}
      	
      	
	public DataLoggerRDImpl getDataLogger() {
		return dataLogger;
	}
	
	/**
	 * Both callbacks delegate to the data logger's configuration helper.
	 */
	private void registerTriggerCommandReceiver() {
        CommandUtil.registerReceiver(TriggerCommandReceiver.class, new TriggerCommandReceiver() {

			public void configureTrigger(HmiSignal signal, Condition riseCondition, Condition fallCondition, TriggerSettings triggerSettings) {
				dataLogger.getConfigHelper().configureTrigger(signal, riseCondition, fallCondition, triggerSettings);
			}
			
			public void removeTigger(HmiSignal signal) {
				dataLogger.getConfigHelper().removeTigger(signal);
			}
		});
    }
	
	/**
	 * Forwards instrumentation settings for a signal to the data logger.
	 */
	private void registerInstrumentationSettingsCommandReceiver() {
		CommandUtil.registerReceiver(InstrumentationSettingsCommandReceiver.class, new InstrumentationSettingsCommandReceiver() {
			
			@Override
			public void configureInstrumentationSettings(VMMSignal signal, InstrumentationSettings settings) {
				dataLogger.configureInstrumentationSettings(signal, settings);
			}
		});
	}

	/**
	 * The receiver is given this object and is deregistered in waitForThread.
	 */
	private void registerAcquisitionControlCommandReceiver() {
		LiveDisplayAcquisitionControlCommandReceiverRD daqControlReceiver = new LiveDisplayAcquisitionControlCommandReceiverRD(this);
		CommandUtil.registerReceiver(AcquisitionControlCommandReceiver.class, daqControlReceiver);
	}
	
	/**
	 * Checks on the VCMM that the probes match the selected measurement signals.
	 * If a probe is not connected, a pop up asks the user to retry or close.
	 * @return false when another device is connected, otherwise true
	 */
	private boolean checkProbesIfMeasurementSignalsSelected() {
		// Nothing is checked without measurement signals or on a fake connection.
		if (dataLogger.getMeasurementSignals().isEmpty() ||
				checkFakeConnection()) {
			return true;
		}
		VcmmManager vcmmManager = VcmmManager.getInstance();
		if (vcmmManager == null) {
			return true;
		}
			
		// Other device is connected.
		if (!vcmmManager.validateMeasurementConection()) {
			return false;
		}
			
		// Stays empty when probe detection fails, so every measurement signal other than DLC_PINS
		// then fails validation.
		List<MmProbeItem> probeItems = Collections.emptyList();
		try {
			probeItems = vcmmManager.checkProbe();
		} catch (DeviceConnectionException dce) {
			LOG.error(dce.getMessage() ,dce);
		}
		MMSignal mmSignalProbeNotConnected = null;
		// Stops at the first signal with no matching probe; DLC_PINS is never checked.
		for (MMSignal mmSignal : dataLogger.getMeasurementSignals()) {
			if (!mmSignal.getSignalId().equals("DLC_PINS") && !validateChannelProbe(probeItems, mmSignal)) {
				mmSignalProbeNotConnected = mmSignal;
				break;
			}
		}
		if (mmSignalProbeNotConnected != null) {
			String []messages = {":" + mmSignalProbeNotConnected.getSignalId() + ": }vcmm.channel.invalid"} ;
			boolean isRetry = SimplePopupRunnable.showPopup("settings.choosedevice.VCMM", messages,
							    "fdt.close", "fdt.retry");
			// Retrying runs the whole check again recursively. Closing reports that channel as
			// disconnected and restarts the live display; the method still returns true.
			if (isRetry) {
				LOG.info("Retry for connection");
				return checkProbesIfMeasurementSignalsSelected();
			} else {
				vcmmManager.notifyProbeEventListenersDisconnect(mmSignalProbeNotConnected.getChannelNumber());
				dataLogger.restartLiveDisplay(true);
			}
		}
		return true;
	}
	
	/**
	 * Method to validate probe connected to VCMM w.r.t to measurement signal name and channel.
	 *
	 * @return true if probe is connected on same channel else false
	 */
	private boolean validateChannelProbe(List<MmProbeItem> probeItems,
			MMSignal mmSignal) {
		boolean foundMatchingProbe = false;
		int alternateChannelFound = -1;
		final int mmSignalChannel = mmSignal.getChannelNumber();
		// A probe matches when its probe id equals the signal name; null items and items without a
		// probe id are skipped.
		for (MmProbeItem mmProbeItem : probeItems) {
			if ((null != mmProbeItem) && (null != mmProbeItem.getProbeID()) &&
			     (mmSignal.getName() == mmProbeItem.getProbeID().getProbeId())) {
				final int probeChannel = mmProbeItem.getChannelID();
				if (mmSignalChannel == probeChannel) {
					foundMatchingProbe = true;
				} else if (mmSignalChannel == 1) {
					alternateChannelFound = probeChannel;
				}
			}
		}
		// An exact channel match wins. Otherwise the signal is moved: e.g. a signal on channel 1
		// with its probe on channel 3 is set to channel 3 and the method returns true.
		if (!foundMatchingProbe && alternateChannelFound != -1) {
			foundMatchingProbe = true;
			mmSignal.setChannelNumber(alternateChannelFound);
		}
		return foundMatchingProbe;
	}
    
    /**
     * Acts only on a state change, so two show calls create one busy screen and a hide with
     * nothing shown is ignored.
     */
    public void showLiveDisplayBusyScreen(boolean bShow) {
		if (bShow != bBusyScreenShowFlag) {
			if (bShow) {
				busyScreen = new BusyScreen(dataLogger.getComplexToolApplication());
				busyScreen.showBusyScreen(Translator.getMessage("datalogger.title"), Translator.getMessage("datalogger.livedisplay.busyscreen.msg")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else {
				busyScreen.closeBusyScreen();
				busyScreen = null;
			}
			bBusyScreenShowFlag = bShow;
		}
	}
	
	/**
	 * The receiver keeps the measurement trigger condition across a disable and enable. Disabling
	 * saves the session's condition and clears it in the session. Enabling restores the saved
	 * condition only when OK was not pressed, then forgets it. Nothing happens on a fake
	 * connection or without a session.
	 */
	private void registerSettingsCommandReceiver() {
		CommandUtil.registerReceiver(SettingsCommandReceiver.class, new SettingsCommandReceiver() {
			private RangeCondition<?> vcmmTriggerCondition = null;
			public void setTriggerStatus(final boolean triggerEnabled, final boolean okButtonPressed) {
				if ((Common.checkFakeConnection()) || dataLogger.getSession() == null) {
					return;
				}
				settingPopupOpen = !triggerEnabled;
				dataLogger.getSession().setTriggerEnabled(triggerEnabled);
				if (triggerEnabled) {
					setPreTriggerAndCaptureTime(okButtonPressed);
					LOG.debug("Setting triggers to initial armed state"); //$NON-NLS-1$
				}
				LOG.info("THE TRIGGER IS ENABLED? {}", triggerEnabled); //$NON-NLS-1$
				try {
					if(!dataLogger.getMeasurementSignals().isEmpty()) {
						if(dataLogger.getSession().getConfiguration().getVCMMTriggerCondition()!=null) {
							if(triggerEnabled) {
								if(vcmmTriggerCondition!=null && !okButtonPressed){
									dataLogger.getSession().setMeasurementTrigger(vcmmTriggerCondition);
								}
								vcmmTriggerCondition = null;
							} else {
								if(dataLogger.getSession().getConfiguration().getVCMMTriggerCondition()!=null) {
									vcmmTriggerCondition = dataLogger.getSession().getConfiguration().getVCMMTriggerCondition();
									LOG.info("DISABLING MEASUREMENT TRIGGER."); //$NON-NLS-1$
									dataLogger.getSession().setMeasurementTrigger(null);
								}
							}
						}	
					}
				} catch (IOException e) {
					LOG.error("setTriggerStatus() failed!", e); //$NON-NLS-1$
				}
			}
		});
	}

	/**
	 * Acts only when OK was pressed and a live display configuration exists. The capture time
	 * changes only when measurement signals exist and the playback duration differs from it. The
	 * pre-trigger buffer is reset when the capture time changed or the pre-trigger duration
	 * differs. Example: playback 20 s against a capture of 10 s sets the capture to 20 s and
	 * resets the buffer even if the pre-trigger is unchanged.
	 */
	private void setPreTriggerAndCaptureTime(final boolean okButtonPressed) {
		if (okButtonPressed) {
			LiveDisplayConfiguration ldConfig = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();
			if (null != ldConfig) {
				final long vcmmCaptureDurationSec = dataLogger.getSession().getConfiguration().getMeasurementCaptureTime().to(TimeUnits.Time_s).getValue().longValue();
				boolean isCaptureDurationChanged = false;
				if (!dataLogger.getMeasurementSignals().isEmpty() && ldConfig.getPlaybackDuration() != vcmmCaptureDurationSec) {
					isCaptureDurationChanged = true;
					dataLogger.getSession().getConfiguration().setMeasurementCaptureTime(NumberQuantity.of(ldConfig.getPlaybackDuration(), TimeUnits.Time_s));
					LOG.info("Datalogger : VCMM Capture Duration is send to Comms : {} seconds ", ldConfig.getPlaybackDuration()); //$NON-NLS-1$
				}
				final Time currentPreTriggerTime = dataLogger.getSession().getConfiguration().getBufferTime();
				if (isCaptureDurationChanged || ldConfig.getPreTriggerDuration() != currentPreTriggerTime.getAmountAs(TimeUnit.SECONDS)) {
					try {
						dataLogger.getSession().resetPretriggerBuffer(new Time(ldConfig.getPreTriggerDuration(), TimeUnit.SECONDS));
						LOG.info("Datalogger : PreTrigger Duration is send to Comms : {} seconds ", dataLogger.getSession().getConfiguration().getBufferTime().getAmountAs(TimeUnit.SECONDS)); //$NON-NLS-1$						
					} catch (IOException e) {
						LOG.error("Failed to reset pretrigger buffer!", e); //$NON-NLS-1$
					}
				}
			}
		}
	}

	/**
	 * Closes the screen stored by showsSystemSelectScreen; it is null if that screen was never
	 * opened.
	 */
	public void closeLiveDisplay() {
     	DataLoggerRdApplicationView.getSingleton(false).closeLiveDisplay(currScreen);
    }

	public boolean isSettingPopupOpen() {
		return settingPopupOpen;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void incrRetryCount() {
		retryCount++;
	}
	
	
	/**
	 * With no duplicates (both maps the same size), only the exact command id gets the response.
	 * Otherwise every id whose DID name equals the responding command's DID name gets it. Example:
	 * id A (requested, "F40D") and id B (duplicate, "F40D"); a status for A stores the response
	 * under both A and B.
	 */
	private void addToPidStatusMap(DiagCommandStatus status) {
		// With duplicate DIDs, every command sharing the DID name gets the response.
		for (final Map.Entry<String, String> entry : allCommandIdMap.entrySet()) {
			String key = entry.getKey();

			if (allCommandIdMap.size() == commandIdMap.size()) {
				if (key.equals(status.getCommandId())) {
					pidStatusMap.put(key, status.getResponse());
				}
			} else {
				if (entry.getValue().equals(allCommandIdMap.get(status.getCommandId()))) {
					pidStatusMap.put(key, status.getResponse());
				}
			}
		}
	}
	
	/**
	 * Polls one batch under the static lock and records the status of each id not yet in the
	 * shared map, tracking the newest update time. FINISHED and ERROR record the response at once.
	 * Any other status waits pidRetryInterval and polls the whole batch again recursively, up to
	 * retryLimit times, after which the pending response is recorded anyway. Returns the shared
	 * map.
	 */
	public Map<String, String> getPIDStatus(String batchId, String commandId) throws DiagCommandsException, InterruptedException {
		LOG.info("Get PID status for service 22 in Datalogger");
		synchronized (RD_LOCK_OBJECT) {
			Date timeFromPid = new Date();
			// Pattern of full month name, day of month, 12-hour hours and minutes, and an AM/PM
			// marker, in the default locale.
			DateFormat formatter = new SimpleDateFormat("MMMMMMMMMM d - hh:mm aaa");

			String timeStampUpdated = formatter.format(timeFromPid);
			timeStampUpdatedForPID = timeStampUpdated;
			try {
				final RemoteDiagUtils rdVinStatusCheck = new RemoteDiagUtils(null);
				final List<DiagCommandStatus> diagCommandStatus = RemoteDiagUtils.getDiagCommandStatus(batchId);
				LOG.info("--size from diagCommandStatus(batch id) -------" + diagCommandStatus.size());
				
				for (DiagCommandStatus status : diagCommandStatus) {
					if (!pidStatusMap.containsKey(status.getCommandId())) {
						LOG.debug("--status.getCommandId()-------" + status.getCommandId());
						LOG.debug("--status.getResponse()-------" + status.getResponse());
						LOG.debug("--status.getStatus()-------" + status.getStatus());
						LOG.debug("--status.getStatus()-------" + status.getUpdateTime());

						timeFromPid = status.getUpdateTime();
						String time = formatter.format(timeFromPid);
						// timeStamp is a field, so the displayed time only moves forward across
						// polls and batches.
						if (null == timeStamp || timeStamp.compareTo(status.getUpdateTime()) < 0) {
							timeStamp = status.getUpdateTime();
							timeStampUpdatedForPID = time;
						}

						switch (status.getStatus()) {
						case FINISHED:
							LOG.info("Response for PIDS: " + didIdNamesMap.get(status.getCommandId()) + " : "
									+ status.getResponse());
							addToPidStatusMap(status);
							retry = 0;
							break;

						case ERROR:
							// On ERROR the current baton owner is queried, and a fixed process id
							// sets the pid-failed mark on the local RemoteDiagUtils instance.
							final BatonOwner batonOwner = CommandHelper.getCommandInvoker()
									.invoke(new GetBatonOwner());
							if (batonOwner != null && batonOwner.getApplication() != null
									&& batonOwner.getApplication().getProcUid().equals("G1823197"))
								rdVinStatusCheck.setPidFailed(true);
							addToPidStatusMap(status);
							retry = 0;
							break;
						default:
							LOG.info("Status PID Status:  {}", status.getStatus());
							// retry is a single field shared by every command and batch. wait
							// releases RD_LOCK_OBJECT fully even though it is held twice, so other
							// batch threads can poll or parse during the interval. With the
							// defaults this gives at most 5 waits of 6 s.
							if (retry < retryLimit) {
								retry++;
								synchronized (LiveDisplayRD.RD_LOCK_OBJECT) {
									LiveDisplayRD.RD_LOCK_OBJECT.wait(pidRetryInterval);
								}
								getPIDStatus(batchId, commandId);
							} else {
								addToPidStatusMap(status);
								retry = 0;
								LOG.info("Retry LIMIT Exceeded. App will stop checking status for" + status.getCommandId());
							}
							break;
						}
					}
				}
														
			} catch (DiagCommandsException | InterruptedException e) {
				LOG.error("Failed to get Diag Command: ", e);
				LOG.info("Retry PID status");
				// The single-command case marks only that id. Otherwise every known id is marked
				// null, which parsing turns into no-response rows.
				if (null != commandId && !pidStatusMap.containsKey(commandId)) {
					pidStatusMap.put(commandId, null);
				} else {
					for (String key : allCommandIdMap.keySet()) {
						pidStatusMap.put(key, null);
					}
				}
			}
			return pidStatusMap;
		}
	}
	
	/**
	 * Sorts one response into a result map and then removes its command id from allCommandIdMap,
	 * which leaves only unanswered ids there. "62" is decoded. "7F" becomes a not-supported row. A
	 * text starting with FAILED, in single-request mode, becomes a no-status row. Null, empty or
	 * any other text becomes a no-response row.
	 */
	private void parseDLValueForSinglePIDRequest(final String responseVal, final String commandId, final String nodeAddress) {
		boolean isSingleRequestEnabled = PropertyManager.getIntProperty("rd.dl.batch.single.request", 0) != 0;
		synchronized (LiveDisplayRD.RD_LOCK_OBJECT) {
			String pID = "62";
			int index=0;
			int endindex = 0;
			int defaultsize = 4;
			int startindex = 0;
			String didNames = allCommandIdMap.get(commandId);
			// Needs a DID name of at least four characters; addToCommandIdMap pads names to four.
			String didId = didNames.substring(0,4);
			final RDDidData rdDidData = new RDDidData();
			if (responseVal != null && !responseVal.isEmpty() && responseVal.startsWith(pID)) {
				int size;
				// Drops the "62" response byte, leaving the echoed DID followed by its data.
				String realTimeData = responseVal.substring(2);
				if(realTimeData.contains(didId)){
					 size = getDidSize(didId, nodeAddress);
					 startindex = realTimeData.indexOf(didId);
					 // Example: response "62F40D7B" gives "F40D7B"; DID "F40D" starts at 0 and is
					 // 1 byte, so endindex is 2 and substring(4, 6) is "7B". The offset skips four
					 // characters from the start rather than from the DID's position.
					 endindex = startindex+size*2;
					 // A response shorter than the expected data stores no row, and its id still
					 // counts as parsed.
					 if (realTimeData.length() >= defaultsize + endindex) {
						 String responseValue = realTimeData.substring(defaultsize, defaultsize +endindex);
						 parseResponseValue(didId, responseValue, commandId, nodeAddress);
					 }
				}
			} else if (responseVal != null && !responseVal.isEmpty() && responseVal.startsWith("7F")) {
				String pidName = parseDidName(didId, commandId, nodeAddress);
				LOG.info("Negative Response received for {}",pidName);
				rdDidData.setSignalName(pidName);
				rdDidData.setReponseString(Translator.getMessage("parameter.not.supported"));
				// The node address in the key keeps the same parameter from two modules as
				// separate rows.
				String key = pidName + "-" + commandIdToNodeaddressMap.get(commandId);
				hmiNegativeSignalsResultsMap.put(key, rdDidData);
			} else if (isSingleRequestEnabled && responseVal != null && responseVal.startsWith("FAILED")) {
				parseValuesForNoResponseReceived(commandId, nodeAddress);
			} else {
				String pidName = parseDidName(didId, commandId, nodeAddress);
				LOG.info("No Response received for {}",pidName);
				rdDidData.setSignalName(pidName);
				rdDidData.setReponseString(Translator.getMessage("no.results.received"));
				String key = pidName + "-" + commandIdToNodeaddressMap.get(commandId);
				hmiNoResponseMap.put(key, rdDidData);
			}
			allCommandIdMap.remove(commandId);	
		}
	}
	
	/**
	 * Finds the DID definition for this DID and node, then the first subfield whose short name
	 * equals the signal id and has no row yet under its key. The subfield's data is loaded from
	 * the hex value. An enumerated subfield yields the decoded description of the member whose
	 * value matches. Any other subfield yields a formatted value with a unit. One RESPONDED row is
	 * stored, then the method returns. A RuntimeException is logged and no row is stored.
	 */
	private void parseResponseValue(final String didName, final String responseVal, final String commandId, final String nodeAddress) {
		String fieldName = null;
		String retValue = " ";
		String unit = " ";
		try {
			String pidList = didIdNamesMap.get(commandId);			
			final int didId = Integer.parseInt(didName, 16);
			
			DataIdentifier did = VirtualNetworkHelper.getDidProviderObject().getDidByAddress(didId, "GGDS", Integer.parseInt(nodeAddress, 16));
			if (did != null) {
				for(final Subfield sf :did.getSubfields()) {
					if (sf.getShortName() == null) {
						continue;
					}
					fieldName = sf.getShortName();

					String key = fieldName + "-" + commandIdToNodeaddressMap.get(commandId);
					
					if (pidList.equals(fieldName) && !(hmiNoResponseMap.containsKey(key))
							&& !(hmiSignalsResultsMap.containsKey(key)) && !(hmiNegativeSignalsResultsMap.containsKey(key))
							&& !(hmiNoFDSPResponseMap.containsKey(key))) {

						byte[] rawValue = convertDIdValuetoRawValue(responseVal);
						did.setData(rawValue);
						if (sf.getConverter() instanceof EnumeratedDidParameter) {
							// The first two hex characters become a decimal string, e.g. "0A"
							// becomes "10", which is compared with each member's value; the last
							// match wins.
							int valDec = Integer.parseInt(did.getDataAsString().substring(0, 2), 16);
							List<EnumValue> enumMembers = ((EnumeratedDidParameter) sf.getConverter()).getMembers();
							for (EnumValue val : enumMembers) {
								if (Integer.toString(valDec).equalsIgnoreCase(val.getValue())) {
									final EnumeratedDidParameterDecoder enumeratedDidParameterDecoder = VirtualNetworkHelper.getDidProviderObject().getEnumDecoder();
									retValue = enumeratedDidParameterDecoder.decode(val.getDescriptionId());
								}
							}
						} else {
							Param parameter = VirtualNetworkHelper.getDidProviderObject().getParamsForTool("G1906412", sf, "UNITS_RAW");
							if (sf.getConverter() instanceof NumericDidParameter) {
								// The unit from the tool parameter is used only when Units
								// recognises it; otherwise the converter's own unit is used.
								if (parameter != null && Units.get(parameter.getValue())!=null) {
									unit = parameter.getValue();
								} else {
									unit = ((NumericDidParameter) sf.getConverter()).getUnit();
									LOG.debug("NO units in MDL2 Parameters : {} ", sf.getShortName()); //$NON-NLS-1$
								}
							}
							// This unit text is shown as blank.
							if (unit.equals("Undefined / Not Used")) {
								 unit = " "; 
							}
							
							retValue = getReturnValue(sf, parameter);
						}

						final DID dID = new DID(sf.getShortName(), retValue, unit);
						final RDDidData rdDidData = new RDDidData();
						rdDidData.setDid(dID);
						rdDidData.setSignalName(fieldName);
						rdDidData.setReponseString("RESPONDED");
						hmiSignalsResultsMap.put(key,rdDidData);
						return;
					}
				}
			}
		} catch (final RuntimeException e) {
			LOG.info("Exception occured for the did name: " + fieldName);
			LOG.info("Exception occured for the did id: " + didName);
			LOG.info("Exception at parsing the response value ", e);
		}
	}
	
	/**
	 * Returns the subfield's formatted data by default. With a unit parameter whose value is not
	 * "null" and a precision parameter, the value is reformatted with that many decimals:
	 * precision "1" and data "12.345" give "12.3". With only the unit parameter and a "%" unit,
	 * two decimals are used. That branch casts to NumericDidParameter, and a failed cast ends up
	 * in the caller's RuntimeException handler.
	 */
	private String getReturnValue(Subfield sf, Param parameter) {
		final Param param = VirtualNetworkHelper.getDidProviderObject().getParamsForTool("G1906396", sf, "DATALOGGER_DISPLAY_PRECISION");
		String retValue = sf.getDataFormatted();
		if (parameter != null && !parameter.getValue().equals("null") && param != null) {
			final String precisionValue = param.getValue();
			if (!precisionValue.isEmpty()) {
				final String precision = "%." + precisionValue + "f"; //$NON-NLS-1$
				// String.format uses the default locale, so the decimal separator follows it.
				retValue = String.format(precision,Double.valueOf(sf.getDataFormatted())); 
			}
		}else if ((parameter != null && !parameter.getValue().equals("null")) ) {
                           if ("%".equalsIgnoreCase(((NumericDidParameter) sf.getConverter()).getUnit())) {
                               retValue = String.format("%.2f", Double.valueOf(sf.getDataFormatted()));
                           }
                       }
		return retValue;
	}
	
	/**
	 * This method used to convert the DId value to raw value
	 */
	private byte[] convertDIdValuetoRawValue(String did) {

		// Two hex characters per byte, with any trailing odd character ignored. Example: "7B0A"
		// gives {0x7B, 0x0A}, and "FF" gives -1 as a signed byte. Non-hex text throws
		// NumberFormatException.
		byte[] val = new byte[did.length() / 2];
		for (int i = 0; i < val.length; i++) {
			int index = i * 2;
			int j = Integer.parseInt(did.substring(index, index + 2), 16);
			val[i] = (byte) j;
		}
		return val;
	}

	public void setShowNonSupportedPIDs(boolean showNonSupportedPIDs) {
		this.showNonSupportedPIDs = showNonSupportedPIDs;
	}
	
	/**
	 * Redraws the table from the results of the last request without sending anything. It
	 * recomputes the tab flag the same way sendDiagRequest does and clears the request maps.
	 * Negative rows are merged or removed before the no-response rows are merged, and from the
	 * parameter-select tab the full display is opened.
	 */
	public void refreshRDLiveDisplayTable() {
		final TabBar tabBar = DataLoggerRdApplicationView.getSingleton(false).getTabBar();
				
		for (final TabItem tabItem : tabBar.getTabItems()) {
			if (tabItem != null && tabItem.getTabId().equals("DL_PARAM_SELECT_TAB")) {
				isParamSelectTab = true;
				continue;
			}
			isParamSelectTab = false;
		}

		final List<Signal> signals = dataLogger.getSelectedSignals();

		LOG.info("Selected Signals count---" + signals.size());
		final List<DiagCommand> diagCommands = new ArrayList<DiagCommand>();
		commandIdMap.clear();
		allCommandIdMap.clear();
		pidStatusMap.clear();
		
		LOG.info("Size of input dids--------" + diagCommands.size());
		try {
			if (!hmiSignalsResultsMap.isEmpty() || !hmiNegativeSignalsResultsMap.isEmpty()
					|| !hmiNoResponseMap.isEmpty() || !hmiNoFDSPResponseMap.isEmpty()) {

				if (showNonSupportedPIDs) {
					hmiSignalsResultsMap.putAll(hmiNegativeSignalsResultsMap);
				} else {
					hmiSignalsResultsMap.entrySet().removeAll(hmiNegativeSignalsResultsMap.entrySet());
				}

				hmiSignalsResultsMap.putAll(hmiNoResponseMap);
				hmiSignalsResultsMap.putAll(hmiNoFDSPResponseMap);

				RDTableViewScreen.setSignalsValue(hmiSignalsResultsMap);

				if (isParamSelectTab) {
					doLiveDisplay();
				} else {
					final LiveDisplayScreenRD liveDisplayScreen = DataLoggerRdApplicationView.getSingleton(false)
							.getLiveDisplayScreen();
					liveDisplayScreen.clearLiveDisplayScreenTable();
					liveDisplayScreen.updateTableAfterRefresh();
				}
			}
		} catch (InterruptedException | FordEtisRuntimeException | FdtCommsException e) {
			LOG.info("Exception at Live Display RD file ", e);
			LOG.error("Datalogger : doLiveDisplay failed", e); //$NON-NLS-1$
		}

	}

	/**
	 * Returns the DID's byte size from the module data, or 0 when the lookup fails or a value is
	 * not hex. A size of 0 makes the extracted response value empty.
	 */
	private int getDidSize(final String didId, final String nodeAddress) {
		int size = 0;
		int hexDid = 0;
		try {
			hexDid = Integer.parseInt(didId, 16);
			final int nodeAdd = Integer.parseInt(nodeAddress, 16);
			final MdlDid mdl2Did = getDataIdentifierWithOverrides(hexDid, nodeAdd);
			if (mdl2Did != null) {
				size = mdl2Did.getSize();
				LOG.info("did is not null....size is  "+ size );
			}
		} catch (Exception e) {
			LOG.error("Exception : ", e);
		}
		return size;
	}

	/**
	 * Returns null when the command throws ComplexToolException; getDidSize then keeps size 0.
	 */
	private MdlDid getDataIdentifierWithOverrides(final int didID, final int nodeAddress) {
		MdlDid mdl2Did = null;
		try {
			mdl2Did = CommandHelper.getCommandInvoker().invoke(new GetMdlDid(nodeAddress, didID));
		} catch (ComplexToolException exception) {
			LOG.error("Unable to get the mdl2 did : ", exception);
		}
		return mdl2Did;
	}
	
	/**
	 * Returns the signal's short name when the DID defines a subfield with that name that has no
	 * row yet under its key, and "" otherwise. With "" the callers' row key is just "-" plus the
	 * node address.
	 */
	private String parseDidName(String didId, String commandId, String nodeAddress) {
		String didName = "";
		String pidList = didIdNamesMap.get(commandId);
		// The node address is kept as a hex string
		DataIdentifier did = VirtualNetworkHelper.getDidProviderObject().getDidByAddress(Integer.parseInt(didId, 16), "GGDS",Integer.parseInt(nodeAddress, 16));
		if(did != null) {
		for(final Subfield sf :did.getSubfields()) {
			if (sf.getShortName() == null) {
				continue;
			}
			final String fieldName = sf.getShortName();
			String key = fieldName + "-" + commandIdToNodeaddressMap.get(commandId);
				
			if (pidList.equals(fieldName) && !(hmiNoResponseMap.containsKey(key))
					&& !(hmiSignalsResultsMap.containsKey(key)) && !(hmiNegativeSignalsResultsMap.containsKey(key))
					&& !(hmiNoFDSPResponseMap.containsKey(key))) {
				didName = sf.getShortName();
				return didName;
				}
			}
		}
		return didName;
	}
	
	/**
	 * Registered from the constructor, so every instance receives cancel notifications.
	 */
	public void addMouseClickListener(IMouseClickListener listener) {
		MouseClickHandler.getInstance().addCancelStatusListener(listener);		
	}
	
	/**
	 * Only a stored selection of 256 sets the cancel flag; other values leave it unchanged rather
	 * than clearing it.
	 */
	public void cancelClickStatus() {
		userSelection = BusyScreenWithCancelManager.getUserSelection();
		if(userSelection == 256) {
			cancelButtonClicked = true;
		}
	}
	


	private void parseValuesForResponseNotReceived() {
		// parseValuesForNoResponseReceived does not remove entries, so iterating the key set here
		// is not disturbed.
		for (String commandId : allCommandIdMap.keySet()) {
			parseValuesForNoResponseReceived(commandId, commandIdToNodeaddressMap.get(commandId));
		}
	}

	private void parseValuesForNoResponseReceived(String commandId, String nodeAddress) {

		// Passes the stored DID name as the DID id, so the row is named from the module's DID
		// definition.
		String pidName = parseDidName(allCommandIdMap.get(commandId), commandId, nodeAddress);
		
		LOG.info("No Response received from FDSP for {}", pidName);
		final RDDidData rdDidData = new RDDidData();
		rdDidData.setSignalName(pidName);
		rdDidData.setReponseString(
				Translator.getMessage("parameter.fdsp.not.responded"));
		String key = pidName + "-" + commandIdToNodeaddressMap.get(commandId);
		hmiNoFDSPResponseMap.put(key, rdDidData);
		
	}
	
    private void registerDataLoggerCommandReceiver() {
    	 // The receiver wraps the data logger and is registered under the comms receiver type; the
    	 // local variable is not the field of the same name.
    	 DataLoggerCommandReceiver dataLoggerCommandReceiver = new DataLoggerCommandReceiver(getDataLogger());
         CommandUtil.registerReceiver(DataLoggerCommsCommandReceiver.class, dataLoggerCommandReceiver);
		 
    }
    
}
