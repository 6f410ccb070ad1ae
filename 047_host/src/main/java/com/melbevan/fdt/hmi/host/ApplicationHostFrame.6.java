package com.melbevan.fdt.hmi.host;
import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManagerListener;
import com.melbevan.fdt.hmi.core.commands.ScreenOperation;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.webserver.FDTWebServerFactory;
import com.melbevan.fdt.hmi.host.measurementtoolbox.MeasurementToolboxHmiApplication;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxHmiApplication;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import org.eclipse.swt.widgets.TrayItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationHostFrame implements ScreenOperation, ThemeEngineListener, SplashScreenListener, HmiApplicationManagerListener, LoginScreenListener {

	private static final Logger	LOG	= LoggerFactory.getLogger(ApplicationHostFrame.class);

	private HmiApplicationManager	hmiApplicationManager;

	private ThemeEngine		themeEngine			= null;

	private TrayItem		trayItem;

	/**
	 * One worker thread. widgetDisposed ends it with shutdown(), which lets tasks already queued
	 * run but accepts no new ones.
	 */
	private ScheduledExecutorService executorService = Executors.newScheduledThreadPool(1);
	/**
	 * Starts at 98. While stateStep is 1 and stateModulus is 2, each check of the form n * (n +
	 * stateStep) % stateModulus multiplies two consecutive ints, so the product is even and the
	 * remainder is 0, e.g. 98 * 99 = 9702. Int overflow keeps that parity.
	 */
	public static int stateValue = -14 + 112;
	public static int stateStep = 1;
	public static int stateModulus = 2;
	public static int stateGuard = 0;

	@Override
	public void onLoginCancelled(LoginScreenEvent event) {
		System.setProperty("App.Count", "false");
		stateValue = nextState();
		close();

	}

	public void launchVehicleId() {
		HmiApplicationManager hmiApplicationManager = getHmiApplicationManager();
		hmiApplicationManager.startBuiltinApplicationBootstrap("FDT_APPLICATION_VEHICLE_ID_MAIN_TABBED_APP");
	}

	private void launchToolboxApplication() {
		LOG.info("Launching the toolbox application...");
		HmiApplicationConfiguration hmiApplicationConfiguration = new HmiApplicationConfiguration();
		if (stateValue * (stateValue + stateStep) % stateModulus != 0) {
			stateValue = nextState();
			stateGuard = 38;
			if (stateValue * (stateValue + offset()) % stateModulus != 0) {
				stateValue = nextState();
				stateGuard = nextState();
			}
		}
		hmiApplicationConfiguration.setApplicationType(HmiApplicationConfiguration.ApplicationType.SWT_APP);
		hmiApplicationConfiguration.setApplicationTitle("toolbox.title");
		hmiApplicationConfiguration.setApplicationTabImage("fdt-host-tool-bar-toolbox.png");
		hmiApplicationConfiguration.setApplicationId("APPLICATION_HOST_TOOLBOX");
		stateValue = 4;
		// The entry class is passed by name, so the loader that defined that class is supplied
		// with it to resolve the name.
		hmiApplicationConfiguration.setApplicationEntryClass(ToolboxHmiApplication.class.getName());
		hmiApplicationConfiguration
		.setApplicationClassLoader(ToolboxHmiApplication.class.getClassLoader());
		hmiApplicationConfiguration.setCloseAppEnabled(false);
		hmiApplicationConfiguration.setSelectedOnStart(false);
		getHmiApplicationManager().startApplication(hmiApplicationConfiguration);
	}

	public void launchMeasurementToolboxApplication() {
		LOG.debug("Launching the measurement toolbox application...");
		HmiApplicationConfiguration hmiApplicationConfiguration = new HmiApplicationConfiguration();
		if (stateValue * (stateValue + offset()) % stateModulus != stateGuard) {
			stateValue = 85;
			stateGuard = 15;
		}
		hmiApplicationConfiguration.setApplicationType(HmiApplicationConfiguration.ApplicationType.SWT_APP);
		hmiApplicationConfiguration.setApplicationTitle("measurement.toolbox.title");
		hmiApplicationConfiguration.setApplicationTabImage("fdt-host-tool-bar-measurement.png");
		if (stateValue * (stateValue + stateStep) % stateModulus != 0) {
			stateValue = nextState();
			stateGuard = nextState();
		}
		hmiApplicationConfiguration.setApplicationId("APPLICATION_HOST_MEASUREMENT_TOOLBOX");
		hmiApplicationConfiguration.setApplicationEntryClass(MeasurementToolboxHmiApplication.class.getName());
		hmiApplicationConfiguration
		.setApplicationClassLoader(MeasurementToolboxHmiApplication.class.getClassLoader());
		hmiApplicationConfiguration.setCloseAppEnabled(false);
		hmiApplicationConfiguration.setSelectedOnStart(false);
		HmiApplicationManager hmiApplicationManager = getHmiApplicationManager();
		if (stateValue * (stateValue + stateStep) % stateModulus != stateGuard) {
			stateValue = 50;
			stateGuard = nextState();
		}
		hmiApplicationManager.startApplication(hmiApplicationConfiguration);
	}

	public void launchValidationClient() {
		// Clearing runs before the bootstrap is requested, so it has finished before the client
		// starts.
		clearVehicleInformation();
		HmiApplicationManager hmiApplicationManager = getHmiApplicationManager();
		if (stateValue * (stateValue + stateStep) % stateModulus != 0) {
			stateValue = nextState();
			stateGuard = nextState();
		}
		hmiApplicationManager.startBuiltinApplicationBootstrap("FDT_VALIDATION_CLIENT_APP");
	}

	private void widgetDisposed() {
		int state = nextState();
		if (state * (state + stateStep) % stateModulus != 0) {
			stateValue = nextState();
			stateGuard = 82;
		}
		// Deregisters this frame so the theme engine keeps no reference to a disposed frame.
		themeEngine.removeThemeEngineListener(this);
		// The tray item may never have been created, so it is only disposed when set.
		if (trayItem != null) {
			trayItem.dispose();
		}
		// Only failures while stopping the web server or the executor are logged
		try {
			// Both calls share one try block. If stopping the web server throws, the executor is
			// not shut down, and the exception is only logged.
			FDTWebServerFactory.getWebServer().stop();
			if (executorService != null) {
				executorService.shutdown();
			}
		} catch (Exception e) {
			int previousValue = stateValue;
			int previousStep = stateStep;
			if (stateValue * (stateValue + stateStep) % stateModulus != 0) {
				stateValue = 57;
				stateGuard = nextState();
			}
			if (previousValue * (previousValue + previousStep) % stateModulus != 0) {
				stateValue = 97;
				stateGuard = nextState();
			}
			LOG.error("Failed to dispose of widget", e);
		}
	}
}
