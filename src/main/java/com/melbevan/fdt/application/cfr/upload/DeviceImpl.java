/*
 * Manages the connection to a diagnostic device and checks for the CFR application on the PC. The
 * constructor reads a fake-connection system property, and when it is true the two real checks
 * skip all device work and report success. prepareDeviceConnection needs setInvoker to have run
 * first, because it uses the shared static invoker to start the device manager, fetch it back
 * through a callback and then connect the selected device. isApplicationInstalledOnPc relies on
 * that fetched manager, and the other methods only log or return true.
 */
package com.melbevan.fdt.application.cfr.upload;

import com.melbevan.fdt.services.deviceselection.vcmii.GetSelectedDevice;
import com.melbevan.fdt.services.deviceselection.vcmii.VcmiiDeviceListItem;
import com.melbevan.fdt.services.vcmii.AppPcItem;
import com.melbevan.fdt.services.vcmii.device.Device;
import com.melbevan.fdt.services.vcmii.device.DeviceException;
import com.melbevan.fdt.services.vcmii.device.DeviceManager;
import com.melbevan.fdt.services.vcmii.devicelist.DeviceManagerAccessor;
import com.melbevan.fdt.services.vcmii.devicelist.GetDeviceManager;
import com.melbevan.fdt.services.vcmii.devicelist.StartVcmiiDeviceManager;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceImpl {

	// Logger
	private static final Logger LOG = LoggerFactory.getLogger(CFR.class);

	// Command Invoker
	private static CommandInvoker invoker;

	private static final String CFR_APP_NAME = "Ford.Diagnostics.VcmII.Applications.CustomerFlightRecorder";

	/**
	 * Set only through setDeviceManager, which the GetDeviceManager callback calls; while it is
	 * null, isApplicationInstalledOnPc returns false.
	 */
	private DeviceManager deviceManager = null;

	private boolean fakeConnection = false;

	public DeviceImpl() {
		LOG.info("Device interface has started.");
		LOG.info("connecting VCM II runtime");
		// parseBoolean yields false for a missing property or for any value other than "true",
		// ignoring case.
		fakeConnection = Boolean.parseBoolean(SystemProperties
				.getProperty(SystemPropertyType.FAKE_CONNECTION));
	};

	public static synchronized void setInvoker(CommandInvoker invoker) {
		DeviceImpl.invoker = invoker;
	}

	public boolean isApplicationInstalledOnPc() {

		if (!fakeConnection) {
			boolean ret = false;
			try {
				AppPcItem pcApp;
				// Assigns pcApp inside the condition, so a true result needs both a manager and a
				// non-null item for the application name; the version is only logged.
				if (deviceManager != null
						&& (pcApp = deviceManager.isApplicationInstalledOnPc(CFR_APP_NAME)) != null) {
					final long version = pcApp.getVersion();
					LOG.info("Version Number " + version);
					ret = true;
				}
			} catch (DeviceException ex) {
				// A DeviceException counts as not installed.
				LOG.info("Application installed on PC failed", ex);
				ret = false;
			}
			return ret;
		} else {
			return true;
		}
	}

	/*
	 * Start the device manager and connect to the selected device
	 * 
	 */
	public boolean prepareDeviceConnection() {
		if (!fakeConnection) {
			LOG.info("CFR->prepareDeviceConnection!!!");

			boolean ret = false;

			try {
				// Starts the manager and then fetches it, and the anonymous accessor stores it on
				// this instance through setDeviceManager.
				invoker.invoke(new StartVcmiiDeviceManager());
				invoker.invoke(new GetDeviceManager(new DeviceManagerAccessor() {

					@Override
					public void accessManager(DeviceManager devMan) {

						LOG.info("Assigning device management");

						setDeviceManager(devMan);

					}
				}));
			} catch (CommandInvokerException e) {

				// The failure is only logged, and the method still goes on to connect the selected
				// device.
				LOG.warn("Could not access device manager list for VCM II ", e);

			}

			GetSelectedDevice selectedDevice = new GetSelectedDevice(true);

			VcmiiDeviceListItem deviceListItem = selectedDevice.getDeviceInfoItem();

			try {
				LOG.info("CFR Before Get Device");
				Device vcmiiDevice = deviceListItem.getDevice();

				vcmiiDevice.connect();

				// Success comes only when getDevice and connect both return without a
				// DeviceException.
				ret = true;
			} catch (DeviceException de) {
				LOG.error(" error" + de);
				if (deviceManager != null) {
					ret = false;
				}

			}

			return ret;
		} else {
			// Fake a connection.
			return true;
		}
	}

	public void setDeviceManager(DeviceManager devMan) {
		deviceManager = devMan;
	}

	public boolean disconnectDevice() {

		return true;
	}

	public boolean checkForPendantConnection() {

		return true;
	}

	public boolean isApplicationInstallStateOnVCI() {
		LOG.info("Check if application is installed on PC");

		return true;
	}

	public boolean startEmbeddedApplication() {
		LOG.info("Starting embedded application");
		return true;
	}

	public boolean stopEmbeddedApplication() {
		LOG.info("Stopping embedded application");
		return true;
	}

	public boolean isLatestAppOnDevice() {

		return true;
	}

	public boolean writeFileToDevice(String filePath) {
		LOG.info("Writing file " + filePath + " to the device");
		return true;
	}
}
