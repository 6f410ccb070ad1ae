/*
 * Builds DefaultDeviceConnectionService over a fresh notifier, with vehicle data from the example
 * JSON named by the fdt.vehicle.data property. Each test opens and closes a vehicle connection
 * while it records VEHICLE_CONNECTION notifications. In the first test the listener calls the
 * service back on a separate single-thread executor and blocks on the answer, so a service call
 * that cannot proceed while a notification is being delivered would hang until the 20-second
 * timeout fails the test. The second test requests the connection three times and expects
 * notifications only for the connect and the close.
 */
package com.melbevan.otx.services.deviceconnection.dflt;

import static org.junit.Assert.assertEquals;

import com.melbevan.etis.runtime.vci.j2534.api.device.DeviceConnection;
import com.melbevan.otx.command.invoker.DefaultCommandInvoker;
import com.melbevan.otx.services.deviceconnection.VciConnectionType;
import com.melbevan.otx.services.deviceconnection.VehicleConnection;
import com.melbevan.otx.services.deviceconnection.notifications.VehicleConnectionNotification;
import com.melbevan.otx.services.notifier.DefaultNotifier;
import com.melbevan.otx.services.notifier.PushNotificationType;
import java.util.ArrayList;
import java.util.List;
import javax.measure.Quantity;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.junit.Test;

public class DefaultDeviceConnectionServiceTest {

    /** As the status bar does: its listener asks the service from the UI thread while the notifying thread waits. */
    @Test(timeout = 20000)
    public void vehicleConnectionListenersMayAskTheServiceFromAnotherThread() throws Exception {
        // Set in each test, as both rely on the same example vehicle file.
        System.setProperty("fdt.vehicle.data", "stubs/vehicle-data/example-vehicle.json");
        DefaultNotifier notifier = new DefaultNotifier();
        DefaultDeviceConnectionService service = new DefaultDeviceConnectionService(new DefaultCommandInvoker(null), notifier);
        ExecutorService uiThread = Executors.newSingleThreadExecutor();
        List<VciConnectionType> seen = new ArrayList<>();
        notifier.registerPushNotificationListener(PushNotificationType.VEHICLE_CONNECTION, notification -> {
            try {
                // get() blocks the notifying thread until the executor thread has answered, and
                // any failure is rethrown unchecked from the listener.
                seen.add(uiThread.submit(service::getVciConnectionType).get());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        service.getVehicleConnection(DeviceConnection.class, false);
        service.closeVehicleConnection();
        // Lets the executor's thread end; no task is pending, since every get() has already
        // returned.
        uiThread.shutdown();
        // Two notifications: one when connecting and one when closing.
        assertEquals(2, seen.size());
        // Only the first, taken while connected, is checked for WIRED.
        assertEquals(VciConnectionType.WIRED, seen.get(0));
    }

    /** The status bar warns below 5000 (millivolts) and redraws at each notification: one per voltage, in millivolts. */
    @Test
    public void eachRequestDoesNotRetellTheVoltage() throws Exception {
        System.setProperty("fdt.vehicle.data", "stubs/vehicle-data/example-vehicle.json");
        DefaultNotifier notifier = new DefaultNotifier();
        DefaultDeviceConnectionService service = new DefaultDeviceConnectionService(new DefaultCommandInvoker(null), notifier);
        List<Quantity<?>> voltages = new ArrayList<>();
        notifier.registerPushNotificationListener(PushNotificationType.VEHICLE_CONNECTION,
                notification -> voltages.add(((VehicleConnectionNotification) notification).getBatteryVoltage()));
        // Repeated requests for a connection that is already open must not add notifications.
        for (int request = 0; request < 3; request++) {
            service.getVehicleConnection(VehicleConnection.class, true);
        }
        service.closeVehicleConnection();
        assertEquals(2, voltages.size()); // connected once, then disconnected
        // The first notification carries the connected voltage; intValue drops any fraction, so
        // 12600.4 would still pass.
        assertEquals(12600, voltages.get(0).getValue().intValue());
    }
}
