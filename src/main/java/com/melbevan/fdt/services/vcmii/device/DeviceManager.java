package com.melbevan.fdt.services.vcmii.device;

import com.melbevan.fdt.services.vcmii.AdaptInfoList;
import com.melbevan.fdt.services.vcmii.ApStateItem;
import com.melbevan.fdt.services.vcmii.AppPcItem;
import com.melbevan.fdt.services.vcmii.AppPcItem3;
import com.melbevan.fdt.services.vcmii.VersionInfo;

import java.util.List;

/**
 * Device manager used to manage updatable and unsupported devices connected to
 * VCMii.
 */
public interface DeviceManager {

	/**
	 * Returns updatable and unsupported devices connected to VcmII.
	 *
	 * @return the devices
	 * @throws DeviceException the device exception
	 */
	List<Device> listDevices() throws DeviceException;

	/**
	 * Returns the device with the given serial number.
	 *
	 * @param serialNum the serial number of the device
	 * @return the device
	 * @throws DeviceException
	 */
	Device findDevice(long serialNum) throws DeviceException;

	/**
	 * Configure a callback for different system events.
	 * 
	 * @param event
	 *            the events
	 * @param callback
	 *            the callback
	 * @throws DeviceException
	 */
	void setSystemEventCallback(DeviceEventType event, DeviceEventHandler callback) throws DeviceException;

	/**
	 * Configure VCMii to support USB connected app link capable devices.
	 * 
	 */
	void configureUsb() throws DeviceException;

	/**
	 * Configure VCMii to support WiFi connected app link capable devices.
	 * 
	 */
	void configureWifi() throws DeviceException;

	/**
	 * Configure WiFi auto connect.
	 * 
	 * @param enable true to enable, false to disable
	 * @throws DeviceException
	 */
	void setAutoWifi(boolean enable) throws DeviceException;

	/**
	 * Configure WiFi Manual Scan.
	 * 
	 * @param enable stop scan if false, start scan otherwise.
	 * @throws DeviceException
	 */
	void setManualScan(boolean enable) throws DeviceException;

	/**
	 * Returns a list of applications installed on the PC.
	 * 
	 * @return List of applications installed on the PC.
	 * @throws DeviceException
	 */
	AppPcItem[] listAppsOnPc() throws DeviceException;
	
	/**
	 * Returns a list of detailed applications installed on the PC.
	 * 
	 * @return List of applications installed on the PC.
	 * @throws DeviceException
	 */
	AppPcItem[] listAppsOnPc2() throws DeviceException;
	
	/**
	 * Returns the version of client (lite framework SW)
	 * 
	 * @return version information.
	 * @throws DeviceException
	 */
	VersionInfo getClientFirmwareVersion() throws DeviceException;

	/**
	 * Determine whether the specified application is installed on the PC and
	 * return the detail information.
	 * 
	 * @param appName
	 * 				The name of the application
	 * @return
	 * 			The information about this application
	 * @throws DeviceException
	 */
	AppPcItem isApplicationInstalledOnPc(String appName) throws DeviceException;
	
	/**
	 * Determine whether the specified application is installed on the PC and
	 * return the detail information.
	 * 
	 * @param appName
	 * 				The name of the application
	 * @return
	 * 			The information about this application
	 * @throws DeviceException
	 */
	AppPcItem isApplicationInstalledOnPc2(String appName) throws DeviceException;
	
	/**
	 * Determine whether the specified application is installed on the PC
	 * and return the detail information.
	 * 
	 * @param appName	The name of the application
	 * @return	The information about this application
	 * @throws DeviceException
	 */
	AppPcItem3 isApplicationInstalledOnPc3(String appName) throws DeviceException;

	/**
	 * Returns the WiFi auto connect information.
	 * 
	 * @return
	 * 			The auto WiFi information
	 * @throws DeviceException
	 */
	AdaptInfoList getAutoWifiInformation() throws DeviceException;

	/**
	 * Get signal strength of device.
	 * 
	 * @param devId			The device id
	 * @return				Signal strength information.
	 * @throws DeviceException
	 */
	ApStateItem getDeviceSignalStrength(long devId) throws DeviceException;
}
