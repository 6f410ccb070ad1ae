/*
 * Runs a packet factory and a periodic source against a simulated ECU. The ECU's DIDs 0xF40C (2
 * bytes, 1A F8) and 0xF40D (3 bytes, 00 00 37) supply the bytes the packets carry. Definitions go
 * out as 0x2C requests, and the source starts transmission mode 0x03 with 0x2A. Each periodic
 * message becomes a sample published to the events queue, and source failures go to the failures
 * queue. Tests poll both queues with a two-second limit, since the source works on the executor's
 * thread. Other tests check that identifiers are taken on definition and given back on a clear.
 */
package com.melbevan.fdt.runtime.dataAcquisition.core.packet.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.DidType;
import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.Time;
import com.melbevan.etis.runtime.services.vehicle.comms.core.api.DeviceConnectionProvider;
import com.melbevan.etis.runtime.services.vehicle.comms.core.factory.NodeCommunicationInfo;
import com.melbevan.etis.runtime.services.vehicle.comms.core.factory.ServiceFactory;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.DidPortion;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.DynamicDid;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.ReadDataByPeriodicIdentifier;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.ErrorEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.RapidDataStopEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.CoreImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.DaqEventPublisher;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.source.iso14229.ReadDataByPeriodicIdentifierSource;
import com.melbevan.fdt.runtime.dataAcquisition.core.packet.PacketFactory;
import com.melbevan.fdt.runtime.dataAcquisition.core.packet.PacketLayout;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Packets are defined on the ECU with service 0x2C and their periodic messages (0x2A) become
 * samples of the packet's signals.
 */
public class PacketFactoryImplTest {

    /**
     * ECU address 0x7E0, used both as the node address and as the address on stop events.
     */
    private static final long ECU = 0x7E0;

    private final Did rpm = SimulatedEcu.mdx(Did.class, "getNumber", 0xF40C, "getDidType", DidType.SINGLE_VALUE, "getByteSize", 2L);
    private final Did speed = SimulatedEcu.mdx(Did.class, "getNumber", 0xF40D, "getDidType", DidType.SINGLE_VALUE, "getByteSize", 3L);
    private final SimulatedEcu ecu = SimulatedEcu.withDids(ECU, rpm, speed);
    /**
     * Runs the source's work; shut down after each test.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final BlockingQueue<DaqEvent> events = new LinkedBlockingQueue<>();
    private final BlockingQueue<Exception> failures = new LinkedBlockingQueue<>();
    private PacketFactory packets;

    @Before
    public void setUp() throws Exception {
        ecu.records.put(0xF40C, new byte[] {0x1A, (byte) 0xF8});
        ecu.records.put(0xF40D, new byte[] {0x00, 0x00, 0x37});
        NodeCommunicationInfo node = new NodeCommunicationInfo() {
            @Override
            public long getNodeAddress() {
                return ECU;
            }

            @Override
            public ServiceFactory createServiceFactory(final DeviceConnectionProvider provider) {
                return ecu;
            }
        };
        // The factory for ECU 0x7E0, whose requests go through the simulated ECU.
        packets = new CoreImpl(null, node).getPacketFactory(ECU);
    }

    @After
    public void tearDown() {
        executor.shutdownNow();
    }

    @Test
    public void definedPacketArrivesAsSampleOfItsSignals() throws Exception {
        // Both dynamic DIDs of the ECU's MDX are free before any definition.
        assertEquals(Arrays.asList(0xF200, 0xF201), packets.getAvailableIDs());
        PacketLayout layout = packets.createPacketLayout();
        // more portions than one 0x2C request may carry (2): sent in two requests
        layout.specifyLayout(Arrays.asList(new DidPortion(rpm, 1, 2), new DidPortion(speed, 3, 1), new DidPortion(rpm, 2, 1)));
        DynamicDid packet = packets.define(0xF200, layout);

        // Defining 0xF200 removed it from the free identifiers.
        assertEquals(Collections.singletonList(0xF201), packets.getAvailableIDs());
        assertEquals(3, packet.getPortions().size());
        // The ECU appended the portions of both requests under 0xF200: two from the first and one
        // from the second.
        assertEquals(3, ecu.definitions.get(0xF200).size());

        // The packet itself serves as the signal's DID, so the signal's raw value is the whole
        // packet's bytes.
        CommsSignal packetSignal = com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.TriggerManagerTest.signalOf(packet);
        List<CommsSignal> signals = Collections.singletonList(packetSignal);
        ReadDataByPeriodicIdentifierSource source = startSource(packet, signals, 5000);
        // The last request is the 0x2A start: mode 0x03 and identifier byte 0x00, which stands for
        // 0xF200.
        assertArrayEquals(new byte[] {0x2A, 0x03, 0x00}, ecu.requests.get(ecu.requests.size() - 1));

        // Timestamps are in microseconds.
        ecu.sendPeriodic(1_000_000L);
        VehicleCommsSample sample = (VehicleCommsSample) events.poll(2, TimeUnit.SECONDS);
        assertEquals(1_000_000L, sample.getTimestamp());
        assertEquals(signals, sample.getSignals());
        // Portions in order: rpm bytes 1-2 give 1A F8, speed byte 3 gives 37, and rpm byte 2 gives
        // F8.
        assertArrayEquals(new byte[] {0x1A, (byte) 0xF8, 0x37, (byte) 0xF8}, sample.getRawValue(packetSignal).toArray());

        source.stop();
        // Stopping the source sent the 0x2A stop, which empties the started set.
        assertTrue(ecu.started.isEmpty());
    }

    @Test
    public void quietChannelAndLostDeviceAreReported() throws Exception {
        PacketLayout layout = packets.createPacketLayout();
        layout.specifyLayout(Collections.singletonList(new DidPortion(rpm, 1, 2)));
        // A 50 ms quiet time and no signals, since only the stop and error reports are checked
        // here.
        startSource(packets.define(0xF200, layout), Collections.<CommsSignal>emptyList(), 50);
        ecu.sendPeriodic(1_000_000L);
        assertTrue(events.poll(2, TimeUnit.SECONDS) instanceof VehicleCommsSample);

        // no message for longer than 50 ms: the stop is estimated one timeout after the last sample
        RapidDataStopEvent stop = (RapidDataStopEvent) events.poll(2, TimeUnit.SECONDS);
        assertEquals(ECU, stop.getECUAddress());
        // 1_000_000 µs plus the 50 ms (50_000 µs) quiet time gives 1_050_000.
        assertEquals(1_050_000L, stop.getTimestamp());

        // Reports a J2534 device-not-connected error with the text "device unplugged" on the ECU's
        // receiving side.
        ecu.loseDevice();
        Exception failure = failures.poll(2, TimeUnit.SECONDS);
        // The failure handler's exception carries "Device not connected", while the published
        // ErrorEvent keeps the text "device unplugged".
        assertEquals("Device not connected", failure.getMessage());
        boolean errorPublished = false;
        // Iterating leaves the queue as it is; any ErrorEvent with that text counts.
        for (DaqEvent event : events) {
            errorPublished |= event instanceof ErrorEvent && "device unplugged".equals(((ErrorEvent) event).getMessage());
        }
        assertTrue(errorPublished);
    }

    private ReadDataByPeriodicIdentifierSource startSource(final DynamicDid packet, final List<CommsSignal> signals,
                                                           final long quietMillis) throws Exception {
        DaqEventPublisher publisher = new DaqEventPublisher();
        publisher.addSink(events::add);
        // The source gets the executor, the publisher feeding events, a failure handler filling
        // failures, the ECU's 0x2A service, mode 0x03 and the one packet. Its signal lookup gives
        // the same list for any address and DID, and it also gets the quiet time.
        ReadDataByPeriodicIdentifierSource source = new ReadDataByPeriodicIdentifierSource(executor, publisher,
            (s, cause) -> failures.add(cause), ecu.getService(ReadDataByPeriodicIdentifier.class), (byte) 0x03,
            Collections.singletonList(packet), (address, did) -> signals, 10, new Time(quietMillis, TimeUnit.MILLISECONDS));
        source.start();
        return source;
    }

    @Test
    public void refusedClearKeepsTheIdentifierAvailable() throws Exception {
        // Every 0x2C clear is now refused with NRC 0x31.
        ecu.clearRefusal = 0x31;
        try {
            // Defining first sends a clear of the identifier, and the refusal fails the whole
            // definition.
            packets.define(0xF200, packets.createPacketLayout());
            fail("a refused clear must fail the definition");
        } catch (DiagnosticServerException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("error code 0x31."));
        }
        // Neither identifier was taken by the failed definition.
        assertEquals(Arrays.asList(0xF200, 0xF201), packets.getAvailableIDs());
    }

    @Test
    public void clearingAllPacketsReturnsEveryIdentifier() throws Exception {
        PacketLayout layout = packets.createPacketLayout();
        layout.specifyLayout(Collections.singletonList(new DidPortion(rpm, 1, 2)));
        packets.define(0xF201, layout);
        packets.define(0xF200, layout);
        // Defining 0xF201 before 0xF200 works and takes both.
        assertTrue(packets.getAvailableIDs().isEmpty());

        // Clearing all packets empties the ECU's definitions and frees both identifiers again.
        packets.clear();
        assertEquals(Arrays.asList(0xF200, 0xF201), packets.getAvailableIDs());
        assertTrue(ecu.definitions.isEmpty());
    }

    @Test
    public void clearAnsweredPositivelyAfterResponsePendingSucceeds() throws Exception {
        PacketLayout layout = packets.createPacketLayout();
        layout.specifyLayout(Collections.singletonList(new DidPortion(rpm, 1, 2)));
        packets.define(0xF200, layout);
        // The next clear is answered 7F 2C 78 (response pending) before the positive 6C 03.
        ecu.clearPending = true;

        packets.clear();
        // The pending answer is waited through, so the clear succeeds and frees both identifiers.
        assertEquals(Arrays.asList(0xF200, 0xF201), packets.getAvailableIDs());
    }
}
