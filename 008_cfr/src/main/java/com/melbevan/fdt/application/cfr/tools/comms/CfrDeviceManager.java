/*
 * Uses the device-selection commands to get a device manager, connect the preferred device and
 * fetch the selected device, then answers later queries from the results it stored.
 * prepareDeviceConnection has to run first, because its command callbacks fill deviceManager and
 * vcmiiDCR, and getSelectedDevice, getConnectionResult and the installed-application checks read
 * those fields afterwards. When built with fakeConnection true, each query method returns null
 * without invoking any command.
 */
package com.melbevan.fdt.application.cfr.tools.comms;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.services.deviceselection.commands.ConnectPreferredDevice;
import com.melbevan.fdt.services.deviceselection.commands.DeviceConnectionListener;
import com.melbevan.fdt.services.deviceselection.commands.DeviceConnectionResult;
import com.melbevan.fdt.services.deviceselection.vcmii.GetSelectedDevice;
import com.melbevan.fdt.services.deviceselection.vcmii.VcmiiDeviceConnectionResult;
import com.melbevan.fdt.services.deviceselection.vcmii.VcmiiDeviceListItem;
import com.melbevan.fdt.services.vcmii.AppPcItem;
import com.melbevan.fdt.services.vcmii.device.Device;
import com.melbevan.fdt.services.vcmii.device.DeviceException;
import com.melbevan.fdt.services.vcmii.device.DeviceManager;
import com.melbevan.fdt.services.vcmii.devicelist.DeviceManagerAccessor;
import com.melbevan.fdt.services.vcmii.devicelist.GetDeviceManager;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CfrDeviceManager {
	private static final Logger LOG = LoggerFactory.getLogger(CfrDeviceManager.class);
	/**
	 * Set only through the GetDeviceManager callback in prepareDeviceConnection and null until
	 * then. isApplicationInstalledOnPc2 returns null while it is still null.
	 */
	private DeviceManager deviceManager = null;
	private boolean fakeConnection = false;
	/**
	 * Holds the last result delivered to the ConnectPreferredDevice listener. It is null before
	 * any connection attempt or when the listener was given null.
	 */
	private VcmiiDeviceConnectionResult vcmiiDCR = null;
	public CfrDeviceManager(boolean fakeConnection) {
		LOG.info("Device Manager has started.");
		this.fakeConnection = fakeConnection;

	}
	/**
	 * Receives the manager from the GetDeviceManager callback; each later call overwrites the
	 * stored manager.
	 */
	protected void setDeviceManager(DeviceManager devMan) {
		this.deviceManager = devMan;
	}
	/**
	 * Stores the connection result as the VCM II subtype and logs its status and result type. The
	 * instanceof test only adds a log line, and a null result is stored as null and logged as
	 * such.
	 */
	protected void setDeviceConnectionResult(final DeviceConnectionResult deviceConResults) {
		vcmiiDCR = (VcmiiDeviceConnectionResult)deviceConResults;
		if (deviceConResults instanceof VcmiiDeviceConnectionResult) {
			LOG.info("---------- deviceConResults IS instance OF VcmiiDeviceConnectionResults ------------");
		}
		if (vcmiiDCR != null) {
			LOG.info("Device connection Status " + vcmiiDCR.getConnectionStatus() + " Result " + vcmiiDCR.getResultType());
		}
		else {
			LOG.info("Device connection result IS NULL");
		}
	}
	/**
	 * Returns the device carried by the stored connection result. It returns null in fake mode,
	 * before any result has arrived, or when the result has no device. Unlike
	 * prepareDeviceConnection, it issues no commands.
	 */
	public Device getSelectedDevice() {
		if (fakeConnection) {
			return null;
		}
		if (this.vcmiiDCR != null)
		{
			Device dev = this.vcmiiDCR.getDevice();
			if (dev != null)
			{
				LOG.info ("Device Serial Number = " + dev.getSerialNumber());
				LOG.info ("Device Software version = " + dev.getSoftwareVersion());
				LOG.info ("Is Device in use? = " + dev.isInUse());
				LOG.info("------ Returning VCMII Device ------- " + dev);
				return dev;
			}
		}
		return null;
	}

	/**
	 * Runs three commands in order on the shared invoker: fetch the device manager, connect the
	 * preferred device, then query the selected device. Failures of the first two are only logged,
	 * so the selected-device query still runs. The returned device comes from that query, not from
	 * the stored connection result.
	 */
	public Device prepareDeviceConnection () {
		Device vcmiiDevice = null;
		if (!fakeConnection) {
			LOG.info("Closing connections");
			CommandInvoker invoker = CommandHelper.getCommandInvoker();
			LOG.info("CFR->prepareDeviceConnection...----@@@");
			try {
				invoker.invoke(new GetDeviceManager(new DeviceManagerAccessor()
				{
					@Override
					public void accessManager(DeviceManager devMan) {
						LOG.info("Assigning device management!!!");
						setDeviceManager(devMan);
					}
				}));
				invoker.invoke(new ConnectPreferredDevice(new DeviceConnectionListener()
				{	@Override
					public void onConnect(final DeviceConnectionResult result) {
						setDeviceConnectionResult(result);
					}
				}));
			}
			catch (CommandInvokerException e) {
				LOG.warn("Could not access device manager list for VCM II ", e);
			}
			catch (Exception e) {
				LOG.info("prepareDeviceConnection failed", e);
			}
			// A separate try block, so the selected-device lookup is still attempted when the
			// setup commands above failed.
			try{

				// The GetSelectedDevice object is passed as the accessor of a GetDeviceManager
				// command and is read back after invoke returns, to get the device item it
				// gathered.
				GetSelectedDevice selectedDevice = new GetSelectedDevice(true);
				invoker.invoke(new GetDeviceManager(selectedDevice));
				LOG.info("GetSelectedDevice" + selectedDevice);

				// A null list item or a null device leaves vcmiiDevice null, which is the method's
				// failure result.
				VcmiiDeviceListItem deviceListItem = selectedDevice.getDeviceInfoItem();
				if (deviceListItem != null) {
					LOG.info("CFR Before Get Device");
					vcmiiDevice = deviceListItem.getDevice();
					if (vcmiiDevice != null) {
						LOG.info ("Device Serial Number = " + vcmiiDevice.getSerialNumber());
						LOG.info ("Device Software version = " + vcmiiDevice.getSoftwareVersion());
						LOG.info ("Is Device in use? = " + vcmiiDevice.isInUse());
						LOG.info("------ Returning VCMII Device ------- "+ vcmiiDevice.getConnectionStatusCFR());
					}//ends if not null device
				}//ends if deviceInfoItem


			} catch (DeviceException | CommandInvokerException de)
			{
				// Device or command errors here are logged and the method returns null instead of
				// throwing.
				LOG.error("DeviceException error", de);
			}
		}
		return vcmiiDevice;
	}
	/**
	 * Asks the stored device manager whether the named application is on the PC and returns its
	 * item, or null. Any exception is logged and gives null. deviceManager must have been set by
	 * prepareDeviceConnection beforehand.
	 */
	public AppPcItem isApplicationInstalledOnPc(String cfrAppName) {
		AppPcItem pcApp = null;
		if (!fakeConnection) {
			try {
				pcApp = deviceManager.isApplicationInstalledOnPc(cfrAppName);
				if(pcApp != null)
				{
					long version = pcApp.getVersion();
					LOG.info("Version Number " + version);
				}
				else {
					LOG.info("CFR was not detected, Please close FDRS and install again. Install CFR when prompted during FDRS installation");
				}
			} catch (Exception ex) {
				LOG.info("Application installed on PC failed", ex);
			}
		}
		return pcApp;
	}

	/**
	 * Performs the same check through the manager's second lookup. It differs by skipping the call
	 * when no manager has been set and by catching only DeviceException.
	 */
	public AppPcItem isApplicationInstalledOnPc2(String cfrAppName)
	{
		AppPcItem pcApp = null;
		if (!fakeConnection && deviceManager != null) {
			try {
				pcApp = deviceManager.isApplicationInstalledOnPc2(cfrAppName);
				if(pcApp != null)
				{
					long version = pcApp.getVersion();
					LOG.info("Version Number " + version);
				}
				else {
					LOG.info("CFR was not detected, Please close FDRS and install again. Install CFR when prompted during FDRS installation");
				}
			} catch (DeviceException ex) {
				LOG.info("Application installed on PC failed", ex);
			}
		}
		return pcApp;
	}


	/**
	 * Returns the stored result, which may be null. In fake mode it returns null whatever is
	 * stored.
	 */
	public VcmiiDeviceConnectionResult getConnectionResult() {
		if (fakeConnection) {
			return null;
		}

		LOG.info("------ Returning Connection Result------- ");

		return vcmiiDCR;
	}


}
