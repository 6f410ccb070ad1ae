/*
 * Builds a packet configuration with one dynamic DID that has a single one-byte portion of DID
 * 0x0382. It writes the configuration to bytes and loads those bytes back through the serializer
 * into a recorded configuration. That recorded configuration then reads a one-line recording. The
 * sample read back must name the 0x0382 signal and give the recorded byte as its raw value, so the
 * saved configuration alone turns the packet recording into signals.
 */
package com.melbevan.fdt.runtime.dataAcquisition.core.impl.cfg;

import static org.junit.Assert.assertEquals;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.SubField;
import com.melbevan.etis.runtime.mdx.util.ProxyMdxObject;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.DidPortion;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.DynamicDid;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.serializer.ConfigurationSerializerImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * A recording made over rapid-rate packets only (as misfire monitor and power balance record)
 * plays back: the configuration saved beside it names the signals the packets carry.
 */
public class PacketConfigurationPlaybackTest {

    @Test
    public void packetSignalsAreSavedAndTheRecordedSamplesCarryThem() throws Exception {
        Did acceleration = ProxyMdxObject.createProxy(Did.class);
        acceleration.setNumber(0x0382);
        SubField bits = ProxyMdxObject.createProxy(SubField.class);
        // Bits 0 to 7: the subfield spans exactly the one byte that the portion carries.
        bits.setLeastSigBit(0);
        bits.setMostSigBit(7);
        acceleration.setSubField(Collections.singletonList(bits));
        // The portion starts at byte 1 of the DID and is one byte long.
        List<DidPortion> portions = Collections.singletonList(new DidPortion(acceleration, 1, 1));
        // The proxy answers getPortions with the single portion and every other call with null.
        DynamicDid packet = (DynamicDid) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {DynamicDid.class},
            (proxy, method, args) -> "getPortions".equals(method.getName()) ? portions : null);
        ConfigurationImpl configuration = new ConfigurationImpl(null);
        configuration.addPacket(0x7E0, packet);
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        configuration.write(saved);

        RecordedConfigurationImpl recorded = new RecordedConfigurationImpl(
            new ConfigurationSerializerImpl().load(new ByteArrayInputStream(saved.toByteArray())));
        File recording = File.createTempFile("misfire", ".mrec");
        // 2016 and 898 are 0x7E0 and 0x0382 in decimal, matching the packet's ECU and DID; bf is
        // the byte the last assertion expects.
        Files.write(recording.toPath(), "1000 2016 898=bf\n".getBytes());
        VehicleCommsSample sample = (VehicleCommsSample) recorded.load(recording).createStreamView().read();

        List<CommsSignal> signals = sample.getSignals();
        assertEquals(1, signals.size());
        assertEquals(0x0382, signals.get(0).getDid().getNumber());
        // Masking with 0xFF turns the signed byte -65 back into 0xBF.
        assertEquals(0xBF, sample.getRawValue(signals.get(0)).getByte(0) & 0xFF);
    }
}
