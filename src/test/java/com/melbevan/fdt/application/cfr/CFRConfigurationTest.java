package com.melbevan.fdt.application.cfr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melbevan.fdt.application.cfr.tools.comms.DeviceComms;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.tools.common.CFRCaptureDuration;
import com.melbevan.fdt.hmi.tools.common.CFRCaptureSettings;
import com.melbevan.fdt.services.vcmii.device.Device;
import com.melbevan.fdt.services.vcmii.dflt.VcmiiDeviceManager;
import com.melbevan.otx.command.invoker.DefaultCommandInvoker;
import com.melbevan.otx.services.vehicle.VehicleService;
import com.melbevan.otx.services.vehicle.dflt.DefaultVehicleService;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The recorder configuration of a selection (two DIDs of the PCM, the capture times) is written
 * into a new CFR folder of the selected vehicle, as the file the setup then sends to the VCI: the
 * VCM II stand-in (stubs/native, on java.library.path) whose storage is a folder of this test.
 */
public class CFRConfigurationTest {

    private static final String VIN = "1FMXU2LA0PKA00001";

    private static final String RECORDER_APP = "Ford.Diagnostics.VcmII.Applications.CustomerFlightRecorder";

    private DefaultVehicleService vehicleService;

    private VcmiiDeviceManager deviceManager;

    private Path vci;

    @Before
    public void selectVehicle() throws Exception {
        System.setProperty("fdt.vehicle.files", Files.createTempDirectory("vehicles").toString());
        vci = Files.createTempDirectory("vci");
        System.setProperty("fdt.vci.files", vci.toString());
        vehicleService = new DefaultVehicleService();
        DefaultCommandInvoker invoker = new DefaultCommandInvoker(null);
        invoker.registerReceiver(VehicleService.class, vehicleService);
        CommandHelper.initialize(invoker);
        vehicleService.selectVehicle(VIN);
    }

    @After
    public void clearInvoker() {
        CommandHelper.initialize(null);
        if (deviceManager != null) {
            deviceManager.stopDeviceManager();
        }
    }

    @Test
    public void theSelectionIsWrittenToTheRecorderOnTheVci() throws Exception {
        Module pcm = new Module(0x7E0, "PCM");
        pcm.setSpec("GGDS");
        CFRImpl cfr = new CFRImpl();
        cfr.setSelectedSignals(Arrays.asList(
                new Signal(1, 0xDD01, "ODO", 0, 15, "GGDS", pcm, null, "Odometer", null),
                new Signal(2, 0xF405, "ECT", 0, 7, "GGDS", pcm, null, "Coolant temperature", null)));
        cfr.setCaptureSettings(new CFRCaptureSettings(CFRCaptureDuration.eCFR, 10));

        List<String> config = new ArrayList<>();
        cfr.writeCaptureSettings(config);
        cfr.writeModulesData(new ArrayList<>(Arrays.asList(pcm)), null, config, true);
        cfr.writeDataIntoDisc(config);

        List<String> lines = Files.readAllLines(Paths.get(vehicleService.getCfrDataDirectory(),
                cfr.getCurrentCfrId().getDirectoryName(), "cfr_data"), StandardCharsets.UTF_8);
        // DATA,<signal>,<DID>,<rapid>,<pinged>,<DID size from the MDX>,<lsb>,<msb>
        assertEquals(4, lines.size());
        assertEquals("TIMES,10,20,60", lines.get(0));
        assertEquals("MODULE,PCM,0x7E0,0,0x8F", lines.get(1));
        assertTrue(lines.get(2), lines.get(2).matches("DATA,ODO,0xDD01,0,0,\\d+,0,15"));
        assertTrue(lines.get(3), lines.get(3).matches("DATA,ECT,0xF405,0,0,\\d+,0,7"));

        // The recorder app is on the VCI, which still holds a recording of an earlier setup.
        Files.createDirectories(vci.resolve("apps"));
        Files.write(vci.resolve("apps").resolve(RECORDER_APP), "7".getBytes(StandardCharsets.US_ASCII));
        Files.write(vci.resolve("CFRRecording1.dat"), new byte[] {1});
        System.setProperty("selected.device.start", "VCMII");
        deviceManager = new VcmiiDeviceManager(new DefaultCommandInvoker(null));
        deviceManager.startDeviceManager();
        Device device = deviceManager.listDevices().get(0);
        device.connect();
        DeviceComms comms = cfr.getDeviceComms();
        comms.setVciDevice(device);

        // As the setup sends its files: the VCI is cleared, the configuration written, the
        // recorder set to start by itself.
        String folder = vehicleService.getCfrDataDirectory() + File.separator + cfr.getCurrentCfrId().getDirectoryName();
        assertTrue(cfr.deleteCFRrecordingFiles());
        assertTrue(comms.writeFileToDevice(folder, "cfr_data"));
        assertTrue(comms.setCfrVciAppAutoStart(true));
        assertFalse(Files.exists(vci.resolve("CFRRecording1.dat")));
        assertArrayEquals(Files.readAllBytes(Paths.get(folder, "cfr_data")), Files.readAllBytes(vci.resolve("cfr_data")));
    }
}
