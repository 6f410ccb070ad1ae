package com.melbevan.fdt.hmi.datalogger;

import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrap;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapEvent;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapListener;
import com.melbevan.fdt.hmi.core.application.swt.SwtApplication;
import com.melbevan.fdt.hmi.core.batonmanager.command.DeregisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.RegisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.ToolChangeListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.datalogger.commands.CheckVcmmUploadInProgressCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplayHelper;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplaySignalConfig;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplayVcmmHelper;
import com.melbevan.fdt.hmi.datalogger.parameterselect.ParameterRdSelectScreenHelper;
import com.melbevan.fdt.hmi.datalogger.playback.PlaybackLayout;
import com.melbevan.fdt.hmi.datalogger.strategy.remotediag.DetermineHmiRDStrategy;
import com.melbevan.fdt.hmi.datalogger.strategy.remotediag.DetermineNewHmiRDStrategy;
import com.melbevan.fdt.hmi.host.moduletoolbox.Tool;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxManagerSingleton;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxUtils;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import com.melbevan.fdt.hmi.selftest.common.SelfTestResultsData;
import com.melbevan.fdt.hmi.tools.common.recording.FileManagerCurrentArchiveView;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerPopup;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.vehicle.file.ToolType;
import com.melbevan.otx.services.vehicle.model.Module;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SWT host for both the Datalogger and the CFR. The mode comes from the configured application ID,
 * and most work goes to strategies from DetermineHmiRDStrategy and DetermineNewHmiRDStrategy
 * chosen by that mode.
 */
public class DataLoggerHmiApplication
		extends SwtApplication
		implements CheckVcmmUploadInProgressCommandReceiver, ToolChangeListener {

	private static final Logger LOG = LoggerFactory.getLogger(DataLoggerHmiApplication.class);
	private HmiApplicationView view;
	private DataLoggerApplicationView dataLoggerApplicationView;

	private boolean hostEnded = false;
	private boolean isEnding = false;
	private FdtApplicationBootstrapListener fdtApplicationBootstrapListener;
	private List<Module> dataloggerTypesModules;
	private List<com.melbevan.otx.services.vehicle.model.System> dataloggerTypesSystems;
	private SelfTestResultsData selfTestResultsData;
	private SimplePopup simplePopup;

	/**
	 * Limits refreshData to one MDX refresh per start; onStart resets it.
	 */
	private boolean calledAlready = false;
	private PlaybackLayout playbackLayout = null;

	private static final String FDT_APPLICATION_CFR_MAIN = "FDT_APPLICATION_CFR_MAIN";

	@Override
	public HmiApplicationView createView(Composite parent) {

		// The CFR flags are set before either strategy is fetched, so getStrategy runs with this
		// mode's flags already in place.
		boolean isCFRMode = checkIfCfr();
		String hmiApplicationId = getConfiguration().getApplicationId();

		// tells the system whether the CFR is currently running
		setCFRApplicationStatus(isCFRMode, hmiApplicationId);

		DetermineHmiRDStrategy.createStrategy(isCFRMode);
		view = DetermineNewHmiRDStrategy.getStrategy(isCFRMode).createApplicationView(parent, isCFRMode, hmiApplicationId);

		// Its return value is not kept; the view returned and linked back to this application
		// comes from DetermineNewHmiRDStrategy.
		DetermineHmiRDStrategy.getStrategy(isCFRMode).createApplicationView(parent, isCFRMode, hmiApplicationId);

		view.setHmiApplication(this);

		return view;

	}

	/**
	 * Method to tell the system whether the CFR is currently running
	 * @param isCFRMode - whether we're in CFR mode
	 * @param hmiApplicationId - the application ID ("FDT_APPLICATION_CFR_MAIN" or "FDT_APPLICATION_CFR_UPLOAD" in CFR mode)
	 */
	public void setCFRApplicationStatus(boolean isCFRMode, String hmiApplicationId) {

		// Outside CFR mode the flags are left as they are. The main ID sets false and any other
		// CFR ID (upload) sets true; both strategy classes must be kept in step.
		if (isCFRMode) {

			// "FDT_APPLICATION_CFR_UPLOAD" when cfr upload - main application, upload
			// "FDT_APPLICATION_CFR_MAIN" when cfr -main application, main
			if (FDT_APPLICATION_CFR_MAIN.equals(hmiApplicationId)) {

				DetermineHmiRDStrategy.setCfrFlag(false);
				DetermineNewHmiRDStrategy.setCfrFlag(false);

			}

			else {

				DetermineHmiRDStrategy.setCfrFlag(true);
				DetermineNewHmiRDStrategy.setCfrFlag(true);
			}
		}
	}

	@Override
	public boolean onStart() {

		LOG.info("onStart");

		// Re-arms the one-shot MDX refresh for this run.
		calledAlready = false;

		FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
		// With no bootstrap, no listener is added, configs are not loaded and no tool change
		// listener is registered, yet start still reports success.
		if (fdtApplicationBootstrap != null) {

			fdtApplicationBootstrapListener = new FdtApplicationBootstrapListener() {
				@Override
				public void onFdtApplicationStarted(FdtApplicationBootstrapEvent e) {
					LOG.info("Calling Datalogger ApplicationView");

					// Load the live display signal configurations in the background
					new HmiThread(new Runnable() {

						@Override
						public void run() {
							LiveDisplaySignalConfig.retrieveAllConfigs();
						}
					}).start();

					registerToolChangeListener();
				}

				@Override
				public void onFdtApplicationEnded(FdtApplicationBootstrapEvent e) {

					LOG.info("Calling closeApplicationView");
					DetermineHmiRDStrategy.getStrategy(checkIfCfr()).closeApplicationView();
					deregisterToolChangeListener();
				}
			};
			fdtApplicationBootstrap.addFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
			fdtApplicationBootstrap.start();
		}
		return true;
	}

	/**
	 * Perform operations in preparation for the Remote Diagnostics Datalogger to
	 * close
	 * @return true if successful, false if not
	 */
	public boolean onEndRDDataLogger(DataLoggerRdApplicationView rdApplicationView) {

		// Only a high-res recording disposes the parser here, and widgets are disposed only if
		// that disposal succeeds.
		if (rdApplicationView.getPlayBackScreen() != null && PlaybackFileManagerPopup.isHighResRec()) {
			if (rdApplicationView.getPlayBackScreen().disposeMeasurementModuleDataParser()) {
				rdApplicationView.getPlayBackScreen().disposeAllPlotAndDigitalWidgets();
				LOG.info("Disposed measurement parser successfully !!!!");
			}
			// Sets the boolean isHighResRec to false
			// Which is used to check if view is from recording then HighResRecording is true
			// or is Playback view for archive then highResRecording is false.
			PlaybackFileManagerPopup.setHighResRec(false);
		}

		PlaybackFileManagerEvent.setRecordingFromArchive(false);

		LOG.info("onEnd");

		// removeExclusive passes isEnding to the strategy, so it is set before the exclusive state
		// is removed.
		isEnding = true;

		if (rdApplicationView.isExclusive()) {

			getHmiApplicationManager().removeAppExclusive();
		}

		rdApplicationView.closeAllScreens();

		FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();

		if (fdtApplicationBootstrap != null) {

			// The bootstrap is stopped before its listener is removed and the listener field is
			// cleared.
			fdtApplicationBootstrap.stop();
			fdtApplicationBootstrap.removeFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
		}

		rdApplicationView.removeSingleton();
		FileManagerCurrentArchiveView.setCurrentArchive(null, null);

		hostEnded = true;

		dataloggerTypesModules = null;

		dataloggerTypesSystems = null;

		fdtApplicationBootstrapListener = null;

		rdApplicationView.deregisterCommand();

		setFdtApplicationBootstrap(null);

		rdApplicationView.clearObjects();

		view = null;

		return true;

	}

	/**
	 * Perform operations in preparation for the In-Person Datalogger to close
	 * @return true if successful, false if not
	 */
	public boolean onEndInPersonDataLogger(DataLoggerApplicationView applicationView) {

		// Blocks before any teardown until the VCMM upload ends or the user closes the busy popup.
		holdIfVcmmUploading();

		if (applicationView.getPlayBackScreen() != null) {
			if (PlaybackFileManagerPopup.isHighResRec()) {
				if (applicationView.getPlayBackScreen().disposeMeasurementModuleDataParser()) {
					LOG.info("Disposed measurement parser successfully !!!!");
				}
				// Sets the boolean isHighResRec to false
				// Which is used to check if view is from recording then HighResRecording is true
				// or is Playback view for archive then highResRecording is false.
				PlaybackFileManagerPopup.setHighResRec(false);
			}
			// Unlike the remote path, widgets are disposed whenever a playback screen exists,
			// high-res or not.
			applicationView.getPlayBackScreen().disposeAllPlotAndDigitalWidgets();
		}

		PlaybackFileManagerEvent.setRecordingFromArchive(false);

		LOG.info("onEnd");

		isEnding = true;

		if (applicationView.isExclusive()) {
			getHmiApplicationManager().removeAppExclusive();
		}

		applicationView.closeAllScreens();

		FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
		if (fdtApplicationBootstrap != null) {
			fdtApplicationBootstrap.stop();
			fdtApplicationBootstrap.removeFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
		}

		clearObjects(applicationView);

		view = null;

		return true;
	}

	/**
	 * Perform common tasks in preparation for the Datalogger application to close
	 */
	private void clearObjects(DataLoggerApplicationView applicationView) {
		applicationView.removeSingleton();
		FileManagerCurrentArchiveView.setCurrentArchive(null, null);
		hostEnded = true;
		dataloggerTypesModules = null;
		dataloggerTypesSystems = null;
		fdtApplicationBootstrapListener = null;
		dataLoggerApplicationView = null;
		// The map is cleared under the tool type name of the current mode, CFR or DL.
		PlaybackFileManagerEvent.clearArchiveRecordingMap(
				checkIfCfr() ? ToolType.CFR.name() : ToolType.DL.name());
		applicationView.deregisterCommand();
		setFdtApplicationBootstrap(null);
		applicationView.clearObjects();
		view = null;
	}

	@Override
	public boolean onEnd() {

		// Flags are set as in setCFRApplicationStatus, plus DataLoggerApplicationView, and
		// CFRRunning stays true until the end has run.
		boolean isCFRMode = checkIfCfr();

		if (isCFRMode) {

			DetermineHmiRDStrategy.setCFRRunning(true);

			// when cfr main app, upload application flag is made false.
			if (FDT_APPLICATION_CFR_MAIN.equals(getConfiguration().getApplicationId())) {

				DetermineHmiRDStrategy.setCfrFlag(false);
				DetermineNewHmiRDStrategy.setCfrFlag(false);
				DataLoggerApplicationView.setCfrFlag(false);

			}

			// when cfr upload application, cfr flag is made true.
			else {

				DetermineHmiRDStrategy.setCfrFlag(true);
				DetermineNewHmiRDStrategy.setCfrFlag(true);
				DataLoggerApplicationView.setCfrFlag(true);

			}
		}

		// Both strategies are reset only after the current one has run onEndDataLogger; its result
		// is what is returned.
		boolean retVal = DetermineNewHmiRDStrategy.getStrategy(isCFRMode).onEndDataLogger();

		DetermineNewHmiRDStrategy.resetDataLoggerExecuteStrategy(isCFRMode);

		DetermineHmiRDStrategy.resetDataLoggerExecuteStrategy(isCFRMode);

		// reset the CFR running flag regardless of the mode
		DetermineHmiRDStrategy.setCFRRunning(false);

		// Notified after CFRRunning is reset, so the final flag state is seen.
		ParameterRdSelectScreenHelper.notifyCfrFlag();

		return retVal;
	}

	/**
	 * Method to check whether the open HMI application is the CFR
	 * @return - true if the open HMI application is the CFR, false if not
	 */
	private boolean checkIfCfr() {
		// True for exactly the two CFR IDs; a null or other ID gives false.
		String hmiApplicationId = getConfiguration().getApplicationId();
		return FDT_APPLICATION_CFR_MAIN.equals(hmiApplicationId)
				|| "FDT_APPLICATION_CFR_UPLOAD".equals(hmiApplicationId);
	}

	/**
	 * Hold the DataLogger closure until any uploads are completed
	 */
	private void holdIfVcmmUploading() {

		final String[] messages = { "datalogger.busy.uploading.from.device" };
		// Created up front so the disposed checks below work even if it is never shown.
		simplePopup = new SimplePopup("datalogger.upload", messages, "fdt.abort", false);

		// Registered only for the wait and removed at the end.
		CommandUtil.registerReceiver(CheckVcmmUploadInProgressCommandReceiver.class, this);
		boolean shownPopup = false;

		while (checkVcmmUploadInProgress()) {
			// The popup is shown once, via asyncExec on the UI thread.
			if (!shownPopup) {
				shownPopup = true;
				DisplayUtils.asyncExec(new Runnable() {
					@Override
					public void run() {
						simplePopup.doModeless();
					}
				});
			}
			// A popup closed by the user ends the wait even while the upload is still running.
			if (simplePopup.isDisposed()) {
				break;
			}
			// Keeps the UI responsive between polls, about every 500 ms; this method must run on
			// the UI thread of the default display.
			runModalLoop(500);
		}

		if (!simplePopup.isDisposed()) {
			simplePopup.dispose();
		}

		CommandUtil.deregisterReceiver(CheckVcmmUploadInProgressCommandReceiver.class);
	}

	/**
	 * Run the application loop for some milliseconds
	 * @param delayMilliseconds - the number of milliseconds to run the loop
	 */
	public static void runModalLoop(final long delayMilliseconds) {

		// Must run on the default display's UI thread, since readAndDispatch is called. A delay of
		// zero or less returns at once.
		Display display = Display.getDefault();
		long startMilliseconds = System.currentTimeMillis();

		while ((System.currentTimeMillis() - startMilliseconds) < delayMilliseconds) {
			if (!display.readAndDispatch()) {
				// sleep waits for the next event, so the loop can overrun the delay, e.g. a 500 ms
				// loop lasts longer if no event arrives.
				display.sleep();
			}
		}
	}

	/**
	 * In CFR mode a close also refreshes data, and a NullPointerException shows a popup; with no
	 * usable display CFR still refreshes data directly while DL does nothing.
	 */
	public void closeApplicationViewRemote(boolean isCfrMode) {

		if (isCfrMode) {

			LOG.info("Calling closeApplication");

			// Tests the configured application ID, not the isCfrMode argument.
			if (!checkIfCfr()) {
				Common.populateMdxHelpers(getBundleApplication());
			}

			LOG.info("PY check display");
			Display display = Display.getDefault();
			if (display != null && !display.isDisposed()) {

				display.asyncExec(new Runnable() {

					@Override
					public void run() {

						LOG.info("Calling closeApplication Thread");

						// Runs later on the UI thread, so state is checked again: the end methods
						// clear view and set hostEnded.
						if ((view != null) && (!view.isDisposed()) && (!hostEnded)) {

							try {

								getHmiApplicationManager().closeApplication(DataLoggerHmiApplication.this);
								ToolboxManagerSingleton.getInstance().removeExitMessage("G1823198");

								refreshData();

							} catch (NullPointerException e) {

								LOG.error("PY Null Pointer Catch on close Application", e);

								String[] msg = { Translator.getMessage("fdt.exception.unhandled.title") };

								new SimplePopup(Translator.getMessage("fdt.exception.unhandled.title"), msg, "fdt.ok",
										true);

							}
						}
					}
				});
			} else {

				LOG.info("Refresh Data");
				refreshData();
			}
		} else {

			LOG.info("Calling closeApplication");

			if (!checkIfCfr()) {
				Common.populateMdxHelpers(getBundleApplication());
			}

			Display display = Display.getDefault();
			if (display != null && !display.isDisposed()) {

				display.asyncExec(new Runnable() {

					@Override
					public void run() {

						LOG.info("Calling closeApplication Thread");

						if ((view != null) && (!view.isDisposed()) && (!hostEnded)) {

							getHmiApplicationManager().closeApplication(DataLoggerHmiApplication.this);
							ToolboxManagerSingleton.getInstance().removeExitMessage("G1823198");
						}
					}
				});
			}
		}
	}

	public void closeApplicationViewInperson() {

		LOG.info("Calling closeApplication");

		if (!checkIfCfr()) {
			Common.populateMdxHelpers(getBundleApplication());
		}

		Display display = Display.getDefault();
		if (display != null && !display.isDisposed()) {

			display.asyncExec(new Runnable() {

				@Override
				public void run() {

					LOG.info("Calling closeApplication Thread");

					// Only hostEnded is checked here, not view.
					if (!hostEnded) {

						getHmiApplicationManager().closeApplication(DataLoggerHmiApplication.this);
						ToolboxManagerSingleton.getInstance().removeExitMessage("G1823198");
					}
				}
			});
		}

	}

	public void setDataLoggerModules(List<Module> modules) {
		LOG.trace("Setting Datalogger  modules");
		dataloggerTypesModules = modules;
	}

	public List<Module> getDataLoggerModules() {
		LOG.trace("Getting Datalogger module results");
		return dataloggerTypesModules;
	}

	public void setDataLoggerSystems(List<com.melbevan.otx.services.vehicle.model.System> systems) {
		LOG.trace("Setting Datalogger  modules");
		dataloggerTypesSystems = systems;
	}

	public List<com.melbevan.otx.services.vehicle.model.System> getDataLoggerSystems() {
		LOG.trace("Getting Datalogger systems results");
		return dataloggerTypesSystems;
	}

	@Override
	public void makeExclusive() {

		DetermineNewHmiRDStrategy.getStrategy(checkIfCfr()).makeExclusive();
	}

	@Override
	public void removeExclusive() {

		DetermineNewHmiRDStrategy.getStrategy(checkIfCfr()).removeExclusive(isEnding);
	}

	@Override
	public boolean queryClose() {
		boolean isCFRMode = checkIfCfr();

		if (isCFRMode) {

			DetermineHmiRDStrategy.setCFRRunning(true);

			// when cfr main app, upload application flag is made false.
			if (FDT_APPLICATION_CFR_MAIN.equals(getConfiguration().getApplicationId())) {

				DetermineHmiRDStrategy.setCfrFlag(false);
				DetermineNewHmiRDStrategy.setCfrFlag(false);
				DataLoggerApplicationView.setCfrFlag(false);

			}

			// when cfr upload application, cfr flag is made true.
			else {

				DetermineHmiRDStrategy.setCfrFlag(true);
				DetermineNewHmiRDStrategy.setCfrFlag(true);
				DataLoggerApplicationView.setCfrFlag(true);

			}
		}

		// The strategy's queryClose result is returned inverted.
		return !DetermineNewHmiRDStrategy.getStrategy(isCFRMode).queryClose();
	}

	@Override
	public boolean requiresForcedAbortConfirmation() {
		return false;
	}

	public void setResultsData(SelfTestResultsData selfTestResultsData) {
		this.selfTestResultsData = selfTestResultsData;
	}

	public SelfTestResultsData getResultsData() {
		return selfTestResultsData;
	}

	public boolean isDLEnding() {
		return isEnding;
	}

	@Override
	public boolean checkVcmmUploadInProgress() {
		return LiveDisplayVcmmHelper.isStaticVcmmUploadInProgress();
	}

	// Refresh the MDX download once if the live display data is flagged as invalid
	public void refreshData() {

		LOG.info("PY Check if Data is Corrupt & needs to be refreshed ");
		if (LiveDisplayHelper.isDataIssue()) {

			LOG.info("PY Refresh MDX for bitmap/packet DIDs ");

			// At most one refresh per onStart, however many times data issues are reported.
			if (!calledAlready) {

				Tool tool = ToolboxUtils.getToolfromProcUid("G1847348");
				ToolboxManagerSingleton.getInstance().refreshDownload(tool, false);
				calledAlready = true;
			}

		}

	}

	/**
	 * Register the Datalogger as a tool change listener with the command invoker
	 */
	private void registerToolChangeListener() {
		try {
			final CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
			if (cmdInvoker != null) {
				cmdInvoker.invoke(new RegisterToolChangeListener(this));
			}
		} catch (final CommandInvokerException e) {
			LOG.error("Failed to call RegisterToolChangeListener!", e);
		}
	}

	/**
	 * De-register the Datalogger as a tool change listener with the command
	 * invoker.
	 */
	private void deregisterToolChangeListener() {
		try {
			final CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
			if (cmdInvoker != null) {
				cmdInvoker.invoke(new DeregisterToolChangeListener(this));
			}
		} catch (final CommandInvokerException e) {
			LOG.error("Failed to call DeregisterToolChangeListener!", e);
		}
	}

	@Override
	public void toolChangeNotification(String strTool) {
		LOG.debug("Tool change notification received.");
	}

	@Override
	public void toolReleaseResourceNotification(String strTool) {

		// Check only for tools reserved for the Datalogger and the CFR
		if (strTool.equalsIgnoreCase("G1823197") || strTool.equalsIgnoreCase("G1847348")
				|| strTool.equalsIgnoreCase("G1847349")) {

			LOG.info("Calling tool release");
			// The DL and CFR IDs do not overlap, so at most one of these changes the running
			// flags.
			checkIfDl(strTool);
			checkIfCfr(strTool);
			ParameterRdSelectScreenHelper.notifyCfrFlag();

		}
	}

	/**
	 * Mark the CFR as running and the DataLogger as stopped when the tool is a CFR tool.
	 * @param strTool - The proc UID of the current tool.
	 */
	private void checkIfCfr(String strTool) {

		if (strTool.equalsIgnoreCase("G1847348") || strTool.equalsIgnoreCase("G1847349")) {

			DetermineHmiRDStrategy.setCFRRunning(true);
			DetermineHmiRDStrategy.setDLRunning(false);

		}
	}

	/**
	 * Mark the DataLogger as running and the CFR as stopped when the tool is the DataLogger.
	 * @param strTool - The proc UID of a tool. When set to the DataLogger ID, the
	 * DataLogger will be considered as started.
	 */
	private void checkIfDl(String strTool) {

		if (strTool.equalsIgnoreCase("G1823197")) {

			DetermineHmiRDStrategy.setCFRRunning(false);
			DetermineHmiRDStrategy.setDLRunning(true);

		}
	}
}
