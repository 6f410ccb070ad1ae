package com.melbevan.fdt.services.vcmii.device;

import com.melbevan.fdt.services.vcmii.AppStatus;

/**
 * Interface for upgradable devices
 *
 */
public interface UpdateableDevice extends Device {
	/**
	 * Updates the firmware of the device.
	 *
	 * @param callback the device event handler that will be called when the
	 * 		firmware has been updated.
	 * @return the update status object
	 * @throws UpdateDeviceException
	 */
	AppStatus updateFirmware(DeviceEventHandler callback) throws UpdateDeviceException;

	/**
	 * Uninstall an application on the device.
	 *
	 * @param appName The name of the application to uninstall
	 * @param callback the device event handler that will be called when the
	 * 		application has been uninstalled.
	 * @return the status object of the installation operation
	 * @throws UpdateDeviceException
	 */
	AppStatus uninstallApp(String appName,
			DeviceEventHandler callback) throws UpdateDeviceException;

	/**
	 * Install an application on the device.
	 *
	 * @param pkgPath full path to the package to be installed
	 * @param callback the device event handler that will be called when the
	 * 		application has been installed.
	 * @return the status object of the installation operation
	 * @throws UpdateDeviceException
	 */
	AppStatus installApp(String pkgPath,
			DeviceEventHandler callback) throws UpdateDeviceException;

	/**
	 * Return the installation status for this device.
	 *
	 * @return the installation status object
	 * @throws UpdateDeviceException
	 */
	AppStatus getInstallationStatus() throws UpdateDeviceException;

	/**
	 * Acknowledges the update operation status.
	 */
	public void updateDone() throws UpdateDeviceException;
}
