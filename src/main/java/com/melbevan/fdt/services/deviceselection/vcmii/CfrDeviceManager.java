/*
 * Finds and optionally connects the device reached through a command invoker, and answers whether
 * an application is installed on the PC. Each prepare method first invokes GetDeviceManager with a
 * callback that stores the manager, then ConnectPreferredDevice with a listener that stores the
 * connection result. It then reads the selected device through GetSelectedDevice. The two
 * isApplicationInstalledOnPc methods use the stored manager, so a prepare method has to run before
 * them. When fakeConnection is true, every lookup skips the invoker and returns null.
 */
package com.melbevan.fdt.services.deviceselection.vcmii;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.services.deviceselection.commands.ConnectPreferredDevice;
import com.melbevan.fdt.services.deviceselection.commands.DeviceConnectionListener;
import com.melbevan.fdt.services.deviceselection.commands.DeviceConnectionResult;
import com.melbevan.fdt.services.vcmii.AppPcItem;
import com.melbevan.fdt.services.vcmii.device.Device;
import com.melbevan.fdt.services.vcmii.device.DeviceException;
import com.melbevan.fdt.services.vcmii.device.DeviceManager;
import com.melbevan.fdt.services.vcmii.devicelist.DeviceManagerAccessor;
import com.melbevan.fdt.services.vcmii.devicelist.GetDeviceManager;
import com.melbevan.fdt.services.vcmii.devicelist.StartVcmiiDeviceManager;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CfrDeviceManager {
	private static final transient Logger LOG = LoggerFactory.getLogger(CfrDeviceManager.class);
	/**
	 * Assigned from CommandHelper on each prepare call and reused by the later invokes in that
	 * call; it is null before the first prepare.
	 */
	private CommandInvoker invoker ;
	/**
	 * Only setDeviceManager assigns this, from the GetDeviceManager callback; both
	 * isApplicationInstalledOnPc methods read it.
	 */
	private DeviceManager deviceManager = null;
	private boolean fakeConnection = false;
	/**
	 * Holds the last result given to the onConnect listener, which may be null; resetConnectResult
	 * clears it.
	 */
	private VcmiiDeviceConnectionResult vcmiiDCR = null;

	/**
	 * Constructor
	 */
	public CfrDeviceManager(boolean fakeConnection) {
		LOG.info("Device Manager has started.");
		this.fakeConnection = fakeConnection;
	}

	/*
	 * This method will set device manager
	 */
	protected void setDeviceManager(DeviceManager devMan) {
		deviceManager = devMan;
	}

	/**
	 * Called from the ConnectPreferredDevice listener; a null result is stored as null and logged
	 * as such.
	 */
	protected void setDeviceConnectionResult(DeviceConnectionResult deviceConResults) {
		vcmiiDCR = (VcmiiDeviceConnectionResult)deviceConResults;

		if (deviceConResults instanceof VcmiiDeviceConnectionResult) {
			LOG.info("---------- deviceConResults IS instance OF VcmiiDeviceConnectionResults ------------");
		}

		if (vcmiiDCR != null) {
			LOG.info("Device connection Status " + vcmiiDCR.getConnectionStatus() + " Result " + vcmiiDCR.getResultType());
		} else {
			LOG.info("Device connection result IS NULL");
		}

	}

	/**
	 * Gets the device found on VCMII
	 *
	 */
	public Device getSelectedDevice() {
		// In fake mode this returns null even when a connection result has been stored.
		if (fakeConnection == true) {
			return null;
		}
		// A device is returned only when a result has been recorded and that result carries a
		// device; otherwise the method returns null.
		if (vcmiiDCR != null) {
			Device dev = vcmiiDCR.getDevice();

			if(dev != null) {
				LOG.info("Device Serial Number = " + dev.getSerialNumber());
				LOG.info("Device Software version = " + dev.getSoftwareVersion());
				LOG.info("Is Device in use? = " + dev.isInUse());
				LOG.info("------ Returning VCMII Device ------- " + dev);
			    return dev;
			}
		}
		return null;
	}

	/**
	 * Checks what devices are available on VCMII and returns the selected one.
	 */
	public Device prepareDeviceConnection() {
		// Stays null in fake mode or when GetSelectedDevice yields no list item or an item without
		// a device.
		Device vcmiiDevice = null;
		if(!fakeConnection) {
			LOG.info("Not Closing connections");
			invoker = CommandHelper.getCommandInvoker();
			LOG.info("CFR->prepareDeviceConnection...----@@@");
			try {
				// setup a device manager, then send the set device method to it
				invoker.invoke(new GetDeviceManager( new DeviceManagerAccessor() {
					    public void accessManager(DeviceManager devMan) {
					    	LOG.info("Assigning device management!!!");
					    	setDeviceManager(devMan);
					    }
					} ) );

				invoker.invoke(new ConnectPreferredDevice( new DeviceConnectionListener() {
					public void onConnect(DeviceConnectionResult result) {
					    setDeviceConnectionResult(result);
					}
				    } ));

			} catch (CommandInvokerException e) {
				LOG.warn("Could not access device manager list for VCM II ", e);
			} catch(Exception e) {
				LOG.info("prepareDeviceConnection failed", e);
			}

		    // The GetSelectedDevice instance is passed as the accessor to a second
		    // GetDeviceManager invoke, and its device item is read once that invoke returns. This
		    // invoke sits outside the try, so an exception from it reaches the caller.
		    GetSelectedDevice selectedDevice = new GetSelectedDevice(true);
			invoker.invoke(new GetDeviceManager(selectedDevice));

			LOG.info("GetSelectedDevice" + selectedDevice.toString());
			VcmiiDeviceListItem deviceListItem = selectedDevice.getDeviceInfoItem();

			if (deviceListItem != null) {
				LOG.info("CFR Before Get Device");
				vcmiiDevice = (deviceListItem.getDevice());
				if(vcmiiDevice  != null) {
					LOG.info("Device Serial Number = " + vcmiiDevice.getSerialNumber());
					LOG.info("Device Software version = " + vcmiiDevice.getSoftwareVersion());
					LOG.info("Is Device in use? = " + vcmiiDevice.isInUse());
				}
			}
		}
		return vcmiiDevice;
	}

	/**
	 * Starts the VCMII device manager, checks what devices are available and
	 * connects to the selected one.
	 */
	public Device prepareDeviceConnectioncfr() throws DeviceException {
		Device vcmiiDevice = null;
		if(!fakeConnection) {
			LOG.info("Not Closing connections");
			invoker = CommandHelper.getCommandInvoker();
			invoker.invoke(new StartVcmiiDeviceManager());
			LOG.info("VCMII libraries are downloaded");

			LOG.info("CFR->prepareDeviceConnection...----@@@");
			try {
				// setup a device manager, then send the set device method to it
				invoker.invoke(new GetDeviceManager( new DeviceManagerAccessor() {
					    public void accessManager(DeviceManager devMan) {
					    	LOG.info("Assigning device management!!!");
					    	setDeviceManager(devMan);
					    }
					} ) );

				invoker.invoke(new ConnectPreferredDevice( new DeviceConnectionListener() {
					public void onConnect(DeviceConnectionResult result) {
					    setDeviceConnectionResult(result);
					}
				    } ));

			} catch (CommandInvokerException e) {
				LOG.warn("Could not access device manager list for VCM II ", e);
			} catch(Exception e) {
				LOG.info("prepareDeviceConnection failed", e);
			}

		    GetSelectedDevice selectedDevice = new GetSelectedDevice(true);
			invoker.invoke(new GetDeviceManager(selectedDevice));

			LOG.info("GetSelectedDevice" + selectedDevice.toString());
			VcmiiDeviceListItem deviceListItem = selectedDevice.getDeviceInfoItem();

			if (deviceListItem != null) {
				LOG.info("CFR Before Get Device");
				vcmiiDevice = (deviceListItem.getDevice());
				if(vcmiiDevice  != null) {
					// The device is connected before its details are logged, so a failed connect
					// skips the logging and the return.
					vcmiiDevice.connect();
					LOG.info("Device Serial Number = " + vcmiiDevice.getSerialNumber());
					LOG.info("Device Software version = " + vcmiiDevice.getSoftwareVersion());
					LOG.info("Is Device in use? = " + vcmiiDevice.isInUse());
				}
			}
		}
		return vcmiiDevice;
	}

	/**
	 * Queries to see if CFR app is installed in the PC or not
	 *
	 */
	public AppPcItem isApplicationInstalledOnPc(String cfrAppName) {
		AppPcItem pcApp = null;
		if(!fakeConnection) {
			try {
				pcApp = deviceManager.isApplicationInstalledOnPc(cfrAppName);
				if(pcApp != null) {
					long version = pcApp.getVersion();
					LOG.info("Version Number " + version);
				} else {
					LOG.info("Application " + cfrAppName + " is not installed on PC");
				}
			} catch (Exception ex) {
				LOG.info("Application installed on PC failed", ex);
			}
		}
		return pcApp;
	}

	/**
	 * Queries to see if CFR app is installed in the PC or not
	 *
	 */
	public AppPcItem isApplicationInstalledOnPc2(String cfrAppName) {
		AppPcItem pcApp = null;
		if(!fakeConnection) {
			try {
				pcApp = deviceManager.isApplicationInstalledOnPc2(cfrAppName);
				if(pcApp != null) {
					long version = pcApp.getVersion();
					LOG.info("Version Number " + version);
				} else {
					LOG.info("Application " + cfrAppName + " is not installed on PC");
				}
			} catch (DeviceException ex) {
				LOG.info("Application installed on PC failed", ex);
			}
		}
		return pcApp;
	}

	public VcmiiDeviceConnectionResult  getConnectionResult() {
		if(fakeConnection)
			return null;

		LOG.info("------ Returning Connection Result------- ");
		return vcmiiDCR;
	}

	/**
	 * After this call, getSelectedDevice and getConnectionResult return null until the listener
	 * delivers a new result.
	 */
	public void resetConnectResult() {
		vcmiiDCR = null;
	}
}
