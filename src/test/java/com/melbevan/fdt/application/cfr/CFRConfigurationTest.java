package com.melbevan.fdt.application.cfr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.tools.common.CFRCaptureDuration;
import com.melbevan.fdt.hmi.tools.common.CFRCaptureSettings;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.DefaultCommandInvoker;
import com.melbevan.otx.services.deviceconnection.DeviceConnectionService;
import com.melbevan.otx.services.deviceconnection.command.ConnectToVci;
import com.melbevan.otx.services.deviceconnection.dflt.DefaultDeviceConnectionService;
import com.melbevan.otx.services.notifier.DefaultNotifier;
import com.melbevan.otx.services.session.DefaultSessionService;
import com.melbevan.otx.services.session.SessionService;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vci.VCIDevice;
import com.melbevan.otx.services.vci.VCIService;
import com.melbevan.otx.services.vci.command.GetInstalledVCIDevices;
import com.melbevan.otx.services.vehicle.VehicleIDService;
import com.melbevan.otx.services.vehicle.VehicleService;
import com.melbevan.otx.services.vehicle.command.GetCfrDataDirectory;
import com.melbevan.otx.services.vehicle.command.PerformVehicleIDProcess;
import com.melbevan.otx.services.vehicle.command.SelectVehicle;
import com.melbevan.otx.services.vehicle.dflt.DefaultVehicleService;
import com.melbevan.otx.services.vehicle.dflt.VehicleIdentificationService;
import com.melbevan.otx.services.vehicle.dflt.VehicleModelClient;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import simulation.server.BackendServer;

/**
 * The recorder configuration of a selection (two DIDs of the PCM, capture times) is written to a
 * new CFR folder of the identified vehicle (stubs/vehicle-data/example-vehicle.json, back end
 * stubs/server-data/example-backend.json).
 */
public class CFRConfigurationTest {

    private static final String VIN = "1FMXU2LA0PKA00001";

    private BackendServer backend;

    private CommandInvoker invoker;

    @Before
    public void identifyVehicle() throws Exception {
        System.setProperty("fdt.vehicle.data", "stubs/vehicle-data/example-vehicle.json");
        System.setProperty("fdt.vehicle.files", Files.createTempDirectory("vehicles").toString());
        backend = new BackendServer(new File("stubs/server-data/example-backend.json"), 0);
        backend.start();
        System.setProperty(SystemPropertyType.FORD_FDSP_LOCATION.getKey(), backend.getLocation());
        invoker = new DefaultCommandInvoker(null);
        DefaultNotifier notifier = new DefaultNotifier();
        DefaultDeviceConnectionService connections = new DefaultDeviceConnectionService(invoker, notifier);
        invoker.registerReceiver(DeviceConnectionService.class, connections);
        invoker.registerReceiver(VCIService.class, connections);
        invoker.registerReceiver(SessionService.class, new DefaultSessionService());
        VehicleModelClient vehicleModel = new VehicleModelClient();
        DefaultVehicleService vehicles = new DefaultVehicleService(vehicleModel);
        invoker.registerReceiver(VehicleService.class, vehicles);
        invoker.registerReceiver(VehicleIDService.class,
                new VehicleIdentificationService(vehicles, vehicleModel, invoker, notifier));
        List<VCIDevice> devices = invoker.invoke(new GetInstalledVCIDevices());
        invoker.invoke(new ConnectToVci(devices.get(0), false));
        invoker.invoke(new SelectVehicle(VIN));
        invoker.invoke(new PerformVehicleIDProcess(VIN, true));
        CommandHelper.initialize(invoker);
    }

    @After
    public void stopBackend() throws Exception {
        CommandHelper.initialize(null);
        backend.stop();
    }

    @Test
    public void theSelectionIsWrittenAsTheRecorderConfiguration() throws Exception {
        Module pcm = new Module(0x7E0, "PCM");
        CFRImpl cfr = new CFRImpl();
        cfr.setSelectedModules(Arrays.asList(pcm));
        cfr.setSelectedSignals(Arrays.asList(
                new Signal(1, 0xDD01, "ODO", 0, 15, "GGDS", pcm, null, "Odometer", null),
                new Signal(2, 0xF405, "ECT", 0, 7, "GGDS", pcm, null, "Coolant temperature", null)));
        cfr.setCaptureSettings(new CFRCaptureSettings(CFRCaptureDuration.eCFR, 10));

        cfr.createConfigData();

        String folder = invoker.invoke(new GetCfrDataDirectory());
        List<String> lines = Files.readAllLines(Paths.get(folder, cfr.getCurrentCfrId().getDirectoryName(), "cfr_data"),
                StandardCharsets.UTF_8);
        assertEquals("STARTCONFIG", lines.get(0));
        assertEquals("VIN: " + VIN, lines.get(1));
        assertTrue(lines.contains("TIMES,10,20,60"));
        assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.startsWith("DATA,ODO,0xDD01,")));
        assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.startsWith("DATA,ECT,0xF405,")));
        assertEquals("ENDCONFIG", lines.get(lines.size() - 1));
    }
}
