/*
 * Drives the application workflow against one device. It finds the device through
 * CfrDeviceManager, checks that the application is installed on the PC and on the device at
 * matching versions, and connects. It also writes and reads files, toggles auto-start, and
 * installs or removes the application. The device found by prepareDeviceConnection or
 * checkDeviceConnection is kept in vcmiiDevice. The items found by the install checks are cached
 * in pcApp and vciApp for the version comparison and app-control calls that follow, so those
 * checks should run first. Devices whose module type equals VCMM_MODULE_TYPE use the alternative
 * application name in each name-dependent call, and in fake mode the check, connection and write
 * operations return true without touching a device.
 */
package com.melbevan.fdt.application.cfr.tools.comms;

import com.melbevan.fdt.services.deviceselection.vcmii.VcmiiDeviceConnectionResult;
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
	 * Set by isApplicationInstalledOnPc. isLatestAppOnDevice and installCfrAppInVCI compare its
	 * version against vciApp.
	 */
	private AppPcItem pcApp;
	/**
	 * Cached device-side application item. It is filled by isApplicationInstallStateOnVCI, or on
	 * demand by stopEmbeddedApplication and setCfrVciAppAutoStart, which reuse it once it is set.
	 */
	private AppVciItem vciApp;
	private final static String CFR_APP_NAME = "Ford.Diagnostics.VcmII.Applications.CustomerFlightRecorder";
	private final static String CFR_APP_NAME_VCMM = "Ford.Diagnostics.VCMM.Applications.CustomerFlightRecorder-prod";
	// Module type reported by a VCMM device
	private final static long VCMM_MODULE_TYPE = 32L;
	private CfrDeviceManager cfrDeviceManager = null;
	/**
	 * The device that the operations act on. It stays null until prepareDeviceConnection,
	 * checkDeviceConnection or setVcmiiDevice supplies one.
	 */
	private Device vcmiiDevice = null;
	/**
	 * @return the vcmiiDevice
	 */
	public Device getVcmiiDevice() {
		return vcmiiDevice;
	}
	/**
	 * @param vcmiiDevice the vcmiiDevice to set
	 */
	public void setVcmiiDevice(Device vcmiiDevice) {
		this.vcmiiDevice = vcmiiDevice;
	}
	private boolean fakeConnection = false;
	/**
	 * Bit mask tested against the application connection status in checkForPendantConnection.
	 */
	private static final long CHECK_CON_VALUE = 0x02;

	/**
	 * Fake mode comes from the FAKE_CONNECTION system property. Boolean.parseBoolean gives false
	 * for a missing value or for anything other than "true", ignoring case.
	 */
	public DeviceComms() {
		LOG.info("Device communications interface has started.");
		//Check to see if we are in Fake Commnications Mode.
		final String fakeConnectionProperty = SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION);
		fakeConnection = Boolean.parseBoolean(fakeConnectionProperty);
		cfrDeviceManager = new CfrDeviceManager(fakeConnection);
	}
	/**
	 * The remoteMode flag only reaches CfrDeviceManager; this object's own fake flag is set to
	 * true whatever remoteMode is.
	 */
	public DeviceComms(boolean remoteMode) {
		LOG.info("Device communications interface has started.");
		// Remote mode always behaves as a fake connection
		cfrDeviceManager = new CfrDeviceManager(remoteMode);
		fakeConnection = true;
	}

	//This will set device to vcmiiDevice, and you can call
	//  getVcmiiDevice() to retrieve the devie
	public boolean prepareDeviceConnection() {
		if (fakeConnection) {
			return true;
		}
		// Unlike checkDeviceConnection, this always asks the manager again, so it replaces any
		// device already held and may set it to null.
		boolean ret = false;
		if (cfrDeviceManager != null) {
			vcmiiDevice = cfrDeviceManager.prepareDeviceConnection();
			if (vcmiiDevice != null) {
				ret = true;
			}
		}
		return ret;
	}
	/*
	 * 		Checking to see if device is connected just using boolean
	 */
	public boolean checkDeviceConnection() {
		if (fakeConnection) {
			return true;
		}
		// A device is looked up only when none is held, so a stored device is reported as
		// connected without its status being rechecked.
		if (vcmiiDevice == null) {
			vcmiiDevice = cfrDeviceManager.prepareDeviceConnection();  //device is returned, and checked for null in return statement
		}
		return (vcmiiDevice != null);
	}
	/**
	 * Delegates to the manager, so the manager's own fake flag decides whether null is returned;
	 * this object's flag is not consulted.
	 */
	public VcmiiDeviceConnectionResult getConnectionResult() {
		return cfrDeviceManager.getConnectionResult();
	}
	public boolean isApplicationInstalledOnPc() {
		if (fakeConnection) {
			return true;
		}
		boolean ret = false;
		LOG.info("Check if application is installed on PC");
		// A null device takes the standard branch. For example, a device reporting module type 32
		// is checked under the VCMM name through the second lookup, while any other type is
		// checked under the standard name.
		if (vcmiiDevice != null && vcmiiDevice.getModuleType() == VCMM_MODULE_TYPE) {
			pcApp = cfrDeviceManager.isApplicationInstalledOnPc2(CFR_APP_NAME_VCMM);
		}
		else {
			pcApp = cfrDeviceManager.isApplicationInstalledOnPc(CFR_APP_NAME);
		}
		if (pcApp != null) {
			ret = true;
		}
		return ret;
	}

	public boolean isApplicationInstallStateOnVCI() {
		if (fakeConnection) {
			return true;
		}
		boolean ret = false;
		LOG.info("Check if application is installed on Device");
		// Without a device this returns false and leaves vciApp unchanged. A lookup error clears
		// vciApp, so later version checks see no app.
		if (vcmiiDevice != null) {
			String appName = CFR_APP_NAME;
			if (vcmiiDevice.getModuleType() == VCMM_MODULE_TYPE) {
				appName =  CFR_APP_NAME_VCMM;
			}
			try {
				vciApp = vcmiiDevice.getApplication(appName);
			} catch (DeviceException de) {
				LOG.info("isApplicationInstallStateOnVCI failed", de);
				vciApp = null;
			}

			if (vciApp != null) {
				ret = true;
			}
		}
		return ret;
	}

	public boolean connect() {
		if (fakeConnection) {
			return true;
		}
		boolean ret = false;
		LOG.info("Connecting to Device");

		try {
			// A status of 0 is treated as not connected. Any other value leads to a disconnect
			// first, so that connect is issued on a disconnected device. Success is judged by a
			// non-zero status after connect.
			if (vcmiiDevice.getConnectionStatus() == 0L)
			{
				LOG.info("Connection Status 0. No longer connecting to device so calling connect function");
			}
			else {
				LOG.info("Already Connected to Device - Disconnecting and then connecting to device");
				vcmiiDevice.disconnect();
			}

			vcmiiDevice.connect();
				LOG.info("After device Connection");
				if (vcmiiDevice.getConnectionStatus() != 0L) {
					LOG.info("Connection Successful");
					ret = true;
				}

		} catch (DeviceException de) {
			LOG.error(de.getMessage(), de);
		}
		return ret;
	}
	public boolean disconnect() {
		if (fakeConnection) {
			return true;
		}
		// Returns true only when a device exists and disconnect raised no DeviceException.
		boolean ret = false;
		LOG.info("Disconnect from Device");
		try {
			if (vcmiiDevice != null) {
				vcmiiDevice.disconnect();
				ret = true;
			}
		} catch (DeviceException de) {
			LOG.info("disconnect failed", de);
		}
		return ret;
	}
	public boolean checkForPendantConnection() {
		long connectionStatus = 0;

		LOG.info("Check if Pendant is connected to Device?@@@");
		if (fakeConnection) {
			return true;
		}
		try {
			connectionStatus = vcmiiDevice.getConnectionStatusCFR();
			LOG.info("Check if Pendant is connected to Device!!!" + connectionStatus);
		} catch (DeviceException de) {
			LOG.info("DeviceException!" + de.getMessage());
			LOG.info(de.getMessage(), de);
			// Resetting here matches the initial 0, so any DeviceException ends with status 0 and
			// a false result.
			if (de.getCode() == ErrorDecoder.INVALID_HANDLE) {
				connectionStatus = 0L;
			}
		}
		// Only bit 0x02 decides the result. Status 3 (binary 11) gives 3 & 2 = 2, which is true;
		// status 1 gives 1 & 2 = 0, which is false.
		LOG.info("return of checkForPendantConnection!" + ((connectionStatus & CHECK_CON_VALUE) == CHECK_CON_VALUE));
		return (connectionStatus & CHECK_CON_VALUE) == CHECK_CON_VALUE;
	}

	public boolean startEmbeddedApplication() {
		LOG.info("Starting embedded application");

		boolean appStarted = true;
		return appStarted;
	}

	public boolean stopEmbeddedApplication() {
		LOG.info("Stopping embedded application");

		boolean appStopped = false;
		long applicationStop = 0x02;
		if (vcmiiDevice != null) {
			try {
				// The application is looked up only if no earlier check cached it. appStopped
				// becomes true once controlApp returns, and stays false with no device, no app, or
				// an error.
				if (vciApp == null) {
					String appName = CFR_APP_NAME;
					if (vcmiiDevice.getModuleType() == VCMM_MODULE_TYPE) {
						appName = CFR_APP_NAME_VCMM;
					}
					vciApp = vcmiiDevice.getApplication(appName);
				}

				if (vciApp != null) {
					vcmiiDevice.controlApp(vciApp.getApp(), applicationStop);
					appStopped = true;
				}
			} catch (ApiCallException | DeviceException exception) {
				LOG.error("++++ unable to stop application ++++:",exception);
			}
		} // device not null
		return appStopped;
	}
	public boolean isLatestAppOnDevice() {
		if (fakeConnection) {
			return true;
		}
		boolean ret = false;
		LOG.info("Check if latest APP is installed on Device");
		// Returns false unless both install checks have run and found items. The versions must be
		// exactly equal, so a newer device version (for example 5 against a PC version of 4) also
		// gives false.
		if (vciApp != null && pcApp != null) {
			long vciAppVersion = vciApp.getAppVersion();
			if (vciAppVersion == pcApp.getVersion()) {
				ret = true;
			}
			else {
				LOG.info("VCI APP verson different from PC APP");
			}
		}
		return ret;
	}

	public boolean writeFileToDevice(String folderPath, String filePath) {
		if (fakeConnection) {
			return true;
		}
		LOG.info("Writing file " + filePath + " to the device");
		long connectionStatus = 0;
		try {
			// Status errors are logged and leave the status at 0, which forces a connect below.
			connectionStatus = vcmiiDevice.getConnectionStatus();
		} catch (DeviceException de) {
			LOG.info(de.getMessage(), de);
			if (de.getCode() == ErrorDecoder.INVALID_HANDLE) {
				connectionStatus = 0L;
			}
		}

		try {
			if (connectionStatus == 0L) {
				vcmiiDevice.connect();
			}
			vcmiiDevice.writeClientFileToDevice(folderPath, filePath);
			// A fixed five-second pause between writing and signalling completion. An interrupt
			// skips transferDone and disconnect, restores the thread's interrupt flag and returns
			// false.
			Thread.sleep(5000);
			vcmiiDevice.transferDone();
			// The device is disconnected after each successful write, even if it was already
			// connected beforehand.
			vcmiiDevice.disconnect();
			return true;
		} catch (DeviceException | InterruptedException e) {
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			LOG.info("Connect to vcmii to write file failed", e);
			return false;
		}
	}

	/**
	 * Returns false if the status check or the connect fails. A DeviceException from
	 * getApplication is not caught here and reaches the caller through the throws clause.
	 */
	public boolean setCfrVciAppAutoStart(boolean enableAutoStart) throws DeviceException {
		boolean result = false;
		if (fakeConnection) {
			return true;
		}
		try {
			//Check for Device Connection.  If not connect.
			long connectionStatus = vcmiiDevice.getConnectionStatusCFR(); // checks to see what type of device connection is active.
			if (connectionStatus == 0L) {
				vcmiiDevice.connect();
				LOG.info("Connected to device!! Attempting to enable/disable autostart...");
			}
		}
		catch (DeviceException e)
		{
			LOG.error("*********Could not connect to device!!!\n", e);
			return result;
		}
		//Get cfr app
		try {
			//If the cfrVCIApp is null then the name of the cfr app to get depends on the device type.
			if (vciApp == null) {
					String appName = CFR_APP_NAME;
					if (vcmiiDevice.getModuleType() == VCMM_MODULE_TYPE) {
						appName = CFR_APP_NAME_VCMM;
					}
					vciApp = vcmiiDevice.getApplication(appName);
			}
			//If the cfr VCI app was found on the device, then the autostart feature will be enabled or disabled.
			if (vciApp != null) {
				// An argument of true maps to config value 1, and false maps to 2.
				vcmiiDevice.setConfigApp(vciApp.getApp(), enableAutoStart ? 1L : 2L);
				result = true;
			}
		} catch (ApiCallException e){
			LOG.error("*********Could not {} autostart!\n{}", enableAutoStart ? "enable" : "disable", e);

		}

		return result;
	}

	/**
	 * Status and connection failures are only logged, so the info request is still tried. Its own
	 * ApiCallException is logged and null is returned.
	 */
	public ClientAccessItem getClientInfoFile(final String id, final long loc, final String dir) throws ApiCallException {
		ClientAccessItem clientInfo = null;
		long connectionStatus = 0;
		try {
			connectionStatus = vcmiiDevice.getConnectionStatusCFR();
		} catch (DeviceException e) {
			LOG.error("Get Connection Status Failed !!!\n", e);
		}
		if (connectionStatus == 0L) {
			try {
				vcmiiDevice.connect();
			}
			catch (DeviceException e) {
				LOG.error(" Device Connection Failed : ", e);
			}
		}
		try {
			clientInfo = vcmiiDevice.getClientInfoFile(id, loc, dir);
		} catch (ApiCallException e) {
			LOG.error(e.getMessage(), e);
		}
		return clientInfo;
	}
	public byte[] downloadFileFromDevice(long clientInfo) {
		try {
			return vcmiiDevice.getClientInfoResult(clientInfo);
		} catch (ApiCallException e) {
			LOG.error(e.getMessage(), e);
			// On failure this returns an empty array, so callers can spot a failure by checking
			// for zero length.
			return new byte[0];
		}
	}

	 /**
	   * install CFR app in the VCII or VCMM
	   * @return true if app installed successfully false otherwise
	 */
	public boolean installCfrAppInVCI(){

		try {

			// For VCMM, an older installed version (for example device 3 against PC 4) is
			// uninstalled before updateApp. The uninstall is skipped when either cached item is
			// null or the device version is not lower. Only UpdateDeviceException is turned into
			// false.
			if(vcmiiDevice.getModuleType() == VCMM_MODULE_TYPE) {
				if(null!=vciApp && null != pcApp && vciApp.getAppVersion() < pcApp.getVersion())
				{
					vcmiiDevice.uninstallApp(CFR_APP_NAME_VCMM);
				}
				vcmiiDevice.updateApp(CFR_APP_NAME_VCMM, Device.DEVICE_TYPE.VCMM);
			} else {
				vcmiiDevice.updateApp(CFR_APP_NAME, Device.DEVICE_TYPE.VCMII);
			}
			return true;
		}
		catch(UpdateDeviceException updateDeviceException){
			LOG.error("Error while installing cfr app in vci",updateDeviceException);
			return false;
		}
	}

	 /**
	  * uninstall CFR app in the VCII or VCMM
	 * @return true if app uninstalled successfully false otherwise
	 */
	public boolean uninstallVciAppInVCI() {
		// Removes the application under the name matching the module type; only
		// UpdateDeviceException is turned into false.
		try {
			if(vcmiiDevice.getModuleType() == VCMM_MODULE_TYPE) {
				vcmiiDevice.uninstallApp(CFR_APP_NAME_VCMM);
			} else {
				vcmiiDevice.uninstallApp(CFR_APP_NAME);
			}
			return true;
		}
		catch(UpdateDeviceException ude){
			LOG.error("Error while uninstalling cfr app from vci",ude);
			return false;
		}
	}

}
