/*
 * Runs a client application on a device: finding the device, checking the application on the PC
 * and on the device, connecting, installing, starting and stopping it, and moving files. Discovery
 * is delegated to a CfrDeviceManager that is given the same fake-connection flag. The cached
 * vcmiiDevice, pcApp and vciApp are shared across calls. A prepare or check method has to set the
 * device first. The two install-state checks fill pcApp and vciApp, which isLatestAppOnDevice and
 * installCfrAppInVCI then compare. In fake mode most methods return true without touching a
 * device.
 */
package com.melbevan.fdt.services.deviceselection.vcmii;

import com.melbevan.fdt.services.vcmii.AppPcItem;
import com.melbevan.fdt.services.vcmii.AppVciItem;
import com.melbevan.fdt.services.vcmii.ClientAccessItem;
import com.melbevan.fdt.services.vcmii.core.ApiCallException;
import com.melbevan.fdt.services.vcmii.core.ErrorDecoder;
import com.melbevan.fdt.services.vcmii.device.Device;
import com.melbevan.fdt.services.vcmii.device.DeviceException;
import com.melbevan.fdt.services.vcmii.device.UpdateDeviceException;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceComms {
	private static final Logger LOG = LoggerFactory.getLogger(DeviceComms.class);
	/**
	 * Overwritten, null included, by each isApplicationInstalledOnPc call.
	 */
	private AppPcItem pcApp;
	/**
	 * Set by isApplicationInstallStateOnVCI, or filled lazily by stopEmbeddedApplication and
	 * setCfrVciAppAutoStart when still null.
	 */
	private AppVciItem vciApp;
	private static final String CFR_APP_NAME = "Ford.Diagnostics.VcmII.Applications.CustomerFlightRecorder";
	/**
	 * This name is used instead of CFR_APP_NAME whenever the device reports module type 32.
	 */
	private static final String CFR_APP_NAME_VCMM = "Ford.Diagnostics.VCMM.Applications.CustomerFlightRecorder-prod";
	private CfrDeviceManager cfrDeviceManager = null;

	/**
	 * Null until a prepare or check method finds a device or the setter assigns one. Several
	 * methods below call it without a null check.
	 */
	private Device vcmiiDevice = null;

	public Device getVcmiiDevice() {
		return vcmiiDevice;
	}


	public void setVcmiiDevice(Device vcmiiDevice) {
		this.vcmiiDevice = vcmiiDevice;
	}


	private boolean fakeConnection = false;
	// connection status bit set when the pendant is connected
	private static final long CHECK_CON_VALUE = 2L;

	/**
	 * Constructor
	 */
	public DeviceComms() {
		LOG.info("Device communications interface has started.");
		// Boolean.parseBoolean is true only for the text "true", ignoring case; a null or any
		// other value gives false.
		fakeConnection = Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION));
		cfrDeviceManager = new CfrDeviceManager(fakeConnection);
	}			

	/**
	 * Calls the Manager to connect to the device and get a device reference
	 */
	public boolean prepareDeviceConnection() {
		if (fakeConnection)
			return true;

		boolean ret = false;
		if (cfrDeviceManager != null) {
			vcmiiDevice = cfrDeviceManager.prepareDeviceConnection();

			if (vcmiiDevice != null) {
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * A device is prepared only when none is cached, so once one is set this returns true without
	 * contacting the manager again. The cfr preparation also connects the device, and its
	 * DeviceException reaches the caller.
	 */
	public boolean checkDeviceConnectioncfr() throws DeviceException {
		if (fakeConnection)
			return true;

		if (vcmiiDevice == null) {
			vcmiiDevice = cfrDeviceManager.prepareDeviceConnectioncfr();
		}

		if (vcmiiDevice != null) {
				return true;
		}

		return false;
	}

	/**
	 * Same caching as checkDeviceConnectioncfr, but uses the preparation that does not connect the
	 * device.
	 */
	public boolean checkDeviceConnection() {
		if (fakeConnection)
			return true;

		if (vcmiiDevice == null) {
			vcmiiDevice = cfrDeviceManager.prepareDeviceConnection();
		}

		if (vcmiiDevice != null) {
				return true;
		}

		return false;
	}
	/**
	 * Returns the details of a connected device
	 *
	 * @return VcmiiDeviceConnectionResult
	 */
	public VcmiiDeviceConnectionResult getConnectionResult() {
		return cfrDeviceManager.getConnectionResult();
	}

	/**
    * Check if Application is installed on PC
    *
    * @return boolean value
    */
	public boolean isApplicationInstalledOnPc() {
		if (fakeConnection)
			return true;

		boolean ret = false;

		LOG.info("Check if application is installed on PC");
		// module type 32 is a VCMM device
		if ((vcmiiDevice != null) && (vcmiiDevice.getModuleType() == 32L)) {
			pcApp = cfrDeviceManager.isApplicationInstalledOnPc2(CFR_APP_NAME_VCMM);
		} else {
			pcApp = cfrDeviceManager.isApplicationInstalledOnPc(CFR_APP_NAME);
		}

		if (pcApp != null) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Check if Application is installed on VCI
	 *
	 * @return boolean value
	 */
	public boolean isApplicationInstallStateOnVCI() {
		if (fakeConnection)
			return true;
		boolean ret = false;

		LOG.info("Check if application is installed on Device");
		// With no device this returns false and leaves vciApp unchanged.
		if (vcmiiDevice != null) {
	        String appName = CFR_APP_NAME;
			if (vcmiiDevice.getModuleType() == 32L) {
				appName = CFR_APP_NAME_VCMM;
			}

			try {
				vciApp = vcmiiDevice.getApplication(appName);
			} catch(DeviceException de) {
				LOG.info("isApplicationInstallStateOnVCI failed", de);
				// Setting vciApp to null on failure makes isLatestAppOnDevice report false
				// afterwards.
				vciApp = null;
			}

			if (vciApp != null) {
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * Connect to the VCI
	 *
	 * @return boolean value
	 */
	public boolean connect() {

		if (fakeConnection)
			return true;

		boolean ret = false;

		LOG.info("Connecting to Device");

		try {
			// vcmiiDevice must already be set. A nonzero status is first cleared with disconnect,
			// so connect always starts from a disconnected device. Success is judged by reading
			// the status again and finding it nonzero.
			long connectionStatus = vcmiiDevice.getConnectionStatus();
			if (connectionStatus == 0L) {
				LOG.info("Connection Status 0. No longer connecting to device so calling connect function");
			} else {
				LOG.info("Already Connected to Device - Disconnecting and then connecting to device");
				vcmiiDevice.disconnect();
			}
			vcmiiDevice.connect();
			LOG.info("After device Connection");
			connectionStatus = vcmiiDevice.getConnectionStatus();

			if ((connectionStatus != 0L)) {
				LOG.info("Connection Successful");
				ret = true;
			}

		} catch (DeviceException de) {
			LOG.error(de.getMessage(), de);
		}

		return ret;
	}

	/**
	 * Disconnect from VCI
	 *
	 * @return boolean value
	 */
	public boolean disconnect() {

		if (fakeConnection)
			return true;

		boolean ret = false;
		LOG.info("Disconnect from Device");

		try {
			// Returns true only when a device exists and disconnect does not throw.
			if (vcmiiDevice != null) {
				vcmiiDevice.disconnect();
				ret = true;
			}
		} catch (DeviceException de) {
			LOG.info("disconnect failed", de);
		}

		return ret;
	}

	/**
	 * Checks if the pendant is connected
	 *
	 * @return boolean value
	 */
	public boolean checkForPendantConnection() {
		long connectionStatus = 0;

		LOG.info("Check if Pendant is connected to Device?@@@");

		if (fakeConnection)
			return true;

		// The CFR status is masked with CHECK_CON_VALUE. For example, status 3 gives 3 & 2 = 2, so
		// the result is true, while status 1 gives 0, so false. If the call throws, the status
		// stays 0 and the result is false.
		try {
			connectionStatus = vcmiiDevice.getConnectionStatusCFR();
			LOG.info("Check if Pendant is connected to Device!!!" + connectionStatus);
		} catch (DeviceException de) {
			LOG.info("DeviceException!" + de.getMessage());
			LOG.info(de.getMessage(), de);
			if (de.getCode() == ErrorDecoder.INVALID_HANDLE ) {
				connectionStatus = 0L;
			}
		}
		LOG.info("return of checkForPendantConnection!" + ((connectionStatus & CHECK_CON_VALUE) == CHECK_CON_VALUE));
		return ((connectionStatus & CHECK_CON_VALUE) == CHECK_CON_VALUE);
	}

	/**
	 * Always returns true without contacting the device.
	 */
	public boolean startEmbeddedApplication() {
		LOG.info("Starting embedded application");
		return true;
	}

    /**
     * Control value handed to controlApp to stop the application.
     */
    private static final long APPLICATION_STOP = 2L;
	/**
	 * Stops the embedded application
	 *
	 * @return boolean value
	 */
	public boolean stopEmbeddedApplication() {
		// Has no fake-mode shortcut, so with no device it returns false. A stop is sent only after
		// vciApp has been resolved, looking it up by module type when not cached.
		LOG.info("Stopping embedded application");
		boolean appStopped = false;

		if (vcmiiDevice != null) {

			try {
	            if (vciApp == null) {
			        String appName = CFR_APP_NAME;
					if (vcmiiDevice.getModuleType() == 32L) {
						appName = CFR_APP_NAME_VCMM;
					}

	            	vciApp = vcmiiDevice.getApplication(appName);
	            }

				if (vciApp != null) {
					vcmiiDevice.controlApp(vciApp.getApp(), APPLICATION_STOP);
					appStopped = true;
				}

			} catch (ApiCallException | DeviceException exception) {
				LOG.error("++++ unable to stop application ++++: {}", exception.getMessage());
			}
		}
		return appStopped;
	}

	/**
	 * Check if latest CFR App is installed on Device
	 */
	public boolean isLatestAppOnDevice() {
		if (fakeConnection)
			return true;

		boolean ret = false;

		LOG.info("Check if latest APP is installed on Device");

		// True only when both entries are cached and their versions match. For example, 5 and 5
		// give true, while 4 and 5 give false.
		if ((vciApp != null) && (pcApp != null)) {
			long vciAppVersion = vciApp.getAppVersion();

			if (vciAppVersion == pcApp.getVersion()) {
				ret = true;
			} else {
				LOG.info("VCI APP verson different from PC APP");
			}
		}
		return ret;
	}

	/**
	 * Writes File to the device
	 */
	public boolean writeFileToDevice(String folderPath, String filePath) {
		if (fakeConnection)
			return true;

		boolean ret = false;
		LOG.info("Writing file " + filePath + " to the device");

	    long connectionStatus = 0;

		try {

			// A failed status read leaves the status at 0, which triggers a connect before the
			// write.
			connectionStatus = vcmiiDevice.getConnectionStatus();

		} catch (DeviceException de) {
			LOG.info(de.getMessage(), de);
			if (de.getCode() == ErrorDecoder.INVALID_HANDLE ) {
				connectionStatus = 0L;
			}
		}

		// Sequence: connect if needed, write, wait five seconds, signal transferDone, then
		// disconnect. Any DeviceException or interruption along the way returns false and skips
		// the remaining steps.
		try {
			if (connectionStatus == 0L) {
				vcmiiDevice.connect();
			}

			vcmiiDevice.writeClientFileToDevice(folderPath, filePath);

			// allow transfer
			Thread.sleep(5*1000);

			vcmiiDevice.transferDone();
			vcmiiDevice.disconnect();
			ret = true;

		} catch(DeviceException | InterruptedException e) {
			if (e instanceof InterruptedException) {
				// Restores the interrupt flag cleared by the interrupted sleep, so callers can
				// still detect the interruption.
				Thread.currentThread().interrupt();
			}
			LOG.info("Connect to vcmii to write file failed", e);
		}

		return ret;
	}

	/**
	 * Attempts to enable or disable autostart of CFR VCI app
	 * @return true if successful
	 */
	public boolean setCfrVciAppAutoStart(boolean enableAutoStart) throws DeviceException {
		boolean result = false;

		if (fakeConnection) {
			return true;
		}

		// A failed status read or connect returns false before autostart is touched.
		try {
			final long connectionStatus = vcmiiDevice.getConnectionStatusCFR();

			if (connectionStatus == 0L) {
				vcmiiDevice.connect();
				LOG.info("Connected to device!! Attempting to enable/disable autostart...");
			}
		} catch (DeviceException e) {
			LOG.error("*********Could not connect to device!!!\n{}", e);

			return result;
		}

		try {
            if (vciApp == null) {
		        String appName = CFR_APP_NAME;
				if (vcmiiDevice.getModuleType() == 32L) {
					appName = CFR_APP_NAME_VCMM;
				}
            	vciApp = vcmiiDevice.getApplication(appName);
            }

        	if (vciApp != null) {
        		// Enabling maps to 1L and disabling to 2L. A DeviceException from the module-type
        		// or application lookup is not caught here and reaches the caller.
        		vcmiiDevice.setConfigApp(vciApp.getApp(), enableAutoStart ? 1L : 2L);
        		result = true;
        	}
		} catch (ApiCallException e) {
			LOG.error("*********Could not {} autostart!\n{}", enableAutoStart ? "enable" : "disable", e);
		}

		return result;
	}

	public ClientAccessItem getClientInfoFile(String folderPath, long attribute, String filter) throws ApiCallException {
		ClientAccessItem clientInfo = null;
		long connectionStatus = 0;

		// A failed status read leaves the status at 0, so a connect is attempted. A failed connect
		// is only logged, and the info-file request still runs; if that request fails, null is
		// returned.
		try {

			connectionStatus = vcmiiDevice.getConnectionStatusCFR();

		} catch (DeviceException ce) {
			LOG.error("Get Connection Status Failed !!!\n{}", ce);
		}

		if(connectionStatus == 0L) {
			try {
				vcmiiDevice.connect();
			} catch (DeviceException ce) {
				LOG.error(" Device Connection Failed : {}", ce);
			}
		}


		try {
			clientInfo = vcmiiDevice.getClientInfoFile(folderPath, attribute, filter);
		} catch (ApiCallException ne) {
			LOG.error(ne.getMessage(), ne);
		}
		return clientInfo;
	}

	public byte []  downloadFileFromDevice(long clientInfoID) {
		try {
			// On ApiCallException a one-element byte array is returned instead of null.
			return vcmiiDevice.getClientInfoResult(clientInfoID);
		} catch (ApiCallException ne) {
			LOG.error(ne.getMessage(), ne);
			return new byte[1];
		}
	}

	public boolean installCfrAppInVCI() {
		try {
			// For VCMM, the device application is removed first only when both entries are cached
			// and the device version is lower. For example, device 3 against PC 4 causes an
			// uninstall before updateApp, while 4 against 4 goes straight to updateApp. Only
			// UpdateDeviceException produces false.
			if (vcmiiDevice.getModuleType() == 32L) {
		           // If this is VCMM, and if VCI app is installed, check the version first
				// Remove the VCI App if it's old

				if ((vciApp != null) && (pcApp != null) && (vciApp.getAppVersion() < pcApp.getVersion())) {
					vcmiiDevice.uninstallApp(CFR_APP_NAME_VCMM);
				}
				vcmiiDevice.updateApp(CFR_APP_NAME_VCMM, Device.DEVICE_TYPE.VCMM);
			} else {
				vcmiiDevice.updateApp(CFR_APP_NAME, Device.DEVICE_TYPE.VCMII);
			}

		} catch (UpdateDeviceException updateDeviceException) {
			LOG.error("Error while installing cfr app in vci", updateDeviceException);

			return false;
		}

		return true;
	}


	public boolean uninstallVciAppInVCI() {
		try {
			// The application name removed follows the module type; only UpdateDeviceException
			// produces false.
			if (vcmiiDevice.getModuleType() == 32L) {
				vcmiiDevice.uninstallApp(CFR_APP_NAME_VCMM);
			}
			else {
				vcmiiDevice.uninstallApp(CFR_APP_NAME);
			}
		} catch (UpdateDeviceException ude) {
			LOG.error("Error while uninstalling cfr app from vci", ude);
			return false;
		}
		return true;
	}

}
