package com.melbevan.fdt.application.cfr.parameterselect;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.BooleanLiteral;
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
import com.melbevan.etis.runtime.services.ui.screens.arguments.BidiArgument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.OutboundArgument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.StaticArgument;
import com.melbevan.etis.runtime.services.ui.screens.exceptions.ScreenNotAvailableException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.fdrs.core.perf.Operation;
import com.melbevan.fdrs.core.perf.OperationManager;
import com.melbevan.fdt.application.cfr.CFRImpl;
import com.melbevan.fdt.application.cfr.RapidRate;
import com.melbevan.fdt.application.cfr.StartCFRSetupListener;
import com.melbevan.fdt.application.cfr.comparator.ModuleComparator;
import com.melbevan.fdt.application.datalogger.comparator.PriorityModule;
import com.melbevan.fdt.application.cfr.did.DLDID;
import com.melbevan.fdt.application.cfr.did.DLModule;
import com.melbevan.fdt.application.cfr.parameterselect.pidsinuse.ParamSelectModuleSelectionCommandReceiver;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.device.DeviceHandlingResponse;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.datalogger.commands.ModuleSelectionCommandReceiver;
import com.melbevan.fdt.hmi.tools.common.CFRCaptureSettings;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.request.QueryStatus;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.request.SignalQueryReturn;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.log.utils.Formatters;
import com.melbevan.otx.services.mdx.MdxHelper;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.Command;
import com.melbevan.otx.services.vehicle.model.Group;
import com.melbevan.otx.services.vehicle.model.MDLItem;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.ModuleGroup;
import com.melbevan.otx.services.vehicle.model.Parameter;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParameterSelect extends Common implements Runnable {

	private static final String CFR_PARAM_SELECT = "CfrParameterSelect";

	private static final Logger LOG = LoggerFactory.getLogger(ParameterSelect.class);

	private static final String PING_MESSAGE = "Total number of signal send to comms for pinging: ";
	private final CFRImpl cfr;
	private String strTitle;
	private String strPingMsg;
	private BusyScreen busyScreen = null;
	private boolean bBusyScreenShowFlag = false;
	private final Map<Integer, Long> maxElementsMap = new LinkedHashMap<>();

	// flag to request another ping attempt
	private boolean bRetryPingSignals;

	private Thread thread = null;

	private static final String DATALOGGER_2A_PRIORITY = "DATALOGGER_2A_PRIORITY";
	private static final String DATALOGGER_RAPID_DATA = "DATALOGGER_RAPID_DATA";
	private static final int MAX_RAPIDRATE_MODULE = 2;

	private final List<Module> notRespondedModules = new ArrayList<>();
	private final List<Module> notDataModules = new ArrayList<>();

	public ParameterSelect(CFRImpl dataLoggerImpl) {
		cfr = dataLoggerImpl;
		registerModuleSelectionCommandReceiver();
	}

	public Thread getThread() {
		return thread;
	}

	public void showScreen() {

		LOG.trace("Datalogger : Starting Parameter Select Screen...");
		// Only the first call starts a worker. thread is never reset, so later calls do nothing
		// even after the thread has ended.
		if (thread == null) {
			LOG.trace("Datalogger : Creating Parameter Select thread...");
			thread = new Thread(this);
			thread.start();
		}
	}

	public void closeScreen() {
	}

	public void waitForThread() {
		if (thread != null) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				LOG.error("Datalogger : waitForThread was interrupted", e);
			}
		}
		// This undoes the registration made in the constructor, and it runs even when the join was
		// interrupted.
		unregisterModuleSelectionCommandReceiver();
	}

	@Override
	public void run() {

		try {
			// Failures are only logged, and the worker thread ends without rethrowing.
			doParamSelect();
		} catch (FordEtisRuntimeException | InterruptedException | FdtCommsException | ComplexToolException e) {
			LOG.error("Datalogger : doParamSelect failed", e);
		}
	}

	protected void doParamSelect() throws FordEtisRuntimeException, InterruptedException, FdtCommsException, ComplexToolException {
		LOG.trace("DataLogger application doing parameter selection.");

		Operation op = OperationManager.getOperation(ParameterSelect.class.getName(),
				"Datalogger ::Start Param Select:: starting busy screen and instruction screen ", "Datalogger ::Start Param Select");

		Operation opCommands = OperationManager.getOperation(ParameterSelect.class.getName(),
				"Datalogger ::Start Param Select:: Getting Module information ", "Datalogger ::Start Param Select");

		Operation opScreen = OperationManager.getOperation(ParameterSelect.class.getName(),
				"Datalogger ::Start Param Select:: HMI opening parameter select with pid ping results ", "Datalogger ::Start Param Select");

		op.start();
		try {
			// work out locale messages
			strTitle = Translator.getMessage("cfr.title");
			strPingMsg = Translator.getMessage("datalogger.busy.pingingsignals");

			// With nothing selected, the method leaves before the busy screen is shown.
			if (cfr.getAllSelectedModules().isEmpty()) {
				// if no modules selected, return without displaying any msg
				return;
			}

			showParamSelectBusyScreen(true);
			op.succeed();

			long startTime = System.currentTimeMillis();
			// collect the commands of the selected modules
			opCommands.start();
			populateValidatedCommands();
			opCommands.succeed();

			// The property defaults to false, so the ping loop is the normal path. Only "true", in
			// any letter case, selects the 22C path, which also registers the rapid rate modules.
			if (!Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.PING_SIGNALS_22, "false"))) {
				// ping signals until no retry is requested
				bRetryPingSignals = true;

				// The loop ends at the break once a pass leaves bRetryPingSignals false.
				// pingSignals itself clears the flag before it returns.
				do {
					if (!bRetryPingSignals)
						break;

					bRetryPingSignals = false;
					if (!pingSignals()) {
						// This exits parameter select without opening the screen. It happens only
						// when a pass found no signals and no retry is pending. Outside fake mode
						// pingSignals always returns true, so this exit is reached only in fake
						// mode.
						if (!bRetryPingSignals) {
							// no signals and no request to retry, so stop here
							LOG.trace("DataLogger application no parameter were selected.");
							return;
						}
					}
				} while (true);
			} else {
				pingSignals22C();
			}

			logTimings(startTime, "Ping Process");

			opScreen.start();

			// The packets are cleared only when a comms service exists.
			if (cfr.getCommsService() != null) {
				// reset the rapid rate packet list
				cfr.getRapidRatePackets().clear();
			}

			LOG.trace("Datalogger : Parameter Select validated Commands:");
			for (Command command : cfr.getValidatedCommands()) {
				LOG.info("Datalogger : Validated Command: {}", command);
			}

			LOG.info("Parameter Select validated Signals:");
			for (Signal signal : cfr.getValidatedSignals()) {
				LOG.trace("Validated Signal: " + signal);
			}

			// local variable called screenParam, to be used for a parallel
			// executor later
			// so we will be notified by 'someone' when a button on the screen is
			// clicked
			ScreenReference screenSystemSelect;

			// close our busy screen before opening the param select screen
			showParamSelectBusyScreen(false);

			// create hmi variables required to pass parameters to and from the
			// hmi screen
			ListVariable<MDLItem> validatedCommandsAndSignalsVariable = new ListVariable<>(MDLItem.class);
			// Commands come first, then signals, in the one list handed to the screen.
			validatedCommandsAndSignalsVariable.addAll(cfr.getValidatedCommands().toArray(new Command[cfr.getValidatedCommands().size()]));
			validatedCommandsAndSignalsVariable.addAll(cfr.getValidatedSignals().toArray(new Signal[cfr.getValidatedSignals().size()]));

			// construct parameter for ParameterSelect hmi screen
			ListVariable<Group> selectedSystemVariable = new ListVariable<>(Group.class);
			selectedSystemVariable.addAll(cfr.getSelectedSystemGroups().toArray(new Group[cfr.getSelectedSystemGroups().size()]));

			ListVariable<ModuleGroup> selectedModuleGroupsVariable = new ListVariable<>(ModuleGroup.class);
			// This variable is filled before the selected module groups are cleared further down.
			// The clearing must also stay after pinging, because filterPreSelected reads those
			// groups.
			selectedModuleGroupsVariable.addAll(cfr.getSelectedModuleGroups());

			MapVariable<SignalId, SignalLiveDisplayConfiguration> retrievedConfigMapVariable = new MapVariable<>();
			retrievedConfigMapVariable.setValue(new MapWrapper<SignalId, SignalLiveDisplayConfiguration>(cfr.getRetrievedSignalConfigMap()));

			ListVariable<Module> notRespondedModulesVariable = new ListVariable<>(Module.class);
			notRespondedModulesVariable.addAll(notRespondedModules);

			ListVariable<Module> notDataModulesVariable = new ListVariable<>(Module.class);
			notDataModulesVariable.addAll(notDataModules);

			// set-up a listener for the commands and signals selected on the screen
			ListVariable<MDLItem> selectedCommandsAndSignalsVariable = new ListVariable<>(MDLItem.class);
			selectedCommandsAndSignalsVariable.addValueChangeListener(new ParameterSelectListener(cfr));

			// set-up a boolean receiver for when user has finished in param select
			// screen (clicks OK)
			BooleanReference showLiveDisplayVariable = new BooleanReference(false);
			showLiveDisplayVariable.addValueChangeListener(new ProceedFromParamSelectListener(cfr));

			// set-up a boolean receiver for when the selection is sent to CFR
			BooleanReference sendToCfrVariable = new BooleanReference(false);
			sendToCfrVariable.addValueChangeListener(new StartCFRSetupListener(cfr));

			// set-up a map variable receiver that receives an updated map for
			// the selected signals
			MapVariable<SignalId, SignalLiveDisplayConfiguration> signalConfigMapVariable = new MapVariable<>();
			signalConfigMapVariable.addValueChangeListener(new SignalConfigMapListener(cfr));

			// capture duration settings exchanged with the screen
			CFRCaptureSettings captureDurationVar = new CFRCaptureSettings();
			GuardedValue<CFRCaptureSettings> captureDurationValue = new GuardedValue<>(captureDurationVar);
			captureDurationValue.addValueChangeListener(new CFRCaptureSettingListener(cfr));

			// clear the selected module groups
			cfr.setSelectedModuleGroups(Collections.emptyList());

			// open the Screen!!!
			screenSystemSelect = new ScreenReference();

			try {

				Screen screen = cfr.getComplexToolApplication().openScreen(
						new StringLiteral(CFR_PARAM_SELECT).getValue(),
						new Argument[] {
								new StaticArgument(new StringLiteral("IS_CFR_MODE").getValue(), new BooleanLiteral(true)),
								new StaticArgument(new StringLiteral("VALIDATED_COMMANDS_AND_SIGNALS").getValue(),
										validatedCommandsAndSignalsVariable), new StaticArgument(new StringLiteral("SELECTED_SYSTEMS").getValue(), selectedSystemVariable),
								new StaticArgument(new StringLiteral("SELECTED_MODULE_GROUPS").getValue(), selectedModuleGroupsVariable),
								new StaticArgument(new StringLiteral("RETRIEVED_MODULE_SELECT_CONFIG").getValue(), retrievedConfigMapVariable),
								new OutboundArgument(new StringLiteral("SELECTED_COMMANDS_AND_SIGNALS").getValue(), selectedCommandsAndSignalsVariable),
								new OutboundArgument(new StringLiteral("SIGNAL_CONFIG_MAP").getValue(), signalConfigMapVariable),
								new OutboundArgument(new StringLiteral("SHOW_LIVE_DISPLAY").getValue(), showLiveDisplayVariable),
								new OutboundArgument(new StringLiteral("SEND_TO_CFR").getValue(), sendToCfrVariable),
								new BidiArgument(new StringLiteral("CAPTURE_DURATION").getValue(), captureDurationValue),
								new com.melbevan.etis.runtime.services.ui.screens.arguments.StaticArgument(new StringLiteral("NOT_RESPONDED_MODULES")
										.getValue(), notRespondedModulesVariable), new StaticArgument(new StringLiteral("NOT_DATA_MODULES")
										.getValue(), notDataModulesVariable) });

				screenSystemSelect.setValue(screen);
				opScreen.succeed();

			} catch (ScreenNotAvailableException snae) {
				// log error and rethrow as runtime exception
				opScreen.fail("ScreenNotAvailableException");
				throw new FordEtisRuntimeException("Requested HMI screen not available, request was for --> "
						+ new StringLiteral(CFR_PARAM_SELECT).getValue(), snae);
			}

			// In test mode the method returns right after opening the screen instead of blocking
			// until the user acts on it.
			if (!cfr.getTestFlag()) {
				// wait for the user to click something on this screen
				runLatchParallelExecutor(1, screenSystemSelect);
			}

			LOG.info("Tools Frame work: Read Listeners");

		} finally {

			// This closes a busy screen that is still open when the method leaves early, for
			// example through an exception or the early return in the ping loop.
			if (busyScreen != null) {
				busyScreen.closeBusyScreen();
				busyScreen = null;
			}

		}
	}

	private void populateValidatedCommands() throws ComplexToolException {
		// get list of MDL commands from system
		List<Command> allCommands = new ArrayList<>();

		for (Module module : cfr.getAllSelectedModules()) {

			// get the list of MDL commands/groups/responses for this module
			List<Command> moduleCommands = Common.getModuleCommands(module, cfr.getComplexToolApplication().getApplication());
			// Modules without commands are skipped. The validated commands list is replaced, not
			// appended to.
			if (moduleCommands != null) {
				allCommands.addAll(moduleCommands);
			}
		}

		cfr.setValidatedCommands(allCommands);
	}

	/**
	 * Collects the signals of the selected modules and stores them as validated signals.
	 *
	 * @return true if signals were collected
	 * @throws FdtCommsException
	 * @throws ComplexToolException
	 */
	public boolean pingSignals() throws FdtCommsException, ComplexToolException {
		boolean bReturn = false;

		LOG.debug("Datalogger : Pinging signals - start.");

		List<Signal> moduleSignals;

		List<Signal> allSignals = new ArrayList<>();

		List<Module> moduleList = cfr.getAllSelectedModules();

		for (Module module : moduleList) {

			// track performance for this module
			Operation op = OperationManager.getOperation(ParameterSelect.class.getName(),
					"Datalogger ::Start Param Select:: load signals and keystate verification for module " + module.getAcronym(),
					"Datalogger ::Start Param Select");
			op.start();

			// get all signals for this module
			moduleSignals = Common.getModuleSignals(module, cfr.getComplexToolApplication().getApplication());

			// An empty signal list is treated as an error only when the module's MDX also fails
			// validation. Otherwise the module carries on with no signals.
			if (moduleSignals.isEmpty()) {
				// maybe MDX is not loading??
				if (!Common.validateMDXFile(module, cfr.getComplexToolApplication().getApplication())) {
					// still cannot read MDX, so produce error message
					// first destroy the busy screen
					showParamSelectBusyScreen(false);
					LOG.info("Cannot read MDX for {} ", module.getAcronym());
					String[] messages = { "fdt.dataIssue.message1{: " + module.getAcronym() + " }fdt.dataIssue.message2" };
					SimplePopupRunnable.showPopup("fdt.dataIssue", messages, "fdt.ok");

					continue;
				}
			}

			// try to filter pre-selected (1st run) signals for performance only
			List<Signal> filteredModSignals = filterPreSelected(moduleSignals);

			// In fake mode the module counts as successful as soon as its signals are added.
			if (Common.checkFakeConnection()) {
				// when in fake mode, we can bulk up all the signals
				bReturn = true;
				allSignals.addAll(filteredModSignals);
				continue;
			} else {
				allSignals.addAll(filteredModSignals);
			}

			op.succeed();

			bReturn = true;
		}

		// Both branches store the collected signals unchanged, so no signal is dropped by querying
		// here.
		if (Common.checkFakeConnection()) {
			LOG.trace("{} {}", PING_MESSAGE, allSignals.size());
			cfr.setValidatedSignals(allSignals);
		} else {
			// signals are not validated by ping here
			cfr.setValidatedSignals(allSignals);
			bReturn = true;
		}

		LOG.trace("Datalogger : Pinging signals - end.");

		// reset boolean flag
		bRetryPingSignals = false;

		return bReturn;
	}

	/**
	 * Code to validate the Query Signal
	 *
	 * @param querySignalsResults
	 * @param signal
	 * @param count
	 * @param module
	 * @throws FdtCommsException
	 */
	public boolean validateQuerySignal(SignalQueryReturn[] querySignalsResults, Signal signal, int count, Module module) throws FdtCommsException {

		boolean bReturn = true;
		// Every result overwrites bReturn, so the last entry in the array decides. An empty array
		// is handled the same as a missing response.
		if (querySignalsResults.length > 0) {
			for (SignalQueryReturn sqr : querySignalsResults) {
				// Masking with 0xFFFF keeps only the low 16 bits, so 0x1F40A is formatted as
				// 0xF40A.
				LOG.trace("Query MODULE [{}, {}]; signal Node:{} PID:{}; Response for query Signal: {}", module.getTitle(), module.getNodeAddress(),
						Formatters.hex4uc(0xFFFF & (signal.getNodeAddress())), Formatters.hex4uc(0xFFFF & (signal.getName())), sqr.getStatus());
				if (QueryStatus.NORESPONSE == sqr.getStatus()) {
					bReturn = repeatValidateQuerySignal(signal, count, module);
				} else {
					bReturn = true;
				}
			}
		} else {
			LOG.trace("Query MODULE [{}, {}]; signal Node:{}; PID:{}; Response for query Signal: EMPTY", module.getTitle(), module.getNodeAddress(),
					Formatters.hex4uc(0xFFFF & (signal.getNodeAddress())), Formatters.hex4uc(0xFFFF & (signal.getName())));
			bReturn = repeatValidateQuerySignal(signal, count, module);
		}
		return bReturn;
	}

	private boolean repeatValidateQuerySignal(Signal signal, int count, Module module) throws FdtCommsException {
		boolean bReturn = false;
		int pingCount = count;
		List<Signal> querySignal = new ArrayList<>();

		querySignal.add(signal);
		// count is the number of re-queries already made, and only equality with 3 ends the
		// recursion, so callers must pass 3 or less. Starting from 0, a silent signal is
		// re-queried at counts 1, 2 and 3 and then reported as false.
		if (pingCount == 3) {
			LOG.trace("Datalogger :repeatValidateQuerySignal No Response for the module : {}", module.getAcronym());
		} else {
			pingCount = pingCount + 1;
			try {
				SignalQueryReturn[] resultSignalQuery = executeQuerySignals(querySignal);
				bReturn = validateQuerySignal(resultSignalQuery, signal, pingCount, module);

			} catch (Exception e) {
				// Any query failure, including the rethrow after device loss handling, ends the
				// retries with false.
				LOG.error("repeatValidateQuerySignal Exception", e);
			}
		}
		return bReturn;
	}

	/**
	 * Collects the signals of the selected modules, determines the rapid rate modules and stores the signals as
	 * validated signals.
	 *
	 * @throws ComplexToolException
	 */
	public void pingSignals22C() throws ComplexToolException {

		LOG.debug("Datalogger : Pinging signals(22C) - start.");

		// Unlike pingSignals, this path applies no MDX check or pre-selection filter, so every
		// signal of every selected module is kept.
		List<Signal> allSignals = new ArrayList<>();

		for (Module module : cfr.getAllSelectedModules()) {

			// get all signals for this module
			List<Signal> moduleSignals = Common.getModuleSignals(module, cfr.getComplexToolApplication().getApplication());
			allSignals.addAll(moduleSignals);
		}

		// determine the max allowed active rapid rate module
		determineRapidRateModule();

		LOG.info("Datalogger : Number of signals before validation {}", allSignals.size());
		if (Common.checkFakeConnection()) {
			LOG.info(PING_MESSAGE + allSignals.size());
			LOG.trace("Datalogger : {} {}", PING_MESSAGE, allSignals.size());
			cfr.setValidatedSignals(allSignals);
		} else {
			cfr.setValidatedSignals(allSignals);
		}

		LOG.trace("Datalogger : Pinging signals - end.");

	}

	/**
	 * if number of RapidRate selected modules > 2, max limit should be not Exceed. Checks the number of selected modules
	 * for Rapid rate mode.
	 *
	 */
	public void determineRapidRateModule() {
		List<Module> finalModuleList = new ArrayList<>();

		List<PriorityModule> priorityModuleList = new ArrayList<>();

		for (Module module : cfr.getAllSelectedModules()) {
			String value = CommonParamUtils.getModuleParameter(module, DATALOGGER_RAPID_DATA);

			// Only modules whose DATALOGGER_RAPID_DATA parameter is TRUE, in any letter case, are
			// rapid rate candidates.
			if (!value.isEmpty() && "TRUE".equalsIgnoreCase(value)) {
				String priority = CommonParamUtils.getModuleParameter(module, DATALOGGER_2A_PRIORITY);
				LOG.info(module.getAcronym() + "\t Priority =" + priority);
				finalModuleList.add(module);
				PriorityModule priorityModule = new PriorityModule(module, priority);
				priorityModuleList.add(priorityModule);
			}
		}

		List<Module> finalModuleList1;
		// The priority order is applied only when there are more than MAX_RAPIDRATE_MODULE
		// candidates. With one or two candidates, all are kept whatever their priority. For
		// example, three candidates are sorted with ModuleComparator and the first two are kept.
		if (finalModuleList.size() > MAX_RAPIDRATE_MODULE) {
			Collections.sort(priorityModuleList, new ModuleComparator());

			finalModuleList1 = new ArrayList<>();

			for (int i = 0; i < MAX_RAPIDRATE_MODULE; i++) {
				finalModuleList1.add(priorityModuleList.get(i).getModule());
			}

			// Index 1 requires MAX_RAPIDRATE_MODULE to be at least 2. If the second kept module
			// has no DATALOGGER_2A_PRIORITY value, only the first remains, so three candidates can
			// end as one.
			Module module = finalModuleList1.get(1);
			String priority = "";
			Parameter parameter1 = module.getParameter(DATALOGGER_2A_PRIORITY);

			if (parameter1 != null) {
				priority = parameter1.getValue();
			}

			// drop the second module when it has no priority
			if (priority.isEmpty()) {
				finalModuleList1.remove(1);
			}
		} else {
			finalModuleList1 = finalModuleList;
		}

		// register the rapid rate packet details of each remaining module
		for (Module module : finalModuleList1) {

			try {
				MdxHelper mdxHelper = Common.getMDXHelper(module.getNodeAddress(), cfr.getApplication());
				// Modules without an MdxHelper, or with zero rapid packets, get no RapidRate
				// entry. An MDX resolution failure skips just that module.
				if (mdxHelper != null && mdxHelper.getNumberOfRapidPackets() > 0) {

					long maxActivePeriodicIds = mdxHelper.getNumberOfRapidPackets();
					long maxPeriodicIdSize = mdxHelper.getNumberOfBytesPerRapidPacket();

					LOG.info(module.getAcronym() + "\t MaxActivePeriodicIds =" + maxActivePeriodicIds + "\t MaxumberOfBytesPerRapidPacket =" + maxPeriodicIdSize);

					RapidRate rapidRate = new RapidRate();
					rapidRate.setMaxActivePeriodicIds(maxActivePeriodicIds);
					rapidRate.setMaxPeriodicIdSize(maxPeriodicIdSize);

					cfr.setRapidRateNode(module.getNodeAddress(), rapidRate);
				}
			} catch (MdxResolutionException e) {
				LOG.error("Datalogger : Cannot retrieve the CommandInvoker or MdxHelper", e);
			}

		}

	}

	/**
	 * This returns null when the controller cannot be created, so callers must check for it.
	 */
	public ModuleController getModuleController(int nodeAddr) {
		try {
			return cfr.getModuleController(nodeAddr);

		} catch (FdtCommsException e) {
			LOG.error("Datalogger : Failed to create Module controller...", e);
		}

		return null;
	}

	List<KeyedDataResponse<Did, DidValue>> readMultiDidDataByIdentifier(int nodeAddress, List<Integer> didList) {

		List<KeyedDataResponse<Did, DidValue>> readMultiDidByIdentifier = null;
		ModuleController moduleController = getModuleController(nodeAddress);

		// Without a controller the result is null, not an empty list. validateKeyedDataResponse
		// treats null and empty input the same.
		if (moduleController != null) {
			readMultiDidByIdentifier = moduleController.readMultiDidDataByIdentifier(didList);
		}

		return readMultiDidByIdentifier;
	}

	/**
	 * Filters the result keyedDataResponse based on expected DLDIDs and DIDSize.
	 *
	 * @param readDidByIdentifier
	 * @param module
	 * @return signals of the DIDs whose size matches
	 */
	public static List<Signal> validateKeyedDataResponse(List<KeyedDataResponse<Did, DidValue>> readDidByIdentifier, DLModule module) {
		List<Signal> validSignals = new ArrayList<>();
		// Null or empty input yields an empty list, never null.
		if ((readDidByIdentifier != null) && !readDidByIdentifier.isEmpty()) {
			Map<Integer, DLDID> didMap = module.getDidMap();

			for (KeyedDataResponse<Did, DidValue> response : readDidByIdentifier) {
				try {
					if ((response != null) && (response.getDataKeys() != null)) {

						for (Did did : response.getDataKeys()) {
							if (did != null) {
								DLDID dlDid = null;
								if (didMap.containsKey(did.getNumber())) {
									dlDid = didMap.get(did.getNumber());
								}
								// A DID counts only when it is in the module's DID map and its
								// byte size equals the expected DID size. All of its signals are
								// then added, so a signal belonging to two matching DIDs appears
								// twice.
								if ((dlDid != null) && (dlDid.getDidSize() == did.getByteSize())) {
									LOG.info("DID [{}, {}] match size", Formatters.hex4uc(module.getNodeAddress()), Formatters.hex4uc(dlDid.getDidID()));
									validSignals.addAll(dlDid.getSignalSet());
								}
							}
						}
					}
				} catch (Exception e) {
					// A failure in one response is logged, and the remaining responses are still
					// processed.
					LOG.error("Datalogger : validateKeyedDataResponse failed", e);
				}
			}
		} else {
			LOG.trace("Datalogger : No results recieved for readMultiDidDataByIdentifier");
		}

		return validSignals;
	}

	private void registerModuleSelectionCommandReceiver() {
		LOG.debug("Register ModuleSelectionCommandReceiver...");
		// Registering ModuleSelectionCommandReceiver
		CommandUtil.registerReceiver(ModuleSelectionCommandReceiver.class, new ParamSelectModuleSelectionCommandReceiver(cfr));
	}

	private void unregisterModuleSelectionCommandReceiver() {
		CommandUtil.deregisterReceiver(ModuleSelectionCommandReceiver.class);
	}

	public Map<Integer, Long> getMaxElementsMap() {
		return maxElementsMap;
	}

	/**
	 * Filters the signals based on the 1st run mechanism. If 1st run signals for modules are present, only these will be
	 * pinged. If not, all known good signals will be pinged
	 *
	 * @param moduleSignals
	 *            signals of a module
	 * @return the pre-selected signals, or all given signals if none are pre-selected
	 */
	public List<Signal> filterPreSelected(List<Signal> moduleSignals) {
		LOG.info("moduleSignals size is:: {}", moduleSignals.size());
		List<Signal> filteredSignals = new ArrayList<>();

		// first, we check to see if we should use 1st run signals at all...
		boolean onlyPreselect = Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.SYSPROP_FILTER_SIGNAL_LIST, "false"));

		// Filtering needs both the SYSPROP_FILTER_SIGNAL_LIST property set to true and at least
		// one selected module group.
		if (onlyPreselect && cfr.getSelectedModuleGroups() != null && !cfr.getSelectedModuleGroups().isEmpty())
		{
			// validate static list of signals for a module group ...
			ModuleGroup moduleGroup = cfr.getSelectedModuleGroups().get(0);

			// Only the first selected module group is consulted. A signal is kept when its module
			// compares equal to a group module and its MDL id is pre-selected there.
			for (Module module : moduleGroup.getModules()) {
				Set<Integer> preselectedMDLItemMdlIds = module.getPreselectedMDLItemMdlIds();

				for (Signal signal : moduleSignals) {
					// add in the pre-selected signal to filteredSignals if mdlId matches...
					if (module.compareTo(signal.getModule()) == 0) {
						if (preselectedMDLItemMdlIds.contains(signal.getMdlId())) {
							filteredSignals.add(signal);
						}
					}
				}
			}

			// if the filteredSignals is still empty (no pre-selected signals)
			// then we need to set the return var to be the original signals
			if (filteredSignals.isEmpty()) {
				// When nothing matches, the result falls back to the caller's own list, so the
				// returned list can be the same object that was passed in.
				filteredSignals = moduleSignals;
			}
		} else {
			// no 1st run filtering, so filteredSignals is just set to all of moduleSignals
			filteredSignals = moduleSignals;
		}
		LOG.info("filteredSignals size is:: {}", filteredSignals.size());
		return filteredSignals;
	}

	/**
	 * Shows (if flag is true) or hides the BusyScreen used by the Ping Signals mechanism.
	 *
	 * @param bShow
	 *            Allows control over displaying or hiding Param Select Busy Screen
	 */
	private void showParamSelectBusyScreen(boolean bShow) {

		// Calls that repeat the current state are ignored. This also keeps a hide request from
		// touching a null busyScreen when nothing is shown.
		if (bShow != bBusyScreenShowFlag) {

			if (bShow) {
				busyScreen = new BusyScreen(cfr.getComplexToolApplication());
				busyScreen.showBusyScreen(strTitle, strPingMsg);
			} else {
				busyScreen.closeBusyScreen();
				busyScreen = null;
			}

			bBusyScreenShowFlag = bShow;
		}
	}

	private SignalQueryReturn[] executeQuerySignals(List<Signal> querySignals) throws Exception {

		SignalQueryReturn[] querySignalsResults = null;

		try {
			querySignalsResults = cfr.getCommsService().querySignals(querySignals);
			// A null reply becomes an empty array, which validateQuerySignal treats like no
			// response.
			if (null == querySignalsResults) {
				querySignalsResults = new SignalQueryReturn[] {};
			}
			return querySignalsResults;

		} catch (Exception e) {

			// log it
			LOG.info(" executeQuerySignals - Exception received ");
			// first destroy the busy screen
			showParamSelectBusyScreen(false);

			// The busy screen is hidden first so it is not open during device loss handling.
			DeviceHandlingResponse bRetStatus = cfr.handleDeviceLossDL(e);

			if (bRetStatus == DeviceHandlingResponse.CANCEL) {
				LOG.info("User cancelled");
				// throwing exception so that parent calling methods know that CFR is shutting down
			} else {
				// Unless the user cancelled, another ping pass is requested and the busy screen is
				// shown again.
				bRetryPingSignals = true;
				showParamSelectBusyScreen(true);
			}
			// The exception is rethrown in both branches, so callers always see the failure.
			throw e;
		}
	}
}
