package com.melbevan.fdt.application.catl.batthealth;

import com.melbevan.fdt.application.catl.batthealth.becm.CatlBevMainProcedureImpl;
import com.melbevan.fdt.application.core.batthealth.BattHealthUtility;
import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.hmi.core.FeedbackPackets;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.DeregisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.RegisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.ToolChangeListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.log.utils.Formatters;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ObjectFactory;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class CatlBattHealthImpl. This class is where the main application
 * logic starts.
 * 
 */
public class CatlBattHealthImpl extends CommsServicesReadPCM implements ToolChangeListener {

	/**
	 * This is exposed through getToolsFactoryInstance(), with one factory per impl instance.
	 */
	private ObjectFactory idsToolsFactory = new ObjectFactory();

	private static final Logger LOG = LoggerFactory.getLogger(CatlBattHealthImpl.class);
	private static final Integer PCM_NODE_ADDRESS = 0x07E0;
	/**
	 * This is the only address setupModules() looks up. It is also shown in the data failure popup
	 * when no module is found for it.
	 */
	private static final int BECM_NODE_ADDRESS = 0x07E4;
	/**
	 * Its event factory is created in initialize(), and only when a complex tool application has
	 * been set.
	 */
	private FeedbackPackets oFeedback = new FeedbackPackets();

	@SuppressWarnings("unused")
	private boolean isTest = false;

	private CatlBevMainProcedureImpl catlBevMainProcedure;
	
	/**
	 * This is kept across restartApp(). setupModules() queries the modules service only while it
	 * is null.
	 */
	protected Module becmModule = null;
	

	/**
	 * Instantiates a new CatlBattHealthImpl.
	 */
	public CatlBattHealthImpl() {

	}

	/**
	 * Initialize is called from the start of the application. Override this
	 * method to initialize any components before the session starts.
	 */

	public void initialize() {
		try {
			if (getComplexToolApplication() != null) {
				oFeedback.createEventFactory(getComplexToolApplication().getApplication());
			}
		}
		catch (ComplexToolException ex) {
			LOG.error("gen Impl failed", ex);
		}

	}

	// ----------------------- Start App ----------------------------------

	/**
	 * Start of your application -- your catlBevMainProcedure is called here.
	 */
	public void startApp() {
		// This clears the status left by an earlier run, since restartApp() re-enters here.
		AuthorLogUtil.appClearCurrentStatus(getApplication());
		LOG.info("Catl Batt Health Starting Point");
		AuthorLogUtil.createAuthorLogInfo(getApplication(),
				"Catl Batt Health Starting Point ");
		// A new procedure is built on every start, including restarts. stopApp() and restartApp()
		// drop it again.
		catlBevMainProcedure = new CatlBevMainProcedureImpl(this);

		// A cancel has ended the tool.
		if (!catlBevMainProcedure.getHookupHelper().showGeneralHookupScreen("G2187909")) {
			return;
		}
		LOG.info("Starting phase 1...");
		AuthorLogUtil.createAuthorLogInfo(getApplication(), "Starting Catl Batt Health phase 1...");


		// This runs before phase 1 even when no BECM is found. That failure is reported by popup,
		// not by an exception.
		setupModules();
		
		try {
			// Registration sits inside the try so the listener is in place before phase 1 starts.
			registerToolChangeListener();
			catlBevMainProcedure.runPhase1Procedure();
		} catch (Exception e) {
			if(e instanceof IllegalArgumentException) {
				 
				// The vehicle line is the message text from index 30 on. For example, a
				// 38-character message yields its last 8 characters.
				String vehicleLine = e.getMessage().substring(30);
				AuthorLogUtil.createAuthorLogInfo(getApplication(), "Vehicle line is not supported for Vehicle line:"+vehicleLine);
				AuthorLogUtil.createAuthorErrorLogSnapshot(getApplication(), e.getMessage(), e);
				AuthorLogUtil.storeApplicationError(getApplication(), e, ApplicationState.DATA_FATAL_ERROR, Severity.HIGH, ApplicationStateSubtype.VEHICLE_LINE);
				BattHealthUtility.dataFailurePopup(getComplexToolApplication(), "VehicleLine", vehicleLine);
			} else {
				LOG.error("Phase 1 procedure failed", e);
				AuthorLogUtil.createAuthorErrorLogSnapshot(getApplication(), "Phase 1 procedure failed: " + e.getMessage(), e);
			}
		}

		

	}

	// ----------------------- Stop App ----------------------------------
	/**
	 * Stop app.
	 */
	public void stopApp() {
		LOG.info("App Tool has stopped.");
		
		// The listener is deregistered before the procedure is torn down, in the same order as
		// restartApp().
		deregisterToolChangeListener();

		if (getCatlBevProcedure() != null) {
			// Only stops comms sessions if connected to the vehicle.
			if (!Common.checkFakeConnection()) {
				stopCommsSession();
			}

			// This runs for both real and fake connections. It must run before the reference is
			// cleared, since it calls disconnectComms() on that procedure.
			disconnectDSPComms();

			catlBevMainProcedure = null;
		}
		
		// This runs even when no procedure was ever created.
		getComplexToolApplication().stopAll();

	}

	// ----------------------- Utility Methods --------------------------
	/**
	 * Sleeps the current thread for the value specified in milliseconds.
	 * 
	 * @param sleepValue
	 *            the sleep time in milli seconds
	 */
	public void sleepTime(final int sleepValue) {
		try {
			// An interrupt ends the wait early. It is logged, the interrupt flag is restored and the
			// method returns.
			Thread.sleep(sleepValue);
		} catch (InterruptedException e) {
			LOG.error("Wait Interrupted", e);
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Show error popup.
	 */
	public void showErrorPopup() {
		LOG.info("SHOWING ERROR POPUP");
		
		AuthorLogUtil.createAuthorLogInfo(getApplication(), "SHOWING ERROR POPUP");
		
		SimplePopupRunnable.showPopup(Translator.getMessage("batt.health.title"), new String[] { Translator.getMessage("selftest.test.didnot.complete"), Translator.getMessage("please.try.again"), Translator.getMessage("contact.support") },
				"fdt.ok", true);

		// Every error popup leads into a full restart of the application.
		restartApp();

	}

	/**
	 * Restart app.
	 */
	public void restartApp() {
		LOG.info("Catl Battery Health has restarted.");
		AuthorLogUtil.createAuthorLogInfo(getApplication(), "Catl Battery Health has restarted.");
		deregisterToolChangeListener();

		if (getCatlBevProcedure() != null) {

			// The KOEO check runs on the old procedure before its comms are disconnected and it is
			// discarded.
			catlBevMainProcedure.koeoCheck();

			disconnectDSPComms();

			catlBevMainProcedure = null;
		}
		// startApp() registers the listener again and builds a fresh procedure. becmModule is
		// kept, so the BECM lookup is not repeated.
		startApp();
	}

	/**
	 * Register tool change listener.
	 */
	private void registerToolChangeListener() {
		try {
			CommandInvoker cmdInvoker = com.melbevan.fdt.hmi.core.commands.CommandHelper.getCommandInvoker();
			// Without an invoker no listener is registered, and a failed call is only logged.
			if (cmdInvoker != null) {

				cmdInvoker.invoke(new RegisterToolChangeListener(this));
			}
		} catch (CommandInvokerException e) {
			LOG.error("Failed to call RegisterToolChangeListener!", e);
		}
	}

	/**
	 * Deregister tool change listener.
	 */
	private void deregisterToolChangeListener() {
		try {
			CommandInvoker cmdInvoker = com.melbevan.fdt.hmi.core.commands.CommandHelper.getCommandInvoker();
			if (cmdInvoker != null)
				cmdInvoker.invoke(new DeregisterToolChangeListener(this));
		} catch (CommandInvokerException e) {
			LOG.error("Failed to call DeregisterToolChangeListener!", e);
		}
	}

	// ----------------------- Attributes getters and setters ----------------
	
	/**
	 * Gets the module.
	 * 
	 * @return the module
	 */
	public Module getModule() {
		// pcmModule comes from CommsServicesReadPCM. This class never assigns it.
		return pcmModule;
	}
	
	/**
	 * Gets the BECM module.
	 * 
	 * @return the BECM module
	 */
	public Module getBecmModule() {
		return becmModule;
	}

	/**
	 * Gets the BECM module if available. Otherwise logs the error and shows a
	 * data failure popup.
	 */
	public void setupModules() {

		if(becmModule == null) {
			List<Integer> addressList = new ArrayList<Integer>();
			addressList.add(BECM_NODE_ADDRESS);
			List<Module> modules = getModulesAndSystems().getModules(addressList);
			// An empty result leaves becmModule null. Only the first module returned is used.
			if(!modules.isEmpty()) {
				becmModule = modules.get(0);
			}
			
			if ((becmModule == null)) {
				LOG.info("There is no PCM module or BECM module");
				Exception e = new Exception("There is no BECM module");
				
				AuthorLogUtil.createAuthorErrorLogSnapshot(getApplication(), e.getMessage(), e);
				AuthorLogUtil.storeApplicationError(getApplication(), e,
						ApplicationState.DATA_FATAL_ERROR, Severity.HIGH,
						ApplicationStateSubtype.MML);
				BattHealthUtility.dataFailurePopup(getComplexToolApplication(),"Module","" + Formatters.hex4uc((long) BECM_NODE_ADDRESS));
			}
		}

	}

	
	/**
	 * Overrides default implementation. Called when another application has
	 * acquired the baton.
	 * 
	 * @see ToolChangeListener#toolChangeNotification(String)
	 */
	@Override
	public void toolChangeNotification(String strTool) {
		// Tool IDs are compared ignoring case. Other tools only reach the log line at the end.
		if (strTool.compareToIgnoreCase("G2379360") == 0) {
			// First check if the baton is from a current test
			CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
			BatonOwner batonOwner = cmdInvoker.invoke(new GetBatonOwner());
			// The baton already belongs to this tool, so nothing is acquired.
			if (batonOwner != null && batonOwner.getApplication() != null
					&& batonOwner.getApplication().getProcUid().equalsIgnoreCase("G2379360"))
				return;

			// Acquire listener baton here
			ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener
					.getInstance(getApplication().getProcUid());

			// On failure the listener is marked lock free and no log line is written.
			if (!BatonManager.acquireApplicationBaton(getApplication(), false, applicationBatonListener)) {
				// Set to true when you could not acquire the application baton
				applicationBatonListener.setLockFreeStatus(true);
				return;
			}

			// With a fake connection the method returns without logging.
			if (Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
				return;
			}

		}
		LOG.info("Tool change notification received.");
	}

	/**
	 * Perform final clean up when releasing this tool. This is used in complex
	 * procedures that may need to perform global resource cleanup. For example:
	 * log off.
	 * 
	 * @param strTool
	 *            the tool
	 */
	@Override
	public void toolReleaseResourceNotification(String strTool) {

		if (strTool.compareToIgnoreCase("G2379360") == 0) {
			LOG.info("Calling global clean up for :" + strTool);


			ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener
					.getInstance(getApplication().getProcUid());
			// With a fake connection no baton is taken and no comms are disconnected, yet success
			// is still logged.
			if (!Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {

				// If the baton cannot be acquired, resources stay connected and nothing is logged.
				if (!applicationBatonListener.acquireApplicationBaton()) {
					return;
				}

				// release application resources
				disconnectDSPComms();

				// When done with the baton, set listener to true
				applicationBatonListener.setLockFreeStatus(true);

			}
			LOG.info("Successfully cleaned resources for the tool " + strTool);
		}
	}



	/**
	 * Gets the catlBevMainProcedure instance.
	 * 
	 * @return the catlBevMainProcedure
	 */
	public CatlBevMainProcedureImpl getCatlBevProcedure() {
		return catlBevMainProcedure;
	}

	/**
	 * Method to disconnect Comms
	 * 
	 */
	private void disconnectDSPComms() {

		// Disconnect from DSPS (note this is not an application called
		// function but the main application calling the interface to
		// disconnect)
		ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener
				.getInstance(getApplication().getProcUid());

		// This is set even when there is no procedure to disconnect.
		applicationBatonListener.setLockFreeStatus(true);

		if (catlBevMainProcedure != null) {
			LOG.info("Calling Disconnect Comms");
			AuthorLogUtil.createAuthorLogInfo(getApplication(), "Calling Disconnect Comms");
			catlBevMainProcedure.disconnectComms();


		}
	}

	public ObjectFactory getToolsFactoryInstance() {
		return idsToolsFactory;
	}

}
