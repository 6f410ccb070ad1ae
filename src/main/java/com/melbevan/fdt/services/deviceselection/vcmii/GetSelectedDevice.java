/*
 * Picks one attached device from the device manager's list and records it as the preferred
 * connection. A target serial number is read from the system property device.active.pname, or else
 * from the serial of the preferred wireless device in the user preferences; 0 means no target.
 * accessManager scans the list and takes the first USB device that matches, or else the last
 * matching wireless device seen, so USB always wins. It then sends the connection type through the
 * invoker shared by VcmiiDeviceSelection, stores the preferred device in VciSettings, and leaves
 * the chosen device wrapped in a list item for getDeviceInfoItem.
 */
package com.melbevan.fdt.services.deviceselection.vcmii;

import com.melbevan.etis.runtime.services.vehicle.comms.core.exception.UnknownDeviceTypeException;
import com.melbevan.fdt.hmi.core.vci.VCIDeviceType;
import com.melbevan.fdt.hmi.core.vci.VciSettings;
import com.melbevan.fdt.services.vcmii.core.InterfaceTypes;
import com.melbevan.fdt.services.vcmii.device.Device;
import com.melbevan.fdt.services.vcmii.device.DeviceException;
import com.melbevan.fdt.services.vcmii.device.DeviceManager;
import com.melbevan.fdt.services.vcmii.devicelist.DeviceManagerAccessor;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.deviceconnection.VciConnectionType;
import com.melbevan.otx.services.deviceconnection.command.UpdateVciConnectionType;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.command.GetUserPreferences;
import com.melbevan.otx.services.user.config.UserPreferences;
import com.melbevan.otx.services.vci.VCIDevice;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Finds if the device is connected, and if so, selects it
 */
public class GetSelectedDevice implements DeviceManagerAccessor {

    private static final Logger LOG = LoggerFactory.getLogger(GetSelectedDevice.class);

    /**
     * Match item against what is being requested.
     */
    private VcmiiDeviceListItem deviceInfoItem = null;
    
    /**
     * Select only the usb device attached, don't filter by active PN
     */
    private final boolean useUsb;
    
    /**
     * Store the VCI settings after the update of VCII device
     */
    private VciSettings vciSettings = new VciSettings(); 

    /**
     * Default constructor
     *
     * @param useUsb if true Select only the usb device attached, don't filter by 
     * active PN. if false Selects based on the active PName system property or the preferred wireless device
     */
    public GetSelectedDevice(boolean useUsb) {
        this.useUsb = useUsb;
    }

    /**
     * Get the connected device info item.
     *
     * @return info of target device, if any.
     */
    public VcmiiDeviceListItem getDeviceInfoItem() {
        return deviceInfoItem;
    }
    
    /**
     * Runs GetUserPreferences through the invoker held by VcmiiDeviceSelection. Either failure is
     * only logged, and the method then returns null, so every caller has to handle a null result.
     */
    private UserPreferences getUserPreferences() {
        UserPreferences userPreferences = null;
        
        try {       
            userPreferences = VcmiiDeviceSelection.getInvoker().invoke(new GetUserPreferences());
        } catch (CommandInvokerException e) {
            LOG.warn("Exception while trying to execute command - retrieve user preferences", e);
        } catch (UserServiceException e) {
            LOG.warn("Error occurred trying to retrieve user preferences", e);
        }
        
        return userPreferences;
    } 
    
 
    /**
     * Returns null when the preferences cannot be loaded. Otherwise it returns whatever device the
     * preferences hold, which may itself be null.
     */
    public VCIDevice getPreferredWirelessDevice() {
      
    	VCIDevice vciDevice = null;
    	UserPreferences userPreferences = getUserPreferences();
    	
    	if(userPreferences != null) {
    		vciDevice = getUserPreferences().getPreferredWirelessVCIDevice();
    	}
    	
    	return vciDevice;
    }

    /**
     * Returns 0 as the "no target" value. Example: if the property is "12345" the result is 12345;
     * if the property is unset, blank or "0", the serial of the preferred wireless device is used;
     * if that is also missing or not numeric, the result stays 0.
     */
    private long findPreferredSerialNumber() {
        long activeSN = 0;
        try {
            // Long.parseLong throws NumberFormatException for null, so an unset property ends up
            // in the catch just like a malformed one.
            activeSN = Long.parseLong(System.getProperty("device.active.pname")); //Active Pname is a serial number
        } catch (NumberFormatException nfe) {
            //purposely eaten
            LOG.debug("Could not read active pname value, assuming not set");
        }

        // Also reached when the property is set but parses to exactly 0.
        if (activeSN == 0) {
            //Attempt to get the saved PN
            LOG.debug("Using preferred wireless");

            VCIDevice vciDevice = getPreferredWirelessDevice();

            // A preferred device whose serial is not numeric is logged and leaves activeSN at 0.
            if (vciDevice != null && vciDevice.getserialNo() != null) {

                try {
                    activeSN = Long.parseLong(vciDevice.getserialNo());
                    LOG.debug("Using selected default activeSN" + activeSN);
                } catch (NumberFormatException nfe2) {
                    //no selected one, continue on
                    LOG.warn("No wireless preferred found");
                }
            }
        } else {
            LOG.debug("Using selected serial number");
        }
        return activeSN;
    }

    @Override
    public void accessManager(DeviceManager devMan) {
        // Cleared first so that a result from an earlier call does not survive a scan that fails
        // or finds nothing.
        deviceInfoItem = null;
        try {
        	List<Device> devices = devMan.listDevices();
            
            long targetSerialNumber = findPreferredSerialNumber();
            
            Device usbDevice = null;
            Device wirelessDevice = null;
            Device targetDevice = null;
            VCIDevice vciDeviceToConnect = null;
            
            for (Device dev : devices) {     
                // A USB device is accepted when its serial equals the target or when useUsb is
                // set, and the first one accepted ends the scan. Example: with useUsb true and the
                // list [wireless SN 7 matching the target, USB SN 9], the wireless device is
                // recorded first, then the USB device is taken and chosen.
                if (InterfaceTypes.USB.inValue(dev.getInterfaceType().getValue()) && (dev.getSerialNumber() == targetSerialNumber || useUsb)) {
                    usbDevice = dev;   
                    break;      
                }
                else if (InterfaceTypes.WIRELESS.inValue(dev.getInterfaceType().getValue()) && dev.getSerialNumber() == targetSerialNumber) {
                    // There is no break here, so a later matching wireless device replaces an
                    // earlier one and the scan keeps going in case a USB device follows.
                    wirelessDevice = dev;
                }
               
            }
            
            // Always prefer USB over wireless devices.
            if (usbDevice != null) {               
                LOG.debug("Selected device is USB");        
                
                VcmiiDeviceSelection.getInvoker().invoke(new UpdateVciConnectionType(VciConnectionType.WIRED));
                
                vciDeviceToConnect = getUserPreferences().getPreferredWiredVCIDevice();
                targetDevice = usbDevice;
                
            } else if (wirelessDevice != null) {
                LOG.debug("Selected device is Wireless");         
                  
                VcmiiDeviceSelection.getInvoker().invoke(new UpdateVciConnectionType(VciConnectionType.WIRELESS));
                
                vciDeviceToConnect = getUserPreferences().getPreferredWirelessVCIDevice();
                // The preferred wireless entry from the preferences is rewritten in place with the
                // live device's IP address and serial number. Example: serial 12345 gives the
                // pName J2534-2:SN='12345' CXN='USB, Wireless'.
                vciDeviceToConnect.setIpAddress(wirelessDevice.getIpAddress());
                vciDeviceToConnect.setserialNo(String.valueOf(wirelessDevice.getSerialNumber()));
                vciDeviceToConnect.setpName(String.format("J2534-2:SN='%s' CXN='USB, Wireless'", wirelessDevice.getSerialNumber()));
                targetDevice = wirelessDevice;
            }
           
            if (targetDevice != null) {
            	// The chosen device's interface type decides whether the entry is stored in the
            	// wired slot or the wireless slot of the settings.
            	VCIDeviceType type = (targetDevice.getInterfaceType() == InterfaceTypes.USB) ? VCIDeviceType.WIRED : VCIDeviceType.WIRELESS;
            	vciSettings.setPreferredVCIDevice(vciDeviceToConnect, type);
                deviceInfoItem = new VcmiiDeviceListItem(targetDevice);
            }
        } catch (DeviceException | UnknownDeviceTypeException e) {
            // Only the message is logged, with no stack trace, and deviceInfoItem stays null.
            LOG.warn("exception while trying to list devices " + e.getMessage());
        }
    }
}
