/*
 * Drives ServiceProcessorImpl and the device-connection commands against the simulated VCI. The
 * vehicle is described by the JSON file named in the fdt.vehicle.data property. Each test gets a
 * fresh invoker with one DefaultDeviceConnectionService registered for both device-connection and
 * VCI commands, plus a processor bound to that invoker. Stored DTCs, responses and security state
 * therefore do not leak between tests. After each request, results are read back through the
 * processor's getters.
 */
package com.melbevan.dsp.domain.application.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.NegativeResponseException;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.comms.uds.NegativeResponseCode;
import com.melbevan.dsp.domain.vehicle.module.data.DSPReadPIDData;
import com.melbevan.dsp.domain.vehicle.module.data.DiagnosticTroubleCode;
import com.melbevan.dsp.domain.vehicle.services.DTCSnapShotInput;
import com.melbevan.dsp.domain.vehicle.services.GenericRoutineInput;
import com.melbevan.dsp.domain.vehicle.services.ReadMultiplePIDsInput;
import com.melbevan.dsp.domain.vehicle.services.RetrieveDTCInput;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.DefaultCommandInvoker;
import com.melbevan.otx.services.deviceconnection.DeviceConnectionService;
import com.melbevan.otx.services.deviceconnection.command.CheckVciConnection;
import com.melbevan.otx.services.deviceconnection.command.ConnectToVci;
import com.melbevan.otx.services.deviceconnection.command.GetConnectedVci;
import com.melbevan.otx.services.deviceconnection.command.GetVehicleConnection;
import com.melbevan.otx.services.deviceconnection.command.ReadVinFromVehicle;
import com.melbevan.otx.services.deviceconnection.dflt.DefaultDeviceConnectionService;
import com.melbevan.otx.services.deviceconnection.exception.BatteryVoltageException;
import com.melbevan.otx.services.notifier.DefaultNotifier;
import com.melbevan.otx.services.vci.VCIDevice;
import com.melbevan.otx.services.vci.VCIService;
import com.melbevan.otx.services.vci.command.GetInstalledVCIDevices;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * The vehicle services against the simulated VCI and the example vehicle data file
 * (stubs/vehicle-data/example-vehicle.json).
 */
public class ServiceProcessorImplTest {

    private static final int PCM = 0x7E0;

    /**
     * Kept as a field so tests can send device-connection commands directly as well as through the
     * processor.
     */
    private CommandInvoker invoker;

    private ServiceProcessor processor;

    @Before
    public void setUp() {
        // Reset for every test because some tests point it at a different vehicle file.
        System.setProperty("fdt.vehicle.data", "stubs/vehicle-data/example-vehicle.json");
        invoker = new DefaultCommandInvoker(null);
        DefaultDeviceConnectionService service = new DefaultDeviceConnectionService(invoker, new DefaultNotifier());
        invoker.registerReceiver(DeviceConnectionService.class, service);
        invoker.registerReceiver(VCIService.class, service);
        processor = new ServiceProcessorImpl(invoker);
    }

    @Test
    public void selectsAndConnectsTheSimulatedVciAndReadsTheVin() throws Exception {
        List<VCIDevice> devices = invoker.invoke(new GetInstalledVCIDevices());
        // The simulated VCI offers three devices. The test connects the first and expects it back
        // as the connected one.
        assertEquals(3, devices.size());
        invoker.invoke(new ConnectToVci(devices.get(0), false));
        assertTrue(invoker.invoke(new CheckVciConnection()));
        assertEquals(devices.get(0), invoker.invoke(new GetConnectedVci()));
        // The VIN is read over the vehicle connection obtained through the VCI just connected.
        String vin = invoker.invoke(new ReadVinFromVehicle(invoker.invoke(new GetVehicleConnection(VCIDevice.class, true))));
        assertEquals("1FMXU2LA0PKA00001", vin);
    }

    @Test
    public void lowBatteryRefusesTheVehicleConnection() {
        // Replaces the file chosen in setUp before any connection is asked for, so the connection
        // meets the low-battery vehicle.
        System.setProperty("fdt.vehicle.data", "src/test/resources/vehicle/low-battery.json");
        assertThrows(BatteryVoltageException.class,
                () -> invoker.invoke(new GetVehicleConnection(VCIDevice.class, true)));
    }

    @Test
    public void readsDidsAndKeepsTheRefusalOfAnUnknownOne() throws Exception {
        ReadMultiplePIDsInput input = new ReadMultiplePIDsInput(false);
        // Both DIDs go to PCM in one request, and the results are read back in the order they were
        // added.
        input.addReadPIDInputData(VehicleNetwork.HS, null, PCM, 0xDD01);
        input.addReadPIDInputData(VehicleNetwork.HS, null, PCM, 0xDD99);
        processor.readPIDByIdentifier(input);
        List<DSPReadPIDData> data = processor.getReadPIDData();
        assertArrayEquals(new byte[] { 1, 2 }, data.get(0).getRawByte());
        // 258 is the two raw bytes read as one number: 1 × 256 + 2.
        assertEquals("258", data.get(0).getConvertedValue());
        // The refused DID keeps no raw bytes but keeps its negative response code, and the read as
        // a whole does not throw.
        assertNull(data.get(1).getRawByte());
        assertEquals(NegativeResponseCode.requestOutOfRange, data.get(1).getNRC());
    }

    @Test
    public void readsDtcsFilteredByStatusAndClearsThem() throws Exception {
        List<RetrieveDTCInput> all = Collections.singletonList(new RetrieveDTCInput(PCM, VehicleNetwork.HS, true, false));
        processor.readDiagnosticTroubleCodes(all);
        // This second read, for module 0x726, adds to what the first read stored for PCM; it does
        // not replace it.
        processor.readDiagnosticTroubleCodes(Collections.singletonList(new RetrieveDTCInput(0x726, VehicleNetwork.HS, true, true)));
        List<DiagnosticTroubleCode> codes = processor.getDiagnosticTroubleCodes(ServiceProcessor.DSP_CONTDTC, PCM, VehicleNetwork.HS);
        assertEquals(Arrays.asList("P003A", "P0171", "P0300"), Arrays.asList(codes.get(0).getFormattedCode(),
                codes.get(1).getFormattedCode(), codes.get(2).getFormattedCode()));
        assertEquals("2F", codes.get(2).getStatusCode());
        // The historical list holds U0155, which came from the 0x726 read.
        assertEquals("U0155", processor.getDiagnosticTroubleCodes(ServiceProcessor.DSP_HISTORICAL).get(0).getFormattedCode());
        assertTrue(processor.isModuleResponded(PCM, VehicleNetwork.HS, false));

        // The same input list serves the clear and the re-read that checks nothing is left.
        processor.clearDiagnosticTroubleCodes(all);
        processor.readDiagnosticTroubleCodes(all);
        assertTrue(processor.getDiagnosticTroubleCodes(ServiceProcessor.DSP_CONTDTC, PCM, VehicleNetwork.HS).isEmpty());
    }

    @Test
    public void aSilentModuleDoesNotStopTheClearOfTheOthers() throws Exception {
        List<RetrieveDTCInput> pcm = Collections.singletonList(new RetrieveDTCInput(PCM, VehicleNetwork.HS, true, false));
        // 0x760 comes first in the list and never answers. The clear of PCM after it must still
        // take effect.
        processor.clearDiagnosticTroubleCodes(Arrays.asList(new RetrieveDTCInput(0x760, VehicleNetwork.HS, true, false),
                pcm.get(0)));
        processor.readDiagnosticTroubleCodes(pcm);
        assertTrue(processor.getDiagnosticTroubleCodes(ServiceProcessor.DSP_CONTDTC, PCM, VehicleNetwork.HS).isEmpty());
    }

    @Test
    public void silentModuleIsNotResponding() throws Exception {
        processor.readDiagnosticTroubleCodes(Collections.singletonList(new RetrieveDTCInput(0x7E2, VehicleNetwork.HS, true, false)));
        // A module that never answers is recorded as not responded, and the read does not throw.
        assertFalse(processor.isModuleResponded(0x7E2, VehicleNetwork.HS, false));
    }

    @Test
    public void negativeResponseReachesTheCallerAsItsException() {
        NegativeResponseException e = assertThrows(NegativeResponseException.class,
                () -> processor.requestSecurityAccess(PCM, VehicleNetwork.HS, 1, seed -> new byte[] { 0, 0, 0 }));
        assertEquals(NegativeResponseCode.invalidKey, e.getNegativeResponseCode());
        // Besides throwing, the processor keeps the code under the module's address.
        assertEquals(NegativeResponseCode.invalidKey, processor.getModuleNegResponseCode().get(PCM));
    }

    @Test
    public void securityKeyFromTheSeedUnlocksTheModule() throws VehicleCommsException {
        // The key is the first three seed bytes in reverse order.
        processor.requestSecurityAccess(PCM, VehicleNetwork.HS, 1, seed -> new byte[] { seed[2], seed[1], seed[0] });
        // unlocked: the seed of the level is now zeros and no key is sent
        processor.requestSecurityAccess(PCM, VehicleNetwork.HS, 1, seed -> { throw new AssertionError("key asked"); });
    }

    @Test
    public void routineRunsAndRefusedRoutineKeepsItsCode() throws Exception {
        GenericRoutineInput known = new GenericRoutineInput(PCM, VehicleNetwork.HS, true, 0x0202, 5, 120, Arrays.asList(1));
        GenericRoutineInput unknown = new GenericRoutineInput(PCM, VehicleNetwork.HS, true, 0x0303, 5, 120, Arrays.asList(2));
        // Results are keyed by the same input objects that were passed in.
        Map<GenericRoutineInput, Boolean> results = processor.readGenericRoutine(Arrays.asList(known, unknown));
        assertTrue(results.get(known));
        assertFalse(results.get(unknown));
        // The refused routine's code is the first negative response kept.
        assertEquals(NegativeResponseCode.requestOutOfRange, processor.readGenericNegResponse().get(0).getNegResponseCode());
    }

    @Test
    public void onlyModulesThatAnswerPid1DAreCountedForIt() throws Exception {
        System.setProperty("fdt.vehicle.data", "src/test/resources/vehicle/freeze-frames.json");
        // Both modules are asked, using the freeze-frame vehicle file set just before.
        processor.requestOBDFreezeFrameData(Arrays.asList(new DTCSnapShotInput(PCM, VehicleNetwork.HS, false, 0, 0, 0),
                new DTCSnapShotInput(0x7E1, VehicleNetwork.HS, false, 0, 0, 0)));
        // The fuel-trim map is not on the ServiceProcessor interface, hence the cast.
        Map<String, Integer> fuelTrim = ((ServiceProcessorImpl) processor).getFuelTrimDatabyteBpidData();
        assertEquals(Integer.valueOf(0x33), fuelTrim.get("PID_1D"));
        // Of the two modules asked, the stored count says one answered PID 1D.
        assertEquals(Integer.valueOf(1), fuelTrim.get("PID_1D_NumofECUsRES"));
    }
}
