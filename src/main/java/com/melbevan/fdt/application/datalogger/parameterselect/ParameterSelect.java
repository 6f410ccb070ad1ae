/*
 * Drives the data logger's parameter-select step on a background thread: it collects commands for
 * the selected modules, pings their signals to find which ones respond, probes how many DIDs each
 * single-rate module accepts per read request, and then opens the parameter-select screen with the
 * results. showScreen starts run(), which calls doParamSelect. That method either pings with
 * multi-DID reads (pingSignals22C) or, while it holds the application baton, pings through the
 * comms query service (pingSignals, driven by processPingingSignals). Results are written back to
 * the shared DataLoggerImpl as validated commands and signals, responding modules, rapid-rate
 * nodes and max-elements maps. The retry and cancel flags that executeQuerySignals sets steer the
 * ping loop. The constructor registers command receivers that waitForThread removes; doParamSelect
 * removes the unit-change listener when it ends.
 */
package com.melbevan.fdt.application.datalogger.parameterselect;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.BooleanReference;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.MapVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.MapWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.OutboundArgument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.StaticArgument;
import com.melbevan.etis.runtime.services.ui.screens.exceptions.ScreenNotAvailableException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.NegativeResponse;
import com.melbevan.etis.runtime.vci.j2534.api.J2534Exception;
import com.melbevan.fdrs.core.perf.Operation;
import com.melbevan.fdrs.core.perf.OperationManager;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.fdt.application.core.iocontrol.SuperModuleController;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.core.utils.OTAEventPopup;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.datalogger.DataLoggerImpl;
import com.melbevan.fdt.application.datalogger.RapidRate;
import com.melbevan.fdt.application.datalogger.comparator.ModuleComparator;
import com.melbevan.fdt.application.datalogger.comparator.PriorityModule;
import com.melbevan.fdt.application.datalogger.did.DLDID;
import com.melbevan.fdt.application.datalogger.did.DLModule;
import com.melbevan.fdt.application.datalogger.listener.ParameterSelectListener;
import com.melbevan.fdt.application.datalogger.listener.SendToCfrListener;
import com.melbevan.fdt.application.datalogger.listener.SignalConfigMapListener;
import com.melbevan.fdt.application.datalogger.livedisplay.StartLiveDisplayListener;
import com.melbevan.fdt.application.datalogger.parameterselect.pidsinuse.ParamSelectModuleSelectionCommandReceiver;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.exceptions.NegativeResponsesException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.device.DeviceHandlingResponse;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.units.command.DeregisterUnitChangeListener;
import com.melbevan.fdt.hmi.core.units.command.RegisterUnitChangeListener;
import com.melbevan.fdt.hmi.core.units.command.UnitChangeListener;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.datalogger.DataLoggerApplicationView;
import com.melbevan.fdt.hmi.datalogger.SystemSelectWebApplicationTabView;
import com.melbevan.fdt.hmi.datalogger.commands.InstrumentationSettingsCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.commands.ModuleSelectionCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplayHelper;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplayScreen;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplayVcmmHelper;
import com.melbevan.fdt.hmi.tools.common.InstrumentationSettings;
import com.melbevan.fdt.hmi.tools.common.VMMSignal;
import com.melbevan.fdt.hmi.tools.ksm.KeyStateManager;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.request.QueryStatus;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.request.SignalQueryReturn;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.log.utils.Formatters;
import com.melbevan.otx.resource.exception.ResourceException;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.masterlists.mdl.MdlServiceException;
import com.melbevan.otx.services.mdx.MdxHelper;
import com.melbevan.otx.services.session.SessionException;
import com.melbevan.otx.services.session.command.StoreEvent;
import com.melbevan.otx.services.session.feedback.model.event.EventBuilder;
import com.melbevan.otx.services.session.feedback.model_.fdrs.Event;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.DataLoggerResultType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.IDSTools;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ObjectFactory;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vci.exception.VCIException;
import com.melbevan.otx.services.vehicle.model.Command;
import com.melbevan.otx.services.vehicle.model.Group;
import com.melbevan.otx.services.vehicle.model.MDLItem;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.ModuleGroup;
import com.melbevan.otx.services.vehicle.model.Parameter;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;
import com.melbevan.service.vehicle.topology.node.NetworkType;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runnable so that the blocking ping and screen work runs off the caller's thread. Its instance
 * fields carry state between methods: the ping outcome lists, the two max-elements maps, the retry
 * and cancel flags, and the single busy screen that every ping step opens and closes.
 */
public class ParameterSelect extends Common implements Runnable, UnitChangeListener {

    /** Define the name for data logger parameter screen. */
    private static final String DATA_LOGGER_PARAM_SELECT = "DataLoggerParameterSelect";
    /**
     * Prefix for log lines that report how many read signals go to comms; groupSignalsAndPrintlogs
     * and pingSignals22C use it.
     */
    private static final String PING_MESSAGE = "Total number of read signal send to comms for pinging: ";

    private static final Logger LOG = LoggerFactory.getLogger(ParameterSelect.class);
    /**
     * Module parameter names looked up through CommonParamUtils. A rapid-data module counts as
     * rapid only when DATALOGGER_RAPID_DATA equals "TRUE", compared without case.
     */
    private static final String DATALOGGER_2A_PRIORITY = "DATALOGGER_2A_PRIORITY";
    private static final String DATALOGGER_RAPID_DATA = "DATALOGGER_RAPID_DATA";
    /** Maximum number of modules that can be logged at rapid rate. */
    private static final int MAX_RAPIDRATE_MODULE = 2;
    /** List of modules that did not respond to the ping */
    private final List<Module> notRespondedModules = new ArrayList<>();
    /** List of modules that return no signals from mdl */
    private final List<Module> notDataModules = new ArrayList<>();
    /** List of all modules in configuration selected */
    private final List<Module> selectedModulesList = new ArrayList<>();

    /** Reference to the DataLogger. */
    private final DataLoggerImpl dataLogger;
    /** Map to save each module's max elements value from MDX. */
    private final Map<Integer, Integer> maxElementsMap = new HashMap<>(6);
    /** Parameter Select thread because it uses synchronous Tools API. */
    private Thread thread = null;
    /**
     * Set to true by executeQuerySignals when device-loss handling did not end in a cancel.
     * processPingingSignals reads it after a failed pingSignals to decide whether to run the ping
     * again, and a completed pingSignals clears it.
     */
    private boolean bRetryPingSignals;
    /**
     * Filled by the bulk query near the end of pingSignals. The single-module ping inside the loop
     * uses a local variable of the same name instead.
     */
    private SignalQueryReturn[] querySignalsResults = null;
    /**
     * Stays null if the factory could not be created in the constructor; logData uses it to stamp
     * each feedback entry.
     */
    private DatatypeFactory dataTypeFactory = null;
    /**
     * Set when the user cancels the key-state or device-loss popup, or when an OTA NRC blocks the
     * module. doParamSelect then returns to module select if no signals were validated.
     */
    private boolean bPingCancelled = false;
    /**
     * Kept so that doParamSelect can mark the baton lock free again in its finally block once
     * pinging ends.
     */
    private ToolApplicationBatonListener applicationBatonListener = null;
    
    /**
     * At most one busy screen is open at a time. bBusyScreenShowFlag records whether it is
     * showing, and showParamSelectBusyScreen only acts when the requested state differs from that
     * flag.
     */
    private BusyScreen busyScreen = null;
    private boolean bBusyScreenShowFlag = false;
    /**
     * Set to true by checkOTANRC and returned by checkModuleForOTANRC. Nothing in this class sets
     * it back to false.
     */
    private boolean otaNRCStatus;

    /** Data IS constants */
    private final ObjectFactory idsToolsFactory;
    /**
     * A single IDSTools instance is reused for every feedback event; logData clears its contents
     * before adding each new entry.
     */
    private final IDSTools idsTools;

    /** Title and message of the busy screen. */
    private String strTitle;
    /**
     * strPingMsg is read each time the busy screen opens, so it must be set before
     * showParamSelectBusyScreen(true) for the new text to show.
     */
    private String strPingMsg;

    /** Map to save each module's max elements value set for MDX. */
    private final Map<Integer, Integer> maxElementsRequestMap = new HashMap<>(6);
    
    /**
     * Constructor.
     * 
     * @param dataLoggerImpl The DataLogger instance.
     */
    @SuppressFBWarnings("ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
    public ParameterSelect(final DataLoggerImpl dataLoggerImpl) {
        this.dataLogger = dataLoggerImpl;

        // The factory and the IDSTools container are built once here and used by every later
        // logData call.
        idsToolsFactory = new ObjectFactory();
        idsTools = new IDSTools();

        // A failure here is only logged, which leaves dataTypeFactory null for the lifetime of
        // this instance.
        try {
            dataTypeFactory = DatatypeFactory.newInstance();
        } catch (DatatypeConfigurationException e) {
            LOG.error("!!DatatypeFactory could not be created!!");
            LOG.error("" + e);
        }
        // Registration happens at construction. waitForThread deregisters the module-selection and
        // instrumentation receivers, and the finally block of doParamSelect deregisters the
        // unit-change listener, so a new instance must not be built before the previous one has
        // finished both.
        registerModuleSelectionCommandReceiver();
        registerUnitChangeListener();
        registerInstrumentationSettingsCommandReceiver();
    }



 /**
  * Copies a signal's parameter set. When CommsServicesReadPCM's mode check is true, the
  * DATALOGGER_SIGNAL_TYPE entry is replaced by a new Parameter with value "READ" and every other
  * parameter is copied as is. Example: parameters {DATALOGGER_SIGNAL_TYPE=X, FOO} become
  * {DATALOGGER_SIGNAL_TYPE=READ, FOO}. Because the result is a HashSet, a duplicate parameter is
  * kept only once, as Parameter equality decides.
  */
 private static Set<Parameter> createparameterMap(Signal signal) {
    	
    	 
    	 Set<Parameter> parameters = new HashSet<>();
    			
    	for(Parameter param : signal.getParameters()) {
    		 // The mode check runs first, so in the other mode no parameter is replaced even when
    		 // the id matches.
    		 if(CommsServicesReadPCM.isVw() && param.getId().equals("DATALOGGER_SIGNAL_TYPE"))
 	    	{
    			 Parameter newParam = new Parameter("DATALOGGER_SIGNAL_TYPE","String", "READ");
    			 parameters.add(newParam);}
    		 else
    		 {
    			 parameters.add(param);
    		 }
    		 }
    	return parameters;
    }




	/**
	 * Verify the list of keyed data responses and create signals from them
	 * @param readDidByIdentifier    List of combined response from ReadMultipleDid pings. 
	 * @param module    Module holding all possible DLDID objects. 
	 * @return list of signals whose DID responded with the expected size
	 */
	 public static List<Signal> validateKeyedDataResponse(List<KeyedDataResponse<Did, DidValue>> readDidByIdentifier, DLModule module) {
		 
		   // Looks up each DID returned in the multi-DID responses in the module's DID map and
		   // keeps the signals of every DID whose returned byte size equals the size recorded from
		   // the MDX. A null or empty response list gives an empty result.
		   List<Signal> validSignals = new ArrayList<>();
	        if(readDidByIdentifier != null && !readDidByIdentifier.isEmpty()) {
	            Map<Integer, DLDID> didMap = module.getDidMap();

	            for (KeyedDataResponse<Did, DidValue> response : readDidByIdentifier) {
	            	// The try sits inside the loop, so an exception from one response is logged
	            	// and the remaining responses are still checked.
	            	try {
	            		if(response != null && response.getDataKeys() != null) {
	            			for (Did did : response.getDataKeys()) {
	            				if(did != null) {
                                    DLDID dlDid = null;
                                    // The key is the DID number. A DID that the module returned
                                    // but that is not in the map is skipped.
                                    if (didMap.containsKey(did.getNumber())) {
                                        dlDid = didMap.get(did.getNumber());
                                    }
                                    // Example: if the map holds DID 0xF40C with size 2 and the
                                    // response reports 2 bytes for it, all signals of that DID are
                                    // added; if it reports 3 bytes, none are. Signals from several
                                    // matching DIDs are added in response order, and duplicates
                                    // are not removed.
                                    if (dlDid != null && dlDid.getDidSize() == did.getByteSize()) {
                                        LOG.debug("DID [{}, {}] match size",
                                                Formatters.hex4uc(module.getNodeAddress()), Formatters.hex4uc(dlDid.getDidID()));
                                        validSignals.addAll(dlDid.getSignalSet());
                                    }
	            				}
	            			}
	            		}
	            	} catch (Exception e) {
	            		LOG.error("Datalogger : validateKeyedDataResponse failed", e);
	            	}
	            } 
	        } else {
	        	LOG.trace("Datalogger : No results recieved for readMultiDidDataByIdentifier");
	        }	        
	        return validSignals;
	    }


    /**
     * Return the thread for the Parameter Select screen.
     * 
     * @return The application thread.
     */
    public Thread getThread() {
        return thread;
    }

    /**
     * This method shows parameter select instruction page.
     *  If no thread exists yet it will create a new parameter select thread.
     */
    public void showScreen() {
        // Starts the worker only once. The thread field is never cleared in this class, so a later
        // call on the same instance only logs.
        LOG.trace("Datalogger : Starting Parameter Select Screen...");
        if (thread == null) {
            LOG.trace("Datalogger : Creating Parameter Select thread...");
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * This method is called by the dataLogger implementation after showing the screen only.
     */
    public void waitForThread() {
        // With no thread started there is nothing to join, but the receivers are still
        // deregistered below.
        if (thread != null) {
            try {
                // Blocks until doParamSelect has finished, which includes the time the
                // parameter-select screen is open.
                thread.join();
            } catch (InterruptedException e) {
                LOG.error("Datalogger : waitForThread was interrupted", e);
            }
        }
        // Deregistration happens here rather than in run(), so a caller that never calls
        // waitForThread leaves both receivers registered.
        unregisterModuleSelectionCommandReceiver();
        unregisterInstrumentationSettingsCommandReceiver();
    }

    /**
     * This method is called by the thread on run.
     * 
     * @see Thread#run()
     */
    @Override
    public void run() {
        try {
            // Checked failures from doParamSelect are logged and end the thread; unchecked ones
            // are not caught here.
            doParamSelect();
        } catch (FordEtisRuntimeException | InterruptedException | FdtCommsException | ComplexToolException e) {
            LOG.error("Datalogger : doParamSelect failed", e);
        }
    }
    
    /**
     * Reruns pingSignals while a device-loss retry was requested. If pingSignals fails without a
     * retry request, or in test mode, the system select buttons are refreshed and the method
     * returns.
     */
    private void processPingingSignals() throws FdtCommsException, InterruptedException, ComplexToolException, MdxResolutionException {
    	
    	 // Starting with the flag set lets the loop body run at least once. bPingCancelled is
    	 // reset so that only a cancel from this run is seen by doParamSelect.
    	 bRetryPingSignals = true;
         bPingCancelled = false;
         while (bRetryPingSignals) {

             // The flag is cleared before each attempt, so only a retry requested during this
             // attempt, by executeQuerySignals, can cause another pass.
             bRetryPingSignals = false;
             if (!pingSignals()) {
                 // Return when there is no retry request, or when isTest() is true even if a retry
                 // was requested. Example: device loss handled with a retry in normal mode leaves
                 // the flag true, so the loop repeats; a user cancel leaves it false, so the
                 // buttons are refreshed and the method returns.
                 if (!(bRetryPingSignals && !isTest())) {
                     LOG.trace("DataLogger application no parameter were selected.");
                     SystemSelectWebApplicationTabView systemSelectTabView = DataLoggerApplicationView
                             .getSingleton(false).getSystemSelectTabView();

                     DataLoggerApplicationView.getSingleton(false).getSystemSelectTabView()
                             .broadcastButtonVisiblity(systemSelectTabView);
                     return;
                 }
             }
         }
    	
    }
   

    /**
     * This method does the parameter select instruction page.
     * @throws ComplexToolException 
     */
    protected void doParamSelect() throws FordEtisRuntimeException, InterruptedException, FdtCommsException, ComplexToolException {
    	
    	// Three performance operations time the startup screens, the command collection and the
    	// screen opening. The timeout comes from the dl.operation.timeout property, with -1 when
    	// it is not set.
    	Operation op = OperationManager.getOperation(ParameterSelect.class.getName(),
                "Starting busy screen and instruction screen ",
                "DL-Perf-ParamSelect", PropertyManager.getIntProperty("dl.operation.timeout", -1));
    	
    	Operation opCommands = OperationManager.getOperation(ParameterSelect.class.getName(),
                "Getting Module information ",
                "DL-Perf-ParamSelect", PropertyManager.getIntProperty("dl.operation.timeout", -1));
    	
    	Operation opScreen = OperationManager.getOperation(ParameterSelect.class.getName(),
                "HMI opening parameter select with pid ping results ",
                "DL-Perf-ParamSelect", PropertyManager.getIntProperty("dl.operation.timeout", -1));
    	
    	op.start();
        try {
            // Title and message must be set before the first showParamSelectBusyScreen(true),
            // which reads them.
            strTitle = Translator.getMessage("datalogger.title");
            strPingMsg = Translator.getMessage("retrieving.app.data");     

            // The live display command receivers are registered before any pinging, on the live
            // display screen taken from the view singleton.
            LiveDisplayScreen liveDisplayScreen =
                    DataLoggerApplicationView.getSingleton(false).getLiveDisplayScreen();
            // Create the LiveDisplayVcmmHelper for the live display screen
            LiveDisplayVcmmHelper liveDisplayVcmmHelper = new LiveDisplayVcmmHelper(liveDisplayScreen);
            // Register the live display command receivers
            LiveDisplayHelper.registerCommandReceivers(liveDisplayScreen, liveDisplayVcmmHelper);
            
            // The instruction screen is shown first and the busy screen is opened over it while
            // modules are queried.
            dataLogger.showSystemInstructionScreen();
            showParamSelectBusyScreen(true);
            
            op.succeed();
            long  startTime =System.currentTimeMillis();
           
            
            opCommands.start();
              
            // Commands are collected from the MDL without any ping, so they are available even
            // when signal pinging fails or is cancelled.
            populateValidatedCommands();
            
            opCommands.succeed();
            
            // Pinging
            if (Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.PING_SIGNALS_22, "false"))) {
                // if switch is true, pings using 22C else query signals
                pingSignals22C();
            } else {
                // The comms-query ping needs the application baton; the listener records whether
                // the lock is free.
                applicationBatonListener =
                        ToolApplicationBatonListener.getInstance(this.dataLogger.getApplication().getProcUid());	
 
                if (!BatonManager.acquireApplicationBaton(dataLogger.getApplication(), false,
                        applicationBatonListener)) {
                    // Without the baton the screen is never opened; the finally block below still
                    // closes the busy screen and deregisters the listener.
                    applicationBatonListener.setLockFreeStatus(true);
                    return;
                } else {
                    applicationBatonListener.setLockFreeStatus(false);
                }
                try {
                    // pingSignals may return early for a cancel or a comms failure; the finally
                    // block marks the lock free in every case, including exceptions.
                    processPingingSignals();
                } finally {
                    // Reached however processPingingSignals ends.
                    applicationBatonListener.setLockFreeStatus(true);
                }
            }
            
            // Timing covers both ping paths, measured from after the commands were collected.
            logTimings(startTime, "Ping Process");
            
            opScreen.start();
            long startTimeDownDec =System.currentTimeMillis(); 
            
            // This runs after pinging because it builds its DID lists from the signals that
            // pinging validated.
            performDownDecrementStrategy();
                        
            logTimings(startTimeDownDec, "DownDecrementStrategy");

        	
            if(dataLogger.getCommsService() != null) {
            	// Rapid-rate packets are cleared only when a comms service exists, before the
            	// screen opens.
            	dataLogger.getRapidRatePackets().clear();	
			}
            
            // Both conditions are needed: a cancel that still left validated signals from earlier
            // modules goes on to the parameter-select screen.
            if (bPingCancelled && dataLogger.getValidatedSignals().isEmpty()) {
            	LOG.info("Going back to Module select as user cancelled on keystate/device popup");
            	AuthorLogUtil.createAuthorLogInfo(dataLogger.getApplication(),
                        "Datalogger: Going back to Module select as user cancelled on keystate/device popup");
                SystemSelectWebApplicationTabView systemSelectTabView = DataLoggerApplicationView.getSingleton(false)
                        .getSystemSelectTabView();

                DataLoggerApplicationView.getSingleton(false).getSystemSelectTabView()
                        .broadcastButtonVisiblity(systemSelectTabView);
                return;
            }

            // The whole loop is guarded, so the per-item logging costs nothing when debug is off.
            if (LOG.isDebugEnabled()) {
                LOG.debug("Datalogger : Parameter Select validated Commands:");
                for (Command command : dataLogger.getValidatedCommands()) {
                    LOG.debug("Datalogger : Validated Command: {}", command);
                }
                LOG.debug("Parameter Select validated Signals:");
                for (Signal signal : dataLogger.getValidatedSignals()) {
                    LOG.debug("Validated Signal: " + signal);
                }
            }

            // Ping data is written to the feedback object before the busy screen closes and the
            // selection screen opens.
            dataLogger.getDLFeedbackObject().writePingData();

            // Close ping busy screen
            showParamSelectBusyScreen(false);

            // Open parameter selection screen
            @SuppressWarnings("unchecked")
            ListVariable<MDLItem> validatedCommandsAndSignalsVariable = new ListVariable<>(MDLItem.class);
            // Commands are added before signals in one list, so the screen receives both kinds of
            // MDL item together.
            validatedCommandsAndSignalsVariable
                    .addAll(dataLogger.getValidatedCommands().toArray(new Command[dataLogger.getValidatedCommands().size()]));
            validatedCommandsAndSignalsVariable
                    .addAll(dataLogger.getValidatedSignals().toArray(new Signal[dataLogger.getValidatedSignals().size()]));

            @SuppressWarnings("unchecked")
            ListVariable<Group> selectedSystemVariable = new ListVariable<>(Group.class);
            selectedSystemVariable
                    .addAll(dataLogger.getSelectedSystemGroups().toArray(new Group[dataLogger.getSelectedSystemGroups().size()]));

            ListVariable<ModuleGroup> selectedModuleGroupsVariable = new ListVariable<>(ModuleGroup.class);
            selectedModuleGroupsVariable.addAll(dataLogger.getSelectedModuleGroups());

            
            MapVariable<SignalId, SignalLiveDisplayConfiguration> retrievedConfigMapVariable = new MapVariable<>();
            retrievedConfigMapVariable.setValue(new MapWrapper<>(dataLogger.getRetrievedSignalConfigMap()));

            // The not-responded, not-data and selected module lists are filled by pingSignals; on
            // the multi-DID path pingSignals does not run, so these carry whatever earlier runs
            // left.
            ListVariable<Module> notRespondedModulesVariable = new ListVariable<>(Module.class);
            notRespondedModulesVariable.addAll(notRespondedModules);
            
            ListVariable<Module> notDataModulesVariable = new ListVariable<>(Module.class);
            notDataModulesVariable.addAll(notDataModules);
            
            ListVariable<Module> selectedModulesVariable = new ListVariable<>(Module.class);
            selectedModulesVariable.addAll(selectedModulesList);

            @SuppressWarnings("unchecked")
            ListVariable<MDLItem> selectedCommandsAndSignalsVariable = new ListVariable<>(MDLItem.class);
            // Outbound variables get listeners before the screen opens, so every value the screen
            // writes back is forwarded to the data logger.
            selectedCommandsAndSignalsVariable.addValueChangeListener(new ParameterSelectListener(dataLogger));
            BooleanReference showLiveDisplayVariable = new BooleanReference(false);
            showLiveDisplayVariable.addValueChangeListener(new StartLiveDisplayListener(dataLogger));
            @SuppressWarnings("unchecked")
            MapVariable<SignalId, SignalLiveDisplayConfiguration> signalConfigMapVariable = new MapVariable();

            signalConfigMapVariable.addValueChangeListener(
                new SignalConfigMapListener(dataLogger));


            BooleanReference sendToCfrVariable = new BooleanReference(false);
            sendToCfrVariable.addValueChangeListener(new SendToCfrListener(dataLogger));

            // The selected module groups are reset after being handed to the screen variable
            // above.
            dataLogger.setSelectedModuleGroups(Collections.emptyList());

            ScreenReference screenSystemSelect = new ScreenReference();
            try {
                // Argument names are the keys the screen looks up, so renaming one breaks the link
                // to that screen value. Static arguments pass data in; outbound arguments carry
                // the user's choices back through the listeners attached above.
                Screen screen = dataLogger.getComplexToolApplication().openScreen(
                        new StringLiteral(DATA_LOGGER_PARAM_SELECT).getValue(),
                        new Argument[] {
                                new StaticArgument(new StringLiteral("VALIDATED_COMMANDS_AND_SIGNALS").getValue(),
                                        validatedCommandsAndSignalsVariable),
                                new StaticArgument(new StringLiteral("SELECTED_SYSTEMS").getValue(),
                                        selectedSystemVariable),
                                new StaticArgument(new StringLiteral("SELECTED_MODULE_GROUPS").getValue(),
                                        selectedModuleGroupsVariable),
                                new StaticArgument(new StringLiteral("RETRIEVED_MODULE_SELECT_CONFIG").getValue(), retrievedConfigMapVariable),
                                new OutboundArgument(new StringLiteral("SELECTED_COMMANDS_AND_SIGNALS").getValue(),
                                        selectedCommandsAndSignalsVariable),
                                new OutboundArgument(new StringLiteral("SIGNAL_CONFIG_MAP").getValue(),
                                                    signalConfigMapVariable),
                                new OutboundArgument(new StringLiteral("SHOW_LIVE_DISPLAY").getValue(),
                                        (GuardedValue) showLiveDisplayVariable),
                                new OutboundArgument(new StringLiteral("SEND_TO_CFR").getValue(),
                                (GuardedValue) sendToCfrVariable),
                                new StaticArgument(new StringLiteral("NOT_RESPONDED_MODULES").getValue(),
                                notRespondedModulesVariable),
                                new StaticArgument(new StringLiteral("NOT_DATA_MODULES").getValue(),
                                notDataModulesVariable),
                                new StaticArgument(new StringLiteral("SELECTED_MODULEs").getValue(),
                                selectedModulesVariable)});
                screenSystemSelect.setValue(screen);
                opScreen.succeed();
            } catch (ScreenNotAvailableException snae) {
                opScreen.fail("ScreenNotAvailableException");
                // A missing screen is rethrown as a runtime exception; run() then logs it.
                throw new FordEtisRuntimeException(
                        "Requested HMI screen not available, request was for --> " + new StringLiteral(DATA_LOGGER_PARAM_SELECT).getValue(), snae);
            }
            // The opened screen is passed on to runLatchParallelExecutor with a count of 1.
            runLatchParallelExecutor(1, screenSystemSelect);
            LOG.debug("Tools Frame work: Read Listeners");

        } finally {
            // Closes whatever busy screen is still open, whichever way the method ends, including
            // the early returns for a missing baton or a cancel.
            if (busyScreen != null) {
        	busyScreen.closeBusyScreen();
        	busyScreen = null;
            }
            // The unit-change listener registered in the constructor is removed here, not in
            // waitForThread.
            deregisterUnitChangeListener();
            
        }
    }
    
    /**
     * Returns the module's MaxElementsInRequest from its MDX helper, or 0 when there is no helper.
     * A resolution failure is logged and rethrown as a runtime exception that does not keep the
     * original cause.
     */
    private int getMaxElementsFromMdx(Module module) throws FordEtisRuntimeException {
    	int maxElementsValueInMdx = 0;
    	try {
			MdxHelper mdxHelper = Common.getMDXHelper(module.getNodeAddress(), dataLogger.getApplication());
			if(mdxHelper != null) {
				maxElementsValueInMdx = (int)mdxHelper.getMaxElementsInRequest();
			}
			LOG.debug("MDX MaxElementsInRequest value for module : {} ({}) is : {}", Formatters.hex4uc(module.getNodeAddress()), module.getTitle(), maxElementsValueInMdx);

		} catch (MdxResolutionException e) {
			LOG.error("Parameter Select:", e);
			throw new FordEtisRuntimeException("Cannot retrieve CommandInvoker or MdxHelper");
		}
		return maxElementsValueInMdx;
    }
    
    /**
     * Finds the largest DID count the module will accept in one read. It tries the first
     * numOfElements DIDs and drops one on each comms failure until a read succeeds or fewer than 2
     * remain. Example: starting at 3, a failure with 3 and a success with 2 stores 2 in both
     * max-elements maps. Without a module controller it returns without storing anything.
     */
    private void readAndDecrement(Module module, List<Integer> didIdList, int maxElementsValueInMdx,
			int numOfElements) {
		int numOfElementsInRequest = numOfElements;
		long startTimeForMC = System.currentTimeMillis();
		ModuleController moduleController = getModuleController(module.getNodeAddress(), module.getNetworkType());
		logTimings(startTimeForMC, "getModuleController");
		if (moduleController == null) {
			LOG.error("Could not read and decrement because module controller was null!");
			return;
		}
		boolean successfulRead = false;

		// Counts below 2 are never tried, so a start of 0 or 1 goes straight to the fallback after
		// the loop.
		while (numOfElementsInRequest >= 2 && !successfulRead) {
			// subList needs numOfElementsInRequest ≤ didIdList.size(); the caller guarantees this
			// with Math.min.
			List<Integer> didsTobeRead = didIdList.subList(0, numOfElementsInRequest);
			long startTime = System.currentTimeMillis();
			try {
				// do read Did
				moduleController.readDidByIdentifier(didsTobeRead.toArray(new Integer[didsTobeRead.size()]));
				logTimings(startTime, "readDidByIdentifier");
				// If successful, break out of the loop
				setActualMaxDidPerRequest(module, maxElementsValueInMdx, numOfElementsInRequest, moduleController);
				maxElementsRequestMap.put(module.getNodeAddress(), numOfElementsInRequest);

				successfulRead = true;

			} catch (FdtCommsException e) {
				LOG.error("Exception", e);
				logTimings(startTime, "readDidByIdentifier");

				LOG.error("Negative Response Received, trying to read dids after decrementing current value...");
				// Only FdtCommsException lowers the count; other exceptions leave this method.
				numOfElementsInRequest--;
			}
		}
		LOG.info("Setting {} for maxElements in session configuration.", numOfElementsInRequest);
		// Reached when every count down to 2 failed, or when the start was below 2. The module is
		// then limited to 1 DID per request in maxElementsMap only; maxElementsRequestMap gets no
		// entry.
		if (numOfElementsInRequest <= 1) {
			setActualMaxDidPerRequest(module, maxElementsValueInMdx, 1, moduleController);
		}		
	}


    /**
     * For each selected single-rate module of spec GGDS that has validated read DIDs, picks a
     * starting DID count and probes it with readAndDecrement. It then hands the probed counts to
     * the view. Both maps are rebuilt on every call, and a fake connection skips the probing.
     */
    void performDownDecrementStrategy() throws FordEtisRuntimeException {
    	
    	// Clearing first means stale counts from a previous run never survive.
    	// getAllSingleRateModulesInSelection, called below, then refills maxElementsMap for rapid
    	// modules.
    	maxElementsMap.clear();
    	maxElementsRequestMap.clear();
    	// With a fake connection the maps stay empty and the view is not updated.
    	if( Common.checkFakeConnection()) {
    		LOG.info("Skipping DownDecrementStrategy since it is fake connection.");
    		return;
    	} else {
    		LOG.info("Performing DownDecrementStrategy for single-rate modules...");
    		List<Module> singlerateModules = getAllSingleRateModulesInSelection();
    		AuthorLogUtil.createAuthorLogInfo(dataLogger.getApplication(), "Single rate modules selected " + singlerateModules);
    		LOG.info("Total single rate modules : {}",singlerateModules.size());
    		if(singlerateModules.isEmpty()) {
    			LOG.info("No single rate modules found, down decrement finished.");
    			return;
    		} 
    		
    		int nodeAddress;
			// The map is keyed by node address and network type, matching the key built for each
			// module below.
			Map<Map.Entry<Integer, NetworkType>, DLModule> moduleMap = getModuleMapWithDidsFromValidedSignals();
    		int numOfElementsInRequest;
    		for(Module module : singlerateModules) {
    			long moduleStartTime = System.currentTimeMillis();
    			nodeAddress = module.getNodeAddress();
    			
				Map.Entry<Integer, NetworkType> key = new AbstractMap.SimpleImmutableEntry<>(module.getNodeAddress(), module.getNetworkType());
				DLModule dlModule = moduleMap.get(key);
    			// Modules of another spec, or with no validated read signal, only get their timing
    			// logged.
    			if ("GGDS".equalsIgnoreCase(module.getSpec()) && dlModule != null) {
    				int maxElementsValueInMdx = getMaxElementsFromMdx(module);
    				List<Integer> didIdList = moduleMap.get(key).getDIDIDList();
    				LOG.info("Max elements per request received from mdx is {} for module  {} ", maxElementsValueInMdx, nodeAddress );	
    				
    	    		// The MDX value is capped at 2. Example: MDX 8 gives a start of 2; MDX 1 stays
    	    		// 1.
    	    		if (maxElementsValueInMdx >2) {
    	    			maxElementsValueInMdx = 2;
    	    		}
    	    			
    				// A non-empty OVERRIDE_PER_REQUEST replaces the capped value and is not itself
    				// capped. A non-numeric value makes Integer.parseInt throw
    				// NumberFormatException out of this method.
    				String maxDidsPerRequest = CommonParamUtils.getModuleParameter(module, "OVERRIDE_PER_REQUEST");
			        if (maxDidsPerRequest != null && !maxDidsPerRequest.isEmpty()) {
			            LOG.info("MML value for OVERRIDE_PER_REQUEST is {} for module  {} ", maxDidsPerRequest, module.getNodeAddress());
			            maxElementsValueInMdx = Integer.parseInt(maxDidsPerRequest);
			        }
    	    				    		
    	    		LOG.info(" Resetting max elements per request to {} ", maxElementsValueInMdx);
    	    		// The start never exceeds the number of DIDs, which keeps the subList in
    	    		// readAndDecrement in range. Example: override 4 with 3 DIDs starts at 3.
    	    		numOfElementsInRequest = Math.min(maxElementsValueInMdx, didIdList.size());  
    	    		readAndDecrement(module, didIdList, maxElementsValueInMdx, numOfElementsInRequest); 
    			}
    			logTimings(moduleStartTime, "DownDecrement algorithm for module : " + module.getAcronym());
    		}
    		// The view receives only the counts from successful reads.
    		DataLoggerApplicationView.getSingleton(false).setMaxElementPerRequest(maxElementsRequestMap);	
    		LOG.info("Completed DownDecrementStrategy for all single rate modules.");
    	}
    }


	/**
	 * A module counts as single-rate unless it has DATALOGGER_RAPID_DATA set to TRUE, an MDX
	 * helper, and more than zero rapid packets in its MDX. For rapid-data modules with a helper,
	 * the MDX max elements value is also stored in maxElementsMap. A module listed twice is added
	 * once.
	 */
	private List<Module> getAllSingleRateModulesInSelection() {
		List<Module> singlerateModules = new ArrayList<>();
		for(Module module: dataLogger.getAllSelectedModules()) {
			long numberOfRapidPackets = 0L;         
			MdxHelper mdxHelper = Common.getMDXHelper(module.getNodeAddress(), dataLogger.getApplication());
			String value = CommonParamUtils.getModuleParameter(module, DATALOGGER_RAPID_DATA);
			// The null helper check comes first; the string check assumes getModuleParameter
			// returns a non-null value.
			if (mdxHelper != null &&!value.isEmpty() && "TRUE".equalsIgnoreCase(value)) {
				try {
					numberOfRapidPackets = mdxHelper.getNumberOfRapidPackets();

					// This entry is the only max-elements value rapid modules get, since the
					// down-decrement probing skips them.
					maxElementsMap.put(module.getNodeAddress(),
							(int) mdxHelper.getMaxElementsInRequest()
							);
				} catch (MdxResolutionException e) {
					// A resolution failure leaves numberOfRapidPackets at 0, so the module is
					// treated as single-rate.
					LOG.info("Cannot retrieve the MdxHelper", e);
					// To log error Snapshot in autherlog 
					AuthorLogUtil.createAuthorErrorLogSnapshot(dataLogger.getApplication(),
							"Cannot retrieve the MDX service 2A: ",
							e);
					AuthorLogUtil.storeApplicationError(dataLogger.getApplication(), e, ApplicationState.DATA_FATAL_ERROR, Severity.HIGH, ApplicationStateSubtype.MDX);
				}
			}
			if ((numberOfRapidPackets <= 0) && !singlerateModules.contains(module)){
				singlerateModules.add(module);
			}
			
		}
		return singlerateModules;
	}


	/**
	 * Builds node-and-network keyed DLModule entries from the read signals among the validated
	 * signals; signals of other types add no entry.
	 */
	private Map<Map.Entry<Integer, NetworkType>, DLModule> getModuleMapWithDidsFromValidedSignals() {	
		
		// Only logs and author-log entries the per-module counts; the map is built independently
		// below.
		groupSignalsAndPrintlogs(dataLogger.getValidatedSignals(), false);
		
		Map<Map.Entry<Integer, NetworkType>, DLModule> moduleMap = new HashMap<>();

		for (Signal signal : dataLogger.getValidatedSignals()) {
			checkReadParam(moduleMap, signal);
		}
		return moduleMap;
	}

	/**
	 * Adds a read signal to its module's entry under the DLDID for the signal's name, setting that
	 * DID's size from the MDX. Returns false for a non-read signal, which callers then treat as
	 * validated without pinging.
	 */
	private boolean checkReadParam(Map<Map.Entry<Integer, NetworkType>, DLModule> moduleMap, Signal signal) {
		// Check if it is a read signal
		boolean bRet = false;
		if (isReadSignal(signal)) {
		    Map.Entry<Integer, NetworkType> key = new AbstractMap.SimpleImmutableEntry<>(signal.getNodeAddress(),
	                  signal.getModule().getNetworkType());
			// An entry is created the first time a node and network pair is seen, so several
			// signals of one module share a single DLModule.
			DLModule dlModule = moduleMap.computeIfAbsent(key, k -> new DLModule());
			DLDID dlDID = dlModule.getDlDID(signal.getName());
			// The size is set again for each signal of the same DID, so the last signal's MDX size
			// is the one kept.
			long signalMdxDidSize = getSignalMdxDidSize(signal, dataLogger.getApplication());

			dlDID.setDidSize(signalMdxDidSize);
			dlDID.addSignal(signal);
			bRet = true;
		}
		return bRet;
	}



	/**
	 * Stores currentValue as the module's max DIDs per request in maxElementsMap, replacing any
	 * earlier value for that node, and logs it.
	 */
	private void setActualMaxDidPerRequest(Module module, int maxElementRequest, int currentValue, ModuleController moduleController) 
	{
		maxElementsMap.put(module.getNodeAddress(),
    			currentValue
    			);
    	
    	long startTime = System.currentTimeMillis();
    	LOG.info("The Actual value for MaxDidsPerRequest sent to comms is :: {} for module {} ", currentValue , module.getNodeAddress() );
		Common.logTimings( startTime,"setActualyMaxDidPerRequest");

	}

    /**
     * Gathers MDL commands only for modules whose spec is GDS, ignoring case, and stores the
     * combined list as the validated commands. Commands are not pinged, so they reach the screen
     * unchecked. Modules of other specs add nothing.
     */
    private void populateValidatedCommands() throws ComplexToolException {

        List<Command> allCommands = new ArrayList<>();
        for (Module module : dataLogger.getAllSelectedModules()) {
            // Only add commands for GDS spec modules
            if (module.getSpec().equalsIgnoreCase("GDS")) {
                List<Command> moduleCommands =
                        Common.getModuleCommands(module, dataLogger.getComplexToolApplication().getApplication());
                allCommands.addAll(moduleCommands);
            }
        }
        dataLogger.setValidatedCommands(allCommands);
        
    }

    /**
     * Reads the signals of the selected modules from the MDL, pings one signal per module to find the
     * responding modules (retrying the non-responding ones once) and then queries all read signals.
     * The signals with a valid response are saved into dataLogger.getValidatedSignals().
     * 
     * @return boolean On successfully ping signals
     * @throws FdtCommsException On comms exception occurred
     */
    public boolean pingSignals() throws FdtCommsException, InterruptedException, ComplexToolException, MdxResolutionException {
        // The method returns true with a fake connection or after the final bulk query ran. It
        // returns false early on a key-state cancel, an OTA NRC, a device-loss cause or a failing
        // bulk query. The module loop runs twice: the first pass covers every selected module; the
        // second covers only those whose single-signal ping failed.
        boolean bReturn = false;
        LOG.debug("Datalogger : Pinging signals - start.");
        List<Signal> allSignals = new ArrayList<>();
        List<Module> respondingModules = new ArrayList<>();
        List<Signal> validatedSignals = new ArrayList<>();
        List<Signal> commSignals = new ArrayList<>();
        Operation opPing = OperationManager.getOperation(ParameterSelect.class.getName(),
                "Start Pid Ping",
                "DL-Perf-ParamSelect", PropertyManager.getIntProperty("dl.operation.timeout", -1));
        
        Operation opProcessPing = OperationManager.getOperation(ParameterSelect.class.getName(),
                "Process Pid Ping",
                "DL-Perf-ParamSelect", PropertyManager.getIntProperty("dl.operation.timeout", -1));
        // Stays true until the first key-state request; later modules in the same pass reuse that
        // result.
        boolean retKeyStatus = true;
        // The outcome lists are rebuilt on every call, so a retry from processPingingSignals
        // starts them fresh.
        notRespondedModules.clear();
        notDataModules.clear();

        List<Module> moduleList = dataLogger.getAllSelectedModules();
        List<ModuleGroup> moduleGroupList = dataLogger.getSelectedModuleGroups();
        List<String> moduleAcronym = new ArrayList<>();
        // The prefix logged is "System " when at least one group exists, otherwise "Module ".
        // Example: groups A and B with modules M1 and M2 log "System : [A, B, M1, M2]".
        if (moduleGroupList != null) {
        	String description = "Module ";
	        for (ModuleGroup moduleGroup : moduleGroupList) {
	            moduleAcronym.add(moduleGroup.getTitle());
	            description = "System ";
	        }
	        updateModuleAcronym(moduleList,moduleAcronym);
	        logData(description + ": " + moduleAcronym);
        } else {
        	updateModuleAcronym(moduleList,moduleAcronym);
        	logData("Module : " + moduleAcronym);
        }
        
        // Modules that failed the single-signal ping on the first pass. The second pass iterates
        // this same list; the contains check below means no module is added while it is being
        // iterated.
        List<Module> filteredNotRespondedList = new ArrayList<>();
        int bRetry = 0;
        // bRetry 0 is the first pass and 1 the retry pass. Only a failure on the retry pass puts a
        // module in notRespondedModules.
        while (bRetry!=2) {
        	// Reset at the start of each pass, so the key-on request runs once per pass, at the
        	// first module that has signals.
        	boolean checkKeyState = true;
	        for (Module module : moduleList) {
	        Operation op = OperationManager.getOperation(ParameterSelect.class.getName(), "Load signals and keystate verification for module " + module.getAcronym(),
	                    "DL-Perf-ParamSelect", PropertyManager.getIntProperty("dl.operation.timeout", -1));
	        	op.start();
	        	// Closing and reopening is how the message changes, because
	        	// showParamSelectBusyScreen ignores a request for the state it is already in.
	        	showParamSelectBusyScreen(false);
	            strPingMsg = Translator.getMessage("retrieving.app.data");
	            showParamSelectBusyScreen(true);	  
	            
	            Operation opReqSignalsObj = OperationManager.getOperation(ParameterSelect.class.getName(), "Request Signal objects for Module : " + module.getAcronym(),
		                "DL-Perf-ParamSelect", PropertyManager.getIntProperty("dl.operation.timeout", -1));
	            opReqSignalsObj.start();
	            List<Signal> moduleSignals = Common.getModuleSignals(module, dataLogger.getComplexToolApplication().getApplication());
	            opReqSignalsObj.succeed();
	            
	            //Appending empty signals module to the notDataModules list
	            
	            LOG.debug("check for empty PING SIGNALS for module : {}",module.getAcronym());
	            AuthorLogUtil.createAuthorLogInfo(dataLogger.getApplication(), "check for empty PING SIGNALS for module : " + module.getAcronym());
	            // Empty modules are reported on both passes only if they reach the second pass,
	            // which they cannot, since the second pass covers only modules that had signals to
	            // ping.
	            if (moduleSignals.isEmpty()){
	            	notDataModules.add(module);
	            }
	            
	            LOG.info("GetSignal response from framework for " + module.getAcronym() + " :Number of signals : " + moduleSignals.size());
	            AuthorLogUtil.createAuthorLogInfo(dataLogger.getApplication(), "Datalogger: GetSignal response from framework for " + module.getAcronym() + " :Number of signals:   " + moduleSignals.size());
	
	            // An empty signal list with an unreadable MDX shows a popup, logs the error and
	            // skips the module. An empty list with a readable MDX continues, and later adds
	            // nothing.
	            if (moduleSignals.isEmpty() && !validateMDXFile(module,dataLogger.getComplexToolApplication().getApplication()) ) {
	            	LOG.info("Cannot read MDX for {} ",  module.getAcronym());
	            	// To log Error in AuthorLog
	            	
	            	String str=String.format("Cannot read MDX for %s ", module.getAcronym());
	            	AuthorLogUtil.createAuthorLogInfo(dataLogger.getApplication(),str); 
	            	
	            	String[] messages = {"fdt.dataIssue.message1{: " + module.getAcronym() + " }fdt.dataIssue.message2"};
	            	SimplePopupRunnable.showPopup("fdt.dataIssue", messages, "fdt.ok");
	            
	            	AuthorLogUtil.createAuthorErrorLogSnapshot(dataLogger.getApplication(), "Datalogger: Cannot read MDX for " + module.getAcronym(),
					new MdxResolutionException(
	                        "MdxResolutionException: Cannot read MDX"));
					
					AuthorLogUtil.storeApplicationError(dataLogger.getApplication(), new MdxResolutionException("MdxResolutionException: Cannot read MDX for " + module.getAcronym() ),
					ApplicationState.DATA_FATAL_ERROR, Severity.HIGH, ApplicationStateSubtype.MDX);
				
				continue;
	            }
	            
            
		    // In the CommsServicesReadPCM mode, signals are expanded before filtering; otherwise
		    // the list is returned unchanged.
		    moduleSignals = updateModuleSignalsforVW(moduleSignals);
	
	            List <Signal> filteredModSignals = filterPreSelected(moduleSignals);

	            // With a fake connection all filtered signals are accepted without a ping or
	            // key-state check, and the method will return true.
	            if(checkFakeConnection()) {
	                bReturn = true;
	                allSignals.addAll(filteredModSignals);
	            } else {
	                List <Signal> querySignals = new ArrayList<>();
	                if(!filteredModSignals.isEmpty()) {	
	                    // Only the first filtered signal is pinged, standing in for the whole
	                    // module; if it responds, every filtered signal joins allSignals.
	                    querySignals.add(filteredModSignals.get(0));
	                    showParamSelectBusyScreen(false);
	                    strPingMsg = Translator.getMessage("requesting.module.data.from") + module.getAcronym();
	                    showParamSelectBusyScreen(true);
	                    // The key-on request is made only when the keystate.complextools.override
	                    // property is off and dataLogger.isBEV() is false; otherwise the key state
	                    // is taken as good.
	                    if (checkKeyState) {
		                    List<Module> allModulesList = dataLogger.getModulesAndSystems().getModules();
		                    HmiComplexToolApplication.setModuleList(allModulesList);
		                    dataLogger.setCurrentModuleUnderTest(module);
		                    KeyStateManager.useFunctionalHandling(true, module);
		                    if (!isEnabled() && !dataLogger.isBEV()) {
		                    	retKeyStatus = dataLogger.getKsmService().ignitionStateRequest("KEY_ON");
		                    	dataLogger.getKsmService().isOtaNegResponse();
		                    } else {	         
		                        retKeyStatus = true;
		                    }
		                    checkKeyState = false;
		                    KeyStateManager.useFunctionalHandling(false, module);
	                    }
	                    // When the override is off and the KSM service reports an RPM of -400,
	                    // pinging stops as a cancel and returns false.
	                    if (!this.isEnabled() && -400 == dataLogger.getKsmService().getRpm()) {
	                        op.fail("Cancelled Keystate Popup");
	                        bPingCancelled = true;
	                        return false;
	                    }
	            
	                    if (retKeyStatus) {
                            // The OTA check runs only for modules that dataLogger.supportsD100
                            // accepts.
                            if (dataLogger.supportsD100(module)) {
                                // When the module has no network type, the first module in the
                                // full module list with the same node address and a network type
                                // supplies it; null if none.
                                NetworkType networkType = module.getNetworkType() != null ? module.getNetworkType() : dataLogger.getModulesAndSystems().getAllModules().getValue()
                                                               .stream()
                                                                .filter(m -> m.getNodeAddress() == module.getNodeAddress() && m.getNetworkType() != null)
                                                               .map(Module::getNetworkType)
                                                               .findFirst()
                                                               .orElse(null);
                                
                                // A blocking NRC stops all pinging and returns false as a cancel,
                                // even for modules already found to respond.
                                if (checkModuleForOTANRC(module, networkType)) {
                                    LOG.info("NRC detected for module {}. Blocking navigation to next screen. ",
                                            module.getAcronym());
                                    bPingCancelled = true;
                                    return false;
                                }
                            }
	                        op.succeed();
	                        // This local shadows the field; it holds only the single-signal ping
	                        // result.
	                        SignalQueryReturn[] querySignalsResults;
	                        try {
	                            Operation opReqPidPing = OperationManager.getOperation(ParameterSelect.class.getName(),
	                                    "Pid Ping : " + querySignals.get(0).getModule().getAcronym(), "DL-Perf-ParamSelect",
	                                    PropertyManager.getIntProperty("dl.operation.timeout", -1));
	                            opReqPidPing.start();
	                            // Bounded to 2 minutes. On timeout it returns null; a
	                            // failure of the query is thrown.
	                            querySignalsResults = callExecuteQuerySignals(querySignals);
	                            opReqPidPing.succeed();
	                        } catch (Exception e) {
	                            LOG.error("pingSignals QuerySignal Exception" + e);      
	                            // callExecuteQuerySignals wraps a failure in an
	                            // IllegalStateException whose cause is the inner cause of the
	                            // original exception. A J2534 or VCI cause means the device was
	                            // lost, and executeQuerySignals has already set the retry or
	                            // cancel flag that processPingingSignals reads.
	                            if ((e.getCause() instanceof J2534Exception) || 
	                            		(e.getCause() instanceof VCIException)) {
	                            	return false;
	                            }
	                            // Show a popup for any exception other than a device loss
	                            else {
	                                showParamSelectBusyScreen(false);
	                                String []errorMessage={
	                                		Translator.getMessage("datalogger.module.communication.error", module.getAcronym()),
	                                		Translator.getMessage("datalogger.module.unavailable", module.getAcronym())
	                                };

	                                SimplePopupRunnable.showPopup(Translator.getMessage("fdt.dataIssue"), errorMessage, "fdt.ok", true);

	                                AuthorLogUtil.createAuthorErrorLogSnapshot(dataLogger.getApplication(), "Datalogger: Cannot read MDX for " + module.getAcronym(),
	                                        new MdxResolutionException(
	                                                "MdxResolutionException: Cannot read MDX"));
	                                //Creating AuthorLog Information on Data Manifest Error
	                                FordEtisRuntimeException error = new FordEtisRuntimeException("FordEtisRuntimeException: " + module.getAcronym() );
	                                AuthorLogUtil.storeApplicationError(dataLogger.getApplication(), error,
	                                        ApplicationState.DATA_FATAL_ERROR, Severity.LOW, ApplicationStateSubtype.MANIFEST);
	                                //Creating AuthorLog Information on ODX Missing Error
	                                if (e.getCause() instanceof ResourceException) {
	                                    AuthorLogUtil.createAuthorErrorLogSnapshot(dataLogger.getApplication(),
	                                            dataLogger.getApplication().getTitle() + ": ODX is missing for " + module.getAcronym(),
	                                            e);
	                                    AuthorLogUtil.storeApplicationError(dataLogger.getApplication(), e, ApplicationState.DATA_ERROR, Severity.LOW, ApplicationStateSubtype.ODX);

	                                }
	                                // Any other failure shows a popup, logs errors and skips this
	                                // module; it is then neither responding nor in the retry list.
	                                continue;
	                            }
	                        }
	                        int initialPingCount = 0;                    
	                        // A null result, which comes from the two-minute timeout, counts as
	                        // not responding. The count 0 lets validateQuerySignal re-query up to
	                        // three times.
	                        boolean repeatPing = querySignalsResults != null
	                                && validateQuerySignal(querySignalsResults, querySignals.get(0), initialPingCount, module);
	                              
	                        if (repeatPing) {

	                            respondingModules.add(module);
	                            allSignals.addAll(filteredModSignals); 
	                        } else {
	                        	// The first failure adds the module to the retry list. On the
	                        	// retry pass, a failing module is already in the list and is added
	                        	// to notRespondedModules.
	                        	if(!filteredNotRespondedList.contains(module)) {
	                        		filteredNotRespondedList.add(module);
	                        	}
	                        	if(bRetry ==1) {
	                        		notRespondedModules.add(module);
	                        	}
	                        }
	
	                    } else {
	                        LOG.trace("Datalogger : User cancelled Key ON popup");
	                        AuthorLogUtil.createAuthorLogInfo(dataLogger.getApplication(),
	                                "Datalogger : User cancelled Key ON popup");
	                        bPingCancelled = true;
	                        return bReturn;
	                    }
	                }
	            }
	        }
	        // After the second pass, moduleList refers to the retry list; assigning it again here
	        // does not add a third pass, since the loop stops once bRetry reaches 2.
	        bRetry++;
	        moduleList = filteredNotRespondedList;
        }
	
	    // Acronyms of modules that failed both passes are sent as feedback.
	    if (!notRespondedModules.isEmpty()) {
	        List<String> notRespondedModulesAcronym = new ArrayList<> ();
	        for (Module notRespondedModule : notRespondedModules) {
	        	notRespondedModulesAcronym.add(notRespondedModule.getAcronym());
	        }
	        logData("No DIDs supported_" + notRespondedModulesAcronym);
	    }
	    // All modules whose MDL returned no signals are reported in one MDL2 error.
	    if(!notDataModules.isEmpty()) {
	    	
	    	String[] notDataModulesStr = new String[notDataModules.size()];
	        for (int i = 0; i < notDataModules.size(); i++) {
	        	notDataModulesStr[i]=notDataModules.get(i).getAcronym();
	        }
	        String selectedModules = Arrays.toString(notDataModulesStr);  
	    	
	    	//Data_Empty module list logging in the AuthorLog
	    	MdlServiceException mdlExcep = new MdlServiceException(
                    "MdlServiceException: Cannot read Signals from MDL "+selectedModules);
	        AuthorLogUtil.createAuthorErrorLogSnapshot(dataLogger.getApplication(),
	                 dataLogger.getApplication().getTitle()+ ": Module Signals List is Empty Due to Missing Signals in the MDL2 " + selectedModules,
	                mdlExcep);
	        AuthorLogUtil.storeApplicationError(dataLogger.getApplication(), mdlExcep, ApplicationState.DATA_FATAL_ERROR, Severity.HIGH, ApplicationStateSubtype.MDL2);
	    	
	    }
        // The responding modules are stored on the data logger and passed to the security request
        // before any extended session is entered.
        performSFDSecurityCheck(respondingModules);
	for (Module module : respondingModules) {
            extendedSessionCheck(module);
        }
        // The ping operation starts here, so its timing covers the rapid-rate check and the bulk
        // query.
        opPing.start();
        determineRapidRateModule();

        // With a fake connection the collected signals are stored as validated without a query;
        // bReturn was already set in the loop if any module had signals.
        if (checkFakeConnection()) {
            groupSignalsAndPrintlogs(allSignals, false);
            dataLogger.setValidatedSignals(allSignals);
        } else {
            // Reaching this point counts as success even if no signal validates; that case is only
            // author-logged further down.
            bReturn = true;
            Set<String> moduleDID = new HashSet<>();
            for (Signal signal : allSignals) {
                LOG.trace("Datalogger : SIGNAL [{}, {}]", Formatters.hex4uc(signal.getNodeAddress()),
                        Formatters.hex4uc(signal.getName()));
                // The key is the decimal node address followed by the signal name. Example: node
                // 1824 and name 61840 give "182461840". Duplicates collapse in the set.
                String moduleDIDString=(Integer.toString(signal.getNodeAddress()))+signal.getName();
                // Read signals are sent to the bulk query; other signals are accepted without a
                // ping.
                if (isReadSignal(signal)) {
                    moduleDID.add(moduleDIDString);	
                    commSignals.add(signal);
                } else {
                    validatedSignals.add(signal);
                }
            }
            
            groupAddresssesAndPrintLogs(moduleDID);
            
            if (commSignals.size() > 0) {
                groupSignalsAndPrintlogs(commSignals, true);
                try {
                    // Called directly, without the two-minute bound used for the single-signal
                    // pings.
                    querySignalsResults = executeQuerySignals(commSignals);
                } catch (Exception e) {
                    LOG.error("QuerySignal Exception" + e);
                    opPing.fail();
                    return false;
                }
                opPing.succeed();
                opProcessPing.start();
                // Each read signal is checked against every query result; see validateSignal.
                for (Signal signal : commSignals) {
                    if (validateSignal(querySignalsResults, signal)) {
                        validatedSignals.add(signal);
                    } 
                }
            } else {
                LOG.error("Datalogger : commSignals empty.");
                opPing.fail();
            }

            groupSignalsAndPrintlogs(validatedSignals, false);           
            // Either case records a data-issue error only when the application already reports a
            // data issue.
            if (commSignals.size()==0 || validatedSignals.size()==0)
            {
            	if (dataLogger.getApplication().isDataIssue()) {
        	    	MdxResolutionException e = new  MdxResolutionException("Data issue while retrieving signals.");
    				AuthorLogUtil.createAuthorErrorLogSnapshot(dataLogger.getApplication(), "MDX data error while validating signals", e);
            	    AuthorLogUtil.storeApplicationError(dataLogger.getApplication(), e, ApplicationState.DATA_FATAL_ERROR, Severity.HIGH, ApplicationStateSubtype.MDX);
            	}    	
            }
            dataLogger.setValidatedSignals(validatedSignals);       
            opProcessPing.succeed();
            // In the CommsServicesReadPCM mode both tester-present sessions are stopped once
            // pinging is done.
            if (CommsServicesReadPCM.isVw()) {
                dataLogger.stopTesterPresent();
                dataLogger.stopTesterPresent29Bit();

            }
        }
        LOG.trace("Datalogger : Pinging signals - end.");
        // Clears any retry request raised by an exception in the single-signal pings, so
        // processPingingSignals stops after this successful run.
        bRetryPingSignals = false;
        return bReturn;
    }

    /**
     * Stores the responding modules, clears the data logger's module controller list, then runs
     * the security request for those modules in that order.
     */
    private void performSFDSecurityCheck(List<Module> respondingModules) {
        dataLogger.setRespondingModules(respondingModules);
        dataLogger.clearModuleControllerList();
        // Servicefunction invoke for respondingModule.
        LOG.info(
                "Calling performSecurityRequest for responding modules from Continue button click of Module Select Screen");
        dataLogger.getSfdManager().performSecurityRequest(respondingModules);
    }


	/**
	 * Runs the query on a worker thread so a hung query can be abandoned after 2 minutes. Returns
	 * null on timeout or interruption; a failure of the query itself is thrown on, keeping its cause.
	 */
	private SignalQueryReturn[] callExecuteQuerySignals(List<Signal> querySignals) {
		SignalQueryReturn[] tempData = null;
		// A fresh pool per call, shut down in the finally block; shutdown does not stop a query
		// that is still running.
		ExecutorService executor = Executors.newCachedThreadPool();
		Callable<Object> task = new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				return executeQuerySignals(querySignals);
			}
		};
		Future<Object> future = executor.submit(task);
		try {
			// The result is cast back from Object because the task is typed as Callable<Object>.
			tempData = (SignalQueryReturn[]) future.get(2, TimeUnit.MINUTES);
		}catch (TimeoutException e) {
			showPopupForTimeOut(querySignals, future, e);
		} catch (ExecutionException e) {
			LOG.error("Exception",e);
			Throwable cause = e.getCause();
			// The new exception's message is the failure's string form and its cause is the
			// failure's own cause, which is what pingSignals tests for a device-loss type.
			throw new IllegalStateException(String.valueOf(cause), cause.getCause());
		} catch (Exception e) {
			// An interruption while waiting is only logged, and null is returned as on a timeout.
			LOG.error("Exception",e);
		} finally {
			executor.shutdown();
		}
		return tempData;
	}

	/**
	 * Cancels the timed-out query with interruption, logs a PID_PING application error and shows a
	 * popup. If the user presses OK the application is stopped; either way the caller receives
	 * null.
	 */
	private void showPopupForTimeOut(List<Signal> querySignals, Future<Object> future, TimeoutException e) {
		LOG.error("TimeoutException",e);
		future.cancel(true); 
		String authorMsg="Pid Ping Process for Module " + querySignals.get(0).getModule().getAcronym() + " is getting failed due to timeout";
		AuthorLogUtil.createAuthorErrorLogSnapshot(dataLogger.getApplication(),authorMsg, e);
		AuthorLogUtil.storeApplicationError(dataLogger.getApplication(), e, ApplicationState.APP_ERROR, Severity.LOW, ApplicationStateSubtype.PID_PING);
		String[] messages = { Translator.getMessage("dataLogger.unable.finish.pidPing") };
		boolean isOkPressed = SimplePopupRunnable.showPopup(Translator.getMessage("tools.datalogger"), messages,"fdt.ok",true);
		// The popup result decides whether the whole application stops, not just this ping.
		if(isOkPressed) {
			dataLogger.getComplexToolApplication().stopApplication();
		}
		LOG.info("Failed to fetch result in 2 Minutes",e);
	}

	/**
	 * Applies only to modules whose DATALOGGER_ENTRY_SESSION is "03". It waits 500 ms, enters the
	 * session type matching the CommsServicesReadPCM mode, and marks the module's super controller
	 * as being in an extended session.
	 */
	private void extendedSessionCheck(Module module) throws InterruptedException {
        String parameterValue = CommonParamUtils.getModuleParameter(module, "DATALOGGER_ENTRY_SESSION");
        if (!parameterValue.isEmpty() && "03".equals(parameterValue)) {
            Thread.sleep(500);
            if (CommsServicesReadPCM.isVw()) {
                dataLogger.enterExtendedDiagSession(module);
            } else {
                dataLogger.enterDiagSession(module);
            }
            SuperModuleController s = dataLogger.getSuperModuleController(module.getNodeAddress());
            s.setExtendedSession(true);
        }

    }

    /**
     * In the CommsServicesReadPCM mode, returns a new list holding each original signal. Each
     * signal whose type matches the value below and whose MDX lists more than one DID also gets
     * one copy with type READ for every DID id containing "_1". Example: DIDs "A_1" and "A_2" add
     * one copy. In the other mode the list is returned unchanged.
     */
    private List<Signal> updateModuleSignalsforVW(List<Signal> moduleSignals) throws MdxResolutionException{
        if (CommsServicesReadPCM.isVw()) {
            List<Signal> newModuleSignalsList = new ArrayList<>();
		for ( Signal signal: moduleSignals) {
		newModuleSignalsList.add(signal);
		// A missing type parameter is logged as an MDL2 error; the signal is still kept.
		if (signal.getParameter("DATALOGGER_SIGNAL_TYPE")==null) {
			MdlServiceException mdlServiceException = new MdlServiceException("MdlServiceException:DATALOGGER_SIGNAL_TYPE parameter missing for signal:  "+signal.getSignalId());
            AuthorLogUtil.storeApplicationError(dataLogger.getApplication(), mdlServiceException,
                    ApplicationState.DATA_ERROR, Severity.HIGH, ApplicationStateSubtype.MDL2);
		}
		else {
			if ("READWITH$2F_VW".equals(signal.getParameter("DATALOGGER_SIGNAL_TYPE").getValue())) {
		MdxHelper mdxHelper = getMDXHelper(signal.getNodeAddress(), dataLogger.getApplication());
		List <Did> dids = mdxHelper.getDids(signal.getName());
		// Signals with a single DID are not copied.
		if (!dids.isEmpty() && dids.size()>1) {
			for (Did did: dids) {
			if (did.getId().contains("_1")) {
			Set<Parameter> parameters = createparameterMap(signal);
            // The copy uses the parameter set from createparameterMap, so it carries type READ in
            // place of the original type.
            Signal newsignal = new Signal(signal, signal.getModule(),parameters);
            newModuleSignalsList.add(newsignal);

			}
		}
		}
		
			}
		}
		}
            return newModuleSignalsList;
            
        }
        return moduleSignals;
    }

    /**
     * Counts read-signal keys per selected module by comparing the decimal node address with the
     * start of each key, then author-logs one line per module. Example: keys "182461840" and
     * "182461841" give a count of 2 for node 1824.
     */
    private void groupAddresssesAndPrintLogs(Set<String> moduleDID) {
    	
    	Map<String, Integer> moduleSIgnalGroup = new HashMap<> ();
    
    //Logging the number of addresses per module in the AuthorLog
    for (Module mod: dataLogger.getAllSelectedModules()) {
    	for(String modid:moduleDID) {
    		// A key must be longer than the address string and start with it.
    		if( (modid.length()>Integer.toString(mod.getNodeAddress()).length()) && (modid.substring(0,String.valueOf(mod.getNodeAddress()).length()).equals(Integer.toString(mod.getNodeAddress())))){
    			if(moduleSIgnalGroup.containsKey(modid.substring(0,String.valueOf(mod.getNodeAddress()).length()))){
    				moduleSIgnalGroup.put(modid.substring( 0,String.valueOf(mod.getNodeAddress()).length()), moduleSIgnalGroup.get(modid.substring(0,String.valueOf(mod.getNodeAddress()).length()))+1);
    			}
    			else{
    				int endIndex = String.valueOf(mod.getNodeAddress()).length();
    				moduleSIgnalGroup.put(modid.substring( 0,endIndex), 1);
    				}
    			}
    		}
    	}
	    // A module with no keys looks up a missing entry, so its count is logged from a null
	    // value.
	    for (Module mod: dataLogger.getAllSelectedModules()) {
	    	LOG.trace("Datalogger : Total number of Addresses that will be pinged for {}: {}", mod.getAcronym(), moduleSIgnalGroup.get(Integer.toString(mod.getNodeAddress())));
			String str=String.format("Datalogger : Total number of Addresses that will be pinged for %s : %d", mod.getAcronym(), moduleSIgnalGroup.get(Integer.toString(mod.getNodeAddress())));
            AuthorLogUtil.createAuthorLogInfo(dataLogger.getApplication(),str); 
	        }
    }

    /*
     * Grouping Module signals to print logs
     */
    private void  groupSignalsAndPrintlogs( List<Signal> signals,Boolean isCommsSignal) {
    	// Counts signals per module and logs the counts. With isCommsSignal true they are logged
    	// at info as counts sent for pinging; otherwise they are logged at debug and also written
    	// to the author log as positive ping responses.
    	Map<Module, Integer> moduleSignals = new HashMap<>();

    	for (Signal signal : signals) {
    		if(moduleSignals.containsKey(signal.getModule()))
    		{
    			moduleSignals.put(signal.getModule(),moduleSignals.get(signal.getModule())+1);
    		}
    		else
    		{
    			moduleSignals.put(signal.getModule(), 1);
    		}

    	}
    	for(Map.Entry<Module,Integer> oneMod : moduleSignals.entrySet()) {
    		if(isCommsSignal) {
    			LOG.info("Datalogger : {} for {} : {}",PING_MESSAGE, oneMod.getKey().getAcronym(), oneMod.getValue());
    			
    		}else {
    			LOG.debug("Datalogger : Total number of  signals responded positive for " + oneMod.getKey().getAcronym() + " from pid ping : " + oneMod.getValue());
        		 //Logging the list for Pingd Module Signals in the AuthorLog
    		
	    		 String str="Datalogger : Total number of  signals responded positive for " + oneMod.getKey().getAcronym() + " from pid ping : " + oneMod.getValue();
	             AuthorLogUtil.createAuthorLogInfo(dataLogger.getApplication(),str);
    		}
    	}	
    }

    /**
     * A signal is valid when some result has a positive response, a raw value of the signal's MDX
     * DID size, and a returned comms signal with the same node and a DID number equal to the
     * signal's name. Example: size 2, node 0x7E0, DID 0xF40C all matching gives true; the same
     * match with a raw size of 3 gives false.
     */
    private boolean validateSignal(SignalQueryReturn[] querySignalsResults, Signal signal) {
        int signalMdxDidSize = (int) getSignalMdxDidSize(signal, dataLogger.getApplication());
        boolean bReturn = false;
        for (SignalQueryReturn sqr : querySignalsResults) {
            if (sqr.getStatus() == QueryStatus.POSITIVERESPONSE) {
                // The size is checked per result before its signals are searched, so a match in
                // the wrong-sized result does not count.
                if (sqr.getRawValue().getSize() == signalMdxDidSize) {
                    List<CommsSignal> returnedSignals = sqr.getSignals();
                    for (int j = 0; j < returnedSignals.size(); j++) {
                        if (returnedSignals.get(j).getNodeId() == signal.getNodeAddress()) {
                            if (returnedSignals.get(j).getDid().getNumber() == signal.getName()) {
                                bReturn = true;
                                break;
                            }
                        }
                    }
                }
            }
            // Stops at the first matching result.
            if (bReturn) {
                break;
            }
        }
        LOG.trace("Datalogger : Signal Node={}; PID={}; Size={}; Query Answer={}", Formatters.hex4uc(0xFFFF & signal
                .getNodeAddress()), Formatters.hex4uc(0xFFFF & signal.getName()), signalMdxDidSize, bReturn);
        return bReturn;
    }

    /**
     * Decides whether a single-signal ping response means the module responds. An empty result
     * triggers a re-query; a NORESPONSE at count 1 gives false; other counts re-query; any other
     * status gives true. Every result is visited, so the last one decides. Starting from count 0,
     * empty results allow three re-queries before false.
     */
    public boolean validateQuerySignal(SignalQueryReturn[] querySignalsResults, Signal signal, int count, Module module) throws FdtCommsException, InterruptedException {
        boolean bReturn = true;      
        
        if (querySignalsResults.length > 0) {
                for (SignalQueryReturn sqr : querySignalsResults) {
                    LOG.trace("Query MODULE [{}, {}]; signal Node:{} PID:{}; Response for query Signal: {}",
                            module.getTitle(), module.getNodeAddress(), Formatters.hex4uc(0xFFFF & signal.getNodeAddress()), Formatters.hex4uc(0xFFFF & signal.getName()),
                            sqr.getStatus());
                    if (sqr.getStatus() == QueryStatus.NORESPONSE) {
                    	// Count 1 is the first re-query, so a NORESPONSE there ends the retry
                    	// chain at once.
                    	if(count == 1) {
                    	return false;
                    	}
                        bReturn = repeatValidateQuerySignal(signal, count, module);
                    } else {
                        bReturn = true;
                    }
                }
             }
        else {
            LOG.trace("Query MODULE [{}, {}]; signal Node:{}; PID:{}; Response for query Signal: EMPTY",
                            module.getTitle(), module.getNodeAddress(), Formatters.hex4uc(0xFFFF & signal.getNodeAddress()), Formatters.hex4uc(0xFFFF & signal.getName()));
            bReturn = repeatValidateQuerySignal(signal, count, module);
        }

        return bReturn;
    }
    
    /**
     * Re-queries the one signal with the count increased by one and passes the result back to
     * validateQuerySignal. At count 3 it returns false without querying. Example: count 2 becomes
     * 3 and one more query runs; the next request at 3 stops.
     */
    private boolean repeatValidateQuerySignal(Signal signal, int count, Module module) throws FdtCommsException, InterruptedException {
    	boolean bReturn = false;
    	 int pingCount=count;
         List <Signal> querySignal = new ArrayList<>();
		 querySignal.add(signal);
			if (pingCount==3) {
                 LOG.trace("Datalogger :repeatValidateQuerySignal No Response for the module : {}" , module.getAcronym());
                return false;
			}
			  pingCount++;  
		     try{
		    	 Operation opReqPidPing = OperationManager.getOperation(ParameterSelect.class.getName(),
		                   "Pid ping Validate Query Signal  :" + signal.getSignalId(),
		                   "DL-Perf-ParamSelect", PropertyManager.getIntProperty("dl.operation.timeout", -1));
		           opReqPidPing.start();
		           // This re-query calls executeQuerySignals directly, without the two-minute
		           // bound, and any exception makes it return false.
		           SignalQueryReturn[] resultSignalQuery = executeQuerySignals(querySignal);
		           opReqPidPing.succeed();
		               bReturn = validateQuerySignal(resultSignalQuery, signal, pingCount, module);
		     } catch (Exception e) {
		                  LOG.error("repeatValidateQuerySignal Exception", e);
		               
		     }

    
    	return bReturn;
    }

	 /**
     * Reads the module signals from the MDL and pings the read signals per module in batches
     * using read multiple DID by identifier.
     * All the signals with a valid response are saved into dataLogger.getValidatedSignals().
     */
    
    public void pingSignals22C() throws ComplexToolException {
    	
    	// The busy screen opens here with the title and message that doParamSelect has already
    	// set.
    	showParamSelectBusyScreen(true);
        LOG.debug("Datalogger : Pinging signals(22C) - start.");
        List<Signal> allSignals = new ArrayList<>();
        List<Signal> validatedSignals = new ArrayList<>();
        Map<Map.Entry<Integer, NetworkType>, DLModule> moduleMap = new HashMap<>();

        // All signals of every selected module are collected unfiltered, with no key-state check
        // and no preselection filter.
        for (Module module : dataLogger.getAllSelectedModules()) {
            List<Signal> moduleSignals =
                    Common.getModuleSignals(module, dataLogger.getComplexToolApplication().getApplication());
            allSignals.addAll(moduleSignals);
        }
        determineRapidRateModule();
        LOG.info("Datalogger : Number of signals before validation {}", allSignals.size());
        String str=String.format("Datalogger : Number of signals before validation %d", allSignals.size());
        AuthorLogUtil.createAuthorLogInfo(dataLogger.getApplication(),str); 
        // With a fake connection every signal is accepted without a ping.
        if (checkFakeConnection()) {
        	LOG.info(PING_MESSAGE+allSignals.size());
            LOG.trace("Datalogger : {} {}", PING_MESSAGE, allSignals.size());
            dataLogger.setValidatedSignals(allSignals);
        } else {
            for (Signal signal : allSignals) {
                LOG.info("SIGNAL [{}, {}]", Formatters.hex4uc(signal.getNodeAddress()), Formatters.hex4uc(signal
                        .getName()));
                // Non-read signals are accepted directly; read signals are grouped by module and
                // DID for the multi-DID read below.
                if (!checkReadParam(moduleMap, signal)) {
                    validatedSignals.add(signal);
                } 
            }
            int numberOfDIDs=0;
            for(Map.Entry<Map.Entry<Integer, NetworkType>, DLModule> entry : moduleMap.entrySet()) {
        	// Closing and reopening the busy screen shows the module's acronym for each read.
        	showParamSelectBusyScreen(false);
                strPingMsg = Translator.getMessage("requesting.module.data.from") +getAcronymName(entry.getKey().getKey());
                showParamSelectBusyScreen(true);
                List<Integer> didList = entry.getValue().getDIDIDList();
                // Each module is read once with its whole DID list; a module with no controller
                // gives a null response, which validateKeyedDataResponse turns into no signals.
                if(!didList.isEmpty()) {
                    List<KeyedDataResponse<Did, DidValue>> readMultiDidDataByIdentifier =
                                    readMultiDidDataByIdentifier(entry.getKey().getKey(), entry.getKey().getValue(), didList);
                    numberOfDIDs += didList.size();
                    List<Signal> validPingedSignals = validateKeyedDataResponse(readMultiDidDataByIdentifier, entry.getValue());            
                    validatedSignals.addAll(validPingedSignals);
                    validPingedSignals.clear();
                }
            }
            LOG.trace("Datalogger : Total number of DID pinged: {}", numberOfDIDs);
            LOG.info("Datalogger : Total number of valid signal: {}", validatedSignals.size());
            //Logging list of Total number of valid signal in AuthorLog
            
            String validSignalsMessage=String.format("Datalogger : Total number of valid signal: %d", validatedSignals.size()); 
            AuthorLogUtil.createAuthorLogInfo(dataLogger.getApplication(),validSignalsMessage); 
            
            dataLogger.setValidatedSignals(validatedSignals);
        }

        LOG.trace("Datalogger : Pinging signals - end.");
    }

    
    /**
     * Picks the modules that may log at rapid rate and records each one's MDX packet limits on the
     * data logger. With more than MAX_RAPIDRATE_MODULE candidates they are sorted by
     * ModuleComparator and the first two kept. The second is dropped when it has no
     * DATALOGGER_2A_PRIORITY value. Example: three candidates where the second after sorting lacks
     * a priority leaves one module.
     */
    public void determineRapidRateModule() {
        List<Module> finalModuleList = new ArrayList<>();
        List<PriorityModule> priorityModuleList = new ArrayList<>();
        for (Module module : dataLogger.getAllSelectedModules()) {
            String value = CommonParamUtils.getModuleParameter(module, "DATALOGGER_RAPID_DATA");
            if (!value.isEmpty() && "TRUE".equalsIgnoreCase(value)) {
                String priority = CommonParamUtils.getModuleParameter(module, DATALOGGER_2A_PRIORITY);
                LOG.debug(module.getAcronym() + "\t Priority =" + priority);
                finalModuleList.add(module);
                PriorityModule priorityModule = new PriorityModule(module, priority);
                priorityModuleList.add(priorityModule);

            }
        }
        List<Module> rapidRateModules;
        // With two or fewer candidates, all of them are kept regardless of priority.
        if (finalModuleList.size() > MAX_RAPIDRATE_MODULE) {
            Collections.sort(priorityModuleList, new ModuleComparator());
            rapidRateModules = new ArrayList<>();
            for (int i = 0; i < MAX_RAPIDRATE_MODULE; i++) {
                rapidRateModules.add(priorityModuleList.get(i).getModule());

            }
            // Priority is read directly from the module here, not through CommonParamUtils; a
            // missing parameter counts as empty.
            Module module = rapidRateModules.get(MAX_RAPIDRATE_MODULE - 1);
            String priority = "";
            Parameter priorityParameter = module.getParameter(DATALOGGER_2A_PRIORITY);
            if (priorityParameter != null) {
                priority = priorityParameter.getValue();
            }

            if (priority.isEmpty()) {
                rapidRateModules.remove(MAX_RAPIDRATE_MODULE - 1);
            }

        } else {
            rapidRateModules = finalModuleList;
        }

        for (Module module : rapidRateModules) {
            try {
                long maxActivePeriodicIds;
                long maxPeriodicIdSize;
                MdxHelper mdxHelper = Common.getMDXHelper(module.getNodeAddress(), dataLogger.getApplication());
                if (mdxHelper != null) {
                    // A module is registered as a rapid-rate node only if its MDX reports more
                    // than zero rapid packets.
                    if (mdxHelper.getNumberOfRapidPackets() > (0)) {
                        maxActivePeriodicIds = mdxHelper.getNumberOfRapidPackets();
                        maxPeriodicIdSize = mdxHelper.getNumberOfBytesPerRapidPacket();
                        LOG.debug(module.getAcronym() + "\t MaxActivePeriodicIds =" + maxActivePeriodicIds
                                + "\t MaxumberOfBytesPerRapidPacket =" + maxPeriodicIdSize);
                        RapidRate rapidRate = new RapidRate();
                        rapidRate.setMaxActivePeriodicIds(maxActivePeriodicIds);
                        rapidRate.setMaxPeriodicIdSize(maxPeriodicIdSize);
                        dataLogger.setRapidRateNode(module.getNodeAddress(), rapidRate);
                    }
                }
            } catch (MdxResolutionException e) {
                // A resolution failure is logged and the loop moves on to the next module.
                LOG.error("Datalogger : Cannot retrieve the CommandInvoker or MdxHelper", e);
            }
        }
    }
  
 /**
  * Returns the data logger's controller for the node and network, or null when creating it fails;
  * callers check for null.
  */
 public ModuleController getModuleController(int nodeAddr, NetworkType networkType) {
        ModuleController moduleController;
        try {
            moduleController = dataLogger.getModuleController(nodeAddr, networkType);
        } catch (FdtCommsException e) {
            LOG.error("Datalogger : Failed to create Module controller...", e);
            moduleController = null;
        }

        return moduleController;

    }
    /**
     * Returns null when no controller is available; validateKeyedDataResponse treats null as no
     * response.
     */
    List<KeyedDataResponse<Did, DidValue>> readMultiDidDataByIdentifier(int nodeAddress, NetworkType networkType, List<Integer> didList){
	List<KeyedDataResponse<Did, DidValue>> readMultiDidByIdentifier = null;
	ModuleController moduleController = getModuleController(nodeAddress,networkType);
        if(moduleController!=null){
            readMultiDidByIdentifier = moduleController.readMultiDidDataByIdentifier(didList);
        }
        
        return readMultiDidByIdentifier;
    }
    
    /**
     * The receiver registered here is removed by waitForThread through
     * unregisterModuleSelectionCommandReceiver.
     */
    private void registerModuleSelectionCommandReceiver() {
        LOG.debug("Register ModuleSelectionCommandReceiver...");
        CommandUtil.registerReceiver(ModuleSelectionCommandReceiver.class, 
                                     new ParamSelectModuleSelectionCommandReceiver(dataLogger));
    }
    
    private void unregisterModuleSelectionCommandReceiver() {
        CommandUtil.deregisterReceiver(ModuleSelectionCommandReceiver.class);
    }
    /**
     * Forwards each instrumentation-settings request straight to the data logger.
     */
    private void registerInstrumentationSettingsCommandReceiver() {
        CommandUtil.registerReceiver(InstrumentationSettingsCommandReceiver.class,
            new InstrumentationSettingsCommandReceiver() {
                public void configureInstrumentationSettings(final VMMSignal runtimeSignal,
                                                             final InstrumentationSettings instrumentationSettings) {
                    dataLogger.configureInstrumentationSettings(runtimeSignal, instrumentationSettings);
                }
            });
    }
    
    private void unregisterInstrumentationSettingsCommandReceiver() {
        CommandUtil.deregisterReceiver(InstrumentationSettingsCommandReceiver.class);
    }
    
    /**
     * Get current module max elements map.
     * 
     * @return The max elements map.
     */
    public Map<Integer, Integer> getMaxElementsMap() {
        return maxElementsMap;
    }

    /**
     * Filters the preselected signals
     * @param moduleSignals Signals pulled from the MDL
     * @return List<Signals>
     */
    public List<Signal> filterPreSelected(List<Signal> moduleSignals) {
        // Keeps only preselected signals when the SYSPROP_FILTER_SIGNAL_LIST property is true and
        // at least one module group is selected. If nothing matches, the full list is returned.
        LOG.debug("moduleSignals size is:: {}", moduleSignals.size());
        AuthorLogUtil.createAuthorLogInfo(dataLogger.getApplication(), "ModuleSignal Size is:" + moduleSignals.size());
        List<Signal> filteredSignals = new ArrayList<>();
        boolean onlyPreselect = Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.SYSPROP_FILTER_SIGNAL_LIST, "false"));
        if(onlyPreselect &&  (dataLogger.getSelectedModuleGroups() != null && !dataLogger.getSelectedModuleGroups().isEmpty())) {
            ModuleGroup moduleGroup;
            // Only the first selected group is consulted.
            moduleGroup = dataLogger.getSelectedModuleGroups().get(0);
                for (Module module : moduleGroup.getModules()) {
                    Set<Integer> preselectedMDLItemMdlIds = module.getPreselectedMDLItemMdlIds();
                    for (Signal signal : moduleSignals) {
                        // A signal is kept when its module compares equal to a group module and
                        // its MDL id is in that module's preselected set.
                        if (module.compareTo(signal.getModule()) == 0 && preselectedMDLItemMdlIds.contains(signal.getMdlId())) {
                            filteredSignals.add(signal);
                        }
                    }
                }
                // An empty filter result falls back to all signals, so a module is never left with
                // nothing to ping because of preselection.
                if(filteredSignals.isEmpty()) {
                    filteredSignals = moduleSignals;
                }
        } else {
            filteredSignals = moduleSignals;
        }
        LOG.debug("filteredSignals size is:: {}", filteredSignals.size());
        return filteredSignals;
    }

    /**
     * Registers this instance for unit-change notifications; without a command invoker nothing is
     * registered.
     */
    private void registerUnitChangeListener() {
        try {
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            if(cmdInvoker != null) {
                cmdInvoker.invoke(new RegisterUnitChangeListener(this));
            }
        } catch (CommandInvokerException e) {
            LOG.error("Failed to call RegisterUnitChangeListener!", e);
        }
    }

    /**
     * Mirrors the registration; called from the finally block of doParamSelect.
     */
    private void deregisterUnitChangeListener() {
        try {
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            if(cmdInvoker != null) {
                cmdInvoker.invoke(new DeregisterUnitChangeListener(this));
            }
        } catch (CommandInvokerException e) {
            LOG.error("Failed to call DeregisterUnitChangeListener!", e);
        }
    }
    
    @Override
    public void unitChangeNotification() {
        // Notifications are only logged.
        LOG.debug("Unit change notification recieved.");
    }
    
    /**
     * Opens or closes the one busy screen. A request for the current state does nothing, so
     * changing the message needs a close followed by an open, as the ping code does.
     */
    private void showParamSelectBusyScreen(boolean bShow) {
        if (bShow != bBusyScreenShowFlag) {
            if (bShow == true) {
                // Each open creates a new BusyScreen that reads the current strTitle and
                // strPingMsg.
                busyScreen = new BusyScreen(dataLogger.getComplexToolApplication());
                busyScreen.showBusyScreen(strTitle, strPingMsg);
            } else {
                busyScreen.closeBusyScreen();
                busyScreen = null;
            }
            bBusyScreenShowFlag = bShow;
        }
    }
    
    /**
     * Queries the comms service and turns a null result into an empty array, so callers can
     * iterate without a null check. On any exception it clears selectedModulesList, closes the
     * busy screen and asks the data logger to handle device loss. It then sets bPingCancelled or
     * bRetryPingSignals and rethrows.
     */
    private SignalQueryReturn[] executeQuerySignals(List<Signal> querySignals) throws Exception {
        SignalQueryReturn[] querySignalsResults = null;

        try {
            querySignalsResults = dataLogger.getCommsService().querySignals(querySignals);

            if (querySignalsResults == null) {
                querySignalsResults = new SignalQueryReturn[] {};
            }

			// After an unrecognised response the user can rerun this query, whose results are then
			// returned, or stop the application.
			while(dataLogger.isUnrecognisedResponseNotified()) {
				showParamSelectBusyScreen(false);
				LOG.info("Unrecognised Comms Response Received while pinging signals");
				// The flag is cleared before the popup, so the loop runs again only if the
				// re-query raises a new unrecognised response.
				dataLogger.setUnrecognisedResponseNotified(false);
				if(dataLogger.showUnrecognizedPopup()) {
					showParamSelectBusyScreen(true);
					querySignalsResults = dataLogger.getCommsService().querySignals(querySignals);
					if (querySignalsResults == null) {
						querySignalsResults = new SignalQueryReturn[] {};
					}
				} else {
					// After stopping the application the loop condition is checked again; with the
					// flag cleared it ends and the earlier results are returned.
					dataLogger.getComplexToolApplication().stopApplication();;
				}				
			}
            return querySignalsResults;
        } catch (Exception e) {
            LOG.info(" executeQuerySignals - Exception received ");
            // Only this path clears the selected module list; updateModuleAcronym otherwise keeps
            // adding to it across calls.
            selectedModulesList.clear();
            AuthorLogUtil.createAuthorLogInfo(dataLogger.getApplication(),
                    " executeQuerySignals - Exception received ");
            showParamSelectBusyScreen(false);
            // A CANCEL response marks the ping as cancelled; any other response requests a retry
            // and reopens the busy screen.
            DeviceHandlingResponse bRetStatus = dataLogger.handleDeviceLossDL(e);           
            if (bRetStatus == DeviceHandlingResponse.CANCEL) {
                LOG.info("User cancelled");
                bPingCancelled = true;
            } else {
                bRetryPingSignals = true;
                showParamSelectBusyScreen(true);
            }
            // The original exception is rethrown, so callers still see the failure after the flags
            // are set.
            throw e;
        }
    }
    /**
     * Sends one feedback event holding the given text with the current time as its timestamp. The
     * shared IDSTools container is cleared first, so each event carries only this entry, and the
     * event is stored asynchronously.
     */
    private void logData(String content){
        GregorianCalendar c = new GregorianCalendar();
        DataLoggerResultType dataLoggerResultType = idsToolsFactory.createDataLoggerResultType();
        dataLoggerResultType.setTimestamp(dataTypeFactory.newXMLGregorianCalendar(c));
        dataLoggerResultType.getDataLoggerCategory().add(content);
        try {
            // store selected system and module for feedback event
            idsTools.getContents().clear();
            idsTools.getContents().add(idsToolsFactory.createDataLogger(dataLoggerResultType));
            Application application = dataLogger.getApplication();
            Event event =  new EventBuilder().setContent(idsTools).setApplicationId(application.getProcUid()).createEvent();
            LOG.info("application ID for DL" +application);
            CommandUtil.invokeCommandAsync(new StoreEvent(event));
        } catch (SessionException sessionE) {
            LOG.error( "SessionException when trying to store an event", sessionE);
        }
    }
    /**
     * Returns the acronym of the first selected module with the given node address, or an empty
     * string when none matches.
     */
    private String getAcronymName(int nodeAddress) {
	for (Module module: dataLogger.getAllSelectedModules()) {
            if(module.getNodeAddress() == nodeAddress) {
                return module.getAcronym();
            }
        }
	return "";
    }
    public List<Module> getNotRespondingModules() {
		return notRespondedModules;
	}
    public List<Module> getNotDataModules(){
	return notDataModules;
	}
    /**
     * Reads the keystate.complextools.override system property; true skips the key-on request and
     * the -400 RPM cancel check in pingSignals.
     */
    private boolean isEnabled() {
        return Boolean.parseBoolean(System.getProperty("keystate.complextools.override", "false"));
    }

    /**
     * Appends each module's acronym to the given list and also to selectedModulesList, which the
     * screen later receives. A null module list adds nothing.
     */
    private void updateModuleAcronym(List<Module> moduleList, List<String> moduleAcronym) {
        if (moduleList != null) {
            for (Module module : moduleList) {
                moduleAcronym.add(module.getAcronym());
                selectedModulesList.add(module);
            }
        }
    }


	/**
	 * Reads one DID from the module to see whether it answers with an OTA NRC. A positive read, a
	 * missing controller or another comms error gives false. On negative responses each code is
	 * checked and the shared otaNRCStatus is returned. Because that field is never reset here, one
	 * earlier detection keeps later checks true.
	 */
	private boolean checkModuleForOTANRC(Module module, NetworkType networkType) {
        if (module == null) {
            return false;
        }

        try {
            LOG.info("Checking module {} for OTA NRC", module.getAcronym());
            ModuleController moduleController = getModuleController(module.getNodeAddress(), networkType);
            if (moduleController != null) {
                moduleController.readDidByIdentifier(53504);//D100
                LOG.info("{} - no OTA NRC", module.getAcronym());
            }

        } catch (NegativeResponsesException e) {
            // A NegativeResponsesException without a list falls through to false.
            List<NegativeResponse> negativeResponses = e.getNegativeResponses();
            if (negativeResponses != null) {
                for (NegativeResponse nr : negativeResponses) {
                    int nrc = nr.getEquivalentException().getCode();
                    LOG.info("{} returned NRC {}", module.getAcronym(), nrc);
                    checkOTANRC(nrc);
                }
                return otaNRCStatus;
            }
        } catch (FdtCommsException e) {
            LOG.error("FdtCommsException occurred for module {}", module.getAcronym(), e);
        }

        return false;
    }
	/**
	 * Only NRC values 240, 241 and 242 set otaNRCStatus and show the OTA event popup; others are
	 * only logged by the caller.
	 */
	private void checkOTANRC(int nrc) {
        if (nrc == 240 || nrc == 241 || nrc == 242) {
            otaNRCStatus = true;
            LOG.info("OTA NRC {} detected from module. Showing Popup.", nrc);
            OTAEventPopup.showOTAEventInfoPopup(nrc);
        }
    }
	
}
