/*
 * Builds samples from periodic responses of proxied dynamic DIDs and reads them back. The first
 * test lays two portions of one DID into a single record. The second decodes a signal's bits from
 * such a record through a GenericConverterWrapper. The third decodes a measurement sample with the
 * same kind of wrapper.
 */
package com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event;

import static org.junit.Assert.assertEquals;

import com.melbevan.dsp.domain.vehicle.data.module.did.DataType;
import com.melbevan.dsp.domain.vehicle.module.did.Subfield;
import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.DidPortion;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.DynamicDid;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.response.PeriodicDataResponse;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.core.Signal.GenericConverterWrapper;
import com.melbevan.fdt.comms.GenericSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.MeasurementSignalImpl;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * A periodic packet that carries two portions of one DID (the high-pressure fuel test's rail
 * pressure, bytes 3-4 of 0x04A9, and its time, bytes 1-2) gives that DID one record holding both.
 */
public class VehicleCommsSampleImplTest {

    private static Did frp() {
        return did(0x04A9);
    }

    /**
     * Each call builds a new proxy, but proxies of one number answer getNumber and hashCode alike;
     * getByteSize gives 4 and every other call null.
     */
    private static Did did(final int number) {
        return (Did) Proxy.newProxyInstance(Did.class.getClassLoader(), new Class<?>[] {Did.class},
            (p, m, a) -> "getNumber".equals(m.getName()) || "hashCode".equals(m.getName()) ? (Object) number
                : "getByteSize".equals(m.getName()) ? (Object) 4L : null);
    }

    @Test
    public void portionsOfOneDidMakeUpItsRecord() {
        // Portions in packet order: bytes 3-4 of 0x04A9 first, then bytes 1-2.
        DynamicDid packet = (DynamicDid) Proxy.newProxyInstance(DynamicDid.class.getClassLoader(), new Class<?>[] {DynamicDid.class},
            (p, m, a) -> "getNumber".equals(m.getName()) ? (Object) 0xF200 : "hashCode".equals(m.getName()) ? (Object) 0xF200
                : "getPortions".equals(m.getName()) ? Arrays.asList(new DidPortion(frp(), 3, 2), new DidPortion(frp(), 1, 2)) : null);
        // Answers only getDid, with a fresh 0x04A9 proxy.
        CommsSignal time = (CommsSignal) Proxy.newProxyInstance(CommsSignal.class.getClassLoader(), new Class<?>[] {CommsSignal.class},
            (p, m, a) -> "getDid".equals(m.getName()) ? frp() : null);

        // Response bytes 2E E0 fill the first portion (record bytes 3-4) and 1F 40 fill the second
        // (bytes 1-2), so the record reads 1F 40 2E E0.
        VehicleCommsSampleImpl sample = VehicleCommsSampleImpl.createFromPeriodicResponse(0x7E0,
            new PeriodicDataResponse(packet, ByteCollection.parse("2EE01F40"), 1L), Collections.emptyMap());

        assertEquals(ByteCollection.parse("1F402EE0"), sample.getRawValue(time));
    }

    /** The turbocharger vane's position is the first byte (bits 24-31) of F471, whose packet holds only that byte. */
    @Test
    public void signalTakesItsOwnBitsOfTheRecord() throws Exception {
        // One portion: byte 1 of the 4-byte DID 0xF471, one byte long.
        DynamicDid packet = (DynamicDid) Proxy.newProxyInstance(DynamicDid.class.getClassLoader(), new Class<?>[] {DynamicDid.class},
            (p, m, a) -> "getNumber".equals(m.getName()) || "hashCode".equals(m.getName()) ? (Object) 0xF200
                : "getPortions".equals(m.getName()) ? Arrays.asList(new DidPortion(did(0xF471), 1, 1)) : null);
        // Bits 24 to 31, unsigned, of DID 0xF471 on ECU 0x7E0.
        GenericConverterWrapper<?> position = new GenericConverterWrapper<>(new Subfield("VGT_A_POS", "VGT_A_POS", 24, 31,
            DataType.UNSIGNED, null), null, new GenericSignal(0x7E0, "VGT_A_POS", 0xF471, 24, 31, null));

        // The single byte 0x50 lands in record byte 1, which holds bits 24-31, so decode yields
        // 80.
        VehicleCommsSampleImpl sample = VehicleCommsSampleImpl.createFromPeriodicResponse(0x7E0,
            new PeriodicDataResponse(packet, ByteCollection.parse("50"), 1L), Collections.emptyMap());

        assertEquals(80.0, position.decode(sample));
    }

    /** A data logger probe reading of a signal whose bits start at 24 is the signal's value itself. */
    @Test
    public void probeReadingIsTheSignalsValue() throws Exception {
        GenericConverterWrapper<?> position = new GenericConverterWrapper<>(new Subfield("VGT_A_POS", "VGT_A_POS", 24, 31,
            DataType.UNSIGNED, null), null, new GenericSignal(0x7E0, "VGT_A_POS", 0xF471, 24, 31, null));

        // The measurement value 80 comes back as it is, not shifted by the signal's start bit of
        // 24.
        assertEquals(80.0, position.decode(new MeasurementSampleImpl(new MeasurementSignalImpl(1, null), 1L, 80, false)));
    }
}
