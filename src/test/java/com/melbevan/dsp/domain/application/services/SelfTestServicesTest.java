/*
 * Runs the DTC snapshot, clear, OBD clear and mode 2 freeze-frame services of ServiceProcessorImpl
 * against a simulated vehicle. DID definitions come from a local BackendServer started once for
 * the class. Class-level setup starts the back end, points the FDSP location property at it,
 * starts the core platform and registers a complex-tool receiver on the shared command invoker.
 * Per-test setup builds a fresh command invoker and processor, so results stored in one test do
 * not carry into the next.
 */
package com.melbevan.dsp.domain.application.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.module.data.DSPSnapShotDIDInfo;
import com.melbevan.dsp.domain.vehicle.module.data.DSPSnapShotData;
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

import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.virtualnetwork.VirtualNetworkHelper;
import com.melbevan.fdt.hmi.core.CorePlatform;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.api.complextool.ComplexToolService;
import com.melbevan.otx.api.complextool.dflt.DefaultComplexToolService;
import com.melbevan.otx.services.system.SystemPropertyType;

import simulation.server.BackendServer;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The self test's snapshot and clear services against the simulated vehicle
 * (src/test/resources/selftest/self-test-vehicle.json), its DIDs valued by the example back end's MDX.
 */
public class SelfTestServicesTest {

    /**
     * Module address that most requests below are sent to.
     */
    private static final int PCM = 0x7E0;

    private ServiceProcessor processor;

    /**
     * Static because startBackend starts it once and stopBackend stops it once for all tests of
     * the class.
     */
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // the modules' MDX and the master lists of the example back end
        backend = new BackendServer(new File("stubs/server-data/example-backend.json"), 0);
        backend.start();
        // Set before CorePlatform.start, so anything that reads the FDSP location during start-up
        // already finds the running back end.
        System.setProperty(SystemPropertyType.FORD_FDSP_LOCATION.getKey(), backend.getLocation());
        ServiceHelper.setBundleContext(CorePlatform.start());
        // Registered on the invoker from CommandHelper, which lives for the whole class, unlike
        // the per-test invoker built in setUp.
        CommandHelper.getCommandInvoker().registerReceiver(ComplexToolService.class, new DefaultComplexToolService(null));
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void setUp() {
        // Chooses the simulated vehicle's data file before the connection service is created.
        System.setProperty("fdt.vehicle.data", "src/test/resources/selftest/self-test-vehicle.json");
        CommandInvoker invoker = new DefaultCommandInvoker(null);
        // One service object answers both device-connection and VCI commands. It is registered for
        // both on the same invoker the processor uses.
        DefaultDeviceConnectionService service = new DefaultDeviceConnectionService(invoker, new DefaultNotifier());
        invoker.registerReceiver(DeviceConnectionService.class, service);
        invoker.registerReceiver(VCIService.class, service);
        processor = new ServiceProcessorImpl(invoker);
    }

    @Test
    public void readsTheSnapshotOfADtcWithItsDids() throws Exception {
        // Snapshot results are not returned. The processor stores them, and they are read back by
        // category and module.
        processor.readDTCSnapShotsData(Collections.singletonList(
                new DTCSnapShotInput(PCM, VehicleNetwork.HS, true, 0x03, 0x00, 0x00)));

        List<DiagnosticTroubleCode> codes = processor.getDiagnosticTroubleCodes(ServiceProcessor.DSP_SNAPSHOT, PCM);
        assertEquals("P0300", codes.get(0).getFormattedCode());
        assertEquals("2F", codes.get(0).getStatusCode());
        DSPSnapShotDIDInfo did = codes.get(0).getSnapShotList().get(0).getSnapShotDIDList().get(0);
        assertEquals(0xF40C, did.getDIDId());
        assertEquals("1000.0", did.getConvertedData());
        assertEquals("RPM", did.getSignalId().getId());
        // The DID provider built from the back end's MDX must report SNAPSHOT_ENABLED as "true"
        // for this signal.
        assertEquals("true", VirtualNetworkHelper.getDidProviderObject().getParamsForTool("G1906412",
                did.getSignalId(), "SNAPSHOT_ENABLED", null, null).getValue());
    }

    @Test
    public void eachSnapshotRecordOfADtcKeepsItsOwnDids() throws Exception {
        processor.readDTCSnapShotsData(Collections.singletonList(
                new DTCSnapShotInput(PCM, VehicleNetwork.HS, true, 0x03, 0x00, 0x00)));

        List<DSPSnapShotData> records = processor.getDiagnosticTroubleCodes(ServiceProcessor.DSP_SNAPSHOT, PCM).get(0)
                .getSnapShotList();
        // The DTC holds two snapshot records. The second has its own DID value of 2000.0, not a
        // copy of the first's 1000.0.
        assertEquals(2, records.size());
        // The first record's raw bytes begin with the DID number 0xF40C.
        assertArrayEquals(new byte[] {(byte) 0xF4, 0x0C, 0x0F, (byte) 0xA0}, records.get(0).getRawData());
        assertEquals("2000.0", records.get(1).getSnapShotDIDList().get(0).getConvertedData());
    }

    @Test
    public void clearingEveryModuleLeavesNoDtcsToRead() throws Exception {
        FuncRetrieveDTCInput clear = new FuncRetrieveDTCInput();
        // The functional clear lists both PCM and 0x726, and the read afterwards checks both.
        clear.addFuncRetrieveInputData(VehicleNetwork.HS, null, PCM);
        clear.addFuncRetrieveInputData(VehicleNetwork.HS, null, 0x726);
        processor.clearAllDiagnosticTroubleCodesFunctional(clear);
        processor.readDiagnosticTroubleCodes(Arrays.asList(new RetrieveDTCInput(PCM, VehicleNetwork.HS, true, false),
                new RetrieveDTCInput(0x726, VehicleNetwork.HS, true, false)));

        assertTrue(processor.getClearDTCnegResponse().isEmpty());
        // With no module argument the lookup covers every module read, so no module may still
        // report a continuous DTC.
        assertTrue(processor.getDiagnosticTroubleCodes(ServiceProcessor.DSP_CONTDTC).isEmpty());
    }

    @Test
    public void obdClearReportsTheModulesThatAnswered() throws Exception {
        FuncRetrieveDTCInput clear = new FuncRetrieveDTCInput();
        clear.addFuncRetrieveInputData(VehicleNetwork.HS, null, PCM);
        // Only PCM is listed, yet two modules' answers are recorded.
        processor.readMode4ClearDTCFunctional(clear);

        assertEquals(2, processor.getMode4Response().size());
        processor.readDiagnosticTroubleCodes(Collections.singletonList(new RetrieveDTCInput(PCM, VehicleNetwork.HS,
                true, false)));
        assertTrue(processor.getDiagnosticTroubleCodes(ServiceProcessor.DSP_CONTDTC, PCM).isEmpty());
    }

    @Test
    public void theFreezeFrameIsKeptWithTheMode2DtcsItWasAskedFor() throws Exception {
        // Turned on before the mode 2 read, so that read also fetches the freeze frame it keeps
        // with the DTC.
        processor.requestFreezeFrameData(true);
        processor.readMode2DiagnosticTroubleCodes(Collections.singletonList(
                new Mode2DTCInput(PCM, VehicleNetwork.HS, true, Collections.singletonList("P0300"))));

        // Only P0300 was asked for, so exactly one mode 2 DTC is kept.
        List<DiagnosticTroubleCode> mode2 = processor.getDiagnosticTroubleCodes(ServiceProcessor.DSP_MODE2, PCM);
        assertEquals(1, mode2.size());
        DSPSnapShotDIDInfo rpm = mode2.get(0).getFreezeFrameDataList().get(0).getSnapShotDIDList().stream()
                .filter(did -> did.getDIDId() == 0xF40C).findFirst().get();
        // 4000.0 differs from the snapshot values 1000.0 and 2000.0, so the value comes from the
        // freeze frame and not from a snapshot record.
        assertEquals("4000.0", rpm.getConvertedData());
    }
}
