/*
 * Runs a recording setup session against a connected device and writes the result as a text
 * configuration. startCFR is the main path: it resets the device while holding the application
 * baton, works through up to three hookup attempts, checks the pendant and the application on the
 * device, and inspects files already stored there. It then runs the system, parameter and setup
 * screens, or, after a datalogger launch, uses the datalogger's signals. Screen objects are built
 * with this instance, and the selected signals, trigger settings and capture settings that
 * createConfigData later reads sit in fields reached through the getters and setters.
 * createConfigData turns them into STARTCONFIG, VIN, CALID, TIMES, PROTOCOL, MODULE, DATA, TRIGGER
 * and ENDCONFIG lines, saved through a command.
 */
package com.melbevan.fdt.application.cfr;

import com.melbevan.etis.runtime.mdx.DataType;
import com.melbevan.etis.runtime.mdx.DidType;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
import com.melbevan.etis.runtime.services.common.exceptions.DataEncodingException;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.etis.runtime.utils.io.codec.Codec;
import com.melbevan.etis.vehicle.beans.Vin;
import com.melbevan.fdsp.quantity.unitspec.Unit;
import com.melbevan.fdt.application.cfr.hookup.CFRHookupHelper;
import com.melbevan.fdt.application.cfr.lua.ModuleInfo;
import com.melbevan.fdt.application.cfr.parameterselect.CfrSetup;
import com.melbevan.fdt.application.cfr.parameterselect.ParameterSelect;
import com.melbevan.fdt.application.cfr.parameterselect.SystemSelect;
import com.melbevan.fdt.application.cfr.tools.comms.DeviceComms;
import com.melbevan.fdt.application.cfr.tools.comms.RunnableImpl;
import com.melbevan.fdt.application.core.tools.framework.ModuleSelectionReceiver;
import com.melbevan.fdt.application.core.Signal.ApplicationSignal;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.DeregisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.RegisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.ToolChangeListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vci.J2534StatusMonitor;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.datalogger.DataLoggerApplicationView;
import com.melbevan.fdt.hmi.datalogger.SendDataToCfrSingleton;
import com.melbevan.fdt.hmi.datalogger.commands.DataloggerGetConverterCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.strategy.remotediag.DetermineHmiRDStrategy;
import com.melbevan.fdt.hmi.datalogger.strategy.remotediag.DetermineNewHmiRDStrategy;
import com.melbevan.fdt.hmi.host.CFRConfigurationFileCheckCommandReceiver;
import com.melbevan.fdt.hmi.host.commands.NonAppReleaseFocusCommandReceiver;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxManagerSingleton;
import com.melbevan.fdt.hmi.host.popups.DeviceNotConnectedPopUp;
import com.melbevan.fdt.hmi.host.popups.DialogPopup;
import com.melbevan.fdt.hmi.host.popups.VciStorageFileCheckPopUp;
import com.melbevan.fdt.hmi.tools.common.CFRCaptureSettings;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.MultiSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsConverter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.fdt.services.deviceselection.vcmii.VcmiiDeviceConnectionResult;
import com.melbevan.fdt.services.vcmii.ClientAccessItem;
import com.melbevan.fdt.services.vcmii.ClientInfoItem;
import com.melbevan.fdt.services.vcmii.core.ApiCallException;
import com.melbevan.fdt.services.vcmii.device.Device;
import com.melbevan.fdt.services.vcmii.device.DeviceException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.mdx.MdxHelper;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.command.CreateCfr;
import com.melbevan.otx.services.vehicle.command.GetCfrDataDirectory;
import com.melbevan.otx.services.vehicle.command.SaveCfrConfiguration;
import com.melbevan.otx.services.vehicle.model.CfrId;
import com.melbevan.otx.services.vehicle.model.Command;
import com.melbevan.otx.services.vehicle.model.Group;
import com.melbevan.otx.services.vehicle.model.MDLItem;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.RangeLimitsType;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;
import com.melbevan.service.vehicle.topology.VehicleTopology;
import com.melbevan.service.vehicle.topology.exceptions.TopologyDataException;
import com.melbevan.service.vehicle.topology.node.NetworkType;
import com.melbevan.service.vehicle.topology.node.NodeResponse;
import com.melbevan.service.vehicle.topology.node.TesterAccessInterface;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Members used here but not declared here, such as pcmModule, loadPCMModule,
 * getAllSelectedModules, setSelectedModules and getCommsService, come from the supertype.
 */
public class CFRImpl extends CommsServicesReadPCM
		implements DataloggerGetConverterCommandReceiver, CFRConfigurationFileCheckCommandReceiver, ToolChangeListener,NonAppReleaseFocusCommandReceiver,
		ModuleSelectionReceiver {
	private static final Logger LOG = LoggerFactory.getLogger(CFRImpl.class);
	
	/**
	 * Device-side file names that vciStorageFileCheck sorts by: the configuration file, the
	 * summary file read for the upload flag, and two names that, together with a .dat recording,
	 * mark recordings already on the device.
	 */
	private static final String CFR_CONFIG_FILENAME = "CFRConfigFile.cfg";	
	private final static String CFR_DATA_SUMMARY_FILENAME = "CFRDataSummary.sum";
	private final static String CFR_DATA_FILENAME = "cfr_data";
	private final static String VEHICLE_MODEL_FILENAME = "vehicle_model";
	/**
	 * Matches CFRRecording followed by an optional run of digits and .dat, e.g. CFRRecording or
	 * CFRRecording12.
	 */
	private final Pattern cfrRecordingFilePattern = Pattern.compile("CFRRecording\\d*.dat");	
	/**
	 * Matches CFROPT_ followed by six digit groups of widths two, two, four, two, two and two,
	 * ending in .txt; matching items join the list deleted when the user continues.
	 */
	private final Pattern cfrLogFilePattern = Pattern.compile("CFROPT_\\d{2}_\\d{2}_\\d{4}-\\d{2}_\\d{2}_\\d{2}.txt");	
	
	/**
	 * Resolved once per instance through a command; deleteCFRTempDirectory removes this local
	 * directory at each start, and handleCFRSummaryFile removes it after every summary read.
	 */
	private final String cfrdir = CommandUtil.invokeCommand(new GetCfrDataDirectory());;
	
	/**
	 * Last choice passed to cfrRecordingFileSlectedConfiguration; startCFR skips the selection
	 * screens when it equals continueWithConfigFiles.
	 */
	private String strUserSelection = "";
	/**
	 * Last listing read from the device; a failed listing leaves the earlier array, possibly null,
	 * in place.
	 */
	private ClientInfoItem[] clientInfoItems = null;
	private BusyScreen busyScreen = null;
	/**
	 * True while showBusyScreen has its own busy screen open, so repeated calls with the same
	 * value do nothing; code that assigns busyScreen directly leaves this flag unchanged.
	 */
	private boolean bBusyScreenShowFlag = false;
	/**
	 * Trigger settings keyed by signal id; writeDataForTriggerSignal walks all entries for each
	 * selected signal and writes a TRIGGER line for the one that matches.
	 */
	private Map<SignalId, SignalLiveDisplayConfiguration> signalConfigMap = new HashMap<>();
	private CFRCaptureSettings captureSetting = null;
	private List<Command> validatedCommands = new ArrayList<>();
	private List<Signal> validatedSignals = new ArrayList<>();

	/* List of selected signals for CFR - uses runtime signals */
	private List<Signal> selectedSignals = new ArrayList<>();
	private SystemSelect systemModuleSelect;
	private ParameterSelect parameterSelect;

	/**
	 * Connection to the device; it is created lazily in several places and set to null by stopApp,
	 * so methods that use it directly expect startCFR or getDeviceComms to have created it.
	 */
	private DeviceComms deviceObject = null;
	private CFRHookupHelper hookupHelper;
	private CfrSetup cfrSetup;

	/**
	 * Folder that receives the configuration; vciStorageFileCheck creates one only when this is
	 * null, while writeDataIntoDisc replaces it on every call.
	 */
	private CfrId cfrFolderId;
	private boolean isTest = false;
	/**
	 * Set by stopApp and by the continue-with-files choice; startCFR returns after the storage
	 * check, and showFinalHookup skips the final screen, when it is true.
	 */
	private boolean appStop = false;
	private DialogPopup selectDevicePopup = null;
	private boolean isDeviceConnected = false;
	/**
	 * Set by startCfrSetup; startCFR and the fake-mode path wait on the setup screen's thread only
	 * when it is true.
	 */
	private boolean cfrSetupStarting = false;

	/**
	 * Keyed by node address; setRapidRateNode keeps the first value stored for a node and ignores
	 * later ones.
	 */
	private final Map<Integer, RapidRate> possibleRapidRateMap = new HashMap<>();

	private List<MultiSignal> multiSignals = new ArrayList<>();
		
	private UnitConverterRunnable converterRunnable;
		
	private Map<SignalId, SignalLiveDisplayConfiguration> retrievedSignalConfigMap = new HashMap<>();
		
	/**
	 * Set when a downloaded summary contains Uploaded = 1; once true, vciStorageFileCheck no
	 * longer opens the storage-file popup for this instance.
	 */
	private boolean hasUploaded = false;
	
	/**
	 * Set by the Cancel choice in the not-connected popup and cleared once the device is ready;
	 * startCFR reads it to choose between showing the hookup screen and ending the session.
	 */
	private boolean showHookUp = false;
	
	//to check if Device Manager has been opened
	private boolean isDeviceManagerOpen = false; 
	
	/**
	 * Stored by startCFRFakeMode and read back through isCfrRemote.
	 */
	private boolean remoteMode = false; 

	/*---------- CFR Trigger.Lua Changes ----------*/
	
	private List<String> triggerList = new ArrayList<>();
	private StringBuilder strTrigLUA;
	private List<ModuleInfo> luaModules = new ArrayList<>(); // holds modules that are used to create Trigger.Lua
	/** The systems picked on the system select screen. */
	private ArrayList<Group> selectedSystemGroups = new ArrayList<>();
	/**
	 * Set only when getHookupScreenName runs in non-initial mode with no device object; from then
	 * on that method no longer presets the name CFR_VCI_PENDANT_TO_COMPUTER.
	 */
	private boolean isHookupScreenDisplayed;

	private static final String CFR_VCMII_PENDANT_TO_VEHICLE = "CFR_VCMII_PENDANT_TO_VEHICLE";


	/**
	 *  Start the UnitConverterRunnable
	 */
	public void startConverterThread() {
			// Keeps a single runnable across calls and calls execute on it each time, so a second
			// call acts on the same object rather than on a new one.
			if (converterRunnable == null) {
				converterRunnable = new UnitConverterRunnable(this);
			}				
			converterRunnable.execute();
		}	

	public Thread getConverterThread() {
		// Null until startConverterThread has created the runnable.
		return (converterRunnable != null) ? converterRunnable.getThread() : null;
		}

	public void addMutiSignal(MultiSignal multiSignal) {
		multiSignals.add(multiSignal);
		}

	public void setTestFlag(boolean bTestFlag) {
		this.isTest = bTestFlag;
	}

	public boolean getTestFlag() {
		return this.isTest;
	}

	public List<MultiSignal> getMultiSignals() {
		return this.multiSignals;
	}

	public void setMultiSignals(List<MultiSignal> multiSignals) {
		this.multiSignals = multiSignals;
	}

	public List<Command> getValidatedCommands() {
		return validatedCommands;
	}

	public void setValidatedCommands(List<Command> validatedCommands) {
		this.validatedCommands = validatedCommands;
	}

	public List<Signal> getValidatedSignals() {
		return validatedSignals;
	}

	public void setValidatedSignals(List<Signal> validatedSignals) {
		this.validatedSignals = validatedSignals;
	}

	public void addValidatedSignals(Signal signal) {
		this.validatedSignals.add(signal);
	}

	public void setSelectedSignals(List<Signal> selectedSignals) {
		this.selectedSignals = selectedSignals;
	}

	public List<Signal> getSelectedSignals() {
		return this.selectedSignals;
	}

	public void startSystemSelect() {

		// Opens the system selection screen only once per instance; while systemModuleSelect is
		// set, later calls only log. The busy screen is closed before the screen is created.
		if (this.systemModuleSelect == null) {
			showBusyScreen(false);
			this.systemModuleSelect = new SystemSelect(this);
			this.systemModuleSelect.showScreen();
		} else {
			LOG.info("Device not ready");
		}
	}

	void registerCommandReceiver() {
		// Registers this object for converter requests and configuration-file-check commands; each
		// startCFR path that calls this also calls deregisterCommandReceiver before it returns.
		CommandUtil.registerReceiver(CFRConfigurationFileCheckCommandReceiver.class, this);
		CommandUtil.registerReceiver(DataloggerGetConverterCommandReceiver.class, this);
	}

	void deregisterCommandReceiver() {
		CommandUtil.deregisterReceiver(CFRConfigurationFileCheckCommandReceiver.class);
		CommandUtil.deregisterReceiver(DataloggerGetConverterCommandReceiver.class);
	}

	public void startParameterSelect() {
		// A ParameterSelect whose thread has finished or was never started is dropped, so a fresh
		// screen opens. If its thread is still alive, the existing screen is kept and nothing new
		// is shown. A missing CfrSetup is created first.
		if (this.parameterSelect != null) {
			Thread t = this.parameterSelect.getThread();
			if (t != null) {
				if (!this.parameterSelect.getThread().isAlive()) {
					this.parameterSelect = null;
				}
			} else {
				this.parameterSelect = null;
			}
		}
		
		if (this.cfrSetup == null) {
			this.cfrSetup = new CfrSetup(this);
		}
		if (this.parameterSelect == null) {
			this.parameterSelect = new ParameterSelect(this);
			this.parameterSelect.showScreen();
		}

	}

	boolean showPendentDeviceErrorMessage() {
		// Offers exit or retry for a missing pendant. Retry runs verifyPendentDeviceConnection
		// again, which can come back here, so the user may retry any number of times; exit stops
		// the app and returns false.
		String title = "CFR.choosedevice.pendent";
		String[] messages = new String[1];
		messages[0] = Translator.getMessage("CFR.not.pendentconnected");
		showBusyScreen(false);
		boolean isRetry = SimplePopupRunnable.showPopup(Translator.getMessage("CFR.choosedevice.pendent"), messages,
				"fdt.exit", "fdt.retry", true);

		if (isRetry) {
			LOG.info("Retry for connection");
			showBusyScreen(true);
			return verifyPendentDeviceConnection();
		} else {
			LOG.info("closing the cfr application");
			stopApp();
		}

		return false;
	}

	boolean showLatestCFRPCAppNotInstallledError() {
		// Same exit-or-retry loop as for the pendant, except that retry runs
		// verifyAppInstalledonVCI again.
		String title = "cfr.appstitle.vci";
		String[] messages = new String[1];
		messages[0] = Translator.getMessage("cfr.pc.app.not.read");
		showBusyScreen(false);
		boolean isRetry = SimplePopupRunnable.showPopup(Translator.getMessage("cfr.appstitle.vci"), messages,
				"fdt.exit", "fdt.retry", true);

		if (isRetry) {
			LOG.info("Retry for connection");
			showBusyScreen(true);
			return verifyAppInstalledonVCI();
		} else {
			LOG.info("closing the cfr application");
			stopApp();
		}

		return false;
	}

	void showCFRPCAppNotInstalledError() {
		
		// Single-button popup; once it closes, the app is stopped and the device disconnected.
		String title = "cfr.appstitle.vci";
		String[] messages = new String[1];
		messages[0] = "cfr.no.pcapp";
		SimplePopupRunnable.showPopup("cfr.appstitle.vci", messages, "fdt.exit");
		stopApp();
	}

	public BusyScreen getBusyScreen() {
		return this.busyScreen;
	}

	boolean installLatestCfrAppInVCI() {
		// Asks before installing. On continue, status monitoring is paused and the install runs
		// behind a busy screen; a completed install returns the result of checkDeviceConnection,
		// and an incomplete one returns false. On exit, the app is stopped and false is returned.
		boolean bAppInstalledOnVCI = false;
		J2534StatusMonitor statusMonitor = J2534StatusMonitor.getInstance();
		String title = "VCI.CFR";
		String[] messages = new String[1];
		messages[0] = "software.update.required.cfr.setup";
		boolean isContinue = false;
		showBusyScreen(false);
		isContinue = SimplePopupRunnable.showPopup("VCI.CFR", messages, "fdt.exit", "fdt.continue");

		if (isContinue) {
			if (this.busyScreen == null) {
				this.busyScreen = new BusyScreen(getComplexToolApplication());
			}
			// Status monitoring stays off during the install and is restarted when it ends.
			statusMonitor.stopMonitoring();
			this.busyScreen.showBusyScreen(Translator.getMessage("cfr.title"),
					Translator.getMessage("cfr.app.installing"));
			this.deviceObject.setCFRImpl(this);
			boolean isCompleted = this.deviceObject.installCfrAppInVCI();
			if (isCompleted) {
				bAppInstalledOnVCI = checkDeviceConnection();
			} else {
				LOG.info(" The CFR software installation is incomplete !");
			}
			statusMonitor.startMonitoring();
			this.busyScreen.closeBusyScreen();
		} else {
			stopApp();
		}

		return bAppInstalledOnVCI;
	}

	void showBusyScreen(boolean bShow) {
		// Acts only when the requested state differs from the flag: showing creates a new busy
		// screen with the waiting message, and hiding closes whatever screen the field holds and
		// clears it.
		if (bShow != this.bBusyScreenShowFlag) {
			if (bShow) {
				this.busyScreen = new BusyScreen(getComplexToolApplication());
				this.busyScreen.showBusyScreen(Translator.getMessage("cfr.title"),
						Translator.getMessage("fastdownloader.waiting"));
			} else {
				this.busyScreen.closeBusyScreen();
				this.busyScreen = null;
			}

			this.bBusyScreenShowFlag = bShow;
		}
	}
	
	
	public void startCFR() {

		// Main session path. Every exit path deregisters the tool change listener, except the two
		// early returns taken when the baton is refused.
		this.appStop = false;
		ToolApplicationBatonListener applicationBatonListener = null;
		registerToolChangeListener();
		
		if (this.busyScreen == null) {
			this.busyScreen = new BusyScreen(getComplexToolApplication());
		}
		this.busyScreen.showBusyScreen(Translator.getMessage("cfr.title"),
				Translator.getMessage("application.please.wait"));

		if (this.deviceObject == null) {
			this.deviceObject = new DeviceComms();
		}
		// Clears the local data directory before any device work starts.
		deleteCFRTempDirectory();
				
		this.busyScreen.closeBusyScreen();
		
		// Outside a datalogger launch, the baton is taken once only to reset the device
		// connection; the listener is marked not lock-free just for that reset.
		if (!SendDataToCfrSingleton.getInstance().isInvokeFromDL()) {
			applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
			if (!BatonManager.acquireApplicationBaton(getApplication(), false, applicationBatonListener)) {
				applicationBatonListener.setLockFreeStatus(true);
					return;
				}
			
			applicationBatonListener.setLockFreeStatus(false);

			this.deviceObject.resetConnection();
			applicationBatonListener.setLockFreeStatus(true);
			
		}
		
		// The baton is requested again for the rest of the session; if it is refused, the method
		// returns without further work.
		applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
		if (!BatonManager.acquireApplicationBaton(getApplication(), false, applicationBatonListener)) {
			applicationBatonListener.setLockFreeStatus(true);
			return;
		}
		
		applicationBatonListener.setLockFreeStatus(false);
		int retryCount = 0;
		
		
		// Up to three hookup attempts. A ready device ends the loop with showHookUp cleared. If
		// the device is not ready and showHookUp is false, as when the not-connected popup was not
		// answered with Cancel, the session ends. Otherwise the hookup screen is shown, and
		// leaving it ends the session.
		do{
			if(isDeviceReadyToProceed()){
				applicationBatonListener.setLockFreeStatus(true);
				this.showHookUp = false;
				
				break;
			}else{
				if(!this.showHookUp){
					applicationBatonListener.setLockFreeStatus(true);
					deregisterToolChangeListener();
				return;
				}
			}
		this.deviceObject.resetConnectionResult();
		applicationBatonListener.setLockFreeStatus(true);
		getHookupHelper().showGeneralHookupScreen(getHookupScreenName(true));

		if (getHookupHelper().isHookupExit()) {
				LOG.info("CFR application has ended.");
				deregisterToolChangeListener();
				return;
			}
		retryCount++;;
	}
		while(retryCount < 3);

		// After a break, showHookUp is false and readiness is checked again. After three failed
		// attempts, showHookUp still holds true from the Cancel choice, so this block is skipped
		// and only the cleanup runs.
		if (!this.showHookUp && isDeviceReadyToProceed()) {
			if (verifyPendentDeviceConnection()) {
				if (verifyAppInstalledonVCI()) {
					this.showBusyScreen(true);
					registerCommandReceiver();
					
					if (!SendDataToCfrSingleton.getInstance().isInvokeFromDL()) {
						applicationBatonListener.setLockFreeStatus(false);
						// May set appStop when the user exits from the recordings prompt, and may
						// open the storage-file popup.
						vciStorageFileCheck();
						applicationBatonListener.setLockFreeStatus(true);
						if (this.appStop) {
							this.showBusyScreen(false);
							deregisterCommandReceiver();
							deregisterToolChangeListener();
							return;
						}

						/*
						 * To check whether the user has clicked on Continue with the same cfg files
						 * from VCI else to selection of Module and Parameter.
						 */
						if (!this.strUserSelection.equals("continueWithConfigFiles")) {
							startSystemSelect();
							if (this.systemModuleSelect != null) {
								this.systemModuleSelect.waitForThread();
							}

							if (this.parameterSelect != null) {
								this.parameterSelect.waitForThread();
							}
						} else {
							// With continueWithConfigFiles, cfrRecordingFileSlectedConfiguration
							// has already started the upload, so appStop is set and
							// showFinalHookup will not show the final screen.
							this.appStop = true;
						}
						if (this.cfrSetupStarting && this.cfrSetup != null) {
							this.cfrSetup.waitForThread();
						}
					} else {
						// A datalogger launch skips system selection and goes straight to
						// parameter selection with the datalogger's signals.
						applicationBatonListener.setLockFreeStatus(false);
						vciStorageFileCheck();
						applicationBatonListener.setLockFreeStatus(true);
						this.showBusyScreen(false);
						showCFRParamSelectInvokedFromDL();
					}
					deregisterCommandReceiver();
				}
			}
		}
		
		this.showBusyScreen(false);
		this.showHookUp = false;
		deregisterToolChangeListener();
		LOG.info("CFR application has ended.");
	}
	
	
	public void startCFRFakeMode(boolean remoteMode) {
		// Runs the selection screens without the device, baton, pendant or app checks, then shows
		// the non-initial hookup screen whatever the value of appStop.
		setRemoteMode(remoteMode);
		this.appStop = false;
		this.showBusyScreen(true);

		deleteCFRTempDirectory();
		this.showBusyScreen(false);
		registerCommandReceiver();

		if (!SendDataToCfrSingleton.getInstance().isInvokeFromDL()) {
			if (this.appStop) {
				return;
			}

			startSystemSelect();
			// Each call reads the fields after the previous wait, so screens opened from an
			// earlier screen are also waited on.
			startnextScreens(this.systemModuleSelect, null, false, null);
			startnextScreens(null, this.parameterSelect, false, null);
			startnextScreens(null, null, this.cfrSetupStarting, this.cfrSetup);

		} else {
			showCFRParamSelectInvokedFromDL();
		}
		getHookupHelper().showGeneralHookupScreen(getHookupScreenName(false));
		deregisterCommandReceiver();
		LOG.info("CFR application has ended in fake mode.");
	}
	
	private void startnextScreens(SystemSelect systemModuleSel, ParameterSelect paramSelect, boolean cfrSetStarting,
			CfrSetup cfrsetUp) {

		// Waits on whichever screen threads are passed: null arguments are skipped, and the setup
		// thread is waited on only when cfrSetStarting is true.
		if (systemModuleSel != null) {
			systemModuleSel.waitForThread();
		}
		if (paramSelect != null) {
			paramSelect.waitForThread();
		}

		if (cfrSetStarting && cfrsetUp != null) {
			cfrsetUp.waitForThread();
		}

	}

	private boolean isDeviceReadyToProceed() {
		
		// Returns true at once when checkDeviceConnection succeeds. Otherwise it retries only if
		// the user chose to open the device explorer in that popup: up to three attempts, each
		// after a 3000 ms sleep, which adds up to 9 seconds. isDeviceManagerOpen is never cleared,
		// so later failures retry the same way.
		this.showBusyScreen(true);

		boolean isDeviceReady = false;

		if (checkDeviceConnection()) {
			this.showBusyScreen(false);
			return true;
		}

		if (isDeviceManagerOpen) {
			int retryCount = 0;
			do {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					LOG.error( "Exception Occured",e);
				}
				isDeviceReady = this.deviceObject.prepareDeviceConnection();
				retryCount++;
			} while (retryCount < 3 && !isDeviceReady);
		}
		this.showBusyScreen(false);
		return isDeviceReady;
	}

	void vciStorageFileCheck() {
		// Lists the files stored on the device, sorts them, and then prompts to delete an existing
		// configuration and its recordings, opens the storage-file popup for recordings not yet
		// uploaded, or does nothing.
		AuthorLogUtil.createAuthorLogInfo(getApplication(),"CFR Setup: Check File is already present in VCI Storage");
		List<ClientInfoItem> infoItemList = new LinkedList<>();
		boolean isSetupFromIds = false;
		boolean isSetupFromFdrs = false;
		
		try {
			// With no device object or device, one is created and connected before the listing; an
			// exception leaves clientInfoItems unchanged.
			if(this.deviceObject == null ||this.deviceObject.getVciDevice() == null)
			{
       				getDeviceComms();
					this.deviceObject.prepareDeviceConnection();
			}
				this.clientInfoItems = this.deviceObject.getVciDevice().getClientInfoList();
		} catch (ApiCallException | DeviceException e) {
			LOG.error( "Exception Occurred",e);
		}

		boolean hasCfrData = false;
		boolean hasVehicleModel = false;
		boolean hasDataFile = false;
		
		if (this.clientInfoItems != null && this.clientInfoItems.length > 0) {

			for (ClientInfoItem item : this.clientInfoItems) {
				LOG.info("size:{}, id:{}, location:{}", item.getFileSize(), item.getClientInfoId(),
						item.getClientInfoLocation());
				
				AuthorLogUtil.createAuthorLogInfo(getApplication(),"size:"+item.getFileSize()+",id:"+item.getClientInfoId()+",location:"+item.getClientInfoLocation());

				// An item counts as a recording when it matches the recording pattern or its id
				// ends in .dat. This test runs before the chain below, so a .dat item can also be
				// collected by the last branch.
				if (cfrRecordingFilePattern.matcher(item.getClientInfoId()).matches()
						|| item.getClientInfoId().substring(item.getClientInfoId().length() - 4).equals(".dat")) {
					LOG.info(".dat file is present");
					hasDataFile = true;
				}

				// Each id falls into at most one of these branches; only configuration, summary,
				// recording and log items are collected for deletion.
				if (item.getClientInfoId().equals(CFR_DATA_FILENAME)) {
					LOG.info("cfr_data file is present");
					hasCfrData = true;
				} else if (VEHICLE_MODEL_FILENAME.equals(item.getClientInfoId())) {
					LOG.info("vehicle_model file is present");
					hasVehicleModel = true;
				} else if (CFR_CONFIG_FILENAME.equals(item.getClientInfoId())) {
					LOG.info("IDS configuration file is present: " + item.getClientInfoId());
					isSetupFromIds = true;
					infoItemList.add(item);
				} else if (CFR_DATA_SUMMARY_FILENAME.equals(item.getClientInfoId())) {
					
					// The summary is downloaded after a 2000 ms delay into the cfr folder under
					// the data directory, under its device name; folder f1, for example, gives
					// <data>\cfr\f1\CFRDataSummary.sum. An empty download is not written.
					if (this.cfrFolderId == null) {
						this.cfrFolderId = CommandUtil.invokeCommand(new CreateCfr());
					}
					String cfrDataDirectory = Installation.getDataDirectory().toString() +  "\\cfr\\" + this.cfrFolderId.getDirectoryName() + "\\" + item.getClientInfoId();
					if(item.getClientInfoId().equals("CFRDataSummary.sum"))
					{
						try {
							ClientAccessItem clientAcc = this.deviceObject.getVciDevice().getClientInfo(item.getClientInfoId(), item.getClientInfoLocation(), item.getFileSize());
							if(clientAcc != null) {
								DeviceComms.delayProcess(2000);	
								byte[] data = this.deviceObject.downloadFileFromDevice(clientAcc.getClientInfo());
								if (data.length > 0) {
									DeviceComms.writeBytesToFile(data, cfrDataDirectory);
								}
							}
						} catch (ApiCallException | DeviceException e) {
							LOG.error(e.getMessage(),e);
						}
					}
					// Runs even when the download failed; reading a missing file only logs an
					// IOException.
					handleCFRSummaryFile(cfrDataDirectory);
					LOG.info("Uploaded before?" + hasUploaded);
					infoItemList.add(item);
					
				} else if(cfrRecordingFilePattern.matcher(item.getClientInfoId()).matches() || this.cfrLogFilePattern.matcher(item.getClientInfoId()).matches())
				{
					LOG.info("Other file is present");
					infoItemList.add(item);
				}
			}

		}

		// A .dat recording together with cfr_data and vehicle_model marks recordings that may
		// still need uploading.
		if (hasDataFile && hasCfrData && hasVehicleModel) {
			LOG.info("FDRS Recordings are present");
			isSetupFromFdrs = true;
		}

		// A configuration file plus at least one .dat recording triggers the prompt. Exit sets
		// appStop and returns; Continue deletes every collected item from the device, summary and
		// log files included, and a failed delete is only logged.
		if (isSetupFromIds && !infoItemList.isEmpty() && hasDataFile) {
			LOG.info("isSetupFromIds: "+isSetupFromIds);
			
			String[] messages = new String[]{"cfr.setup.found.ids.recordings1", "cfr.setup.found.ids.recordings2"};
			boolean choiceContinue = SimplePopupRunnable.showPopup("cfr.recordings.detected", messages, "fdt.exit", "fdt.continue");
			if (!choiceContinue) {
				this.appStop = true;
				return;
			}

			
			this.showBusyScreen(true);

			for (ClientInfoItem item : infoItemList) {
				try {
					this.deviceObject.getVciDevice().deleteClientInfo(0, item.getClientInfoId(),
							item.getClientInfoLocation());
					LOG.info("Successfully deleted from device, file: {}", item.getClientInfoId());
				} catch (ApiCallException e) {
					LOG.error("COULD NOT DELETE FROM DEVICE: {} due to...\n{}", item.getClientInfoId(), e);
				}
			}
			this.showBusyScreen(false);
		}
		// Recordings are present but no summary reported them uploaded, so the busy screen is
		// closed and the storage-file popup opens.
		if(isSetupFromFdrs && !hasUploaded)
		{
			//upload from VCI
			this.showBusyScreen(false);
			displayStorageFileCheckPopUp();
		}

	}
	
	void displayStorageFileCheckPopUp()
	{
		// The command receivers are registered before the popup opens, and this method does not
		// deregister them. The popup runs on the display thread unless one is already open, and
		// the caller waits for syncExec's runnable to return.
		registerCommandReceiver();
		if (this.selectDevicePopup == null || this.selectDevicePopup.isDisposed()) {
			DisplayUtils.syncExec(new Runnable() {

				@Override
				public void run() {
					selectDevicePopup = new VciStorageFileCheckPopUp();
					selectDevicePopup.doModal();
				}
			});
		}
	}
	
	void showCFRParamSelectInvokedFromDL() {
		// Builds the module list from the datalogger's signals, keeping each runtime module once,
		// in first-seen order; the MDL items are gathered only for the logged count. The
		// datalogger launch flag and signal list are cleared afterwards, so the next start takes
		// the normal path.
		List<MDLItem> selectedSignalsDL = new ArrayList<>();
		ArrayList<Module> selectedModulesDL = new ArrayList<>();
		for (HmiSignal hmiSignal : SendDataToCfrSingleton.getInstance().getSelectedSignals()) {
			if (!selectedModulesDL.contains(hmiSignal.getHmiModule().getRuntimeModule())) {
				selectedModulesDL.add(hmiSignal.getHmiModule().getRuntimeModule());
			}

			selectedSignalsDL.add(hmiSignal.getMDLItem());
		}

		setSelectedModules(selectedModulesDL);
		LOG.info("Signals send from datalogger : {}", selectedSignalsDL.size());
		this.startParameterSelect();
		if (this.parameterSelect != null) {
			this.parameterSelect.waitForThread();
		}
		
		SendDataToCfrSingleton.getInstance().setInvokeFromDL(false);
		SendDataToCfrSingleton.getInstance().clearSelectedSignalList();
	}

	private boolean verifyAppInstalledonVCI() {
		// Outcomes: when the application is missing on the PC, an error is shown, the app is
		// stopped and true is still returned. An install state or version that is not current
		// leads to installLatestCfrAppInVCI, which returns true on success; otherwise the retry
		// popup decides if the device object is still present, and false is returned if it is not.
		// A runtime exception shows the retry popup and returns true regardless.
		boolean bAppInstalledOnVCI = false;
		this.showBusyScreen(true);
		LOG.info("bAppInstalledOnVCI: " + this.deviceObject.isApplicationInstalledOnPc());
		LOG.info("bAppInstallState: " + this.deviceObject.isApplicationInstallStateOnVCI());
		LOG.info("bLatestAppInstalledOnVCI: " + this.deviceObject.isLatestAppOnDevice());
		AuthorLogUtil.createAuthorLogInfo(getApplication(),"bLatestAppInstalledOnVCI: " + this.deviceObject.isLatestAppOnDevice());
		try {
			bAppInstalledOnVCI = this.deviceObject.isApplicationInstalledOnPc();
			if (!bAppInstalledOnVCI) {
				this.showBusyScreen(false);
				showCFRPCAppNotInstalledError();
				bAppInstalledOnVCI = true;
			} else {
				LOG.info("Continue checking device");
				boolean bAppInstallState = this.deviceObject.isApplicationInstallStateOnVCI();
				boolean bLatestAppInstalledOnVCI = this.deviceObject.isLatestAppOnDevice();

				// The install branch runs only when the device is ready; otherwise the method
				// falls through to return true.
				if (isDeviceReadyToProceed()) {

					if (!bAppInstallState || !bLatestAppInstalledOnVCI) {
						LOG.info("Install Latest App");
						AuthorLogUtil.createAuthorLogInfo(getApplication(),"CFR Setup: Latest App Installed on VCI");
						this.showBusyScreen(false);
						if (installLatestCfrAppInVCI()) {
							return true;
						}
						else{
							return this.deviceObject != null && showLatestCFRPCAppNotInstallledError();
						}
					}

				}
				this.showBusyScreen(false);
			}

		} catch (RuntimeException e) {
			this.showBusyScreen(false);
			LOG.error("Cannot read App.");
			showLatestCFRPCAppNotInstallledError();
		}
		return true;

	}

	boolean verifyPendentDeviceConnection() {

		// Returns true only when the device is ready and a pendant is seen. Connected without a
		// pendant: with a connection result, the error popup decides; without one,
		// checkDeviceConnection runs and the whole check repeats by recursion. When the device is
		// not ready, false is returned without the pendant popup.
		this.showBusyScreen(true);
		boolean bPendentDeviceConnected = this.deviceObject.checkForPendantConnection();
		LOG.info("verifyPendentDeviceConnection!!!" + bPendentDeviceConnected);
		AuthorLogUtil.createAuthorLogInfo(getApplication(),"verifyPendentDeviceConnection!!!" + bPendentDeviceConnected);
		boolean isDeviceConnected = isDeviceReadyToProceed();

		if (isDeviceConnected && !bPendentDeviceConnected) {
			if (this.deviceObject.getConnectionResult() != null) {
				return showPendentDeviceErrorMessage();
			}
			else{
				checkDeviceConnection();
				return verifyPendentDeviceConnection();
			}

		}
		return isDeviceConnected && bPendentDeviceConnected;
	}

	String getHookupScreenName(boolean bInit) {
		
		// Picks the hookup screen from the device's module type: 46, 32 and 13 map to the VCM3,
		// VCMM and VCMII names, in an initial form and a vehicle form. Other types give G1953653
		// for the initial screen and the VCMII vehicle name otherwise. Because it calls
		// prepareDeviceConnection, this method also attempts a connection.
		String hookupscreen = "";
		
		if(this.busyScreen != null)
		{
		this.busyScreen.showBusyScreen(Translator.getMessage("cfr.title"),
				Translator.getMessage("application.please.wait"));
		}

		// The preset survives to the return only when a device object exists without a connection
		// result in non-initial mode; the result is then this name, or an empty string once
		// isHookupScreenDisplayed is set.
		if (!isHookupScreenDisplayed) {
			hookupscreen = "CFR_VCI_PENDANT_TO_COMPUTER";
		}

		// On a real connection with no device object, one is created and, outside a datalogger
		// launch, reset while holding the baton; a refused baton skips the reset.
		if (!Common.checkFakeConnection() && this.deviceObject == null) {
			this.deviceObject = new DeviceComms();
			if (!SendDataToCfrSingleton.getInstance().isInvokeFromDL()) {
				ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener
						.getInstance(getApplication().getProcUid());
				if (BatonManager.acquireApplicationBaton(getApplication(), false, applicationBatonListener)) {
					applicationBatonListener.setLockFreeStatus(false);
					this.deviceObject.resetConnection();
					applicationBatonListener.setLockFreeStatus(true);
				}
			}

		}
		
		if (this.deviceObject != null) {
			this.deviceObject.prepareDeviceConnection();
			VcmiiDeviceConnectionResult connection = this.deviceObject.getConnectionResult();
			Device vcmmCheck = this.deviceObject.getVciDevice();

			if (connection != null) {
				if (bInit) {
					if (vcmmCheck != null && vcmmCheck.getModuleType() == 46) {
						hookupscreen = "CFR_VCM3_PENDANT_TO_COMPUTER";
					} else if (vcmmCheck != null && vcmmCheck.getModuleType() == 32) {
						hookupscreen = "CFR_VCMM_PENDANT_TO_COMPUTER";
					} else if (vcmmCheck != null && vcmmCheck.getModuleType() == 13) {
						hookupscreen = "CFR_VCMII_PENDANT_TO_COMPUTER";
					} else {
						hookupscreen = "G1953653";
					}
				} else {
					if (vcmmCheck != null && vcmmCheck.getModuleType() == 46) {
						hookupscreen = "CFR_VCM3_PENDANT_TO_VEHICLE";
					} else if (vcmmCheck != null && vcmmCheck.getModuleType() == 32) {
						hookupscreen = "CFR_VCMM_PENDANT_TO_VEHICLE";
					} else if (vcmmCheck != null && vcmmCheck.getModuleType() == 13) {
						hookupscreen = "CFR_VCMII_PENDANT_TO_VEHICLE";
					} else {
						hookupscreen = CFR_VCMII_PENDANT_TO_VEHICLE;
					}
				}
			} else if (bInit) {
				hookupscreen = "G1953653";
			}
		} else if (bInit) {
			hookupscreen = "G1953653";
		} else {
			hookupscreen = CFR_VCMII_PENDANT_TO_VEHICLE;
			this.isHookupScreenDisplayed = true;
		}
		
		if(busyScreen != null)this.busyScreen.closeBusyScreen();
		
		LOG.info("Hookupscreen: " + hookupscreen);
		AuthorLogUtil.createAuthorLogInfo(getApplication(), "CFR Setup: Get HookUp Screen:"+hookupscreen);
		return hookupscreen;
	}

	CFRHookupHelper getHookupHelper() {
		// Creates the helper on first use and reuses it afterwards.
		if (this.hookupHelper == null) {
			this.hookupHelper = new CFRHookupHelper(this);
		}
		return this.hookupHelper;
	}

	public void startCfrSetup() {
		// Sets the flag startCFR reads, then builds and saves the configuration on the calling
		// thread, so selected signals, trigger settings and capture settings must already be set.
		this.cfrSetupStarting = true;
		createConfigData();
	}

	boolean isAtleastOneSignalFound(Module module) {
		
		// Matches on node address alone; an empty selection returns false.
		for (Signal signal : this.selectedSignals) {
			if (signal.getNodeAddress() == module.getNodeAddress()) {
				return true;
			}
		}
		
		return false;
	}

	public DeviceComms getDeviceComms() {
		if (this.deviceObject == null) {
			this.deviceObject = new DeviceComms();
		}
		return this.deviceObject;
	}
	
	
	/**
	 * Helper method for creating a string of comma-delimited network pins.
	 */
	static String makeNetworkPinsString(final Set<Integer> pins) {
		// Joins the pins in the set's iteration order with no trailing comma: pins 6 and 14 give
		// 6,14, and a null or empty set gives an empty string.
		StringBuilder sb = new StringBuilder("");
		if( null != pins ) {
			for( Iterator<Integer> i = pins.iterator(); i.hasNext(); ) {
				sb.append(i.next());
				if( i.hasNext() ) {
					sb.append( ',' );
				}
			}
		}
		return sb.toString();
	}

	void writeProtocolData(int moduleAddr, Set<NodeResponse> nodeRes, List<String> configString, boolean bFirstEntry) {

		
		// Writes a protocol line only for the first entry and only when responses exist, taking it
		// from the first response whose node address equals moduleAddr. The newline is added even
		// when no response matches, because the PROTOCOL line carries none of its own.
		if (bFirstEntry && nodeRes != null) {
			for (NodeResponse n : nodeRes) {
				if (n.getNode().getAddress() == moduleAddr) {
					List<TesterAccessInterface> testerInterfaces = n.getTesterAccessInterface();
					getProtocolData(configString, testerInterfaces);
					break;
				}
			}
			configString.add("\n");
		}

	}

	void getProtocolData(List<String> configString, List<TesterAccessInterface> testerInterfaces) {
		// Only the first non-null interface is used. The rate is multiplied by 1000, so rate 500
		// with pins 6 and 14 gives PROTOCOL,500000,6,14, followed by the network type's string
		// form.
		for (TesterAccessInterface testerInterface : testerInterfaces) {
			
			if (testerInterface == null) {
				continue;
			}
				

			StringBuilder strOut = new StringBuilder();
			strOut.append("PROTOCOL,");
			strOut.append(testerInterface.getNetworkDataRate().intValue() * 1000);
			strOut.append(',');
			strOut.append(makeNetworkPinsString(testerInterface.getPins()));
			strOut.append(',');
			strOut.append(testerInterface.getNetworkType().toString());
			configString.add(strOut.toString());

			break;
		}
	}

	void writeModulesData(ArrayList<Module> lstModules, Set<NodeResponse> dids, List<String> configString,
			boolean typeOfModule) {

		// For each module with selected signals, writes a MODULE line, then its DATA lines, then
		// its TRIGGER lines. Before the first such module a PROTOCOL line is added unless
		// typeOfModule is true, so each call writes at most one. Modules without selected signals
		// add nothing.
		boolean bFirstEntry = true;

		for (Module module : lstModules) {
			if (isAtleastOneSignalFound(module)) {
				if (!typeOfModule) {
					writeProtocolData(module.getNodeAddress(), dids, configString, bFirstEntry);
				}
				bFirstEntry = false;
				configString.add(writeDataForModule(module));
				addSignalDatainConfigString(configString, module);
			}
			for (Signal signal : this.selectedSignals) {
				if (signal.getNodeAddress() == module.getNodeAddress()) {
					writeDataForTriggerSignal(signal, configString);
				}
			}
		}
	}

	private void addSignalDatainConfigString(List<String> configString, Module module) {
		for (Signal signal : this.selectedSignals) {
			if (signal.getNodeAddress() == module.getNodeAddress()) {
				configString.add(writeDataForSignal(signal));
			}
		}
	}

	void writeCaptureSettings(List<String> configString) {
		// Writes TIMES,<pre>,<post>,60 and a newline, where post is the total duration minus the
		// pre-trigger part truncated to int; pre 10 with duration 30 gives TIMES,10,20,60. Nothing
		// is written without capture settings.
		if (this.captureSetting != null) {
			configString.add("TIMES,");
			configString.add(Integer.toString((int) this.captureSetting.getPreTriggerDuration()));
			configString.add(",");
			configString.add(
					Integer.toString(this.captureSetting.getDuration().getDuration() - (int) this.captureSetting.getPreTriggerDuration()));
			configString.add(",");
			configString.add("60");
			configString.add("\n");
		}
	}
	void writeDataIntoDisc(List<String> configString) {

		AuthorLogUtil.createAuthorLogInfo(getApplication(),"CFR Setup: Started Writing Data Into Disc");
		// Creates a new folder id on every call, joins all pieces as UTF-8 with no separators,
		// since each piece carries its own newlines, and saves them through a command. Nothing is
		// saved if no folder is created, and a failed write of one piece is logged while the rest
		// continue.
		this.cfrFolderId = CommandUtil.invokeCommand(new CreateCfr());
		InputStream stream;
		if (this.cfrFolderId != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			for (String str : configString) {
				try {
					baos.write(str.getBytes(StandardCharsets.UTF_8));
				} catch (IOException e) {
					LOG.error("write exception" + e);
				}
			}
			
			stream = new ByteArrayInputStream(baos.toByteArray());
			CommandUtil.invokeCommand(new SaveCfrConfiguration(this.cfrFolderId, stream));
		}

	}

	public CfrId getCurrentCfrId() {
		return this.cfrFolderId;
	}

	public void setUpMMLParmater() {
		loadPCMModule();
	}
	
	void createConfigData() {
		// Line order: STARTCONFIG, VIN, CALID from the PCM module parameter, TIMES, the HS1 block
		// with the PCM, then HS2, HS_CAN and MS_CAN modules, then ENDCONFIG. The PCM module is
		// loaded on demand.
		AuthorLogUtil.createAuthorLogInfo(getApplication(),"CFR Setup: Started Writing Information to File");
		List<String> configString = new ArrayList<>();
		
		VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
		Vin vin = vehicleData.getVehicle().getVin();
		
		configString.add("STARTCONFIG\n");
		configString.add("VIN: " + vin.getVin() + "\n");
		
		if(this.pcmModule == null){
			setUpMMLParmater();
		}
		String calid = CommonParamUtils.getModuleParameter(this.pcmModule, "CFR_SLEEP_MODE_CALID");
		
		LOG.info("CALID from MML: "+calid);
		configString.add("CALID," + calid + "\n");
		
		writeCaptureSettings(configString);

		ArrayList<Module> lstHS1Modules = new ArrayList<>();
		ArrayList<Module> lstHS2Modules = new ArrayList<>();
		ArrayList<Module> lstHSCANModules = new ArrayList<>();
		ArrayList<Module> lstMSCANModules = new ArrayList<>();
		// If the topology read fails, dids stays null and every module list stays empty, so the
		// output holds only the fixed PCM module block, without a PROTOCOL line.
		Set<NodeResponse> dids = null;
		try {
			
			VehicleTopology topology = vehicleData.getVehicle().getTopology();
			dids = topology.getCurrentDidList();

			
			for (Module module : getAllSelectedModules()) {
				setModulesBasedonNetwork(dids, lstHS1Modules, lstHS2Modules, lstHSCANModules, lstMSCANModules, module);
			}

		} catch (TopologyDataException e1) {
			LOG.error("exception" + e1);
		}

		checkHS1ModulesEmpty(lstHS1Modules, dids, configString);

		// adding HS2 Modules
		writeModulesData(lstHS2Modules, dids, configString, false);

		// adding HSCAN Modules
		writeModulesData(lstHSCANModules, dids, configString, false);

		// adding MSCAN Modules
		writeModulesData(lstMSCANModules, dids, configString, false);

		configString.add("ENDCONFIG");
		configString.add("\n");
		writeDataIntoDisc(configString);
	}
	
	private void groupModulesBasedonNetwork(NodeResponse nr, ArrayList<Module> lstHS1Modules,
			ArrayList<Module> lstHS2Modules, ArrayList<Module> lstHSCANModules, ArrayList<Module> lstMSCANModules,
			Module module) {
		// A module on several networks goes to the first match in the order HS1, HS2, HS_CAN,
		// MS_CAN; a module on none of these is left out of the file.
		Set<NetworkType> networkTypes = nr.getNode().getNetworks();
		if (networkTypes.contains(NetworkType.HS1)) {
			lstHS1Modules.add(module);
			LOG.info("Adding HS1");
		} else if (networkTypes.contains(NetworkType.HS2)) {
			lstHS2Modules.add(module);
			LOG.info("Adding HS2");
		} else if (networkTypes.contains(NetworkType.HS_CAN)) {
			lstHSCANModules.add(module);
			LOG.info("Adding HSCAN");
		} else if (networkTypes.contains(NetworkType.MS_CAN)) {
			lstMSCANModules.add(module);
			LOG.info("Adding MSCAN");
		}
	}
	
	private void setModulesBasedonNetwork(Set<NodeResponse> dids, ArrayList<Module> lstHS1Modules,
			ArrayList<Module> lstHS2Modules, ArrayList<Module> lstHSCANModules, ArrayList<Module> lstMSCANModules,
			Module module) {
		// Only the first response with the module's node address counts; a module with no response
		// is left out.
		for (NodeResponse nr : dids) {

			if (nr.getNode().getAddress() == module.getNodeAddress()) {
				groupModulesBasedonNetwork(nr, lstHS1Modules, lstHS2Modules,lstHSCANModules, lstMSCANModules, module);
				break;
			}
		}
	}
	
	private void checkHS1ModulesEmpty(ArrayList<Module> lstHS1Modules, Set<NodeResponse> dids, List<String> configString) {
		// With no HS1 module selected, the protocol comes from the response for node 2016,
		// followed by the fixed PCM block.
		if (lstHS1Modules.isEmpty()) {
			// adding protocol and PCM
			writeProtocolData(2016, dids, configString, true);
			writePCMData(dids, configString);
		} 
		else if (!lstHS1Modules.isEmpty()) {
			checkPCMModuleInHS1(lstHS1Modules, dids, configString);
		}
	}
	
	private void checkPCMModuleInHS1(ArrayList<Module> lstHS1Modules, Set<NodeResponse> dids, List<String> configString) {
		// When the PCM is not among the HS1 modules, the fixed PCM block with node 2016's protocol
		// comes first, and the HS1 modules follow with no protocol line of their own. Otherwise
		// the first HS1 module with signals supplies the protocol.
		if (!lstHS1Modules.contains(this.pcmModule)) {
			// adding protocol and PCM
			writeProtocolData(2016, dids, configString, true);
			writePCMData(dids, configString);
			// Add additional modules to HS1, followed by HS2 modules
			writeModulesData(lstHS1Modules, dids, configString, true);
		} 
		else {
			// Protocol will come from HS1 network
			writeModulesData(lstHS1Modules, dids, configString, false);
		}
	}

	private void writePCMData(Set<NodeResponse> dids, List<String> configString) {
		// Writes a fixed module at node address 2016 with one fixed ignition switch signal; dids
		// is not used.
		Module module = new Module(2016, "PCM");
		configString.add(writeDataForModule(module));
		// Ignition switch signal of the PCM
		Signal ign = new Signal(235, 42079, "IGN_SW", 26, 26, "GGDS", module, null, "Ignition switch", null);
		configString.add(writeDataForSignal(ign));
	}	
	
	void writeDataForTriggerSignal(Signal signal, List<String> configString)
	{
		// For each trigger setting, a line is written only when the setting's node address and id
		// match this signal and its trigger type is not NONE. Format:
		// TRIGGER,<id>,<DID>,<code>,<first>,<second>,0 followed by a newline.
		for (Map.Entry<SignalId, SignalLiveDisplayConfiguration> entry : this.signalConfigMap.entrySet()) {
			SignalId sig = entry.getKey();
			SignalLiveDisplayConfiguration sigConf = entry.getValue();
			boolean isBitmapped = false;
			boolean enumeratedSameLsbMsb = false;
			boolean enumeratedDiffLsbMsb = false;
			boolean packetedToEncode = false;
			

			// Resolved inside the loop, so these lookups run once per entry, even for entries that
			// belong to other signals.
			DidType didType = Common.getSignalMdxDidType(signal, getApplication());
			if (didType == DidType.BITMAPPED) {
				isBitmapped = true;
			}
			MdxHelper mdxHelper = Common.getMDXHelper(signal.getNodeAddress(), getApplication());
			try {
				// A resolution failure leaves all type flags false, so the value is handled as a
				// plain numeric or state value.
				DataType dataType = mdxHelper.getDidDataType(signal.getName(), signal.getLsb(),signal.getMsb());
				if (dataType == DataType.ENUMERATED) {
					if (signal.getLsb() == signal.getMsb()) {
						enumeratedSameLsbMsb = true;
					} else {
						enumeratedDiffLsbMsb = true;
					}
				} else if (didType == DidType.PACKETED) { 
					packetedToEncode = true;
					LOG.info("Did is a Packeted unsigned/signed type");
				}
			} catch (MdxResolutionException e) {
				LOG.info("MdxResolutionException Error", e);
			}
			
			if (sigConf.getTriggerType() != RangeLimitsType.NONE) {
				StringBuilder strOut = new StringBuilder();
				if(sig.getNodeAddress() == signal.getNodeAddress() && sig.getId().equals(signal.getSignalId())){
					strOut.append("TRIGGER," + sig.getId() + ",");

					// Pads a three-digit DID to four digits, so 0x1A2 is written as 0x01A2; other
					// lengths are written unpadded.
					if(Integer.toHexString(signal.getName()).length() == 3){
						strOut.append("0x0" + Integer.toHexString(signal.getName()).toUpperCase(Locale.US));
					}
					else{
							strOut.append("0x" + Integer.toHexString(signal.getName()).toUpperCase(Locale.US));
							}
					strOut.append(",");
					
					// The units group picks state handling for Status, Data bytes, Text and Fault,
					// and numeric handling for everything else.
					String mdlSignalValue = signal.getParameter("UNITS_GROUP").getValue();
					
					String trigger = "";
					
					int formatTrigger = 0;
					
					LOG.info("Trigger: Transition");
					LOG.info("State PID");
					
					LOG.info("Equal or Not Equal: " + sigConf.isStateNotEqualTo());
					LOG.info("Selected State: " + sigConf.getSelectedState());
										
					
					//Transition Type Trigger
					if (sigConf.isTransition()) {
						// Transition triggers on states use 0x00 for equal (format 1) and 0x5 for
						// not equal (format 2); numeric signals take a code from the range type,
						// 0xXX for any other type, and stay in format 0.
						if ((mdlSignalValue.equals("Status")) || (mdlSignalValue.equals("Data bytes")) || (mdlSignalValue.equals("Text")) || mdlSignalValue.equals("Fault")) {
							
							formatTrigger = 1;
							if (!sigConf.isStateNotEqualTo()) {
							strOut.append("0x00"); //Bits change
							formatTrigger = 1;
							} else {
							strOut.append("0x5"); //State Not Equal To change
							formatTrigger = 2;
							}
							
						} 
						
						else {
							LOG.info("Numerical PID:" + sigConf.getTriggerType());
							switch(sigConf.getTriggerType()) {
							case UPPER:
								strOut.append("0x3");
								break;
							case LOWER:
								strOut.append("0x4");
								break;
							case INSIDE:
								strOut.append("0x6");
								break;
							case OUTSIDE:
								strOut.append("0x5");
								break;
							default:
								trigger = "0xXX";
								strOut.append(trigger);
								break;
							}
						}
					} 
					
					//Level Type Trigger
					else if (!sigConf.isTransition()) {
						// Level triggers split the same way, with 0x0C and 0x5 for states and 0x8,
						// 0x9, 0x0B and 0x0A for upper, lower, inside and outside.
						if ((mdlSignalValue.equals("Status")) || (mdlSignalValue.equals("Data bytes")) || (mdlSignalValue.equals("Text")) || mdlSignalValue.equals("Fault")) {
							
							formatTrigger = 1;
							
							if (!sigConf.isStateNotEqualTo()) {
							strOut.append("0x0C"); //Bits change
							formatTrigger = 1;
							} else {
							strOut.append("0x5"); //State Not Equal To change
							formatTrigger = 2;
							}
							
						} 
						
						else
						{
						LOG.info("Numerical PID:" + sigConf.getTriggerType());
						
						switch(sigConf.getTriggerType()) {
							case UPPER:
								strOut.append("0x8");
								break;
							case LOWER:
								strOut.append("0x9");
								break;
							case INSIDE:
								strOut.append("0x0B");
								break;
							case OUTSIDE:
								strOut.append("0x0A");
								break;
							default:
								trigger = "0xXX";
								strOut.append(trigger);
								break;
							}
						}
					}	
						
						// Format 0 writes encoded limits: UPPER gives upper,0, LOWER gives
						// lower,0, and any other type gives lower,upper. Packeted DIDs are scaled
						// by parseMDL2Data from the master DID list; all others go through
						// getEncodedValue.
						if(formatTrigger == 0) 
						{
							//Trigger Upper Limit or Lower Limit Comparison					
						if(sigConf.getTriggerType() == RangeLimitsType.UPPER){
							strOut.append(",");
							if(packetedToEncode){
								strOut.append(parseMDL2Data(sigConf.getUpperLimit(),signal));
							}
							else{
							strOut.append(getEncodedValue(sigConf.getUpperLimit(),signal));
							}
							strOut.append(",");
							strOut.append("0");
						
						}
						
						else if(sigConf.getTriggerType() == RangeLimitsType.LOWER){
							strOut.append(",");
							if(packetedToEncode){
								strOut.append(parseMDL2Data(sigConf.getLowerLimit(),signal));
							}
							else{
							strOut.append(getEncodedValue(sigConf.getLowerLimit(),signal));
							}
							strOut.append(",");
							strOut.append("0");
						}
						
						else {
							strOut.append(",");
							if(packetedToEncode){
								strOut.append(parseMDL2Data(sigConf.getLowerLimit(),signal));
							}else{
							strOut.append(getEncodedValue(sigConf.getLowerLimit(),signal));
							}
							strOut.append(",");
							if(packetedToEncode){
								strOut.append(parseMDL2Data(sigConf.getUpperLimit(),signal));
							}else{
							strOut.append(getEncodedValue(sigConf.getUpperLimit(),signal));
							}
						}  
						
					} else if (formatTrigger == 1) {
						
						//Bits Changed and formatTrigger
						if (!isBitmapped && !enumeratedSameLsbMsb) {
							// In format 1 (equal state), a plain signal writes the state in
							// decimal followed by 0. A multi-bit enumerated signal writes the
							// state as hex padded to two digits, so 5 gives 0x05 and 26 gives
							// 0x1a; a state of 256 or more leaves the value empty.
							if (!enumeratedDiffLsbMsb) {
								strOut.append(",");
								strOut.append(Integer.toString(sigConf.getSelectedState()));
								strOut.append(",");
								strOut.append("0");

							} else {
								//edit for enumerated as well
								strOut.append(",");
								
								String selectedState = Integer.toHexString(sigConf.getSelectedState());
								String toPrint = "";
								
								if(selectedState.length() == 1) {
									toPrint = "0x0" + selectedState;
								} else if(selectedState.length() == 2) {
									toPrint = "0x" + selectedState;
								}
								strOut.append(toPrint);
								strOut.append(",");
								strOut.append("0");
							}	
						} else {
							
							// Bitmapped or single-bit enumerated: a nonzero state sets the single
							// bit msb mod 8, so msb 13 gives shift 5 and 0x20, and msb 2 gives
							// 0x04; a zero state writes 0x00. The second value is 0.
							strOut.append(",");
							int newBin = 0;
							
							if(sigConf.getSelectedState() != 0) {
								
								int msb = signal.getMsb();
								int shift = -1;
								
								shift = (msb % 8);
								
								// Trigger
								newBin = newBin ^ (1 << shift);
								
								LOG.info(Integer.toBinaryString(newBin));
								LOG.info(Integer.toHexString(newBin));
								if(shift > 3) {
									//Lower Limit
									strOut.append("0x"+Integer.toHexString(newBin));
									
									//Upper Limit
									strOut.append(",");
									strOut.append(0);
								} else {
									//Lower Limit
									strOut.append("0x0"+Integer.toHexString(newBin));
									
									//Upper Limit
									strOut.append(",");
									strOut.append(0);
								}
							} else {
								
								//Lower Limit
								strOut.append("0x00");
								
								//Upper Limit
								strOut.append(",");
								strOut.append(0);
							}
						}
					} else {
					
					// Format 2 (not equal) uses formatString2, which writes the value into both
					// limit fields.
					formatString2(strOut, signal, sigConf, isBitmapped, enumeratedSameLsbMsb, enumeratedDiffLsbMsb);
					}
					// Every TRIGGER line ends with a trailing 0 field.
					strOut.append(",");
					strOut.append("0");
					strOut.append("\n");
					configString.add(strOut.toString());
				} 
			}
		}
	}


	private void formatString2(StringBuilder strOut, Signal signal, SignalLiveDisplayConfiguration sigConf,
			boolean isBitmapped, boolean enumeratedSameLsbMsb, boolean enumeratedDiffLsbMsb) {
		// Same value rules as format 1, but the value fills both limit fields: state 3 on a plain
		// signal gives ,3,3, and on a bitmapped signal with msb 4 it gives ,0x10,0x10.
		if (!isBitmapped && !enumeratedSameLsbMsb && !enumeratedDiffLsbMsb) {
			strOut.append(",");
			strOut.append(Integer.toString(sigConf.getSelectedState()));
			strOut.append(",");
			strOut.append(Integer.toString(sigConf.getSelectedState()));
		} else if (!isBitmapped && !enumeratedSameLsbMsb) {
			//edit for enumerated as well
			strOut.append(",");
			
			String selectedState = Integer.toHexString(sigConf.getSelectedState());
			String toPrint = "";
			
			if(selectedState.length() == 1) {
				toPrint = "0x0" + selectedState;
			} else if(selectedState.length() == 2) {
				toPrint = "0x" + selectedState;
			}
			strOut.append(toPrint);
			strOut.append(",");
			strOut.append(toPrint);
		} else {
			strOut.append(",");
			int newBin = 0;
			
			if(sigConf.getSelectedState() != 0) {
				
				int msb = signal.getMsb();
				int shift = -1;
				
				shift = (msb % 8);
				// Trigger
				newBin = newBin ^ (1 << shift);
				if(shift > 3) {
					//Lower Limit
					strOut.append("0x"+Integer.toHexString(newBin));
					
					//Upper Limit
					strOut.append(",");
					strOut.append("0x"+Integer.toHexString(newBin));
				} else {
					
					//Lower Limit
					strOut.append("0x0"+Integer.toHexString(newBin));
					
					//Upper Limit
					strOut.append(",");
					strOut.append("0x0"+Integer.toHexString(newBin));
				}
			} else {
				
				//Lower Limit
				strOut.append("0x00");
				
				//Upper Limit
				strOut.append(",");
				strOut.append("0x00");
			}
		} 
	}

	
	//helper tool to do the math from Lua side
	@SuppressFBWarnings
	private String parseMDL2Data(double rawValueDef, Signal signal)
		{
			// Scales a physical limit to a raw hex value using the master DID list XML under the
			// data directory. A first pass finds the line naming this DID in uppercase hex (three
			// digits padded to four) with the given lsb and msb, and takes its converter-id. A
			// second pass finds that converter and reads denominator, numerator and offset from
			// the second, third and fourth lines after it.
			int denominator = 1;
			int numerator = 1;
			double offset = 0;
			BufferedReader reader = null;

			try {
		
				int lsb = signal.getLsb();
				int msb = signal.getMsb();
				int didId = signal.getName();
		
				String did = Integer.toHexString(didId);
				did = did.toUpperCase();
				
				if(did.length() == 3){
					did = "0" + did;
				}
				String didString = "did-name=" + "\"0x" + did+"\"";
				String lsbString = "lsb=" + "\"" + lsb+ "\"";
				String msbString = "msb=" + "\"" + msb + "\"";
		
				String folderName = "master_did_list2";
				String dirLocation = Installation
						.getDataDirectory().toString() + "\\" + folderName + "\\" + "MASTER_DID_LIST2.xml";
				
				File file = new File(dirLocation); 
				reader = new BufferedReader(new FileReader(file));
				String s = reader.readLine();
		
				// reading the file
				while (s != null) {
					if (s.contains(didString) && s.contains(lsbString) &&s.contains(msbString)) {
						break;
					}
					s = reader.readLine();
				}
		
				// grabbing the converter id
				Pattern p = Pattern.compile(".*converter-id=\"(.*?)\"");
				Matcher m = p.matcher(s);
				m.find();
				String converterId = m.group(1);
				// going to the converter section
				reader.close();
				reader = new BufferedReader(new FileReader(file));
				s = reader.readLine();
		
				while (s != null) {
					if (s.contains("<mdl2:converter id=\"" + converterId + "\"")) {
						s = reader.readLine();
						s = reader.readLine();
						p = Pattern.compile(".*>(.*?)<");
						m = p.matcher(s);
						m.find();
						denominator = Integer.parseInt(m.group(1));
						s = reader.readLine();
						p = Pattern.compile(".*>(.*?)<");
						m = p.matcher(s);
						m.find();
						numerator = Integer.parseInt(m.group(1));
						s = reader.readLine();
						p = Pattern.compile(".*>(.*?)<");
						m = p.matcher(s);
						m.find();
						offset = Double.parseDouble(m.group(1));
						s = reader.readLine();

						break;
					}
					s = reader.readLine();
				}
			} catch (Exception e) {
				// Any failure keeps the defaults 1, 1 and 0, so the limit is only rounded.
				LOG.error("",e);
				LOG.info("The MDL2 parser in CFR didnt work:{}", e.getMessage());
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						LOG.error("", e);
					}
				}
			}
		
			// Result is round((value - offset) * denominator / numerator) in uppercase hex: value
			// 100, offset -40, denominator 4 and numerator 1 give 560, written 0x230. A negative
			// result prints as eight-digit two's complement, so -1 gives 0xFFFFFFFF.
			double newVal  = rawValueDef - offset;
			newVal = newVal*denominator;
			newVal =newVal/numerator;
			int newValInt = (int) Math.round(newVal);
			String hexNewVal = Integer.toHexString(newValInt);
			hexNewVal = hexNewVal.toUpperCase();
			hexNewVal = "0x"+ hexNewVal;
		return hexNewVal;
		}

	
	/* uses runtime Signal, creates an ApplicationSignal */
	public String getEncodedValue(double rawValueDef, Signal signal){
	    // Encodes a limit with the codec of the signal's comms converter: Double targets take the
	    // value as it is, and other targets take it truncated to int, so 12.9 becomes 12. The byte
	    // collection's text is reduced to its letters and digits and prefixed with 0x. A fake
	    // connection, a missing converter, or an encoding or comms error gives 0x0000.
	    try {
	        	
	    	ApplicationSignal appSignal = new ApplicationSignal(signal); 
	    	CommsConverter<?> conveterSig = getCommsService().createConverter(appSignal.getDiagnosticSignal());
	        
	        if(Boolean.valueOf(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))){
	            return "0x0000";
	        }
	        
	        if(conveterSig == null){
	            LOG.info("Converter is null");
	            return "0x0000";
	        }
	        
	        String className = conveterSig.getTargetType().getName(); // gets class name
	        if(className.equals("java.lang.Double")){
	            Codec<Double> codec = (Codec<Double>)conveterSig.getCodec();
	            ByteCollection rawValueTwo = codec.encode(rawValueDef);
	            LOG.info("1st Hello: "+rawValueTwo.toString()); 
	            StringBuilder sb = new StringBuilder();
	            String temp = rawValueTwo.toString();

	            for (char x : temp.toCharArray()) {

	                if (Character.isLetterOrDigit(x)) {
	                    sb.append(x); 
	                }
	            }

	            String result = sb.toString();
	            LOG.info(result);
	            return ("0x" + result);
	        }
	        else{
	            Codec<Integer> codec = (Codec<Integer>) conveterSig.getCodec();
	            ByteCollection rawValueTwo = codec.encode((int)rawValueDef);
	            LOG.info("2nd Hello: "+rawValueTwo.toString()); 
	            StringBuilder sb = new StringBuilder();

	            String temp = rawValueTwo.toString();

	            for (char x : temp.toCharArray()) {

	                if (Character.isLetterOrDigit(x)) {
	                    sb.append(x); 
	                }
	            }

	            String result = sb.toString();
	            LOG.info(result);
	            return ("0x" + result);
	        }
	    } catch (DataEncodingException| FdtCommsException e) {
	        LOG.info("I don't have a good feeling about this");
	    }
	    return ("0x0000");
	}
	
	
	String writeDataForSignal(Signal signal) {
		// Writes DATA,<id>,<DID>,<rapid>,<pinged>,<size>,<lsb>,<msb> and a newline. Rapid is 1
		// only when the module's DATALOGGER_RAPID_DATA is true and the signal's
		// DATALOGGER_ALGORITHM is not NO_RAPID_RATE; pinged is 1 after a datalogger launch. For
		// example, id 7 with DID 0x1A2, size 2 and bits 0 to 15 on a non-rapid module gives
		// DATA,7,0x01A2,0,0,2,0,15.
		StringBuilder strOut = new StringBuilder();
		long signalMdxDidSize = Common.getSignalMdxDidSize(signal, getApplication());
		String rapidDataPackets = CommonParamUtils.getModuleParameter(signal.getModule(), "DATALOGGER_RAPID_DATA");
		
		LOG.info(signal.getModule().toString()+"  "+rapidDataPackets);
		
		strOut.append("DATA," + signal.getSignalId() + ",");
		
		if(Integer.toHexString(signal.getName()).length() == 3){
			strOut.append("0x0" + Integer.toHexString(signal.getName()).toUpperCase(Locale.US));
		}
		else{
				strOut.append("0x" + Integer.toHexString(signal.getName()).toUpperCase(Locale.US));
				}
		
		
		strOut.append(",");
		
		if (rapidDataPackets.equals("true")) {
			if (signal.getParameter("DATALOGGER_ALGORITHM") != null
					&& signal.getParameter("DATALOGGER_ALGORITHM").getValue().equals("NO_RAPID_RATE")) {
				strOut.append("0");
				LOG.info("Rapid Rate Module - Not PID");
			} else {
				strOut.append("1");
				LOG.info("Rapid Rate Module - PID");
			}
		} else {
			strOut.append("0");
			LOG.info("Not Rapid Rate Module");
		}

		strOut.append(",");

		String strPinged = "0";
		if(SendDataToCfrSingleton.getInstance().isInvokeFromDL()){
			strPinged = "1";
		}

		strOut.append(strPinged);
		strOut.append(",");

		strOut.append(signalMdxDidSize);
		strOut.append(",");
		strOut.append(signal.getLsb());
		strOut.append(",");
		strOut.append(signal.getMsb());
		strOut.append("\n");
		
		return strOut.toString();
	}

	String writeDataForModule(Module module) {
		// Writes MODULE,<acronym>,0x<address>,<rapid>,<spec> and a newline; address 2016, for
		// example, is written as 0x7E0. Rapid is 1 when DATALOGGER_RAPID_DATA is true and
		// DATALOGGER_2A_PRIORITY is 1 or 2. A null parameter value raises NullPointerException,
		// which is caught and yields 0.
		String modName = module.getAcronym();
		LOG.info("Module Acronym Id: " + modName);
		StringBuffer strModule = new StringBuffer();
		strModule.append("MODULE,");
		strModule.append(modName + ",");
		strModule.append("0x" + Integer.toHexString(module.getNodeAddress()).toUpperCase(Locale.US) + ",");
		try {
			String rapidDataPackets = CommonParamUtils.getModuleParameter(module,
					"DATALOGGER_RAPID_DATA");
			if (rapidDataPackets.equals("true")) {
				// CHECKING FOR PRIORITY
				String rapidDataPriority = CommonParamUtils.getModuleParameter(module,
						"DATALOGGER_2A_PRIORITY");
				if (rapidDataPriority.equals("1") || rapidDataPriority.equals("2")) {

					strModule.append("1");
					LOG.info("MML Rapid Module: " + rapidDataPackets + "Priority: " + rapidDataPriority);

				} else {

					strModule.append("0");
					LOG.info("MML Rapid Module: " + rapidDataPackets + "Low Priority: " + rapidDataPriority);
				}
			} else {
				strModule.append("0");
				LOG.info("MML NOT Rapid Module - Null: " + rapidDataPackets);
			}
		} catch (NullPointerException e) {
			LOG.error( "Exception Occured",e);
			LOG.info("Default No Rapid Rate");
			strModule.append("0");
		}
		strModule.append(",");

		appendSpectoModule(module, strModule);
		strModule.append("\n");

		return strModule.toString();
		
	}

	private void appendSpectoModule(Module module, StringBuffer strModule) {
		
		// A GGDS spec gives 0x8F and any other spec gives 0xFF00. With no spec, node 2016 still
		// gets 0x8F, and other nodes leave the field empty after the comma.
		if (module.getSpec() != null) {
			strModule.append(module.getSpec().equals("GGDS") ? "0x8F" : "0xFF00");
		} else if(module.getSpec() == null && module.getNodeAddress() == 2016) {
			strModule.append("0x8F");
		}
	}

	public void setRapidRateNode(int nodeAddr, RapidRate rapidRate) {
		// Only the first RapidRate stored for a node is kept.
		if (!this.possibleRapidRateMap.containsKey(nodeAddr)) {
			this.possibleRapidRateMap.put(nodeAddr, rapidRate);
		}
	}

	RapidRate getRapidRateNode(int nodeAddr) {
		// Returns null for a node with no stored RapidRate.
		RapidRate rapidRate = null;
		if (this.possibleRapidRateMap.containsKey(nodeAddr)) {
			rapidRate = this.possibleRapidRateMap.get(nodeAddr);
		}

		return rapidRate;
	}

	public void doSetup() {
		
	// Creates the setup screen on first use and shows it on every call.
	if (this.cfrSetup == null) {
			this.cfrSetup = new CfrSetup(this);
		}
		this.cfrSetup.showScreen();
	}

	public void showFinalHookup() {
		// Skipped once appStop is set by stopApp or by the continue-with-files choice.
		if (!this.appStop) {
		        getHookupHelper().showGeneralHookupScreen(getHookupScreenName(false));
		}
	}

	public void setSignalConfigMap(Map<SignalId, SignalLiveDisplayConfiguration> signalConfigMap) {
		this.signalConfigMap = signalConfigMap;
	}

	public Map<SignalId, SignalLiveDisplayConfiguration> getSignalConfigMap() {
		return this.signalConfigMap;
	}

	public void setCaptureSettings(CFRCaptureSettings capSet) {

		this.captureSetting = capSet;
	}

	public CFRCaptureSettings getCaptureSetting() {
		return this.captureSetting;
	}

	public void stopApp() {

		// Marks the session stopped and disconnects the device. The device object is dropped, so
		// later work needs getDeviceComms or startCFR to create a new one.
		this.appStop = true;
		if (this.deviceObject != null) {
			this.deviceObject.disconnect();
			this.deviceObject = null;
		}
	}

	public boolean cfrRecordingFileSlectedConfiguration(String userSelection) {
		// continueWithConfigFiles starts the upload asynchronously, and exitApplication stops the
		// app. deleteConfigFiles deletes all device files and, on failure, offers one retry:
		// success returns true, a second failure shows a message, and cancel shows a closing
		// message and stops the app. Only a successful retry returns true.
		this.strUserSelection = userSelection;
		if (userSelection.equals("continueWithConfigFiles")) {
			startCFRUpload();
		}
		if (userSelection.equals("exitApplication")) {
			stopApp();
		} else if (userSelection.equals("deleteConfigFiles")) {
			if (deleteCFRrecordingFiles()) {
				LOG.info("deleteCFRrecordingFiles");
			} else {
				if (retryPopUp()) {
					if (deleteCFRrecordingFiles()) {
						String[] messages = new String[1];
						messages[0] = "cfr.removal.successful";
						DisplayUtils.asyncExec(new RunnableImpl(messages));
						LOG.info("returning to module select screen");
						return true;
					} else {
						String[] messages = new String[1];
						messages[0] = "cfr.retry.unsuccessful";
						DisplayUtils.asyncExec(new RunnableImpl(messages));
					}
				} else {
					String[] messages = new String[1];
					messages[0] = "cfr.closing.application";
					DisplayUtils.asyncExec(new RunnableImpl(messages));
					stopApp();
				}
			}
		}
		return false;
		
	}
	
	boolean retryPopUp() {
		// Cancel-or-retry popup; the caller treats true as retry.
		String[] messages = new String[1];
		messages[0] = Translator.getMessage("cfr.removal.unsuccessful");
		return SimplePopupRunnable.showPopup("cfr.retry", messages, "fdt.cancel", "fdt.retry", true);
	}

	public boolean deleteCFRrecordingFiles() {
		
		// Deletes every listed device file and lists again. No files left returns true; fewer than
		// before repeats the whole deletion; an unchanged or larger count returns false. A device
		// error is logged, recorded as a high-severity application error and closes the
		// application, then false is returned.
		try {
			this.clientInfoItems = this.deviceObject.getVciDevice().getClientInfoList();
			if (this.clientInfoItems != null && this.clientInfoItems.length > 0) {
				for (ClientInfoItem cl : this.clientInfoItems) {
					this.deviceObject.getVciDevice().deleteClientInfo(0, cl.getClientInfoId(), cl.getClientInfoLocation());
				}
			}
			ClientInfoItem[] remainingItems = this.deviceObject.getVciDevice().getClientInfoList();
			if( remainingItems.length==0)
			{
				return true;
			}
			else if (this.clientInfoItems != null && remainingItems.length < this.clientInfoItems.length)
			{
				return deleteCFRrecordingFiles();
			}
		} catch (ApiCallException | DeviceException e) {
			LOG.error("Deleting recordings from Device Failed  !!", e);
			AuthorLogUtil.createAuthorErrorLogSnapshot(getApplication(), "CFR Setup App Check Existing files are deleted in device While Writing new files to device", e);
			AuthorLogUtil.storeApplicationError(getApplication(), e, ApplicationState.APP_ERROR, Severity.HIGH, ApplicationStateSubtype.DEVICE_READ_OR_WRITE_ERROR);
			AuthorLogUtil.closeApplication(getApplication());
		}
		return false;
	}

	public void deleteCFRTempDirectory() {
		
		// A missing directory is no error for FileUtils.deleteDirectory; other failures are only
		// logged.
		try {
			FileUtils.deleteDirectory(new File(this.cfrdir));
		} catch (IOException e) {
			LOG.info("cfr directory deletion failed");
		}
	}

	void startCFRUpload() {
		// Posts the upload launch to the display thread without waiting for it to run.
		DisplayUtils.asyncExec(new Runnable() {
			
			@Override
			public void run() {
				runToolboxCFRUploadApplication();
			}

		});
	}

	void runToolboxCFRUploadApplication() {

		// Stops all tools of the complex application, waits 2500 ms, then asks the datalogger
		// singleton to start the upload application.
		getComplexToolApplication().stopAll();
		try {
			Thread.sleep(2500);
		} catch (InterruptedException e) {
			LOG.error(e.getMessage(),e);
		}
		SendDataToCfrSingleton cfrLaunchObj = SendDataToCfrSingleton.getInstance();

		if (cfrLaunchObj != null) {
			cfrLaunchObj.startCFRUploadApp();
		}
	}

	//USED FOR CFR
	public Converter<?> getConverter(Signal signal) {

		// Uses the user's cached unit when there is one, otherwise the default converter; any
		// failure yields null.
		Object o = null;
		Unit cachedUnit = Common.getUserUnit(signal, getApplication());
		try {
			if (cachedUnit != null) {
				o = getCommsService().createUnitConverter(signal, cachedUnit);
			} else {
				o = getCommsService().createConverter(signal);
			}
		} catch (Exception e) {
			LOG.error("PY Converter Failed: " +e.getMessage(),e);
		}
		
		return (Converter<?>) o;
	}

	 /**
	  * On failure, shows the not-connected popup on the UI thread and blocks until it closes.
	  * Returns the stored flag, which each call clears and a success sets.
	  */
	 private boolean checkDeviceConnection()
	    {
	        // Cleared first, so a failed attempt reports false even after an earlier success.
	        this.isDeviceConnected = false;
	        if (this.deviceObject.prepareDeviceConnection())
	        {                      	
	            this.isDeviceConnected = true;
	        }
	        else
	        {
	        	// On failure, the busy screen is closed before the popup opens.
	        	if( this.busyScreen !=null) this.busyScreen.closeBusyScreen();
	        	DisplayUtils.syncExec(new Runnable() {

					@Override
					public void run() {
						// Retry is offered only when the selected.device.start system property is
						// set; it runs this method again from the display thread, and that result
						// overwrites isDeviceConnected, which the outer call returns. Cancel sets
						// showHookUp for startCFR, and opening the device explorer sets
						// isDeviceManagerOpen for isDeviceReadyToProceed.
						String vciDevice = System.getProperty("selected.device.start");
						final boolean enableRetryButton = vciDevice != null;
						final DeviceNotConnectedPopUp popup = new DeviceNotConnectedPopUp(enableRetryButton);
						popup.setListener(new DeviceNotConnectedPopUp.UserActionListener() {

							@Override
							public void onResult(DeviceNotConnectedPopUp.Result result) {
								
								if(enableRetryButton && result == DeviceNotConnectedPopUp.Result.RETRY)
				                {
				                	popup.dispose();
				                	checkDeviceConnection();
				                }

								else if(result == DeviceNotConnectedPopUp.Result.CANCEL)
								{
									showHookUp = true;
									isDeviceConnected = false;
								}
								else if(result == DeviceNotConnectedPopUp.Result.OPEN_DEVICE_EXPLORER)
				                {
				                	isDeviceManagerOpen = true;
				                	popup.dispose();
				                	}
							}

						});
				        popup.doModal();
					}});
	        }

	        return this.isDeviceConnected;
	    }

	public void closeSystemParamSelect() {
		// Skipped in test mode, where the datalogger view is left alone.
		if (!this.isTest) {
			DataLoggerApplicationView.getSingleton(true).closeSystemParamSelect();
		}
	}

	public Map<SignalId, SignalLiveDisplayConfiguration> getRetrievedSignalConfigMap() {
		return this.retrievedSignalConfigMap;
	}

	public void setRetrievedSignalConfigMap(Map<SignalId, SignalLiveDisplayConfiguration> retrievedSignalConfigMap) {
		this.retrievedSignalConfigMap = retrievedSignalConfigMap;
	}
	
	
	public void startEmbeddedApp(BusyScreen busyscreen)
	{
		// Requires a device object; starts the embedded application with the given busy screen,
		// then connects.
		this.deviceObject.startEmbeddedApplication(busyscreen);
		this.deviceObject.connect();
					
	}
	
	/*
	 * Reads the CFRDataSummary.sum downloaded from the VCI to find out whether the
	 * recordings were already uploaded, then removes the temporary cfr directory.
	 */

	private void handleCFRSummaryFile(String cfrDataDirectory)
	{
		// Any line containing Uploaded = 1 sets hasUploaded, and nothing here clears it. The local
		// cfr directory is removed afterwards whether or not the read succeeded.
		try {
	        	Reader fileReader = new InputStreamReader(new FileInputStream(cfrDataDirectory), StandardCharsets.UTF_8);
			
	            BufferedReader bufferReader = new BufferedReader(fileReader);
	            String line = null;
				try {
					while ((line = bufferReader.readLine()) != null) {
						
						if (line.contains("Uploaded = 1")) {
							this.hasUploaded = true;
						}
					}
				} finally {
					bufferReader.close();
				}
	        } catch (IOException e) {
				LOG.error("Error reading file " + cfrDataDirectory,e);
			}
	        
	        try {
				FileUtils.deleteDirectory(new File(this.cfrdir));
			} catch (IOException e) {
				LOG.info("cfr directory deletion failed",e);
		}
		
	}
	
	/**
	 * Acts only for tool G1847348. It sets the running flag, returns if that tool already owns the
	 * baton, and otherwise takes the baton, refreshes the module screen and, outside test mode,
	 * clears the datalogger and strategy flags. A refused baton marks the listener lock-free.
	 */
	@Override
	public void toolChangeNotification(String strTool) {

		if (strTool.compareToIgnoreCase("G1847348") == 0) {
			
            DetermineHmiRDStrategy.setCFRRunning(true);
			CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
			BatonOwner batonOwner = cmdInvoker.invoke(new GetBatonOwner());
			if (null != batonOwner && null != batonOwner.getApplication()
					&& batonOwner.getApplication().getProcUid().equalsIgnoreCase("G1847348")) {
				return;
			}
			ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener
					.getInstance(getApplication().getProcUid());
			if (BatonManager.acquireApplicationBaton(getApplication(), false, applicationBatonListener)) {
				ToolboxManagerSingleton.getInstance().refreshModuleScreen();
				if(!isTest) {
            		DataLoggerApplicationView.setCfrFlag(false);
            		DetermineNewHmiRDStrategy.setCfrFlag(false);
            		DetermineHmiRDStrategy.setCfrFlag(false);
            	}
					
			}
			else {
				applicationBatonListener.setLockFreeStatus(true);
				return;
			}
					
		}
		
		LOG.debug("Tool change notification received.");

	}

	/**
	 * Ignored; no action is taken.
	 */
	@Override
	public void toolReleaseResourceNotification(String strTool) {
	}

	/**
	 * Register tool change listener.
	 */
	private void registerToolChangeListener() {
		try {
			CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
			if (cmdInvoker != null) {
				cmdInvoker.invoke(new RegisterToolChangeListener(this));
			}
		} catch (CommandInvokerException e) {
			LOG.error("Failed to call RegisterToolChangeListener!", e);
		}
	}

	/**
	 * De-register tool change listener.
	 */
	private void deregisterToolChangeListener() {
		try {
			CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
			if (cmdInvoker != null) {
				cmdInvoker.invoke(new DeregisterToolChangeListener(this));
			}
		} catch (CommandInvokerException e) {
			LOG.error("Failed to call DeregisterToolChangeListener!", e);
		}
	}

	public void registerNonAppReleaseFocusCommandReceiver() {
		// Registers only when a command invoker is available.
		LOG.debug("Register NonAppReleaseFocusCommandReceiver...");
        
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
        	commandInvoker.registerReceiver(NonAppReleaseFocusCommandReceiver.class, this);
        }


	}

	public void deregisterNonAppReleaseFocusCommandReceiver() {
		// Besides deregistering, ends the comms session on a real connection.
		LOG.debug("UnRegister NonAppReleaseFocusCommandReceiver...");
        
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
        	commandInvoker.deregisterReceiver(NonAppReleaseFocusCommandReceiver.class);
        }
        if (!Common.checkFakeConnection()) {
        stopCommsSession();
        }
	
	}

	/**
	 * When tool G1847348 already owns the baton, this forwards to toolChangeNotification, which
	 * sets the running flag and then returns at its own owner check, so no baton is requested.
	 */
	@Override
	public void startService() {	
		CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
		BatonOwner batonOwner = cmdInvoker.invoke(new GetBatonOwner());
		if (null != batonOwner && null != batonOwner.getApplication()
					&& batonOwner.getApplication().getProcUid().equalsIgnoreCase("G1847348")) {
				toolChangeNotification("G1847348");
		}
	
	}

	public boolean isCfrRemote() {
		return remoteMode;
	}

	public void setRemoteMode(boolean userChoice) {
		this.remoteMode = userChoice;
	}
	

	public ArrayList<Group> getSelectedSystemGroups() {
		return selectedSystemGroups;
	}

	@Override
	public void setSelectedSystemGroups(ArrayList<Group> selectedSystemGroups) {
		this.selectedSystemGroups = selectedSystemGroups;
	}
}
