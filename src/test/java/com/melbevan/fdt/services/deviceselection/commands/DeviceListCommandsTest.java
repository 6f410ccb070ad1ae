/*
 * Sends device-list commands through a command invoker to a hand-written receiver and checks what
 * reaches the callbacks. JUnit creates a new instance for each test, so each test gets its own
 * invoker and receiver. The @Before method registers the receiver under the DeviceListCommand
 * interface before any command is invoked, so SetDeviceListType, GetDeviceListData and
 * ConnectPreferredDevice all reach the matching receiver method. The receiver's package-visible
 * fields record what the commands did, and the tests compare them with what the listeners were
 * given. The last test removes the registration and expects invoking to throw
 * CommandInvokerException.
 */
package com.melbevan.fdt.services.deviceselection.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.melbevan.fdt.services.deviceselection.DeviceDescription;
import com.melbevan.fdt.services.deviceselection.DeviceListChangeEvent;
import com.melbevan.fdt.services.deviceselection.DeviceListChangeListener;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.command.invoker.DefaultCommandInvoker;
import com.melbevan.otx.services.vci.VCIDevice;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class DeviceListCommandsTest {

    private final DefaultCommandInvoker invoker = new DefaultCommandInvoker(null);

    private final Receiver receiver = new Receiver();

    @Before
    public void registerReceiver() {
        // Registration is keyed by the command interface, not by the receiver's class, and the
        // commands below find their receiver through DeviceListCommand.class.
        invoker.registerReceiver(DeviceListCommand.class, receiver);
    }

    @Test
    public void listsDevicesToTheListener() {
        List<DeviceListChangeEvent> events = new ArrayList<>();
        // The type is set before the data request so that the last assertion can see it; the
        // receiver only stores the string.
        invoker.invoke(new SetDeviceListType("VCMII"));
        // events::add is the listener, and the receiver calls it before returning, so events
        // already holds the event when invoke returns.
        invoker.invoke(new GetDeviceListData(events::add));

        assertEquals(1, events.size());
        assertEquals(receiver.devices, events.get(0).getDeviceList());
        assertEquals("VCMII", receiver.type);
    }

    @Test
    public void connectsPreferredDeviceAndReportsTheResult() {
        List<DeviceConnectionResult> results = new ArrayList<>();
        invoker.invoke(new ConnectPreferredDevice(results::add));

        assertEquals(1, results.size());
        assertEquals(DeviceConnectionResult.STATUS.CONNECTED, results.get(0).getConnectionStatus());
        // assertSame checks identity: connectPreferredDevice must have stored the list's first
        // element itself, not an equal object.
        assertSame(receiver.devices.get(0), receiver.connected);
    }

    @Test(expected = CommandInvokerException.class)
    public void commandWithoutReceiverFails() {
        // With the mapping removed, DisconnectCurrentDevice has no receiver, and the expected
        // exception is the pass condition.
        invoker.deregisterReceiver(DeviceListCommand.class);
        invoker.invoke(new DisconnectCurrentDevice());
    }

    /** Device list holding one device, which it connects when asked for the preferred one. */
    private static final class Receiver implements DeviceListCommand {

        /**
         * Holds one device, added in the constructor; connectPreferredDevice reads index 0, so an
         * empty list would throw IndexOutOfBoundsException there.
         */
        final List<DeviceDescription> devices = new ArrayList<>();

        String type;

        DeviceDescription connected;

        Receiver() {
            // A dynamic proxy that answers every DeviceDescription method with null; the tests
            // only pass this object around and compare references.
            devices.add((DeviceDescription) Proxy.newProxyInstance(DeviceDescription.class.getClassLoader(),
                    new Class<?>[] {DeviceDescription.class}, (proxy, method, args) -> null));
        }

        @Override
        public void addListener(DeviceListChangeListener listener) {
        }

        @Override
        public void removeDeviceListener(DeviceListChangeListener listener) {
        }

        @Override
        public void setDeviceList(String type) {
            this.type = type;
        }

        @Override
        public void getSelectedDevice(SelectedDeviceHandler deviceHandler) {
        }

        @Override
        public void getDeviceListData(DeviceListChangeListener listener) {
            // Answers at once on the caller's thread with a live view: getDeviceList returns the
            // receiver's own list, and getSelectedDevice reads connected at the time it is called.
            listener.listChanged(new DeviceListChangeEvent() {
                @Override
                public List<DeviceDescription> getDeviceList() {
                    return devices;
                }

                @Override
                public DeviceDescription getSelectedDevice() {
                    return connected;
                }
            });
        }

        @Override
        public void connectPreferredDevice(DeviceConnectionListener listener) {
            // The connection is recorded before the listener is told, so the listener already sees
            // connected set.
            connected = devices.get(0);
            // Only getConnectionStatus is answered, with CONNECTED; every other method of the
            // result returns null.
            DeviceConnectionResult result = (DeviceConnectionResult) Proxy.newProxyInstance(
                    DeviceConnectionResult.class.getClassLoader(), new Class<?>[] {DeviceConnectionResult.class},
                    (proxy, method, args) -> "getConnectionStatus".equals(method.getName())
                            ? DeviceConnectionResult.STATUS.CONNECTED : null);
            listener.onConnect(result);
        }

        @Override
        public VCIDevice getPreferredVCIDevice() {
            return null;
        }

        @Override
        public void disconnectCurrentDevice() {
            // Only clears the record; no listener is told.
            connected = null;
        }
    }
}
