/*
 * Wires a default command invoker with the device connection service, registered as both the
 * device connection and the VCI service, against the complex-tools simulated vehicle. It then
 * drives DmrUtil with a PCM carrying the strategy and DMR address parameters. The part number read
 * from the PCM picks the strategy, and the strategy picks the DMR addresses. The first two
 * addresses are then read from PCM memory and decoded as floats.
 */
package com.melbevan.fdt.application.vct.shudder;

import static org.junit.Assert.assertEquals;

import com.melbevan.dsp.domain.application.services.DspCommsServiceImpl;
import com.melbevan.dsp.domain.application.services.ServiceProcessorImpl;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.services.DspCommsService;
import com.melbevan.fdt.application.vct.shudder.util.DmrUtil;
import com.melbevan.otx.command.invoker.DefaultCommandInvoker;
import com.melbevan.otx.services.deviceconnection.DeviceConnectionService;
import com.melbevan.otx.services.deviceconnection.dflt.DefaultDeviceConnectionService;
import com.melbevan.otx.services.notifier.DefaultNotifier;
import com.melbevan.otx.services.vci.VCIService;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Parameter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;

/**
 * VCT shudder: the DMR addresses picked by the PCM part number (F188) of the simulated PCM, and
 * the cam timing samples read from its memory by ReadMemoryByAddress.
 */
public class VCTShudderTest {

    @Test
    public void partNumberPicksTheDmrAddressesWhoseMemoryIsSampled() throws Exception {
        // Sets the vehicle data file before any service is created.
        System.setProperty("fdt.vehicle.data", "src/test/resources/vehicle/complex-tools-vehicle.json");
        DefaultCommandInvoker invoker = new DefaultCommandInvoker(null);
        DefaultDeviceConnectionService connection = new DefaultDeviceConnectionService(invoker, new DefaultNotifier());
        invoker.registerReceiver(DeviceConnectionService.class, connection);
        invoker.registerReceiver(VCIService.class, connection);
        DspCommsService comms = new DspCommsServiceImpl(invoker);

        Module pcm = new Module(0x7E0, "PCM");
        // Nine DMR addresses are configured for PMGRC. The assertions below expect eight of them
        // in the address list, and the last, A0000020, as the EOT address.
        pcm.setParameters(Arrays.asList(new Parameter("VCT_STRATEGY_PMGRC", null, "AB12-14C204-BA,AB12-14C204-CA"),
                new Parameter("VCT_DMR_PMGRC", null, "0xA0000000,0xA0000004,0xA0000008,0xA000000C,"
                        + "0xA0000010,0xA0000014,0xA0000018,0xA000001C,0xA0000020")));
        // The part number read from DID F188 of the module at 0x7E0 drives both initializeDmrUtil
        // and the strategy lookup.
        String partNumber = new ServiceProcessorImpl(invoker).readPIDvalue(0x7E0, VehicleNetwork.HS, 0xF188);
        DmrUtil.initializeDmrUtil(partNumber, pcm);
        // A part number matching no configured strategy yields an empty string rather than null.
        assertEquals("", DmrUtil.getParsedVCTStrategy("XX99-14C204-AA"));
        String strategy = DmrUtil.getParsedVCTStrategy(partNumber);
        assertEquals("PMGRC", strategy);
        DmrUtil.retreiveDmrAddresses(DmrUtil.getDMRAddress(strategy));
        assertEquals(8, DmrUtil.getDmrAddressList().size());
        assertEquals("A0000020", DmrUtil.getEotDmrAddress());

        float[] samples = new float[2];
        for (int i = 0; i < samples.length; i++) {
            // substring(2) drops the 0x prefix, so A0000000 is the first address sent.
            byte[] answer = comms.readDataByAddress(0x7E0, DmrUtil.getDmrAddressList().get(i).substring(2))
                    .getMessage().getData();
            // Reads four bytes from offset 5 of the answer as a little-endian float; the first two
            // addresses give 1.5 and -15.
            samples[i] = ByteBuffer.wrap(answer, 5, 4).order(ByteOrder.LITTLE_ENDIAN).getFloat();
        }
        assertEquals(1.5f, samples[0], 0f);
        assertEquals(-15f, samples[1], 0f);
    }
}
