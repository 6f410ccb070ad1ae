/*
 * Declares what the rest of the program can do with one device: connect and disconnect, read
 * identity and status, register event handlers, install, update, uninstall, configure and control
 * applications, read, store and delete client information, and drive a pendant's LEDs, segment
 * display and audio. Failures surface as DeviceException and its subtypes, or as ApiCallException.
 * The interface holds no state and its code sets no call order; any order rules belong to the
 * implementations.
 */
package com.melbevan.fdt.services.vcmii.device;

import com.melbevan.fdt.services.vcmii.ApStateItem;
import com.melbevan.fdt.services.vcmii.AppPcItem3;
import com.melbevan.fdt.services.vcmii.AppStatus;
import com.melbevan.fdt.services.vcmii.AppVciItem;
import com.melbevan.fdt.services.vcmii.AppVciItem2;
import com.melbevan.fdt.services.vcmii.ClientAccessItem;
import com.melbevan.fdt.services.vcmii.ClientInfoItem;
import com.melbevan.fdt.services.vcmii.ConfigItem;
import com.melbevan.fdt.services.vcmii.PendantDisp;
import com.melbevan.fdt.services.vcmii.PendantLed;
import com.melbevan.fdt.services.vcmii.core.ApiCallException;
import com.melbevan.fdt.services.vcmii.core.InterfaceTypes;
import com.melbevan.fdt.services.vcmii.core.ModuleState;

public abstract interface Device
{
	/**
	 * Nested in an interface, so it is implicitly public and static; updateApp takes one of these
	 * to say which device kind the update targets.
	 */
	static enum DEVICE_TYPE
	{
		VCMIII, VCMII, VCMM;
	}

	public abstract void connect() throws DeviceException;

	public abstract void disconnect() throws DeviceException;

	/**
	 * Pairs a DeviceEventHandler with a DeviceEventType; the handler receives DeviceEvent objects
	 * through onEvent.
	 */
	public abstract void setEventCallback(DeviceEventType type, DeviceEventHandler devEventHandler);

	public abstract long getConnectionStatus() throws DeviceException;

	public abstract long getConnectionStatusCFR() throws DeviceException;

	public abstract long getSerialNumber();

	public abstract long getModuleType();

	public abstract InterfaceTypes getInterfaceType();

	public abstract String getIpAddress();

	public abstract ModuleState getModuleState();

	public abstract AppVciItem getApplication(String appName) throws DeviceException;

	public abstract ApStateItem getApState();

	public abstract String getSoftwareVersion();

	public abstract boolean isInUse();

	public abstract boolean writeClientFileToDevice(String filePath, String fileNamePath) throws DeviceException;

	public abstract void transferDone() throws ClientInfoAccessException;

	public abstract void pendantSetLed(PendantLed[] ledInfo) throws ApiCallException;

	public abstract void pendantGetLed(PendantLed[] ledInfo) throws ApiCallException;

	public abstract void pendantSetSegDisp(PendantDisp dispInfo) throws ApiCallException;

	public abstract PendantDisp pendantGetSegDisp() throws ApiCallException;

	public abstract void pendantSetAudio(long nSpeaker, long nFreqHz, long nDurationMs, long nPeriodMs)
			throws ApiCallException;

	public abstract void setConfigApp(long appHandle, long lAppCfg) throws ApiCallException;

	public abstract long getConfigApp(long appHandle) throws ApiCallException;

	public abstract ConfigItem[] getConfigItems() throws ApiCallException;

	/**
	 * ClientInfoAccessException extends DeviceException, so a caller catching both must put the
	 * ClientInfoAccessException catch first, or the compiler rejects the later one.
	 */
	public abstract ClientInfoItem[] getClientInfoList() throws ApiCallException, ClientInfoAccessException,
			DeviceException;

	public abstract ClientAccessItem getClientInfo(String clientInfo, long memoryLoc, long expectedSize)
			throws ApiCallException, ClientInfoAccessException, DeviceException;

	public abstract byte[] getClientInfoResult(long ulClientInfo) throws ApiCallException;

	public abstract ClientAccessItem getClientInfoFile(String clientInfo, long memoryLoc, String destDir)
			throws ApiCallException;

	public abstract void controlApp(long appHandle, long appStateCode) throws ApiCallException;

	public abstract ClientAccessItem storeClientInfo(String clientInfo, long ulMemoryLoc, byte[] ulData,
			long writeFlag) throws ClientInfoAccessException, DeviceException;

	public abstract void deleteClientInfo(long deviceHandle, String idClientInfo, long ulMemoryLoc) throws ApiCallException;

	/**
	 * Failures here are reported as UpdateDeviceException, not DeviceException, as they are for
	 * uninstallApp.
	 */
	public abstract AppStatus updateApp(String appName, DEVICE_TYPE device_type) throws UpdateDeviceException;

	public abstract AppPcItem3[] getVcm3AppsInstalledInPc() throws DeviceException;

	public abstract AppVciItem2[] getAppsInstallInVcm3() throws DeviceException;

	public abstract AppStatus uninstallApp(String appName) throws UpdateDeviceException;
}
