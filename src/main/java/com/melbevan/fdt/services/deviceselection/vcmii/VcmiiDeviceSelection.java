/*
 * Tracks the VCM II interface devices that a device manager reports, keeps them in a map keyed by
 * serial number, and decides which one to connect to. Every device-manager call goes through the
 * static command invoker, so setInvoker must run before construction: the constructor starts the
 * manager, installs a system-event callback and registers this object as the DeviceSelection
 * receiver. System events, new listeners and list requests all run processDeviceData, which
 * rebuilds the map, detects a lost connection and may auto-connect, preferring a USB device over
 * the selected target. The knownDevices map is also the lock that guards the map and the connected
 * device.
 */
package com.melbevan.fdt.services.deviceselection.vcmii;

import com.melbevan.fdt.services.deviceselection.DeviceDescription;
import com.melbevan.fdt.services.deviceselection.DeviceListChangeListener;
import com.melbevan.fdt.services.deviceselection.DeviceSelection;
import com.melbevan.fdt.services.deviceselection.commands.DeviceConnectionResult;
import com.melbevan.fdt.services.vcmii.core.ModuleState;
import com.melbevan.fdt.services.vcmii.device.Device;
import com.melbevan.fdt.services.vcmii.device.DeviceEvent;
import com.melbevan.fdt.services.vcmii.device.DeviceEventHandler;
import com.melbevan.fdt.services.vcmii.device.DeviceEventType;
import com.melbevan.fdt.services.vcmii.device.DeviceException;
import com.melbevan.fdt.services.vcmii.device.DeviceManager;
import com.melbevan.fdt.services.vcmii.devicelist.DeviceManagerAccessor;
import com.melbevan.fdt.services.vcmii.devicelist.GetDeviceManager;
import com.melbevan.fdt.services.vcmii.devicelist.StartVcmiiDeviceManager;
import com.melbevan.fdt.services.vcmii.devicelist.StopVcmiiDeviceManager;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.deviceconnection.command.CloseVehicleConnection;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.command.GetUserSettings;
import com.melbevan.otx.services.user.config.UserSettings;
import com.melbevan.otx.services.vci.VCIDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VcmiiDeviceSelection implements DeviceSelection {
    private static final Logger LOG = LoggerFactory.getLogger(VcmiiDeviceSelection.class);
    /**
     * Shared by all instances and null until setInvoker is called; the constructor and every
     * device-manager command dereference it.
     */
    private static CommandInvoker invoker;
    /**
     * Rebuilt from scratch by each processDeviceData call, and also used as the monitor that
     * serialises refreshes, connects and disconnects.
     */
    private final Map<Long, VcmiiDeviceListItem> knownDevices;
    /**
     * True from construction until disconnectCurrentDevice clears it, and no shown code sets it
     * back; when false, processDeviceData only connects to the explicitly selected target.
     */
    private boolean doAutoConnect;
    /**
     * Starts true and becomes false only after event management has started, so notifyListChange
     * ignores any callback that fires while the constructor is still running.
     */
    private volatile boolean stopped = true;
    /**
     * Only ever OR-ed towards true in processDeviceData and never reset in the shown code, so one
     * USB sighting keeps the USB preference and the in-use override active afterwards.
     */
    private boolean deviceOnUsbFound = false;
    /**
     * Set when a connection attempt finds a module state other than OK; once set, the placeholder
     * description in notifyListChange is never reported as CONNECTED.
     */
    private boolean softwareMismatch = false;
    /**
     * Set by processDeviceData when the tracked device reports CONNECTED, and cleared only by a
     * successful disconnectCurrentDevice.
     */
    private boolean vciDeviceStatus = false;

    public static synchronized void setInvoker(CommandInvoker invoker) {
        VcmiiDeviceSelection.invoker = invoker;
    }

    public static synchronized CommandInvoker getInvoker() {
        return invoker;
    }

    /**
     * Device opened by connectToDevice, or null when none; guarded by knownDevices and cleared
     * when a connect fails or the device drops out of the list.
     */
    private Device connectedDevice;

    public VcmiiDeviceSelection() {
        System.out.println("VCM II Device Selection :- Constructing");
        LOG.debug("VCMII Device Selection :- Constructing");

        this.doAutoConnect = true;
        this.connectedDevice = null;
        knownDevices = new HashMap<Long, VcmiiDeviceListItem>();
        // Must run before stopped is cleared and before this object is registered, and it
        // dereferences the static invoker.
        startEventManagement();
        stopped = false;
        getInvoker().registerReceiver(DeviceSelection.class, this);
    }

    /**
     * Resolves the connected device through its serial number in the map, so the description
     * matches the one rebuilt by the last refresh.
     */
    public DeviceDescription getConnectedDevice() {
        DeviceDescription ret = null;
        synchronized (this.knownDevices) {
            if (this.connectedDevice != null) {
                ret = this.knownDevices.get(this.connectedDevice.getSerialNumber()).getDescription();
            }
        }
        return (ret);
    }

    @Override
    protected void finalize() throws Throwable {
        System.err.println("GOING AWAY");
        super.finalize();
    }

    /**
     * Starts the device manager, then obtains it through an accessor and routes every system event
     * to notifyListChange; failures are only logged, so construction completes even without event
     * delivery.
     */
    private void startEventManagement() {
        try {
            invoker.invoke(new StartVcmiiDeviceManager());
            invoker.invoke(new GetDeviceManager(new DeviceManagerAccessor() {

                @Override
                public void accessManager(DeviceManager devMan) {
                    try {
                        if (devMan != null) {
                            LOG.debug("Starting event management");
                            devMan.setSystemEventCallback(DeviceEventType.System, new DeviceEventHandler() {
                                @Override
                                public void onEvent(DeviceEvent evt) {
                                    notifyListChange();
                                }
                            });

                        } else {
                            LOG.error("Device Manager service not available");
                        }

                    } catch (DeviceException e) {
                        LOG.warn("Exception while trying to set event handler " + e.getMessage());
                    }
                }

            }));
        } catch (CommandInvokerException e) {
            LOG.warn("Could not access device manager list for VCM II ", e);
        }
    }

    /**
     * Returns the serial of the device chosen by GetSelectedDevice, or 0 when the command fails or
     * there is no item or device; 0 doubles as the no-device value in processDeviceData.
     */
    private long getTargetSerialNumber() {
        long targetSerialNumber = 0;
        try {
            GetSelectedDevice gsd = new GetSelectedDevice(this.doAutoConnect);

            invoker.invoke(new GetDeviceManager(gsd));
            VcmiiDeviceListItem infoItem = gsd.getDeviceInfoItem();
            if (infoItem != null) {
                Device device = infoItem.getDevice();
                if (device != null) {
                    targetSerialNumber = device.getSerialNumber();
                }
            }
        } catch (CommandInvokerException e) {
            LOG.warn("Could not execute get device command");
        }
        return (targetSerialNumber);
    }

    /**
     * Opens and immediately closes the selected device; RuntimeException and DeviceException are
     * logged and swallowed.
     */
    public void connectandDisconnect() {
        try {
            GetSelectedDevice gsd = new GetSelectedDevice(this.doAutoConnect);

            invoker.invoke(new GetDeviceManager(gsd));
            VcmiiDeviceListItem infoItem = gsd.getDeviceInfoItem();
            if (infoItem != null) {
                Device device = infoItem.getDevice();
                if (device != null) {
                    device.connect();
                    device.disconnect();
                }
            }
        } catch (RuntimeException | DeviceException e) {
            LOG.warn("Could not execute get device command");
        }
    }

    /**
     * Caller must pass a live manager; the whole refresh runs under the knownDevices lock.
     */
    private void processDeviceData(DeviceManager devMan) {
        synchronized (this.knownDevices) {
            // Look in the list to see if any devices exists
            boolean connectedDeviceFound = false;
            boolean targetDeviceFound = false;

            // Invokes a command while the lock is held, so the target is read before the list is
            // walked.
            long targetSerialNumber = this.getTargetSerialNumber();
            LOG.debug("Target device is " + targetSerialNumber);

            long connectedSerialNumber = 0;
            long usbSerialNumber = 0;
            if (this.connectedDevice != null) {
                connectedSerialNumber = this.connectedDevice.getSerialNumber();
            }
            // Stays empty when listing fails, so a failure looks like an empty bus and a tracked
            // device is then treated as lost.
            List<Device> devList = new ArrayList<Device>();

            try {
                devList = devMan.listDevices();
            } catch (DeviceException e) {
                LOG.warn("exception while trying to list devices, assuming none present ", e);
            }

            LOG.debug("Number of items in the list " + devList.size());

            // Clearing first means devices that vanished from the listing drop out of the map.
            knownDevices.clear();

            for (Device dev : devList) {
                long devSerialNumber = dev.getSerialNumber();

                VcmiiDeviceListItem deviceInfoItem = new VcmiiDeviceListItem(dev);
                // A wired device is any whose wireless state is NOT_WIRELESS; with several wired
                // devices, the last one in list order becomes usbSerialNumber.
                boolean deviceIsUsb = deviceInfoItem.getDescription().getWirelessState()
                        == DeviceDescription.WirelessState.NOT_WIRELESS;

                // Remember whether any USB device has been detected
                deviceOnUsbFound = deviceOnUsbFound || deviceIsUsb;

                if (deviceIsUsb) {
                    usbSerialNumber = devSerialNumber;
                    LOG.debug("USB Device is " + usbSerialNumber);
                }
                // Example: tracked serial 1234 listed again on the same interface type counts as
                // found, and its entry is rebuilt from connectedDevice so the map holds the live
                // connected instance rather than the fresh listing.
                if (devSerialNumber == connectedSerialNumber) {
                    if (this.connectedDevice != null) {
                        if (this.connectedDevice.getInterfaceType().equals(dev.getInterfaceType())) {
                            LOG.debug("Connected device found, state is "
                                    + deviceInfoItem.getDescription().getConnectionState());
                            connectedDeviceFound = true;
                            deviceInfoItem = new VcmiiDeviceListItem(connectedDevice);
                            if (deviceInfoItem.getDescription().getConnectionState()
                                    == DeviceDescription.ConnectionState.CONNECTED) {
                                vciDeviceStatus = true;
                            }
                        } else {
                            // The same serial on a different interface type does not count as
                            // found, so the connection is later treated as lost.
                            LOG.debug(
                                    "Serial number matching connected device found, " + "wrong interface");
                        }
                    } else {
                        LOG.warn("Expected connected device, but object " + "no longer available");
                    }
                } else {
                    LOG.debug("Compare {} == {}",
                            devSerialNumber, targetSerialNumber);
                    // Only devices other than the connected serial can count as the target.
                    targetDeviceFound = targetDeviceFound || (devSerialNumber == targetSerialNumber);
                }
                // Keyed by serial, so a later listing with the same serial replaces an earlier
                // one.
                knownDevices.put(devSerialNumber, deviceInfoItem);
            }

            LOG.debug("Connected device found ? " + connectedDeviceFound);
            LOG.debug("doAutoConnect ? " + doAutoConnect);
            LOG.debug("targetDeviceFound ? " + targetDeviceFound);
            LOG.debug("deviceOnUsbFound ? " + deviceOnUsbFound);

            // If the tracked device was not matched, the vehicle connection is closed and the
            // device disconnected before the reference is dropped, so auto-connect below can pick
            // a new one.
            if (!connectedDeviceFound) {
                if (this.connectedDevice != null) {
                    LOG.debug("Lost connection to device, reset state");
                    try {
                        invoker.invoke(new CloseVehicleConnection());
                        this.connectedDevice.disconnect();
                    } catch (DeviceException e) {
                        LOG.info("Exception while trying to disconnect", e);
                    }
                    this.connectedDevice = null;
                }

                // USB wins over the target: with USB device 100 and wireless target 200 both
                // listed, 100 is tried; if the sticky USB flag is set but no USB device is listed
                // now, serial 0 is passed and is tried only if a listed device has serial 0.
                if (doAutoConnect) {
                    LOG.debug("No connected device found, attempting auto-connection ");
                    if (deviceOnUsbFound) {
                        connectToDevice(usbSerialNumber);
                    } else if (targetDeviceFound) {
                        connectToDevice(targetSerialNumber);
                    }
                } else
                // only connect if it is the explict target
                if (targetDeviceFound) {
                    LOG.debug("No connected device found, "
                            + "attempting connection to target");
                    connectToDevice(targetSerialNumber);
                }
            }
        }
    }

    /**
     * Refreshes through the manager accessor and then builds one change event for every registered
     * listener; after stop() it only logs.
     */
    protected void notifyListChange() {
        synchronized (knownDevices) {
            if (!stopped) {
                try {
                    invoker.invoke(new GetDeviceManager(new DeviceManagerAccessor() {

                        @Override
                        public void accessManager(DeviceManager devMan) {
                            LOG.debug("++++++  LIST CHANGE EVENT +++++++++");
                            List<DeviceDescription> devices = new ArrayList<DeviceDescription>();

                            processDeviceData(devMan);
                            DeviceDescription connected;

                            LOG.debug("There are " + knownDevices.size() + " known devices");

                            // Describes the no-connection state. Example: one listed device,
                            // nothing connected and no mismatch gives CONNECTED; two devices, or a
                            // prior mismatch, give NOT_CONNECTED.
                            DeviceDescription.ConnectionState conState = (knownDevices.size() == 1)
                                    && (connectedDevice == null) && !softwareMismatch
                                    ? DeviceDescription.ConnectionState.CONNECTED
                                    : DeviceDescription.ConnectionState.NOT_CONNECTED;
                            if (connectedDevice != null) {

                                // Read from the map that processDeviceData just rebuilt.
                                connected = knownDevices.get(connectedDevice.getSerialNumber()).getDescription();

                            } else {
                                LOG.debug("Connected device not present");
                                // Placeholder with a null serial, NOT_WIRELESS, UNKNOWN module
                                // state, an empty software version and current user settings,
                                // which may be null.
                                connected = new VcmiiDeviceDescription(conState, null,
                                        DeviceDescription.WirelessState.NOT_WIRELESS,
                                        DeviceDescription.ModuleState.UNKNOWN, "", getUserSettings(),
                                        new VCIDevice(null, "", "", true, false, false));
                            }

                            for (VcmiiDeviceListItem item : knownDevices.values()) {
                                devices.add(item.getDescription());
                            }
                            LOG.debug("Leaving with " + devices.size());

                            VcmiiDeviceListChangeEvent evt = new VcmiiDeviceListChangeEvent(devices, connected);

                            // Iterates a copy so listeners can add or remove themselves during the
                            // callback.
                            for (DeviceListChangeListener listener : new ArrayList<DeviceListChangeListener>(listeners)) {
                                listener.listChanged(evt);
                                // Written once per listener, so the property changes only when at
                                // least one listener is registered: LIST for exactly one device,
                                // NONLIST otherwise.
                                if (devices.size() == 1) {
                                    System.setProperty("selected.device.refresh", "LIST");
                                } else {
                                    System.setProperty("selected.device.refresh", "NONLIST");
                                }
                            }
                        }

                    }));
                } catch (CommandInvokerException e) {
                    LOG.warn("Could not access device manager list for VCI Device ", e);
                }
            } else {
                LOG.debug("Device selection has stopped, ignoring events");
            }
        }
    }

    /**
     * Returns null when the settings command or the user service fails.
     */
    private UserSettings getUserSettings() {
        UserSettings userSettings = null;
        try {
            userSettings = getInvoker().invoke(new GetUserSettings());
        } catch (CommandInvokerException e) {
            LOG.warn("Exception while trying to execute command - retrieve userSettings", e);
        } catch (UserServiceException e) {
            LOG.warn("Error occurred trying to retrieve userSettings", e);
        }
        return userSettings;
    }

    @Override
    public DeviceDescription getSelectedDevice() {
        GetSelectedDevice gsd = new GetSelectedDevice(this.doAutoConnect);
        try {
            invoker.invoke(new GetDeviceManager(gsd));
        } catch (CommandInvokerException e) {
            LOG.warn("exception while trying to get selected device", e);
        }
        VcmiiDeviceListItem infoItem = gsd.getDeviceInfoItem();
        DeviceDescription ret = null;
        if (infoItem != null) {
            ret = infoItem.getDescription();
        }
        return ret;
    }

    @Override
    public void addDeviceListChangeListener(DeviceListChangeListener listener) {
        listeners.add(listener);
        notifyListChange();
    }

    @Override
    public void removeDeviceListChangeListener(DeviceListChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Vector gives synchronised add and remove calls from outside the knownDevices lock.
     */
    private final Vector<DeviceListChangeListener> listeners = new Vector<DeviceListChangeListener>();

    @Override
    public void stop() {
        synchronized (this.knownDevices) {
            if (!stopped) {
                stopped = true;
                try {
                    invoker.invoke(new StopVcmiiDeviceManager());
                } catch (CommandInvokerException e) {
                    LOG.warn("Error tyring to stop device manager", e);
                }
            }
        }
    }

    /**
     * Accessor that refreshes the owner's state and then copies every known description and the
     * connected description for a single caller.
     */
    private static class GetDeviceList implements DeviceManagerAccessor {
        private final List<DeviceDescription> devices = new ArrayList<DeviceDescription>();
        private DeviceDescription selected = null;
        private final VcmiiDeviceSelection owner;

        public GetDeviceList(VcmiiDeviceSelection owner) {
            this.owner = owner;
        }

        public List<DeviceDescription> getDeviceList() {
            return devices;
        }

        public DeviceDescription getSelected() {
            return selected;
        }

        @Override
        public void accessManager(DeviceManager devMan) {
            owner.processDeviceData(devMan);
            synchronized (owner.knownDevices) {
                for (VcmiiDeviceListItem item : owner.knownDevices.values()) {
                    devices.add(item.getDescription());
                }
            }
            selected = owner.getConnectedDevice();
        }
    }

    @Override
    public void getDeviceListData(DeviceListChangeListener listener) {
        try {
            GetDeviceList gdl = new GetDeviceList(this);

            invoker.invoke(new GetDeviceManager(gdl));
            // Holds an empty list and a null selection if the accessor never ran.
            VcmiiDeviceListChangeEvent evt = new VcmiiDeviceListChangeEvent(gdl.getDeviceList(), gdl.getSelected());
            listener.listChanged(evt);
        } catch (CommandInvokerException e) {
            LOG.warn("Failure to execute command", e);
        }
    }

    /**
     * Tries to open a listed device and reports the outcome; the target serial is read before the
     * lock is taken.
     */
    private VcmiiDeviceConnectionResult connectToDevice(long serialNumber) {
        VcmiiDeviceConnectionResult result = new VcmiiDeviceConnectionResult();
        long targetSerialNumber = this.getTargetSerialNumber();
        synchronized (knownDevices) {
            LOG.info("Connection attempt: {}", serialNumber);
            if (knownDevices.containsKey(serialNumber)) {
                VcmiiDeviceListItem devInfoItem = knownDevices.get(serialNumber);
                if (devInfoItem != null) {
                    Device dev = devInfoItem.getDevice();
                    if (dev != null) {
                        if (dev.getModuleState() == ModuleState.OK) {
                            // && binds tighter than ||: a free device always passes, and a device
                            // in use passes only if a USB device was seen and it is the selected
                            // target.
                            if (!dev.isInUse() || deviceOnUsbFound && serialNumber == targetSerialNumber) {
                                try {
                                    // Connect only if we are already not connected.

                                    long status;
                                    try {
                                        // Status 0 means not connected; an unreadable status is
                                        // also treated as 0, so a connect is attempted.
                                        status = dev.getConnectionStatus();
                                    } catch (DeviceException statusE) {
                                        status = 0;
                                    }

                                    if (status == 0) {
                                        // Set before connect() so that each failure path below can
                                        // reset it to null.
                                        connectedDevice = dev;
                                        dev.connect();

                                        // Re-reads the status; nonzero gives a CONNECTED result
                                        // with failure code 0, and a device type containing "VCMM"
                                        // also sets the VCMM result type.
                                        if (dev.getConnectionStatus() != 0) {
                                            result.setConnectionStatus(
                                                    DeviceConnectionResult.STATUS.CONNECTED);
                                            result.setFailureCode(0L);
                                            result.setDevice(dev);
                                            if (devInfoItem.getDeviceType().contains("VCMM")) {
                                                result.setResultType(DeviceConnectionResult.RESULT_TYPE.VCMM);
                                            }
                                        } else {
                                            LOG.info("Connection attempt failed, device is not connected");
                                            connectedDevice = null;
                                        }
                                    } else {
                                        // Already connected: reported as CONNECTED without calling
                                        // connect(), and connectedDevice is not changed in this
                                        // branch.
                                        result.setConnectionStatus(
                                                DeviceConnectionResult.STATUS.CONNECTED);
                                        result.setFailureCode(0L);
                                        result.setDevice(dev);
                                        if (devInfoItem.getDeviceType().contains("VCMM")) {
                                            result.setResultType(DeviceConnectionResult.RESULT_TYPE.VCMM);
                                        }
                                    }

                                } catch (DeviceException e) {
                                    LOG.warn("Connection failed", e);
                                    // The failure code comes from the DeviceException's code.
                                    result.setFailureCode(e.getCode().getCode());
                                    connectedDevice = null;
                                }
                            } else {
                                LOG.info("VCI Device with serial number {}, in use", serialNumber);
                            }
                        } else {
                            LOG.info("VCI Device with serail number {}, S/W mismatch", serialNumber);
                            // Recorded so that later change events stop reporting the placeholder
                            // as CONNECTED.
                            softwareMismatch = true;
                        }
                    } else {
                        LOG.info(
                                "VCI Device with serial number {}, device instance missing, connection fails",
                                serialNumber);
                    }
                } else {
                    LOG.info("VCI Device with serial number {}, data not in list, connection fails",
                            serialNumber);
                }
            } else {
                LOG.info("VCI Device with serial number {}, no longer available, connection fails",
                        serialNumber);
            }
        }

        return result;
    }

    @Override
    public DeviceConnectionResult connectPreferredDevice() {
        VcmiiDeviceConnectionResult result = new VcmiiDeviceConnectionResult();

        synchronized (this.knownDevices) {

            try {
                GetSelectedDevice gsd = new GetSelectedDevice(this.doAutoConnect);

                invoker.invoke(new GetDeviceManager(gsd));
                VcmiiDeviceListItem infoItem = gsd.getDeviceInfoItem();
                if (infoItem != null) {
                    Device device = infoItem.getDevice();
                    result.setDevice(device);
                    if (device != null) {
                        result = connectToDevice(device.getSerialNumber());
                    }
                }
            } catch (CommandInvokerException e) {
                LOG.warn("Could not execute get device command");
            }
        }
        return (result);
    }

    /**
     * Turns auto-connect off, sets "device.active.pname" to "0" and disconnects the tracked
     * device; connectedDevice itself is left set.
     */
    public void disconnectCurrentDevice() {
        synchronized (knownDevices) {
            this.doAutoConnect = false;
            System.setProperty("device.active.pname", "0");
            if (this.connectedDevice != null) {
                try {
                    this.connectedDevice.disconnect();
                    vciDeviceStatus = false;
                } catch (DeviceException e) {
                    LOG.warn("Exception while trying to disconnect", e);
                }
            }
        }
    }

    /**
     * Reflects the last CONNECTED state seen in processDeviceData, until disconnectCurrentDevice
     * clears it.
     */
    public boolean isVciDeviceStatus() {
        return vciDeviceStatus;
    }

}
