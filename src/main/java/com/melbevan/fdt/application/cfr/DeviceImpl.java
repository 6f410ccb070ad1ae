package com.melbevan.fdt.application.cfr;

import com.melbevan.fdt.services.vcmii.AppPcItem;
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

/**
 * This class provides interface to do device operations.
 * 
 */
public class DeviceImpl {

	private static final Logger LOG = LoggerFactory.getLogger(CFR.class);
	/**
	 * Shared by all instances. In real mode it must be set before prepareDeviceConnection() is
	 * called.
	 */
	private static CommandInvoker invoker;
	
	private static final String CFR_APP_NAME = "Ford.Diagnostics.VcmII.Applications.CustomerFlightRecorder";
	private DeviceManager deviceManager = null;
	private boolean fakeConnection = false;

	/**
	 * Constructor.
	 */
	DeviceImpl() {
		LOG.info("Device interface has started.");
		LOG.info("connecting VCM II runtime");
		// Read once per instance. In fake mode the install and connection checks below return true
		// without touching the device.
		fakeConnection = Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION));
	}
	
	public static synchronized void setInvoker(CommandInvoker invoker) {
		DeviceImpl.invoker = invoker;
	}
	/**
	 * This method checks CFR install validity state on PC.
	 * 
	 * @return true if the CFR application is installed on PC or the connection is fake.
	 */
	public boolean isApplicationInstalledOnPc() {
		if (!fakeConnection) {
			boolean ret = false;

			try {
				AppPcItem pcApp = null;
				// Needs the deviceManager stored by prepareDeviceConnection(). Any returned item
				// counts as installed, and its version is only logged. A DeviceException counts as
				// not installed.
				if ((pcApp = deviceManager.isApplicationInstalledOnPc("Ford.Diagnostics.VcmII.Applications.CustomerFlightRecorder")) != null) {
					long version = pcApp.getVersion();
					LOG.info("Version Number " + version);
					ret = true;
				}

			} catch (DeviceException ex) {
				LOG.info("Application installed on PC failed", ex);
			}
			return ret;
		} else {
			return true;
		}
	}

	/**
	 * Prepare Device connection.
	 * 
	 * @return if Pendant connection is a success or fail
	 */
	public boolean prepareDeviceConnection() {
	    if (!fakeConnection) {
	    	LOG.info("CFR->prepareDeviceConnection");
			boolean ret = false;
			try {			
				// The device manager is started before it is requested. The accessor callback
				// stores the returned manager through setDeviceManager().
				invoker.invoke(new StartVcmiiDeviceManager());	
					
				
				invoker.invoke(new GetDeviceManager(new DeviceManagerAccessor() {
					
					@Override
					public void accessManager(DeviceManager devMan) {
						LOG.info("Assigning device management");
						setDeviceManager(devMan);
						
					}
				}));
			} catch (CommandInvokerException e) {
				LOG.warn("Could not access device manager list for VCM II ", e);
			}

			if(deviceManager != null) {
				ret = true;
			}

			return ret;
	    } else {
	    	return true;
	    }
	}
	
	/*
	 * Sets access to the DeviceManager so that we can ask for the install state of the Apps on the PC and in the truck
	 */
	protected void setDeviceManager(DeviceManager devMan) {
		deviceManager = devMan;
	}


	/**
	 * Device disconnect; currently always succeeds.
	 * 
	 * @return always true
	 */
	public boolean disconnectDevice() {
		return true;
	}

	/**
	 * Pendant connection check; currently always succeeds.
	 * 
	 * @return always true
	 */
	public boolean checkForPendantConnection() {
		return true;
	}

	/**
	 * CFR install state check on the VCI; currently always succeeds.
	 * 
	 * @return always true
	 */
	public boolean isApplicationInstallStateOnVCI() {
		LOG.info("Check if application is installed on PC");
		return true;
	}

	/**
	 * Logs the start of the embedded Application.
	 * 
	 * @return always true
	 */
	public boolean startEmbeddedApplication() {
		LOG.info("Starting embedded application");
		return true;
	}

	/**
	 * Logs the stop of the embedded Application.
	 * 
	 * @return always true
	 */
	public boolean stopEmbeddedApplication() {
		LOG.info("Stopping embedded application");
		return true;
	}

	/**
	 * Latest application check on the device; currently always succeeds.
	 * 
	 * @return always true
	 */
	public boolean isLatestAppOnDevice() {
		return true;
	}

	/**
	 * Logs writing the given file to the Device.
	 * 
	 * @return always true
	 */
	public boolean writeFileToDevice(String filePath) {
		LOG.info("Writing file " + filePath + " to the device");
		return true;
	}
}
