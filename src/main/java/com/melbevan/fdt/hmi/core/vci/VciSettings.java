/*
 * Gives user-facing names for installed VCI devices and keeps the user's preferred wired and
 * wireless VCI devices in user preferences. Every service call goes through CommandHelper's
 * command invoker. A preference read returns null on failure, and callers treat null as no
 * preference. A change to a preference reads the stored preferences, updates one slot, marks it as
 * the only preferred one and saves them with a new-user flag. The connection getters first ask for
 * the current VCI connection and, if that fails, connect the preferred wired device and ask once
 * more.
 */
package com.melbevan.fdt.hmi.core.vci;

import com.melbevan.etis.runtime.vci.j2534.api.device.DeviceConnection;
import com.melbevan.fdt.hmi.core.authentication.LoginService;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.services.vcmii.dflt.ClassPathConstants;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.deviceconnection.command.ConnectToVci;
import com.melbevan.otx.services.deviceconnection.command.GetVciConnection;
import com.melbevan.otx.services.deviceconnection.exception.DeviceConnectionException;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.ViewUserData;
import com.melbevan.otx.services.user.command.GetUser;
import com.melbevan.otx.services.user.command.GetUserPreferences;
import com.melbevan.otx.services.user.command.SaveUserPreferences;
import com.melbevan.otx.services.user.config.UserPreferences;
import com.melbevan.otx.services.vci.VCIDevice;
import com.melbevan.otx.services.vci.command.GetInstalledVCIDevices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VciSettings implements ClassPathConstants {

    private final static transient Logger LOG = LoggerFactory.getLogger(VciSettings.class);

    /**
     * Checks if the vci device name should be using the long version of the key in the registry or
     * the abbreviated version. Some devices have a different name for showing themselves in
     * the user interface depending on how they want the device to show.
     */

    public static String getDisplayName(VCIDevice device) {
        // Example: an id of abbrName followed by "XYZ" becomes "XYZ", but an id exactly equal to
        // abbrName is kept whole because its length must be strictly greater.
        String retVal = device.getUniqueId();
        // remove only the beginning if it exists.
        final String longName = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\PassThruSupport.04.04\\";
        final String abbrName = "HKEY_LOCAL_MACHINE\\SOFTWARE\\PassThruSupport.04.04\\";
        // When the id contains the long prefix, its first longName.length() characters are cut
        // off, which removes the prefix when the id begins with it.
        if (retVal.contains(longName)) {
            retVal = retVal.substring(longName.length(), retVal.length());
        } else if (retVal.length()>abbrName.length() && retVal.startsWith(abbrName)) {
            retVal = retVal.substring(abbrName.length(), retVal.length());
        }

        // Case-insensitive matches replace three raw device names with display names; the output
        // of this first rename matches neither later test, so at most one rename applies.
        if (retVal.compareToIgnoreCase("Bosch - Ford-VCM-II") == 0) {
            retVal = "Ford VCM II";
        }

        if (retVal.compareToIgnoreCase("Bosch - VCM3") == 0) {
            retVal = "Ford VCM III";
        } else if (retVal.compareToIgnoreCase("Bosch - VCMM") == 0) {
            retVal = "Ford VCMM";
        }
        return retVal;
    }

    /**
     * Checks whether the device is one of the 'Ford Branded Devices'.
     * The comparison uses the cleaned display names - not the device
     * unique id names from the registry or db.
     *
     * @param device VCIDevice
     * @return boolean
     */
    public boolean isDeviceFord(VCIDevice device) {
        boolean result = false;

        // The comparison uses the display name, so a raw id that getDisplayName maps to a listed
        // name counts, as does an id already equal to one in any letter case.
        String name = VciSettings.getDisplayName(device);
        for(String fordBrandedVciDeviceName : getFordBrandedDevices()) {
            if(name.compareToIgnoreCase(fordBrandedVciDeviceName) == 0) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Checks only the preferred wired device, through a fresh instance, and gives false when
     * preferences or that device are unavailable.
     */
    public static boolean isFordPreferred() {
        boolean result = false;

        VciSettings settings = new VciSettings();
        VCIDevice preferredDevice = settings.getPreferredVCIDevice(VCIDeviceType.WIRED);
        if(preferredDevice != null) {
               result = settings.isDeviceFord(preferredDevice);
        }

        return result;
    }

    public List<String> getFordBrandedDevices() {
        // Built fresh on each call, so callers may change the returned list; its entries equal the
        // display names that getDisplayName produces.
        List<String> fordBranded = new ArrayList<>();
        fordBranded.add("Ford VCM II"); // VCM II
        fordBranded.add("Ford VCMM"); // VCMM
        fordBranded.add("Ford VCM III"); // VCM3

        return fordBranded;
    }

    /**
     * Returns null when the invoker or the user service fails; every caller in this class checks
     * for null before use.
     */
    private UserPreferences getUserPreferences() {
        UserPreferences userPreferences = null;
        try {
            GetUserPreferences getUserPreferencesCommand = new GetUserPreferences();
            userPreferences = CommandHelper.getCommandInvoker().invoke(getUserPreferencesCommand);
        } catch (CommandInvokerException cie) {
            LOG.error("Exception while trying to execute command - retrieve current user preferences", cie);
        } catch (UserServiceException use) {
            LOG.error("Error occurred trying to retrieve current user preferences", use);
        }
        return userPreferences;
    }

    /**
     * The new-user flag is true only when someone is logged in and their id is not among the
     * previous usernames, or that list is null. Example: with previous [a, b], current user c
     * gives true, while current user a, or no user, gives false.
     */
    private void saveUserPreferences(UserPreferences userPreferences) {

        boolean newUserBool = false;
        LoginService loginService = new LoginService();
        List<String> previousUsernames = loginService.getPreviousUsernames();
        String currentUser = null;

        try {
            GetUser viewUserData = new GetUser();
            ViewUserData user = CommandHelper.getCommandInvoker().invoke(viewUserData);
            currentUser = user.getId();
        } catch (UserServiceException cie) {
            // A missing login leaves currentUser null, which forces the flag to false.
            LOG.info("User not logged in.");
        }

        if ((currentUser != null) && ((previousUsernames == null) || (!previousUsernames.contains(currentUser))))  {
            newUserBool = true;
        }

        // Save failures are logged and not rethrown, so the caller gets no sign that the save was
        // lost.
        try {
            if (newUserBool) {
                CommandHelper.getCommandInvoker().invoke(new SaveUserPreferences(userPreferences, true));
            } else {
                CommandHelper.getCommandInvoker().invoke(new SaveUserPreferences(userPreferences, false));
            }
        } catch (CommandInvokerException cie) {
            LOG.error("Exception while trying to execute command - save current user preferences", cie);
        } catch (UserServiceException use) {
            LOG.error("Error occurred trying to save current user preferences", use);
        }

    }

    /**
     * Obtain the preferred VCI device.
     *
     * @param type VCIDeviceType
     * @return VCIDevice
     */
    public VCIDevice getPreferredVCIDevice(VCIDeviceType type) {
        // Stays null when preferences are unavailable or type is null.
        VCIDevice preferredVCIDevice = null;
        UserPreferences userPreferences = getUserPreferences();
        if (userPreferences != null) {
            if (VCIDeviceType.WIRED.equals(type)) {
                preferredVCIDevice = userPreferences.getPreferredWiredVCIDevice();
            } else if (VCIDeviceType.WIRELESS.equals(type)) {
                preferredVCIDevice = userPreferences.getPreferredWirelessVCIDevice();
            }
        }

        return preferredVCIDevice;
    }

    /**
     * Set the preferred VCI device.
     *
     * @param vciDevice VCIDevice
     * @param type      VCIDeviceType
     */
    public void setPreferredVCIDevice(VCIDevice vciDevice, VCIDeviceType type) {
        UserPreferences userPreferences = getUserPreferences();

        if (userPreferences != null) {
            VCIDevice currentPreferredVCIDevice = null;
            if (type == VCIDeviceType.WIRED) {
                currentPreferredVCIDevice = userPreferences.getPreferredWiredVCIDevice();
            } else if (type == VCIDeviceType.WIRELESS) {
                currentPreferredVCIDevice = userPreferences.getPreferredWirelessVCIDevice();
            }

            // The save is skipped only when the stored device equals the new one, is already
            // marked preferred, and matches it on pName, serialNo and ipAddress. Example: the same
            // device with a new ipAddress makes needsUpdate true and is saved, while an equal
            // device not marked preferred is always saved again.
            if (currentPreferredVCIDevice != null && currentPreferredVCIDevice.equals(vciDevice)
                    && currentPreferredVCIDevice.isPreferred()) {
                boolean needsUpdate = !Objects.equals(currentPreferredVCIDevice.getpName(),
                        vciDevice.getpName())
                        || !Objects.equals(currentPreferredVCIDevice.getserialNo(),
                        vciDevice.getserialNo())
                        || !Objects.equals(currentPreferredVCIDevice.getIpAddress(),
                        vciDevice.getIpAddress());
                if (needsUpdate) {
                    updatePreferredAndSaveUserPreferences(vciDevice, type, userPreferences);
                    LOG.info(
                            "Preferred device details changed, updating pName/serialNo/ipAddress for uniqueId: "
                                    + currentPreferredVCIDevice.getUniqueId());
                } else {
                    LOG.debug("Preferred device unchanged, skipping save");
                }
            } else {
                updatePreferredAndSaveUserPreferences(vciDevice, type, userPreferences);
            }
        } else {
            LOG.warn("Unable to save preferred VCI device");
        }
    }

    /**
     * Update preferred VCI device and save user preferences.
     *
     * @param vciDevice VCIDevice
     * @param type      VCIDeviceType
     * @param userPreferences UserPreferences
     */
    private void updatePreferredAndSaveUserPreferences(VCIDevice vciDevice, VCIDeviceType type, UserPreferences userPreferences) {
        // The chosen slot is set, then read back to mark it preferred, and the other slot is
        // marked not preferred, so only one device carries the flag when saved.
        if (type == VCIDeviceType.WIRED) {
            userPreferences.setPreferredWiredVCIDevice(vciDevice);
            userPreferences.getPreferredWiredVCIDevice().setPreferred(true);
            userPreferences.getPreferredWirelessVCIDevice().setPreferred(false);
        } else if (type == VCIDeviceType.WIRELESS) {
            userPreferences.setPreferredWirelessVCIDevice(vciDevice);
            userPreferences.getPreferredWiredVCIDevice().setPreferred(false);
            userPreferences.getPreferredWirelessVCIDevice().setPreferred(true);
        }
        saveUserPreferences(userPreferences);
    }

    /**
     * Obtain the installed VCI devices.
     *
     * @return List of VCIDevice, empty if the command fails
     */
    public List<VCIDevice> getInstalledVCIDevices() {
        // On failure an immutable empty list is returned, so adding to it throws
        // UnsupportedOperationException.
        try {
            GetInstalledVCIDevices getInstalledVCIDevices = new GetInstalledVCIDevices();
            return CommandHelper.getCommandInvoker().invoke(getInstalledVCIDevices);
        } catch (CommandInvokerException cie) {
            LOG.warn("Exception while trying to execute command - get installed VCI devices", cie);
        }

        return Collections.<VCIDevice>emptyList();
    }

    /**
     * Behaves as the boolean overload called with false. The preferred wired device is read before
     * the first try and is used only if that GetVciConnection throws; a failure of ConnectToVci or
     * of the second attempt goes to the caller.
     */
    public DeviceConnection getVCIDeviceConnection() throws DeviceConnectionException {
        // get the current preferred device.
        VCIDevice preferredDevice = getPreferredVCIDevice();
        try {
            return CommandHelper.getCommandInvoker().invoke(new GetVciConnection(false));
        } catch (DeviceConnectionException e) {
            LOG.info("Unable to obtain device connection", e);
            CommandHelper.getCommandInvoker().invoke(new ConnectToVci(preferredDevice, false));
            return CommandHelper.getCommandInvoker().invoke(new GetVciConnection(false));
        }
    }

    /**
     * isBaseConnection is passed unchanged to both GetVciConnection attempts and to ConnectToVci.
     */
    public DeviceConnection getVCIDeviceConnection(boolean isBaseConnection) throws DeviceConnectionException {
        VCIDevice preferredDevice = getPreferredVCIDevice();
        try {
            return CommandHelper.getCommandInvoker().invoke(new GetVciConnection(isBaseConnection));
        } catch (DeviceConnectionException e) {
            LOG.info("Unable to obtain device connection", e);
            CommandHelper.getCommandInvoker().invoke(new ConnectToVci(preferredDevice, isBaseConnection));
            return CommandHelper.getCommandInvoker().invoke(new GetVciConnection(isBaseConnection));
        }
    }

    /**
     * Obtain the preferred VCI device. This is used when we don't know what type
     * of connection the device has; the preferred wired device is returned.
     *
     * @return VCIDevice
     */
    public VCIDevice getPreferredVCIDevice() {
        VCIDevice preferredVCIDevice = null;
        UserPreferences userPreferences = getUserPreferences();
        if (userPreferences != null) {
            preferredVCIDevice = userPreferences.getPreferredWiredVCIDevice();
        }
        return preferredVCIDevice;
    }

    /**
     * Looks at the wired preferred device only. When the stored device and the one in
     * newPreferences differ, the stored preferences are saved again with the flag set to true;
     * nothing happens when stored preferences cannot be read.
     */
    public void comparePreferences(UserPreferences newPreferences) {
        UserPreferences oldPreferences = getUserPreferences();

        if (oldPreferences != null) {
            VCIDevice oldPreferredWiredVCIDevice = oldPreferences.getPreferredWiredVCIDevice();
            VCIDevice oldPreferredCopy = oldPreferences.getPreferredWiredVCIDevice();

            VCIDevice newPreferredWiredVCIDevice = newPreferences.getPreferredWiredVCIDevice();
            VCIDevice newPreferredCopy = newPreferences.getPreferredWiredVCIDevice();

            if (!oldPreferredWiredVCIDevice.equals(newPreferredWiredVCIDevice) || !oldPreferredCopy.equals(newPreferredCopy)) {
                CommandHelper.getCommandInvoker().invoke(new SaveUserPreferences(oldPreferences, true));
            }
        }
    }
}
