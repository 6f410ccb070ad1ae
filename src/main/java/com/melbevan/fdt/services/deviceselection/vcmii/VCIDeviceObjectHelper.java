/*
 * Answers requests for the connected device object by running a USB-preferring device selection
 * through the device manager command and returning the device it picked, or null. The invoker sits
 * in a static field, so constructing any instance or calling setInvoker replaces the invoker for
 * every instance. It must be set before prepareDeviceConnection runs. getDevice only delegates to
 * prepareDeviceConnection.
 */
package com.melbevan.fdt.services.deviceselection.vcmii;

import com.melbevan.fdt.hmi.host.commands.GetVCIDeviceObjectCommandReceiver;
import com.melbevan.fdt.services.vcmii.device.Device;
import com.melbevan.fdt.services.vcmii.devicelist.GetDeviceManager;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * VCIDeviceObjectHelper class is responsible for retrieving VCIDevice Object
 * from the Device Managers.
 * 
 */
public class VCIDeviceObjectHelper implements GetVCIDeviceObjectCommandReceiver {
    
    private static final Logger LOG = LoggerFactory.getLogger(VCIDeviceObjectHelper.class);
    
    private static CommandInvoker invoker;
    
    public VCIDeviceObjectHelper(CommandInvoker cmdinvoker) {
    
        setInvoker(cmdinvoker);
    }
    
    public static synchronized void setInvoker(CommandInvoker cmdinvoker) {
    
        VCIDeviceObjectHelper.invoker = cmdinvoker;
    }
    
    public static synchronized CommandInvoker getInvoker() {
    
        return VCIDeviceObjectHelper.invoker;
    }
    
    /**
     * Prepares the J2534 device connection with its saved
     * parameters.
     * 
     * @return Device whose connection requested.
     */
    public Device prepareDeviceConnection() {
        
        Device vciDevice = null;
        
        try {
            // true accepts the first attached USB device whatever its serial number; a wireless
            // device is used only when no USB device is found and its serial matches the preferred
            // one.
            GetSelectedDevice selectedDevice = new GetSelectedDevice(true);
            invoker.invoke(new GetDeviceManager(selectedDevice));
            LOG.info("GetSelectedDevice" + selectedDevice.toString());
            // The selection result is read from the accessor object after invoke returns; it is
            // null when nothing was selected.
            VcmiiDeviceListItem deviceListItem = selectedDevice.getDeviceInfoItem();
            if (deviceListItem != null) {
                vciDevice = deviceListItem.getDevice();
            }
        } catch (CommandInvokerException de) {
            // A command failure is logged and the method returns null.
            LOG.error("DeviceException error", de);
        }
        
        return vciDevice;
    }
    
    /*
     * Executes Command to retrieve Connected VCI Device object.
     */
    @Override
    public Device getDevice() {
    
        return prepareDeviceConnection();
    }
}
