package com.melbevan.fdt.hmi.core.application.bootstrap;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.remotediag.RemoteDiagManager;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.otx.command.exception.FdrsRuntimeException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.application.ApplicationLauncherException;
import com.melbevan.otx.services.application.PATSLoginException;
import com.melbevan.otx.services.application.command.StartApplication;
import com.melbevan.otx.services.application.manifest.ApplicationManifestServiceException;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.ComplexToolApplication;
import com.melbevan.otx.services.manager.ServiceManagerFactory;
import com.melbevan.otx.services.manager.exception.ServiceManagerNotFoundException;
import com.melbevan.otx.services.manager.exception.ServiceNotAvailableException;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.user.command.ShowPopup;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the launch hook and the running-applications limit in static fields, so every launcher
 * instance shares them.
 */
public class FdtApplicationLauncher {
	private final static transient Logger LOG = LoggerFactory.getLogger(FdtApplicationLauncher.class);
	private static FdtCustomOtxLauncher fdtCustomOtxLauncher;
	private final static String FDTAPPLAUNCHER_DISPLAY = "FDT_APPLICATION_LAUNCHER";
	/**
	 * Filled on the first launch only and used to restore RUNNING_APPLICATIONS_LIMIT after a
	 * failed launch.
	 */
	private static String applicationLimit = "";
	private static boolean countCheck = false;

	public static FdtCustomOtxLauncher getCustomOtxLauncher() {
		return fdtCustomOtxLauncher;
	}

	public static void setCustomOtxLauncher(FdtCustomOtxLauncher fdtCustomOtxLauncher) {
		FdtApplicationLauncher.fdtCustomOtxLauncher = fdtCustomOtxLauncher;
	}

	public static boolean isCustomOtxLauncherDefined() {
		return fdtCustomOtxLauncher != null;
	}

	/**
	 * Launches the given application in its own thread, or delegates to the
	 * custom OTX launcher if one is set.
	 * 
	 * @param moduleApplication
	 *            the application to launch
	 */
	public void launchOtxBundle(final Application moduleApplication) {
		Runnable runnable = new Runnable() {
			public void run() {
				// The field is read on the new thread, not when launchOtxBundle is called. A
				// custom launcher replaces the default launch entirely and is never given
				// moduleApplication.
				if (fdtCustomOtxLauncher != null) {
					fdtCustomOtxLauncher.customLaunchOtxBundle();
				} else {
					launchApplication(moduleApplication);
				}
			}
		};

		// Returns before the launch finishes, and the launch result is dropped.
		HmiThread appThread = new HmiThread(runnable, FDTAPPLAUNCHER_DISPLAY);
		appThread.start();
	}

	/**
	 * Launches the given application through the command invoker.
	 * 
	 * @param application
	 *            the application to launch
	 * @return true if the start command was invoked
	 */
	private boolean launchApplication(Application application) {
		boolean status = false;

		try {
			CommandInvoker commandInvoker = ServiceManagerFactory.getInstance().getServiceManager()
					.getService(CommandInvoker.class);

			if (commandInvoker != null) {
				// Only the first call reads the limit, so later changes to the property are not
				// picked up as the restore value.
				if (!countCheck) {
					applicationLimit = SystemProperties.getProperty(SystemPropertyType.RUNNING_APPLICATIONS_LIMIT);
					countCheck = true;
				}
				// Remote diagnostics has its own limit property. Only the property for the current
				// mode is written back, each with its own current value.
				if (RemoteDiagManager.isRemoteDiag()) {

					SystemProperties.setProperty(SystemPropertyType.RD_RUNNING_APPLICATIONS_LIMIT, String
							.valueOf(SystemProperties.getProperty(SystemPropertyType.RD_RUNNING_APPLICATIONS_LIMIT)));

				} else {

					SystemProperties.setProperty(SystemPropertyType.RUNNING_APPLICATIONS_LIMIT, String
							.valueOf(SystemProperties.getProperty(SystemPropertyType.RUNNING_APPLICATIONS_LIMIT)));

				}
				commandInvoker.invoke(new StartApplication(application));
				// Set only when invoke returns without throwing.
				status = true;
			}
		} catch (ServiceNotAvailableException | ServiceManagerNotFoundException e) {
			// catch for situation where there are no FDT application services currently
			// registered.
			submitAppLaunchFailure(application, "FdtApplicationLauncher: FDT application not found", e);
		} catch (CommandInvokerException e) {
			// catch for situation where the command invoker is unable to invoke the given
			// command
			submitAppLaunchFailure(application, "FdtApplicationLauncher: Unable to launch application command", e);
		} catch (PATSLoginException e) {
			// if PATS login error, display the PATS failure message
			submitAppLaunchFailure(application, "FdtApplicationLauncher: Unable to launch application due to failed PATS login", e);
			// PATSLoginException is passed as an FdrsRuntimeException here, so its catch must stay
			// before the general one. This path does not restore the limit.
			showlaunchErrorPopup(e);
			stopApplication();
		} catch (FdrsRuntimeException e) {
			// catch for error within the OTX, for example errors within the application
			// manifest or JAR files
			if ((e.getCause()) != null && (e.getCause().getCause() != null)
					&& e.getCause().getCause() instanceof ApplicationManifestServiceException) {
				AuthorLogUtil.createStartEvent(application);
				submitAppLaunchFailure(application, "FdtApplicationLauncher: Application manifest is not useable/corrupt", e);
			} else if ((e.getCause()) instanceof ApplicationLauncherException) {
				submitAppLaunchFailure(application, "FdtApplicationLauncher: Bundle exception ", e);
			} else {
				submitAppLaunchFailure(application, "FdtApplicationLauncher: Unable to launch application", e);
			}
			// The popup fills the exception's user message with the current limit.
			showlaunchErrorPopup(e);
			// restore back the property even though application fails to launch
			SystemProperties.setProperty(SystemPropertyType.RUNNING_APPLICATIONS_LIMIT, String.valueOf(applicationLimit));
			// Stops the FDT_OTX_WEB_APP bootstrap, not the application that failed.
			stopApplication();
		}
	
		return status;
	}

	/**
	 * Logs an Error caused while trying to launch an application and generates
	 * error log.
	 */

	private void submitAppLaunchFailure(Application application, String errorMessage, Exception e) {
		// OTX applications are only logged
		if (application.isOtx()) {
			LOG.error("Unable to launch application", e);
		} else {
			// generate error log
			AuthorLogUtil.createAuthorErrorLogSnapshot(application, errorMessage, e);
			// Every failure whose cause is not an ApplicationLauncherException is stored as a
			// manifest error, including missing services and invoker failures.
			if ((e.getCause()) instanceof ApplicationLauncherException) {
				AuthorLogUtil.storeApplicationError(application, e, ApplicationState.APP_ERROR, Severity.HIGH,
						ApplicationStateSubtype.JAR);
			} else {
				AuthorLogUtil.storeApplicationError(application, e, ApplicationState.DATA_FATAL_ERROR, Severity.HIGH,
						ApplicationStateSubtype.MANIFEST);
			}
			AuthorLogUtil.closeApplication(application);
		}
	}

	/**
	 * Obtains the registered FdtApplicationBootstrap that corresponds to the given
	 * id, null if not found.
	 * 
	 * @param bootstrapId
	 *            the bootstrap id to search for
	 * @return FdtApplicationBootstrap may return null if the id is not found.
	 */
	public FdtApplicationBootstrap findApplicationBootstrap(String bootstrapId) {
		FdtApplicationBootstrap found = null;

		try {
			// Raw cast because getServices does not return the bootstrap type. Elements are not
			// checked until they are used.
			List<FdtApplicationBootstrap> allBootstraps = (List<FdtApplicationBootstrap>) (List) ServiceManagerFactory
					.getInstance().getServiceManager().getServices(FdtApplicationBootstrap.class);

			if (allBootstraps != null) {
				LOG.debug("Searching for bootstrap id : \"{}\"", bootstrapId);

				for (FdtApplicationBootstrap bootstrap : allBootstraps) {

					if (bootstrap.getApplicationBootstrapId().equals(bootstrapId)) {
						LOG.debug("Found application bootstrap ID");
						found = bootstrap;
						break;
					}
				}
			}
		} catch (ServiceNotAvailableException | ServiceManagerNotFoundException e) {
			// catch for situation where there are no FDT application services currently
			// registered.
			LOG.error("FDT application bootstrap not found", e);
		}
		return found;
	}

	/**
	 * Launches the given complex application and, once launched, obtains the
	 * {@link FdtApplicationBootstrap} registered under the given id.
	 * 
	 * @param application
	 *            the application to launch
	 * @param bootstrapId
	 *            the expected bootstrap id that the bundle should have registered
	 * @return the bootstrap, or null if the launch failed or it was not found
	 */
	public FdtApplicationBootstrap loadFdtComplexApplicationBundle(ComplexToolApplication application,
			String bootstrapId) {
		// Logged before and after the launch so the registrations made by the bundle can be
		// compared.
		dumpRegisteredBootstraps();
		FdtApplicationBootstrap retVal = null;
		if (launchApplication(application)) {
			// Looked up only after the start command returns. A bootstrap registered later is not
			// found.
			retVal = findApplicationBootstrap(bootstrapId);
			dumpRegisteredBootstraps();
		}
		return retVal;

	}

	/**
	 * Dump the state of all FDT application bootstraps
	 */
	public void dumpRegisteredBootstraps() {
		LOG.debug("++++++++++ FdtApplicationBootstrap ++++++++++ START");

		try {
			List<FdtApplicationBootstrap> allBootstraps = (List<FdtApplicationBootstrap>) (List) ServiceManagerFactory
					.getInstance().getServiceManager().getServices(FdtApplicationBootstrap.class);
			for (FdtApplicationBootstrap bootstrap : allBootstraps) {
				LOG.debug("{}", bootstrap);
			}
		} catch (ServiceNotAvailableException | ServiceManagerNotFoundException e) {
			// catch for situation where there are no FDT application services currently
			// registered.
			LOG.info("There are no FdtApplicationBootstrap services registered!", e);
		}
		LOG.debug("++++++++++ FdtApplicationBootstrap ++++++++++ END");
	}

	/**
	 * Show error popup in case launch fails
	 */
	private void showlaunchErrorPopup(FdrsRuntimeException e) {
		try {
			CommandInvoker commandInvoker = ServiceManagerFactory.getInstance().getServiceManager()
					.getService(CommandInvoker.class);

			if (commandInvoker != null) {
				commandInvoker.invoke(new ShowPopup(Translator.getMessage("otx.launching.app"),
						new String[] { String.format(e.getUserMessage(),
								SystemProperties.getProperty(SystemPropertyType.RUNNING_APPLICATIONS_LIMIT)) },
						"fdt.ok", true));
			}

		} catch (ServiceNotAvailableException | ServiceManagerNotFoundException e1) {
			// catch for situation where there are no FDT application services currently
			// registered.
			LOG.error("FDT application not found", e1);

		}
	}

	private void stopApplication() {

		FdtApplicationBootstrap bootstrap = findApplicationBootstrap("FDT_OTX_WEB_APP");

		if (bootstrap != null) {
			bootstrap.stop();
		}
	}

}
