/*
 * Sets up a core over a simulated ECU with one packet, 0xF200, that carries two bytes of DID
 * 0xF40C. A CommsServices tool gets its session allocated from that core. The Comms proxy turns
 * closeSession into core.close, so stopping the tool's comms session closes the core. The ECU's
 * started set fills on a 0x2A start and empties on a 0x2A stop, which shows whether periodic
 * transmission began and ended.
 */
package com.melbevan.fdt.runtime.dataAcquisition.core.packet.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.DidType;
import com.melbevan.etis.runtime.services.vehicle.comms.core.api.DeviceConnectionProvider;
import com.melbevan.etis.runtime.services.vehicle.comms.core.factory.NodeCommunicationInfo;
import com.melbevan.etis.runtime.services.vehicle.comms.core.factory.ServiceFactory;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.DidPortion;
import com.melbevan.fdt.application.core.comms.CommsServices;
import com.melbevan.fdt.comms.Comms;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.CoreImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.cfg.ConfigurationImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.packet.PacketLayout;

import java.lang.reflect.Proxy;
import java.util.Collections;

import org.junit.Test;

/**
 * A tool's comms session stop ends the module's periodic transmission (0x2A stop), so the next
 * session's periodic start begins anew (diesel HPFT Retest).
 */
public class CommsSessionStopTest {

    @Test
    public void stoppingTheCommsSessionStopsThePeriodicTransmission() throws Exception {
        Did rpm = SimulatedEcu.mdx(Did.class, "getNumber", 0xF40C, "getDidType", DidType.SINGLE_VALUE, "getSubFields",
            Collections.emptyList());
        SimulatedEcu ecu = SimulatedEcu.withDids(0x7E0, rpm);
        // The node returns the simulated ECU as its service factory, so the core's requests reach
        // the ECU's transmit.
        CoreImpl core = new CoreImpl(null, new NodeCommunicationInfo() {
            @Override
            public long getNodeAddress() {
                return 0x7E0;
            }

            @Override
            public ServiceFactory createServiceFactory(final DeviceConnectionProvider provider) {
                return ecu;
            }
        });
        PacketLayout layout = core.getPacketFactory(0x7E0).createPacketLayout();
        layout.specifyLayout(Collections.singletonList(new DidPortion(rpm, 1, 2)));
        ConfigurationImpl configuration = (ConfigurationImpl) core.createConfiguration();
        configuration.addPacket(0x7E0, core.getPacketFactory(0x7E0).define(0xF200, layout));
        CommsServices tool = new CommsServices() {
            {
                session = core.allocate(configuration);
            }
        };
        // Only closeSession does anything; every other Comms call returns null.
        tool.setCommsService((Comms) Proxy.newProxyInstance(Comms.class.getClassLoader(), new Class<?>[] {Comms.class},
            (p, method, args) -> {
                if ("closeSession".equals(method.getName())) {
                    core.close();
                }
                return null;
            }));
        tool.startCommsSession();
        // Starting the comms session sent the 0x2A start for 0xF200.
        assertEquals(Collections.singleton(0xF200), ecu.started);

        tool.stopCommsSession();
        // The set is empty only after a 0x2A stop (mode 0x04), so closing the core sent it.
        assertTrue(ecu.started.isEmpty());
    }
}
