/*
 * Describes one device for display. Its connection state, wireless state, module state, name and
 * version are fixed at construction, and it also carries a tag the user can edit. The tag is kept
 * as the nickname of the held VCIDevice. setDeviceTag fetches fresh user settings through
 * VcmiiDeviceSelection's invoker, writes the nickname and saves it, while getDeviceTag reloads the
 * nickname from whatever settings instance the object holds at that time. Subclasses can override
 * the registry key and the device type.
 */
package com.melbevan.fdt.services.deviceselection.vcmii;

import com.melbevan.fdt.services.deviceselection.DeviceDescription;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.user.UserService;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.command.GetUserSettings;
import com.melbevan.otx.services.user.command.SaveUserSettings;
import com.melbevan.otx.services.user.config.UserSettings;
import com.melbevan.otx.services.vci.VCIDevice;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VcmiiDeviceDescription implements DeviceDescription {

	private static final Logger LOG = LoggerFactory.getLogger(VcmiiDeviceDescription.class);
	private final ConnectionState conState;
	/**
	 * Windows registry path returned by getJ2534RegKeyEntry unless a subclass overrides that
	 * method.
	 */
	private static final String J2534_VCI_DEVICE = "HKEY_LOCAL_MACHINE\\SOFTWARE\\PassThruSupport.04.04\\Bosch - Ford-VCM-II";
	private final String name;
	private final WirelessState wifiState;
	private final ModuleState moduleState;
	private final String softwareVersion;
	private String tag;
	private final VCIDevice vciDevice;
	private UserSettings userSettings;
	private UserService userService;
	

	public VcmiiDeviceDescription(final ConnectionState conState, final String name, final WirelessState wifiState, final ModuleState moduleState,
			final String softwareVersion, final UserSettings userSettings, final VCIDevice vciDevice) {
		
		this.conState = conState;
		this.name = name;
		this.wifiState = wifiState;
		this.moduleState = moduleState;
		this.softwareVersion = softwareVersion;
		this.vciDevice = vciDevice;
		this.userSettings = userSettings;
		// The tag starts as an empty string rather than null, so the first getDeviceTag call
		// reloads it from the settings.
		this.tag = "";
	}

	@Override
	public ConnectionState getConnectionState() {
		return conState;
	}

	public String getJ2534RegKeyEntry() {
		return J2534_VCI_DEVICE;
	}
  
	public DeviceType getDeviceType() {
		return DeviceType.VCMII;
	}

	public String getDeviceName() {
		return name;
	}

	@Override
	public WirelessState getWirelessState() {
		return wifiState;
	}

	public ModuleState getModuleState() {
		return moduleState;
	}

	public String getVersionString() {
		return softwareVersion;
	}

	@Override
	public String getDeviceTag() {
		
		// Reloads from settings on every call while tag is non-null, if userSettings is
		// non-null. After setDeviceTag(null), this returns null without reloading.
		if (tag != null){
			retrieveDeviceTag();
		}
		return tag;
	}

	@Override
	public void setDeviceTag(String tag) {
		this.tag = tag;
		// The field keeps the new value even when saving fails, because failures are only logged.
		saveDeviceTag();
		
	}
	
	private void saveDeviceTag(){
		LOG.info("Saving DeviceTag...");
		if (tag != null){
			try {
				
				// Replaces the settings given at construction. If this fetch returns null the
				// field becomes null, and later getDeviceTag calls then stop reloading and return
				// the cached tag.
				userSettings = VcmiiDeviceSelection.getInvoker().invoke(new GetUserSettings());
				
				if (userSettings != null) {
					userSettings.setVCIDeviceNickname(vciDevice, tag);
					VcmiiDeviceSelection.getInvoker().invoke(new SaveUserSettings(userSettings));
				}
			} catch (CommandInvokerException e) {
				LOG.warn("Exception while trying to execute command - retrieve/save current user settings", e);
			} catch (UserServiceException e) {
				LOG.warn("Error occurred trying to retrieve/save current user settings", e);
			}
			
		}
	}
	
	private void retrieveDeviceTag(){
		LOG.info("retrieve DeviceTag...");
		if (userSettings == null) {
			return;
		}
		// Fills the nickname on vciDevice from the settings and then reads it back. A missing
		// nickname becomes an empty string, so this path never leaves the tag null.
		userSettings.populateVCIDeviceNickname(vciDevice);
	    tag = vciDevice.getNickname();
		
		if(tag == null){
	        tag = "";
	    }
	}

	@Override
	public String getImagePath() {
		return "fdt-vcmii.png";
	}

}
