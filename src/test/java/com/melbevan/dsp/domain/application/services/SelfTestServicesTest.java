package com.melbevan.dsp.domain.application.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.module.data.DSPSnapShotDIDInfo;
import com.melbevan.dsp.domain.vehicle.module.data.DiagnosticTroubleCode;
import com.melbevan.dsp.domain.vehicle.services.DTCSnapShotInput;
import com.melbevan.dsp.domain.vehicle.services.FuncRetrieveDTCInput;
import com.melbevan.dsp.domain.vehicle.services.Mode2DTCInput;
import com.melbevan.dsp.domain.vehicle.services.RetrieveDTCInput;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.DefaultCommandInvoker;
import com.melbevan.otx.services.deviceconnection.DeviceConnectionService;
import com.melbevan.otx.services.deviceconnection.dflt.DefaultDeviceConnectionService;
import com.melbevan.otx.services.notifier.DefaultNotifier;
import com.melbevan.otx.services.vci.VCIService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The self test's snapshot and clear services against the simulated vehicle
 * (src/test/resources/selftest/self-test-vehicle.json).
 */
public class SelfTestServicesTest {

    private static final int PCM = 0x7E0;

    private ServiceProcessor processor;

    @Before
    public void setUp() {
        System.setProperty("fdt.vehicle.data", "src/test/resources/selftest/self-test-vehicle.json");
        CommandInvoker invoker = new DefaultCommandInvoker(null);
        DefaultDeviceConnectionService service = new DefaultDeviceConnectionService(invoker, new DefaultNotifier());
        invoker.registerReceiver(DeviceConnectionService.class, service);
        invoker.registerReceiver(VCIService.class, service);
        processor = new ServiceProcessorImpl(invoker);
    }

    @Test
    public void readsTheSnapshotOfADtcWithItsDids() throws Exception {
        processor.readDTCSnapShotsData(Collections.singletonList(
                new DTCSnapShotInput(PCM, VehicleNetwork.HS, true, 0x03, 0x00, 0x00)));

        List<DiagnosticTroubleCode> codes = processor.getDiagnosticTroubleCodes(ServiceProcessor.DSP_SNAPSHOT, PCM);
        assertEquals("P0300", codes.get(0).getFormattedCode());
        assertEquals("2F", codes.get(0).getStatusCode());
        DSPSnapShotDIDInfo did = codes.get(0).getSnapShotList().get(0).getSnapShotDIDList().get(0);
        assertEquals(0xF40C, did.getDIDId());
        assertEquals("4000", did.getConvertedData());
    }

    @Test
    public void clearingEveryModuleLeavesNoDtcsToRead() throws Exception {
        FuncRetrieveDTCInput clear = new FuncRetrieveDTCInput();
        clear.addFuncRetrieveInputData(VehicleNetwork.HS, null, PCM);
        clear.addFuncRetrieveInputData(VehicleNetwork.HS, null, 0x726);
        processor.clearAllDiagnosticTroubleCodesFunctional(clear);
        processor.readDiagnosticTroubleCodes(Arrays.asList(new RetrieveDTCInput(PCM, VehicleNetwork.HS, true, false),
                new RetrieveDTCInput(0x726, VehicleNetwork.HS, true, false)));

        assertTrue(processor.getClearDTCnegResponse().isEmpty());
        assertTrue(processor.getDiagnosticTroubleCodes(ServiceProcessor.DSP_CONTDTC).isEmpty());
    }

    @Test
    public void obdClearReportsTheModulesThatAnswered() throws Exception {
        FuncRetrieveDTCInput clear = new FuncRetrieveDTCInput();
        clear.addFuncRetrieveInputData(VehicleNetwork.HS, null, PCM);
        processor.readMode4ClearDTCFunctional(clear);

        assertEquals(2, processor.getMode4Response().size());
        processor.readDiagnosticTroubleCodes(Collections.singletonList(new RetrieveDTCInput(PCM, VehicleNetwork.HS,
                true, false)));
        assertTrue(processor.getDiagnosticTroubleCodes(ServiceProcessor.DSP_CONTDTC, PCM).isEmpty());
    }

    @Test
    public void theFreezeFrameIsKeptWithTheMode2DtcsItWasAskedFor() throws Exception {
        processor.requestFreezeFrameData(true);
        processor.readMode2DiagnosticTroubleCodes(Collections.singletonList(
                new Mode2DTCInput(PCM, VehicleNetwork.HS, true, Collections.singletonList("P0300"))));

        List<DiagnosticTroubleCode> mode2 = processor.getDiagnosticTroubleCodes(ServiceProcessor.DSP_MODE2, PCM);
        assertEquals(1, mode2.size());
        DSPSnapShotDIDInfo rpm = mode2.get(0).getFreezeFrameDataList().get(0).getSnapShotDIDList().stream()
                .filter(did -> did.getDIDId() == 0xF40C).findFirst().get();
        assertEquals("16000", rpm.getConvertedData());
    }
}
