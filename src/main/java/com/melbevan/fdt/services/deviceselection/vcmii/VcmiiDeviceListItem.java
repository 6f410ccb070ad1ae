/*
 * Wraps one device and builds its display description from the values the device reports:
 * connection state, wireless signal state, module state and a description matched to the module
 * type. Construction also has a side effect. When the device reports connection status 4 or 5, the
 * matching installed VCI entry in VciSettings is updated with the device's IP address, serial
 * number and pName and stored as the preferred device for the wired or wireless slot. Each
 * description receives user settings fetched through VcmiiDeviceSelection's invoker. A null device
 * yields a placeholder description with no name.
 */
package com.melbevan.fdt.services.deviceselection.vcmii;

import com.melbevan.fdt.hmi.core.vci.VCIDeviceType;
import com.melbevan.fdt.hmi.core.vci.VciSettings;
import com.melbevan.fdt.services.deviceselection.DeviceDescription;
import com.melbevan.fdt.services.vcmii.ApStateItem;
import com.melbevan.fdt.services.vcmii.core.InterfaceTypes;
import com.melbevan.fdt.services.vcmii.core.ModuleState;
import com.melbevan.fdt.services.vcmii.device.Device;
import com.melbevan.fdt.services.vcmii.device.DeviceException;
import com.melbevan.fdt.services.vcmii.dflt.ClassPathConstants;
import com.melbevan.fdt.services.vcmii.dflt.VcmiiDevice;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.command.GetUserSettings;
import com.melbevan.otx.services.user.config.UserSettings;
import com.melbevan.otx.services.vci.VCIDevice;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A list item to display info about an item.
 */
public class VcmiiDeviceListItem {
    private static final Logger LOG = LoggerFactory.getLogger(VcmiiDeviceListItem.class);

    /**
     * Description of the device.
     */
    private final VcmiiDeviceDescription descr;
    /**
     * Null when the item was built for the no-device case.
     */
    private final Device dev;
    /**
     * Only the module-type branches change this label; an unknown module type or a null device
     * keeps "VCMII".
     */
    private String deviceType = "VCMII";
    /**
     * Default constructor.
     * 
     * @param dev Device for which we're showing info for. Can be null
     *            representing no device exists in the absence case.
     */
    public VcmiiDeviceListItem(Device dev) {
        this.dev = dev;
        // CONNECTED is the default and is lowered only when the status reads 0, so a null device
        // keeps CONNECTED.
        DeviceDescription.ConnectionState conState = DeviceDescription.ConnectionState.CONNECTED;

        if (dev != null) {
            // Starts at 0, so a DeviceException while reading the status leaves 0 and the device
            // is treated as NOT_CONNECTED.
            long connectionStatus = 0;
            try {
                connectionStatus = dev.getConnectionStatus();
                LOG.info("Connection status for {} is {}",  dev.getSerialNumber(), connectionStatus);
            } catch (DeviceException e) {
                LOG.warn("exception while trying to access device " + dev.getSerialNumber() + " : code " + e.getCode().getDescription());
               
                
            }
            // Any non-zero status counts as connected, not only 4 and 5.
            if (connectionStatus == 0){
            	 conState = DeviceDescription.ConnectionState.NOT_CONNECTED;
            }
           
            // Update the preferred VCI device settings to match the connected device
            if (connectionStatus == 5 ||connectionStatus == 4 ){
            	
            		LOG.debug(" getModuleType " + dev.getModuleType());
            
            		// A new VciSettings object is created for each item built.
            		VciSettings vciSettings = new VciSettings();
            		//Get only the wired device.
            		VCIDevice selectedDevice = vciSettings.getPreferredVCIDevice(VCIDeviceType.WIRED);
            		LOG.debug("Connection status for 1st line selected device " + selectedDevice.getUniqueId());
            		// Scans the installed VCI entries for the first one whose unique id names the
            		// model that matches the device's module type; the loop stops at that match.
            		List<VCIDevice> installedDevices = vciSettings.getInstalledVCIDevices();
            		for (VCIDevice installedDeviceDescription : installedDevices) {
            			
            			VCIDeviceType type = VCIDeviceType.WIRED;
            			// Any state other than NOT_WIRELESS, including ZERO_BAR and MISMATCH,
            			// picks the wireless slot. getWifiState runs again on every pass of the
            			// loop.
            			if (getWifiState(dev) != DeviceDescription.WirelessState.NOT_WIRELESS) {
            				// Wireless device: use the preferred wireless device instead
            				selectedDevice = vciSettings.getPreferredVCIDevice(VCIDeviceType.WIRELESS);
            				type = VCIDeviceType.WIRELESS;

            			}
            			//TODO: constants to be in one common place
            			if ((installedDeviceDescription.getUniqueId().contains("Bosch - Ford-VCM-II") && (dev.getModuleType() == 13)) || 
            				(installedDeviceDescription.getUniqueId().contains("Bosch - VCMM") && (dev.getModuleType() == 32)) ||
            				(installedDeviceDescription.getUniqueId().contains("Bosch - VCM3") && (dev.getModuleType() == 46))){   
            				
            				 LOG.debug("Installed device : " + VciSettings.getDisplayName(installedDeviceDescription));
            				LOG.debug("Device IP Address : " + dev.getIpAddress());
            				
            			
            					
            					// The entry is rewritten only when it is not already the preferred
            					// one for the slot, or when its stored serial differs from the
            					// device's. Example: if the preferred id equals the entry id and
            					// the stored serial "12345" matches device serial 12345, nothing
            					// is written.
            					if (!(selectedDevice.getUniqueId().equals(installedDeviceDescription.getUniqueId())) || !(String.valueOf(dev.getSerialNumber()).equals(installedDeviceDescription.getserialNo()))){
            						installedDeviceDescription.setIpAddress(dev.getIpAddress());
            					     installedDeviceDescription.setserialNo(String.valueOf(dev.getSerialNumber()));
            					     installedDeviceDescription.setpName(String.format("J2534-2:SN='%s' CXN='USB, Wireless'", dev.getSerialNumber()));
            					     // Keeps the preferred flag of the current preferred device
            					     // for the slot, so the new entry inherits it.
            					     installedDeviceDescription.setPreferred(selectedDevice.isPreferred());
            					    
            					    vciSettings.setPreferredVCIDevice(installedDeviceDescription, type);
            					}
            			
            				
            				break;
            			}
            			
            		}

            	
            }
        

            // Module type 13 maps to VCMII, 32 maps to VCMM through VcmmDeviceDescription, and 46
            // maps to VCM3, whose description reports VCMIII and the VCM3 registry key. The name is
            // the serial number in decimal.
            if (dev.getModuleType() == 13) {
                // Each branch builds a new VCIDevice from the serial and fetches fresh user
                // settings. A null result from getUserSettings turns off tag reloading in the
                // description.
                this.descr = new VcmiiDeviceDescription(conState, String.format("%s", dev.getSerialNumber()), getWifiState(dev),
                        mapModuleState(dev.getModuleState()), dev.getSoftwareVersion(), getUserSettings(),
                        new VCIDevice(String.format("%s", dev.getSerialNumber()), "", "", true, false, false));
                deviceType = "VCMII";
            } else if (dev.getModuleType() == 32) {
                this.descr = new VcmmDeviceDescription(conState, String.format("%s", dev.getSerialNumber()), getWifiState(dev),
                        mapModuleState(dev.getModuleState()), dev.getSoftwareVersion(), getUserSettings(),
                        new VCIDevice(String.format("%s", dev.getSerialNumber()), "", "", true, false, false));
                deviceType = "VCMM";
            } 
            else if (dev.getModuleType() == 46) {
                this.descr = new VcmiiDeviceDescription(conState, String.format("%s", dev.getSerialNumber()), getWifiState(dev),
                        mapModuleState(dev.getModuleState()), dev.getSoftwareVersion(), getUserSettings(),
                        new VCIDevice(String.format("%s", dev.getSerialNumber()), "", "", true, false, false)) {
                    @Override
                    public String getJ2534RegKeyEntry() {
                        return ClassPathConstants.J2534_REG_BASE + ClassPathConstants.VCM_III_ID;
                    }

                    @Override
                    public DeviceType getDeviceType() {
                        return DeviceType.VCMIII;
                    }
                };
                deviceType = "VCM3";
            }
            else {
                // An unknown module type gets a placeholder, but its connection state still comes
                // from the status that was read.
                this.descr = new VcmiiDeviceDescription(conState, null, DeviceDescription.WirelessState.NOT_WIRELESS, DeviceDescription.ModuleState.UNKNOWN, "", getUserSettings(), new VCIDevice(null, "", "", true, false, false));
            }
             
        } else {
            this.descr = new VcmiiDeviceDescription(conState, null, DeviceDescription.WirelessState.NOT_WIRELESS, DeviceDescription.ModuleState.UNKNOWN, "", getUserSettings(), new VCIDevice(null, "", "", true, false, false));
        }
    }
    
    /**
     * Failures are logged and return null rather than being thrown.
     */
    private UserSettings getUserSettings()
	        {
	        	
	        UserSettings userSettings=null;
	        
	        try 
	        	{
	        	
	        	userSettings = VcmiiDeviceSelection.getInvoker().invoke(new GetUserSettings());
	        	}
	        
	        catch (CommandInvokerException e) 
	        	{
	        	LOG.warn("Exception while trying to execute command - retrieve userSettings", e);
	        	}
	        
	        catch (UserServiceException e) 
	        	{
	        	LOG.warn("Error occurred trying to retrieve userSettings", e);
	        	}
	        
	        return userSettings;
	        }

    public Device getDevice() {
        return dev;
    }

    public DeviceDescription getDescription() {
        return descr;
    }

    /**
     * Only devices on the WIRELESS interface get signal states. A missing AP state gives ZERO_BAR,
     * and bar counts 1 to 4 map directly. Any other count, such as 0 or 5, is reported as
     * FOUR_BAR. An incompatible connection then overrides the bar count with MISMATCH. Example: 3
     * bars with flag 0x4 set gives MISMATCH.
     */
    private DeviceDescription.WirelessState getWifiState(Device dev) {
        DeviceDescription.WirelessState wifiState = DeviceDescription.WirelessState.NOT_WIRELESS;
        if (dev.getInterfaceType() == InterfaceTypes.WIRELESS) {
            ApStateItem item = dev.getApState();
            if (item != null) {
                long numBars = item.getNumBars();
                
                if (numBars == 1) {
                    wifiState = DeviceDescription.WirelessState.ONE_BAR;
                } else if (numBars == 2) {
                    wifiState = DeviceDescription.WirelessState.TWO_BAR;
                } else if (numBars == 3) {
                    wifiState = DeviceDescription.WirelessState.THREE_BAR;
                } else if (numBars == 4) {
                    wifiState = DeviceDescription.WirelessState.FOUR_BAR;
                } else {
                    LOG.warn("Unknown signal strength value, assuming 4 bars");
                    wifiState = DeviceDescription.WirelessState.FOUR_BAR;
                }
                
                
               
                    if (!isConnectionCompatible(dev)){
                    LOG.warn("Signal strength N/A...Dongles dont match...");
                    wifiState = DeviceDescription.WirelessState.MISMATCH;
                }
            } else {
                wifiState = DeviceDescription.WirelessState.ZERO_BAR;
            }
        }       
        return wifiState;
    }
    
    /*
     * The connection is compatible unless flag bit 0x4 is set.
     */
    private boolean isConnectionCompatible(Device dev) {
    	
    	// Requires dev to be a VcmiiDevice; any other Device implementation makes this cast throw
    	// ClassCastException.
    	VcmiiDevice vcmiiDevice = (VcmiiDevice)dev;
    	long wifiFlags = vcmiiDevice.getFlags();
    	
    	// Example: flags 0x6 give 0x6 & 0x4 = 4, so the connection is incompatible; flags 0x3 give
    	// 0, so it is compatible.
    	long flagValue = 4L;

    	long result = wifiFlags & flagValue ;
    	return (!(result == flagValue));
		
		 
	}

    /**
     * OK maps to OK and DLL_OUT_OF_DATE maps to SW_ROLLBACK. A null state makes the switch throw
     * NullPointerException.
     */
    private DeviceDescription.ModuleState mapModuleState(com.melbevan.fdt.services.vcmii.core.ModuleState vcmiiModuleState) {
        DeviceDescription.ModuleState mappedState;
        switch (vcmiiModuleState) {
        case OK:
            mappedState = DeviceDescription.ModuleState.OK;
            break;
        case DLL_OUT_OF_DATE:
            mappedState = DeviceDescription.ModuleState.SW_ROLLBACK;
            break;
        default:
            // all other cases reprogramming...
            mappedState = DeviceDescription.ModuleState.SW_UPDATE;
        }
        return mappedState;
    }
    
/**
 * Returns the text label set by the constructor, which is separate from the DeviceType value the
 * description reports.
 */
public String getDeviceType(){
		return deviceType;
    }
}
