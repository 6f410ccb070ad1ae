package com.melbevan.fdt.runtime.dataAcquisition.core.impl.cfg;

import static org.junit.Assert.assertEquals;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.SubField;
import com.melbevan.etis.runtime.mdx.util.ProxyMdxObject;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.DidPortion;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.DynamicDid;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.serializer.pojo.PlaybackConfiguration;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.Collections;

import org.junit.Test;

/**
 * A recording's configuration names the signals its periodic packets carry, so that the
 * recording's comms samples (a clutch solenoid's commanded current) load for playback.
 */
public class ConfigurationWriteTest {

    @Test
    public void periodicPacketSignalsAreWrittenAndReadBack() throws Exception {
        SubField ssaAmp = ProxyMdxObject.createProxy(SubField.class);
        ssaAmp.setLeastSigBit(0);
        ssaAmp.setMostSigBit(15);
        Did did = ProxyMdxObject.createProxy(Did.class);
        did.setNumber(0x1E53);
        did.setByteSize(2);
        did.setSubField(Collections.singletonList(ssaAmp));
        DynamicDid packet = (DynamicDid) Proxy.newProxyInstance(DynamicDid.class.getClassLoader(),
            new Class<?>[] {DynamicDid.class}, (proxy, method, args) -> method.getName().equals("getPortions")
                ? Collections.singletonList(new DidPortion(did, 1, 2)) : null);
        ConfigurationImpl configuration = new ConfigurationImpl(null);
        configuration.addPacket(0x7E0, packet);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        configuration.write(out);
        RecordedConfigurationImpl recorded = new RecordedConfigurationImpl(
            new ObjectMapper().readValue(out.toByteArray(), PlaybackConfiguration.class));

        assertEquals(1, recorded.getSignalsFor(0x7E0, recorded.getDid(0x7E0, 0x1E53)).size());
        assertEquals(15, recorded.getSignalsFor(0x7E0, recorded.getDid(0x7E0, 0x1E53)).get(0).getSubField().getMostSigBit());
    }
}
