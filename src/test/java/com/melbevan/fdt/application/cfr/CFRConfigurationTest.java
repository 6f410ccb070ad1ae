package com.melbevan.fdt.application.cfr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.ClassPathFrameworkUtilHelper;
import com.melbevan.fdt.application.cfr.parameterselect.CfrSetup;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.RecordingMetadataHelper;
import com.melbevan.fdt.comms.impl.DefaultComms;
import com.melbevan.fdt.comms.impl.helper.DefaultCommsHelper;
import com.melbevan.fdt.comms.impl.helper.ResourceHelper;
import com.melbevan.fdt.hmi.core.CorePlatform;
import com.melbevan.fdt.hmi.tools.common.CFRCaptureDuration;
import com.melbevan.fdt.hmi.tools.common.CFRCaptureSettings;
import com.melbevan.fdt.services.vcmii.device.Device;
import com.melbevan.fdt.services.vcmii.dflt.VcmiiDeviceManager;
import com.melbevan.otx.api.complextool.ComplexToolService;
import com.melbevan.otx.api.complextool.NodeInfoService;
import com.melbevan.otx.api.complextool.dflt.DefaultComplexToolService;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.DefaultCommandInvoker;
import com.melbevan.otx.services.application.command.AcquireApplicationBaton;
import com.melbevan.otx.services.application.command.ReleaseApplicationBaton;
import com.melbevan.otx.services.application.command.StartApplication;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.ApplicationBuilder;
import com.melbevan.otx.services.deviceconnection.DeviceConnectionService;
import com.melbevan.otx.services.deviceconnection.command.ConnectToVci;
import com.melbevan.otx.services.deviceconnection.dflt.DefaultDeviceConnectionService;
import com.melbevan.otx.services.notifier.DefaultNotifier;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vci.VCIService;
import com.melbevan.otx.services.vci.command.GetInstalledVCIDevices;
import com.melbevan.otx.services.vehicle.VehicleService;
import com.melbevan.otx.services.vehicle.dflt.DefaultVehicleService;
import com.melbevan.otx.services.vehicle.file.ToolType;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Parameter;
import com.melbevan.otx.services.vehicle.model.RangeLimitsType;
import com.melbevan.otx.services.vehicle.model.RecordingMetadata;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.WidgetType;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

import simulation.server.BackendServer;

/**
 * The recorder configuration of a selection (two master list DIDs of the PCM, one with a trigger,
 * the capture times) is written into a new CFR folder of the selected vehicle, and the setup, run
 * as CFR's own flow on the platform against the server stand-in, sends it to the VCI with the
 * comms configuration, the recording metadata and the vehicle model: the VCM II stand-in (stubs/native, on
 * java.library.path) whose storage is a folder of this test.
 */
public class CFRConfigurationTest {

    private static final String VIN = "1FMXU2LA0PKA00001";

    private static final String RECORDER_APP = "Ford.Diagnostics.VcmII.Applications.CustomerFlightRecorder";

    private DefaultVehicleService vehicleService;

    private CommandInvoker invoker;

    private BackendServer backend;

    private ServiceRegistration<VehicleService> registration;

    private ServiceRegistration<ComplexToolService> complexTools;

    private VcmiiDeviceManager deviceManager;

    private Path vci;

    @Before
    public void selectVehicle() throws Exception {
        backend = new BackendServer(new File("stubs/server-data/example-backend.json"), 0);
        backend.start();
        System.setProperty(SystemPropertyType.FORD_FDSP_LOCATION.getKey(), backend.getLocation());
        BundleContext context = CorePlatform.start();
        // as Main hands it on once the framework has started
        ClassPathFrameworkUtilHelper.setSystemBundle(context.getBundle(0));
        System.setProperty("fdt.vehicle.files", Files.createTempDirectory("vehicles").toString());
        vci = Files.createTempDirectory("vci");
        System.setProperty("fdt.vci.files", vci.toString());
        vehicleService = new DefaultVehicleService();
        registration = context.registerService(VehicleService.class, vehicleService, new Hashtable<String, Object>());
        // the master list signals, as the vehicle services' Activator registers them
        complexTools = context.registerService(ComplexToolService.class, new DefaultComplexToolService(vehicleService),
                new Hashtable<String, Object>());
        invoker = context.getService(context.getServiceReference(CommandInvoker.class));
        vehicleService.selectVehicle(VIN);
        // the simulated vehicle behind the simulated VCI, which the comms session reads through
        System.setProperty("fdt.vehicle.data", "stubs/vehicle-data/example-vehicle.json");
        DefaultDeviceConnectionService connections = new DefaultDeviceConnectionService(invoker, new DefaultNotifier());
        context.registerService(DeviceConnectionService.class, connections, new Hashtable<String, Object>());
        context.registerService(VCIService.class, connections, new Hashtable<String, Object>());
        invoker.invoke(new ConnectToVci(invoker.invoke(new GetInstalledVCIDevices()).get(0), false));
    }

    @After
    public void stopDevices() {
        if (deviceManager != null) {
            deviceManager.stopDeviceManager();
        }
        registration.unregister();
        complexTools.unregister();
        ClassPathFrameworkUtilHelper.setSystemBundle(null);
        backend.stop();
    }

    @Test
    public void theSelectionIsWrittenToTheRecorderOnTheVci() throws Exception {
        // the CFR tool holding the baton, as the host starts it
        Application application = new ApplicationBuilder("G1906413").buildComplexToolApplication();
        application.setMoidref("G1906413");
        invoker.invoke(new StartApplication(application));
        invoker.invoke(new AcquireApplicationBaton(application, false, null));
        CFRImpl cfr = new CFRImpl();
        cfr.setTestFlag(true);
        cfr.setComplexToolApplication(new CFR());
        BundleContext context = CorePlatform.start();
        cfr.setCommsService(new DefaultComms(new DefaultCommsHelper(new ResourceHelper(invoker),
                context.getService(context.getServiceReference(NodeInfoService.class)), invoker)));
        // a recording that starts when the engine speed goes above 3000 rpm
        Map<SignalId, SignalLiveDisplayConfiguration> triggers = new HashMap<>();
        triggers.put(new SignalId(0x7E0, 0xF40C, "RPM", 0, 15), new SignalLiveDisplayConfiguration(WidgetType.DIGITAL,
                0, 0, 0, 8000, false, RangeLimitsType.UPPER, 0, 3000, false, 0, false, null, null, null));
        cfr.setSignalConfigMap(triggers);
        // engine speed and coolant temperature picked (once each) from the master list signals of the vehicle's PCM
        Module pcm = vehicleService.getVehicleData().getModules().get(0);
        List<Signal> selection = new ArrayList<>();
        for (Signal signal : Common.getModuleSignals(pcm, application)) {
            if (Arrays.asList("RPM", "ECT").contains(signal.getSignalId())
                    && selection.stream().noneMatch(picked -> picked.getSignalId().equals(signal.getSignalId()))) {
                selection.add(signal);
            }
        }
        cfr.setSelectedSignals(selection);
        cfr.setCaptureSettings(new CFRCaptureSettings(CFRCaptureDuration.eCFR, 10));

        List<String> config = new ArrayList<>();
        cfr.writeCaptureSettings(config);
        cfr.writeModulesData(new ArrayList<>(Arrays.asList(pcm)), null, config, true);
        cfr.writeDataIntoDisc(config);

        byte[] cfrData = Files.readAllBytes(Paths.get(vehicleService.getCfrDataDirectory(),
                cfr.getCurrentCfrId().getDirectoryName(), "cfr_data"));
        List<String> lines = Arrays.asList(new String(cfrData, StandardCharsets.UTF_8).split("\n"));
        // DATA,<signal>,<DID>,<rapid>,<pinged>,<DID size from the MDX>,<lsb>,<msb>
        // TRIGGER,<signal>,<DID>,<level above>,<limit encoded at the MDX's 1/4 rpm a bit>,0,0
        assertEquals(5, lines.size());
        assertEquals("TIMES,10,20,60", lines.get(0));
        assertEquals("MODULE,PCM,0x7E0,0,0x8F", lines.get(1));
        assertTrue(lines.get(2), lines.get(2).matches("DATA,RPM,0xF40C,0,0,\\d+,0,15"));
        assertTrue(lines.get(3), lines.get(3).matches("DATA,ECT,0xF405,0,0,\\d+,0,7"));
        assertEquals("TRIGGER,RPM,0xF40C,0x8,0x2EE0,0,0", lines.get(4));

        // The recorder app is on the VCI, which still holds a recording of an earlier setup.
        Files.createDirectories(vci.resolve("apps"));
        Files.write(vci.resolve("apps").resolve(RECORDER_APP), "7".getBytes(StandardCharsets.US_ASCII));
        Files.write(vci.resolve("CFRRecording1.dat"), new byte[] {1});
        System.setProperty("selected.device.start", "VCMII");
        deviceManager = new VcmiiDeviceManager(new DefaultCommandInvoker(null));
        deviceManager.startDeviceManager();
        Device device = deviceManager.listDevices().get(0);
        device.connect();

        // The setup as CFR runs it: the comms configuration and the recording metadata made, the
        // VCI cleared and the four files written, the recorder set to start by itself.
        cfr.getDeviceComms().setVciDevice(device);
        new CfrSetup(cfr).run();
        invoker.invoke(new ReleaseApplicationBaton(application));
        assertFalse(Files.exists(vci.resolve("CFRRecording1.dat")));
        assertArrayEquals(cfrData, Files.readAllBytes(vci.resolve("cfr_data")));
        ObjectMapper json = new ObjectMapper();
        assertEquals(json.readTree(new File("stubs/server-data/example-backend.json")).get("/vehicles/" + VIN),
                json.readTree(vci.resolve("vehicle_model").toFile()));
        String[] written = vci.toFile().list((dir, name) -> name.startsWith(VIN + "_"));
        // the metadata and the configuration may be stamped a second apart: .cjson first
        Arrays.sort(written, Comparator.comparing((String name) -> name.endsWith(".csav")));
        assertEquals(2, written.length);
        assertTrue(written[0], written[0].matches(VIN + "_\\d{8}_\\d{6}_REC0\\.cjson"));
        assertTrue(written[1], written[1].matches(VIN + "_\\d{8}_\\d{6}_REC0\\.csav"));
        JsonNode metadata = json.readTree(vci.resolve(written[0]).toFile());
        assertEquals(written[1], metadata.get("commsConfigurationFileName").asText());
        assertEquals(VIN, metadata.get("vin").get("vin").asText());
        // still kept after the setup for the upload, which finds it by the configuration's name
        Set<RecordingMetadata> stored = new HashSet<>();
        RecordingMetadataHelper.loadMetadataWithVin(ToolType.CFR, stored, VIN, null);
        assertEquals(written[1], stored.iterator().next().getCommsConfigurationFileName());
        // with the trigger, kept on the master list signal of the vehicle's PCM
        Map.Entry<Signal, SignalLiveDisplayConfiguration> trigger = stored.iterator().next()
                .getLiveDisplayConfiguration().getSignalLiveDisplayConfigurations().entrySet().iterator().next();
        assertEquals(0xF40C, trigger.getKey().getName());
        assertEquals(RangeLimitsType.UPPER, trigger.getValue().getTriggerType());
        assertEquals(3000, trigger.getValue().getUpperLimit(), 0);
    }

    @Test
    public void aNotEqualTriggerOnAMultiBitEnumeratedSignalIsWrittenInHex() throws Exception {
        Application application = new ApplicationBuilder("G1906413").buildComplexToolApplication();
        application.setMoidref("G1906413");
        invoker.invoke(new StartApplication(application));
        CFRImpl cfr = new CFRImpl();
        cfr.setComplexToolApplication(new CFR());
        // the park state (the PCM's MDX: DID 0x1E1F, bits 0 to 7, enumerated), recording when it is not 2
        Map<SignalId, SignalLiveDisplayConfiguration> triggers = new HashMap<>();
        triggers.put(new SignalId(0x7E0, 0x1E1F, "TR_PRK", 0, 7), new SignalLiveDisplayConfiguration(WidgetType.DIGITAL,
                0, 0, 0, 2, false, RangeLimitsType.UPPER, 0, 0, false, 2, true, null, null, null));
        cfr.setSignalConfigMap(triggers);
        Module pcm = vehicleService.getVehicleData().getModules().get(0);
        List<String> config = new ArrayList<>();
        cfr.writeDataForTriggerSignal(new Signal(0, 0x1E1F, "TR_PRK", 0, 7, "GGDS", pcm,
                Arrays.asList(new Parameter("UNITS_GROUP", "String", "Status")), "Park", null), config);
        assertEquals(Arrays.asList("TRIGGER,TR_PRK,0x1E1F,0x5,0x02,0x02,0\n"), config);
    }
}
