/*
 * Runs the real VcmiiDeviceManager, started in each test and stopped after it, against the native
 * library on java.library.path, which presents one simulated device. The first test selects VCMII
 * as the startup device, lists the devices, checks the one device's serial, state and interface,
 * then connects it and waits for a system event. The second test only checks that starting without
 * that property does not throw.
 */
package com.melbevan.fdt.services.vcmii.dflt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.melbevan.fdt.services.vcmii.core.InterfaceTypes;
import com.melbevan.fdt.services.vcmii.core.ModuleState;
import com.melbevan.fdt.services.vcmii.device.Device;
import com.melbevan.fdt.services.vcmii.device.DeviceEvent;
import com.melbevan.fdt.services.vcmii.device.DeviceEventType;
import com.melbevan.otx.command.invoker.DefaultCommandInvoker;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * The VCM II device manager over the stand-in VcmiiApi4J library (stubs/native, on
 * java.library.path), which presents one simulated VCM II.
 */
public class VcmiiDeviceManagerTest {

    /**
     * A new manager for each test; its invoker has no bundle context.
     */
    private final VcmiiDeviceManager manager = new VcmiiDeviceManager(new DefaultCommandInvoker(null));

    @After
    public void tearDown() {
        // Runs after each test, including the one that only starts the manager.
        manager.stopDeviceManager();
    }

    @Test
    public void listsTheSimulatedDeviceAndReportsItsConnection() throws Exception {
        // Set before start; system properties are JVM-wide, which is why the second test clears
        // this one explicitly.
        System.setProperty("selected.device.start", "VCMII");
        manager.startDeviceManager();
        // Capacity 4: add throws IllegalStateException once the queue is full, so a fifth event
        // before the assertions would fail inside the callback.
        BlockingQueue<DeviceEvent> events = new ArrayBlockingQueue<>(4);
        // Registered after start and before connect, so the event caused by connecting lands in
        // the queue.
        manager.setSystemEventCallback(DeviceEventType.System, events::add);

        List<Device> devices = manager.listDevices();
        assertEquals(1, devices.size());
        Device device = devices.get(0);
        assertEquals(123456L, device.getSerialNumber());
        assertEquals(ModuleState.OK, device.getModuleState());
        assertEquals(InterfaceTypes.USB, device.getInterfaceType());

        device.connect();
        // Waits at most 5 seconds; the test checks only that some event arrived, not its type.
        DeviceEvent event = events.poll(5, TimeUnit.SECONDS);
        assertNotNull(event);
        // Any non-zero status counts as connected here.
        assertTrue(device.getConnectionStatus() != 0);
    }

    @Test
    public void startsWhenNoVcmIsTheSelectedDevice() {
        System.clearProperty("selected.device.start");
        manager.startDeviceManager();
    }
}
