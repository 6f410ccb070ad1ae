/*
 * Shares one open pass-thru VCI connection among all callers. It lists the installed pass-thru
 * devices, opens the user's preferred or the first installed one on demand, wraps it in a
 * PassThruVehicleConnection and drops it again on close. A vehicle connection is handed out only
 * when the battery reads at least 9000 mV, and VEHICLE_CONNECTION and BATTERY_VOLTAGE
 * notifications tell listeners of changes. Connection fields are read and written under the
 * instance monitor, while getVehicleConnection and closeVehicleConnection push their notifications
 * after leaving it. The same object also answers VCIService calls and feeds two periodic
 * notification sources.
 */
package com.melbevan.otx.services.deviceconnection.dflt;

import com.bosch.vcmm.measurement.JMmApiInterface;
import com.melbevan.etis.runtime.services.vehicle.comms.core.api.DeviceConnectionProvider;
import com.melbevan.etis.runtime.vci.j2534.api.device.DeviceConnection;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.deviceconnection.DeviceConnectionService;
import com.melbevan.otx.services.deviceconnection.ExtendedDeviceConnectionProvider;
import com.melbevan.otx.services.deviceconnection.TrackedRequester;
import com.melbevan.otx.services.deviceconnection.VciConnectionType;
import com.melbevan.otx.services.deviceconnection.VehicleConnection;
import com.melbevan.otx.services.deviceconnection.VehicleConnectionState;
import com.melbevan.otx.services.deviceconnection.dflt.sources.VcmmConnectionSource;
import com.melbevan.otx.services.deviceconnection.exception.BatteryVoltageException;
import com.melbevan.otx.services.deviceconnection.exception.DeviceConnectionException;
import com.melbevan.otx.services.deviceconnection.exception.VehicleConnectionException;
import com.melbevan.otx.services.deviceconnection.notifications.BatteryVoltageNotification;
import com.melbevan.otx.services.deviceconnection.notifications.VehicleConnectionNotification;
import com.melbevan.otx.services.notifier.Notifier;
import com.melbevan.otx.services.notifier.PushNotificationType;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.command.GetUserPreferences;
import com.melbevan.otx.services.user.config.UserPreferences;
import com.melbevan.otx.services.vci.UsbDeviceConnectionStatus;
import com.melbevan.otx.services.vci.VCIDevice;
import com.melbevan.otx.services.vci.VCIService;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.measure.Quantity;
import javax.measure.quantity.ElectricPotential;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import simulation.vci.PassThruDevice;
import tec.units.ri.quantity.Quantities;
import tec.units.ri.unit.MetricPrefix;
import tec.units.ri.unit.Units;

/**
 * Keeps the one VCI connection all applications share: lists the pass-thru devices installed on
 * this machine, opens the preferred (or first) one on demand, checks the battery voltage before
 * handing out a vehicle connection and tells listeners about connection changes.
 */
public class DefaultDeviceConnectionService implements DeviceConnectionService, VCIService {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultDeviceConnectionService.class);

    /** Below this many millivolts on the DLC no vehicle connection is handed out. */
    private static final int MINIMUM_BATTERY_MILLIVOLTS = 9000;

    /** The voltage listeners get while the battery monitor is paused. */
    private static final int PAUSED_MARKER_VOLTS = -2;

    /**
     * readVinFromVehicle needs 3 header bytes plus these 17 characters, so 20 bytes in all.
     */
    private static final int VIN_LENGTH = 17;

    private final CommandInvoker commandInvoker;

    private final Notifier notifier;

    /**
     * Read and written only through getVciConnectionType and updateVciConnectionType; connecting
     * does not look at it.
     */
    private VciConnectionType vciConnectionType = VciConnectionType.WIRED;

    /**
     * The one open device connection, or null. connectToVci sets it and disconnect clears it,
     * always together with connectedVci.
     */
    private PassThruVehicleConnection connection;

    /**
     * Identity of the device behind connection; disconnect uses its unique id to find the
     * pass-thru device to close.
     */
    private VCIDevice connectedVci;

    /**
     * The last attached USB device seen by getUsbDeviceConnectionStatus, used to tell a new
     * attachment from a continuing one.
     */
    private VCIDevice previousUsbDevice;

    /**
     * Volatile because pauseBatteryMonitor and resumeBatteryMonitor write it without holding the
     * monitor, while readBatteryVoltage reads it under the monitor.
     */
    private volatile boolean batteryMonitorPaused;

    /** The voltage the vehicle-connection listeners were last told of; -1 until the connection is handed out. */
    private int notifiedMillivolts = -1;

    /**
     * Written by the providers from obtainDeviceConnectionProvider, outside the monitor.
     */
    private boolean suppressDeviceExplorer;

    /**
     * The open measurement API; getMeasurementConnection creates it lazily and
     * closeMeasurementConnection sets it back to null.
     */
    private JMmApiInterface measurementConnection;

    public DefaultDeviceConnectionService(CommandInvoker commandInvoker, Notifier notifier) {
        this.commandInvoker = commandInvoker;
        this.notifier = notifier;
    }

    @Override
    public List<VCIDevice> getInstalledVCIDevices() {
        // Builds a fresh list on each call, in the order PassThruDevice.installedDevices reports;
        // getPreferredVci looks the preferred device up in it with contains.
        List<VCIDevice> devices = new ArrayList<>();
        for (PassThruDevice device : PassThruDevice.installedDevices()) {
            devices.add(new VCIDevice(device.getUniqueId(), device.getName()));
        }
        return devices;
    }

    /** The battery voltage in millivolts through the connected VCI; -1 when no VCI is connected. */
    @Override
    public synchronized int requestVehicleBatteryVoltage() {
        // Never opens a connection. A missing or closed connection gives -1, and an open device
        // that fails to read also gives -1 through PassThruVehicleConnection.
        return connection == null || !connection.isOpen() ? -1 : connection.getVehicleBatteryVoltage();
    }

    @Override
    public synchronized void resetPreviousUsbDevice() {
        // The next attached device then counts as NEWCONNECTION again, even if it is the same one.
        previousUsbDevice = null;
    }

    /**
     * The USB state for the J2534_USB_CONNECTION_STATUS periodic notification: NEWCONNECTION the
     * first time a device is seen attached, then CONNECTED while it stays attached.
     */
    public synchronized UsbDeviceConnectionStatus getUsbDeviceConnectionStatus() {
        // Only the first attached device in list order is reported. Example: with
        // previousUsbDevice null and device A attached, the first poll gives NEWCONNECTION and
        // stores A, and the next poll gives CONNECTED.
        for (PassThruDevice device : PassThruDevice.installedDevices()) {
            if (device.isAttached()) {
                VCIDevice attached = new VCIDevice(device.getUniqueId(), device.getName());
                boolean newDevice = !attached.equals(previousUsbDevice);
                previousUsbDevice = attached;
                return newDevice ? UsbDeviceConnectionStatus.NEWCONNECTION : UsbDeviceConnectionStatus.CONNECTED;
            }
        }
        // previousUsbDevice is kept on DISCONNECTED, so plugging the same device in again reports
        // CONNECTED unless resetPreviousUsbDevice runs first.
        return UsbDeviceConnectionStatus.DISCONNECTED;
    }

    @Override
    public VehicleConnection getVehicleConnection(Class<?> deviceType, boolean keepOpen)
            throws VehicleConnectionException {
        // Listeners are told outside the monitor: they may call back into this service from the UI thread.
        VehicleConnection vehicleConnection;
        int millivolts;
        boolean changed;
        synchronized (this) {
            try {
                // Opens the preferred or first installed VCI if none is open; any failure becomes
                // a VehicleConnectionException that keeps the cause.
                getVciConnection(true);
            } catch (DeviceConnectionException e) {
                throw new VehicleConnectionException("No VCI connected", e);
            }
            vehicleConnection = connection;
            // Read inside the monitor so the voltage belongs to the connection just taken; the -1
            // of a failed read falls below the minimum and is refused.
            millivolts = connection.getVehicleBatteryVoltage();
            // Listeners hear of the connection when it is first handed out and when its voltage
            // changes, not at every request sent through it.
            changed = millivolts >= MINIMUM_BATTERY_MILLIVOLTS && millivolts != notifiedMillivolts;
            // Because the voltage is recorded under the monitor, only one of two racing callers
            // announces the same value.
            if (changed) {
                notifiedMillivolts = millivolts;
            }
        }
        // Checked after leaving the monitor. A refusal keeps the connection open and leaves
        // notifiedMillivolts untouched, so a later call can pass once the voltage rises. Example:
        // 8700 mV throws, while 12400 mV passes and notifies if it differs from the last announced
        // value.
        if (millivolts < MINIMUM_BATTERY_MILLIVOLTS) {
            throw new BatteryVoltageException("Vehicle connection refused",
                    new VehicleConnectionException("Battery voltage does not meet minimum requirement: " + millivolts + " mV"));
        }
        if (changed) {
            // Carries the voltage as a millivolt quantity from volts; nothing is pushed when the
            // voltage equals the last announced value.
            notifier.pushNotification(PushNotificationType.VEHICLE_CONNECTION,
                    new VehicleConnectionNotification(VehicleConnectionState.CONNECTED, null, volts(millivolts)));
        }
        return vehicleConnection;
    }

    @Override
    public void closeVehicleConnection() {
        synchronized (this) {
            // Without a connection nothing is closed and no DISCONNECTED notification is sent, so
            // repeated closes announce only once.
            if (connection == null) {
                return;
            }
            disconnect();
        }
        // Pushed outside the monitor, like the CONNECTED notification in getVehicleConnection.
        notifier.pushNotification(PushNotificationType.VEHICLE_CONNECTION,
                new VehicleConnectionNotification(VehicleConnectionState.DISCONNECTED, null, null));
    }

    @Override
    public synchronized boolean checkVciConnection() {
        // Reports only the current state; unlike getVciConnection it never opens a device.
        return connection != null && connection.isOpen();
    }

    @Override
    public synchronized void connectToVci(VCIDevice device, boolean baseConnection) throws DeviceConnectionException {
        // A null device matches the first installed device in list order; otherwise the match is
        // by unique id.
        for (PassThruDevice passThru : PassThruDevice.installedDevices()) {
            if (device == null || passThru.getUniqueId().equals(device.getUniqueId())) {
                // The current connection is dropped before the new one opens, even when it is the
                // same device, so a failed open leaves the service with no connection.
                disconnect();
                try {
                    passThru.open();
                } catch (IOException e) {
                    throw new DeviceConnectionException("Unable to open " + passThru.getName(), e);
                }
                // connectedVci and connection are set only after open succeeds, so a failed open
                // never leaves one set without the other.
                connectedVci = new VCIDevice(passThru.getUniqueId(), passThru.getName());
                connection = new PassThruVehicleConnection(passThru, connectedVci);
                LOG.info("Connected to VCI {}", passThru.getName());
                return;
            }
        }
        // Reached when no device matches, including when none is installed. The old connection is
        // then kept, because disconnect has not run.
        throw new DeviceConnectionException(device == null ? "No VCI installed" : "VCI not installed: " + device.getUniqueId());
    }

    @Override
    public synchronized VCIDevice getConnectedVci() {
        return connectedVci;
    }

    @Override
    public synchronized DeviceConnection getVciConnection(boolean baseConnection) throws DeviceConnectionException {
        // A connection that exists but is no longer open is replaced by a new one.
        if (connection == null || !connection.isOpen()) {
            connectToVci(getPreferredVci(), baseConnection);
        }
        // The PassThruVehicleConnection is returned through its DeviceConnection side.
        return connection;
    }

    /** The user's preferred wired VCI when it is installed; null (the first installed one) otherwise. */
    private VCIDevice getPreferredVci() {
        // Runs with the service monitor held, since getVciConnection is synchronized, so the
        // preferences command executes while this lock is taken.
        try {
            UserPreferences preferences = commandInvoker.invoke(new GetUserPreferences());
            VCIDevice preferred = preferences == null ? null : preferences.getPreferredWiredVCIDevice();
            // A preferred device that is not installed falls back to null, which connectToVci
            // reads as the first installed device.
            return preferred != null && getInstalledVCIDevices().contains(preferred) ? preferred : null;
        } catch (CommandInvokerException | UserServiceException e) {
            // Failing preferences do not stop the connection; they only lose the preference.
            LOG.warn("No user preferences: the first installed VCI is used", e);
            return null;
        }
    }

    @Override
    public synchronized JMmApiInterface getMeasurementConnection(boolean keepOpen) throws DeviceConnectionException {
        if (measurementConnection == null) {
            // A failed open throws before the assignment and leaves the field null, so the next
            // call tries again.
            measurementConnection = new VcmmConnectionSource(commandInvoker).open();
        }
        return measurementConnection;
    }

    @Override
    public synchronized void closeMeasurementConnection() {
        if (measurementConnection != null) {
            // VcmmConnectionSource.close swallows disconnect errors, so the field is always
            // cleared.
            VcmmConnectionSource.close(measurementConnection);
            measurementConnection = null;
        }
    }

    @Override
    public synchronized VciConnectionType getVciConnectionType() {
        return vciConnectionType;
    }

    @Override
    public synchronized void updateVciConnectionType(VciConnectionType type) {
        vciConnectionType = type;
    }

    @Override
    public DeviceConnectionProvider obtainDeviceConnectionProvider(TrackedRequester requester) {
        // A new anonymous provider on each call; every provider writes the same service-wide flag,
        // so the last setting from any requester wins.
        return new ExtendedDeviceConnectionProvider() {
            @Override
            public void setSuppressDeviceExplorerByDefault(boolean suppress) {
                suppressDeviceExplorer = suppress;
            }
        };
    }

    @Override
    public void pauseBatteryMonitor() {
        // Set before the push, so periodic reads that follow it also return the paused marker.
        batteryMonitorPaused = true;
        // Pushed at once rather than at the next periodic poll; the marker is given in volts,
        // while real readings are in millivolts.
        notifier.pushNotification(PushNotificationType.BATTERY_VOLTAGE,
                new BatteryVoltageNotification(Quantities.getQuantity(PAUSED_MARKER_VOLTS, Units.VOLT)));
    }

    @Override
    public void resumeBatteryMonitor() {
        // Nothing is pushed here; the next periodic readBatteryVoltage call sends the real value.
        batteryMonitorPaused = false;
    }

    /** The battery voltage for the VEHICLE_BATTERY_VOLTAGE periodic notification; null without a VCI. */
    public synchronized BatteryVoltageNotification readBatteryVoltage() {
        // Checked first, so while paused the device is not read at all.
        if (batteryMonitorPaused) {
            return new BatteryVoltageNotification(Quantities.getQuantity(PAUSED_MARKER_VOLTS, Units.VOLT));
        }
        // Unlike requestVehicleBatteryVoltage this does not check isOpen. Any negative result,
        // such as the -1 of a failed read, becomes a notification without a voltage.
        int millivolts = connection == null ? -1 : connection.getVehicleBatteryVoltage();
        return new BatteryVoltageNotification(millivolts < 0 ? null : volts(millivolts));
    }

    /**
     * Reads the VIN with OBD mode 09 info type 02 (49 02 01 then 17 ASCII characters) from the
     * first module that answers the functional request.
     */
    @Override
    public String readVinFromVehicle(VehicleConnection vehicleConnection) throws VehicleConnectionException {
        // 0x7DF is the OBD functional request address, so any module that supports the request may
        // answer.
        Map<Integer, byte[]> answers = vehicleConnection.sendRequest(0x7DF, new byte[] { 0x09, 0x02 });
        for (byte[] answer : answers.values()) {
            // Needs 0x49 (the positive response to mode 09), then 0x02, then at least 20 bytes;
            // the third byte is not checked. Example: a 20-byte answer 49 02 01 followed by 17
            // characters yields those characters, while a 19-byte answer is passed over.
            if (answer.length >= 3 + VIN_LENGTH && (answer[0] & 0xFF) == 0x49 && answer[1] == 0x02) {
                // Bytes past the 17th are ignored, and bytes that are not ASCII decode as the
                // replacement character.
                return new String(Arrays.copyOfRange(answer, 3, 3 + VIN_LENGTH), StandardCharsets.US_ASCII);
            }
        }
        // When several answers match, the first one in the map's iteration order wins.
        return null;
    }

    private void disconnect() {
        if (connection != null) {
            for (PassThruDevice passThru : PassThruDevice.installedDevices()) {
                // Every installed device whose unique id matches is closed.
                if (passThru.getUniqueId().equals(connectedVci.getUniqueId())) {
                    passThru.close();
                }
            }
        }
        connection = null;
        connectedVci = null;
        // Reset so that the next vehicle connection handed out is announced again, even at the
        // same voltage.
        notifiedMillivolts = -1;
    }

    /** The listeners take the battery voltage in millivolts, as the status bar shows and checks it. */
    private static Quantity<ElectricPotential> volts(int millivolts) {
        // Keeps the integer as the value in millivolts instead of converting to volts: 12400 stays
        // 12400 mV.
        return Quantities.getQuantity(millivolts, MetricPrefix.MILLI(Units.VOLT));
    }
}
