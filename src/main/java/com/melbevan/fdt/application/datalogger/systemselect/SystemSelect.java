/*
 * Reads every system and module from the data logger on a background thread while a busy screen is
 * shown, then opens the system select screen with those lists as inputs. The screen writes its
 * choices into outbound variables, and value change listeners attached before the screen opens
 * pass each change on to the data logger. Once the screen is open, playback is started and the
 * thread blocks in runLatchParallelExecutor until the latch is released. The two list fields are
 * set by getModulesSystems and must be filled before doSystemSelection builds the screen
 * arguments.
 */
package com.melbevan.fdt.application.datalogger.systemselect;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.BooleanReference;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.MapVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.OutboundArgument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.StaticArgument;
import com.melbevan.etis.runtime.services.ui.screens.exceptions.ScreenNotAvailableException;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.tools.framework.ModuleGroupsValueChangeListener;
import com.melbevan.fdt.application.core.tools.framework.ModulesValueChangeListener;
import com.melbevan.fdt.application.core.tools.framework.SystemGroupsValueChangeListener;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.datalogger.DataLoggerImpl;
import com.melbevan.fdt.application.datalogger.listener.RetrievedModuleSelectConfigListener;
import com.melbevan.fdt.application.datalogger.listener.StartParameterSelectListener;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.otx.services.vehicle.model.Group;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.ModuleGroup;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Performs system selection on its own thread. showScreen starts it and waitForThread joins it.
 */
public class SystemSelect extends Common implements Runnable {
	/**
	 * Screen name given to openScreen, and added to the error message when that screen is missing.
	 */
	private static final String DATA_LOGGER_SYSTEM_SELECT = "DataLoggerSystemSelect";
	private static final String NO_HMI_SCREEN_MESSAGE = "Requested HMI screen not available, request was for --> ";
	
	private static final Logger LOG = LoggerFactory.getLogger(SystemSelect.class);
	/**
	 * Supplies the application, the module and system lists, the listeners' target and the
	 * playback start.
	 */
	private DataLoggerImpl dataLogger;
	private Thread thread = null;
	/**
	 * Null until getModulesSystems runs. The fully qualified name keeps this System apart from
	 * java.lang.System.
	 */
	private ListVariable<com.melbevan.otx.services.vehicle.model.System> systemsListVariable;
	/**
	 * Set together with systemsListVariable in getModulesSystems and passed to the screen as
	 * MODULES.
	 */
	private ListVariable<Module> modulesListVariable;

	public SystemSelect(DataLoggerImpl dataLoggerImpl) {
		dataLogger = dataLoggerImpl;
	}

	public void showScreen() {
		LOG.trace("Datalogger : Starting System Select Screen...");
		// Only the first call starts a thread. The field is never reset, so later calls do not run
		// selection again.
		if (thread == null) {
			LOG.trace("Datalogger : Creating System Select thread...");
			thread = new Thread(this);
			thread.start();
		}
	}

	public Thread getThread() {
		return thread;
	}

	/**
	 * Does nothing.
	 */
	public void closeScreen() {
	}

	/**
	 * Fills both list fields from dataLogger.getModulesAndSystems(). An empty systems list outside
	 * offline mode is logged and stored as a DATA_ERROR of MEDIUM severity, but nothing is thrown,
	 * modules are still read and the screen later opens with the empty list. In offline mode an
	 * empty list records no error.
	 */
	protected void getModulesSystems() {
		LOG.trace("Datalogger : getModulesSystems - doing system selection.");
		AuthorLogUtil.createAuthorLogInfo(dataLogger.getApplication(),
				"Datalogger : getModulesSystems - doing system selection.");
		LOG.trace("Datalogger : Reading all systems.");
		systemsListVariable = dataLogger.getModulesAndSystems().getAllSystems();

		/**Missing systems are not an error in offline mode*/
		boolean offlineMode = Common.checkOfflineMode();
		if (systemsListVariable.getValue().isEmpty() && !offlineMode) {
			LOG.error("Datalogger : Failed to get System details.");

			VehicleServiceException vehicleExcep = new VehicleServiceException(
					"VehicleServiceException: Cannot read System values ");
			AuthorLogUtil.createAuthorErrorLogSnapshot(dataLogger.getApplication(),
					"VehicleServiceException: System details is not available", vehicleExcep);
			AuthorLogUtil.storeApplicationError(dataLogger.getApplication(), vehicleExcep, ApplicationState.DATA_ERROR,
					Severity.MEDIUM, ApplicationStateSubtype.SYSTEM);
		}

		LOG.trace("Datalogger : Reading all modules.");
		// Read even when the systems check above has recorded an error.
		modulesListVariable = dataLogger.getModulesAndSystems().getAllModules();
	}

	/**
	 * Only one join is attempted. If it is interrupted, the method returns while the selection
	 * thread may still be running.
	 */
	public void waitForThread() {
		if (thread != null) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				// The interruption is logged and the interrupt flag restored, and the method returns without waiting further.
				LOG.error("Datalogger : waitForThread was interrupted");
				Thread.currentThread().interrupt();
			}
		}
	}

	public void run() {
		try {
			// Any failure is logged, and the thread ends without rethrowing.
			doSystemSelection();
		} catch (FordEtisRuntimeException | InterruptedException e) {
			LOG.error("Datalogger : doSystemSelection failed", e);
		}
	}

	/**
	 * Steps run in a fixed order: busy screen, read lists, attach listeners, open screen, start
	 * playback, wait on the latch. Each listener must be attached before openScreen so that no
	 * value the screen writes is missed.
	 */
	protected void doSystemSelection() throws FordEtisRuntimeException, InterruptedException {
		LOG.trace("Datalogger : Doing system selection...");
		// Kept null until the constructor succeeds, so the finally block closes only a screen that
		// exists.
		BusyScreen busyScreen = null;
		try {
			// Busy screen
			busyScreen = new BusyScreen(dataLogger.getComplexToolApplication());
			busyScreen.showBusyScreen(Translator.getMessage("datalogger.title"),
					Translator.getMessage("datalogger.busy.readallmodsys"));

			// Get the system and module names
			getModulesSystems();
		} finally {
			// The busy screen is closed even if reading systems or modules throws.
			if (busyScreen != null) {
				busyScreen.closeBusyScreen();
			}
		}
		// Setup system/module group for output
		ListVariable<Group> selectedSystemGroupsVariable = new ListVariable<Group>(Group.class);
		ListVariable<ModuleGroup> selectedModuleGroupsVariable = new ListVariable<ModuleGroup>(ModuleGroup.class);

		// --------------Add value change listeners---------------------------
		ModulesValueChangeListener modulesValueChangeListener = new ModulesValueChangeListener(dataLogger);
		SystemGroupsValueChangeListener systemGroupsValueChangeListener = new SystemGroupsValueChangeListener(
				dataLogger);
		ModuleGroupsValueChangeListener moduleGroupsValueChangeListener = new ModuleGroupsValueChangeListener(
				dataLogger);

		selectedSystemGroupsVariable.addValueChangeListener(systemGroupsValueChangeListener);
		selectedModuleGroupsVariable.addValueChangeListener(moduleGroupsValueChangeListener);
		// -------------------------------------------------------------------

		ListVariable<Module> selectedModulesVariable = new ListVariable<Module>(Module.class);
		selectedModulesVariable.addValueChangeListener(modulesValueChangeListener);

		// Filled by the screen with a signal configuration for each SignalId.
		// RetrievedModuleSelectConfigListener passes it on to dataLogger.
		MapVariable<SignalId, SignalLiveDisplayConfiguration> retrievedModuleSelectConfigVariable = new MapVariable<SignalId, SignalLiveDisplayConfiguration>();
		retrievedModuleSelectConfigVariable.addValueChangeListener(new RetrievedModuleSelectConfigListener(dataLogger));

		// Starts as false. StartParameterSelectListener acts when the screen changes it.
		BooleanReference startParameterSelect = new BooleanReference(false);
		startParameterSelect.addValueChangeListener(new StartParameterSelectListener(dataLogger));

		// Wraps the opened screen so the latch call below can wait on it.
		ScreenReference screenSystemSelect = new ScreenReference();
		Screen screen;
		try {
			// SYSTEMS and MODULES are passed as inputs, while the outbound arguments are filled by
			// the screen. Argument names must match those the screen expects.
			screen = dataLogger.getComplexToolApplication().openScreen(
					(new StringLiteral(DATA_LOGGER_SYSTEM_SELECT)).getValue(), new Argument[] {
							new StaticArgument((new StringLiteral("SYSTEMS")).getValue(), systemsListVariable),
							new OutboundArgument((new StringLiteral("SELECTED_SYSTEM_GROUPS")).getValue(),
									selectedSystemGroupsVariable),
							new OutboundArgument((new StringLiteral("SELECTED_MODULE_GROUPS")).getValue(),
									selectedModuleGroupsVariable),
							new StaticArgument((new StringLiteral("MODULES")).getValue(), modulesListVariable),
							new OutboundArgument((new StringLiteral("SELECTED_MODULES")).getValue(),
									selectedModulesVariable),
							new OutboundArgument(
									(new StringLiteral("RETRIEVED_MODULE_SELECT_SIGNAL_CONFIG_MAP")).getValue(),
									retrievedModuleSelectConfigVariable),
							new OutboundArgument((new StringLiteral("START_PARAMETER_SELECT")).getValue(),
									startParameterSelect), });
			// Set only when openScreen returns normally. On ScreenNotAvailableException the
			// reference stays empty, but the rethrow means the latch is never reached.
			screenSystemSelect.setValue(screen);
		} catch (ScreenNotAvailableException snae) {
			// A missing screen ends selection before playback starts.
			throw new FordEtisRuntimeException(NO_HMI_SCREEN_MESSAGE + (new StringLiteral(DATA_LOGGER_SYSTEM_SELECT)).getValue(), snae);
		}
		// Start playback, then wait on the system select screen
		dataLogger.startPlayback();	
		// Waits with a count of one on the system select screen. The thread, and therefore the
		// join in waitForThread, ends only after this returns.
		runLatchParallelExecutor(1,screenSystemSelect);
		// Logged only once the latch has been released.
		LOG.trace("Datalogger : Tools Frame work: Read Listeners");

	}
}
