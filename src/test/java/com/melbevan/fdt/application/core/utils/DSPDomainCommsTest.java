package com.melbevan.fdt.application.core.utils;

import static org.junit.Assert.assertEquals;

import com.melbevan.dsp.domain.vehicle.comms.api.VehicleMessage;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.fdt.application.SimulatedVehicleSession;

import java.util.Collections;

import org.junit.Test;

/**
 * Raw DSP requests through DSPDomainComms to the simulated vehicle of the example data file
 * (PCM 7E0 and module 726).
 */
public class DSPDomainCommsTest {

    @Test
    public void aFunctionalRequestIsAnsweredByEveryModule() throws Exception {
        SimulatedVehicleSession.connect();
        VehicleMessage testerPresent = new VehicleMessage(VehicleNetwork.HS, 0x7E0, new byte[] {0x3E, 0x00});
        assertEquals(2, new DSPDomainComms().sendDSPRequest(Collections.singletonList(testerPresent), 2, true, 200, true)
                .size());
    }
}
