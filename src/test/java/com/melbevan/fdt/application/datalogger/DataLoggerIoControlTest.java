/*
 * Runs IO control on a PCM output through the data logger's live display, against the simulated
 * vehicle and a local BackendServer whose key service the test writes to. setUp starts the back
 * end before the data logger, gives the vehicle service a fresh file directory, selects the VIN
 * and keeps its module at node 0x7E0. The test first checks the commands listed for that module.
 * It then selects one signal on a separately built PCM module, waits for its converters, and opens
 * the session and the live display. Last, it enters commanded mode twice, once with a key the
 * module refuses and once with one it accepts.
 */
package com.melbevan.fdt.application.datalogger;

import static org.junit.Assert.assertEquals;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.MapVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.MapWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.BidiArgument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.StaticArgument;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.datalogger.listener.ParameterSelectListener;
import com.melbevan.fdt.application.datalogger.livedisplay.LiveDisplay;
import com.melbevan.fdt.application.datalogger.livedisplay.iocontrol.LiveDisplayOutputStateControlCommandReceiver;
import com.melbevan.fdt.hmi.core.CorePlatform;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.datalogger.DataLoggerApplicationView;
import com.melbevan.fdt.hmi.datalogger.DataLoggerHmiApplication;
import com.melbevan.fdt.hmi.host.popups.BasePopup;
import com.melbevan.fdt.hmi.host.popups.PopupManager;
import com.melbevan.fdt.hmi.tools.common.MultiSignal;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.VehicleService;
import com.melbevan.otx.services.vehicle.dflt.DefaultVehicleService;
import com.melbevan.otx.services.vehicle.model.Command;
import com.melbevan.otx.services.vehicle.model.MDLItem;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Parameter;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.service.vehicle.topology.node.NetworkType;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import simulation.server.BackendServer;

/**
 * IO control from the data logger's live display, against the simulated vehicle and the back-end
 * stand-in: the PCM's commands come from its MDX, and an output is commanded with security access
 * level 3, the key for the PCM's seed coming from the key service.
 */
public class DataLoggerIoControlTest {

    /**
     * VIN selected in the vehicle service; its vehicle data supplies the PCM module used for the
     * command list.
     */
    private static final String VIN = "1FMXU2LA0PKA00001";

    /**
     * Started before each test and stopped after it, so every test gets its own server.
     */
    private BackendServer backend;

    /**
     * Built by DataLoggerLiveReadTest.startDataLogger, which also connects the VCI and takes the
     * application baton.
     */
    private DataLoggerImpl dataLogger;

    /**
     * Stays null if the selected vehicle has no module at 0x7E0; if several match, the last one
     * wins.
     */
    private Module pcm;

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer(new File("stubs/server-data/example-backend.json"), 0);
        backend.start();
        // Set before the data logger starts so that anything read during the start already sees
        // this back end's location.
        System.setProperty(SystemPropertyType.FORD_FDSP_LOCATION.getKey(), backend.getLocation());
        dataLogger = DataLoggerLiveReadTest.startDataLogger();
        // A fresh temporary directory on each run, set before the vehicle service below is built.
        System.setProperty("fdt.vehicle.files", Files.createTempDirectory("vehicles").toString());
        DefaultVehicleService vehicles = new DefaultVehicleService();
        // Registered as the receiver of VehicleService commands, so commands sent through the
        // shared invoker reach this instance.
        CommandHelper.getCommandInvoker().registerReceiver(VehicleService.class, vehicles);
        vehicles.selectVehicle(VIN);
        for (Module module : vehicles.getVehicleData().getModules()) {
            if (module.getNodeAddress() == 0x7E0) {
                pcm = module;
            }
        }
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void aPcmCommandIsListedAndAnOutputIsCommandedWithSecurityAccess() throws Exception {
        // The command list comes from the PCM's MDX through the running data logger's application.
        List<Command> commands = Common.getModuleCommands(pcm, dataLogger.getApplication());
        List<String> ids = new ArrayList<>();
        for (Command command : commands) {
            // Each command becomes "name in hex:signal id:lsb", so both the order and the bit
            // position are compared.
            ids.add(Integer.toHexString(command.getName()) + ":" + command.getSignalId() + ":" + command.getLsb());
        }
        // Both outputs share command 0x4C20 and differ only by their lsb, 0 and 1.
        assertEquals(Arrays.asList("4c20:FAN_LOW:0", "4c20:FAN_HIGH:1"), ids);

        // the fuel pump output of a GGDS PCM whose live display runs in the extended session
        Module ggds = new Module(null, "PCM", "PCM", null, 0x7E0, "GGDS", true);
        ggds.setNetworkType(NetworkType.HS_CAN);
        // The entry-session parameter tells the live display which session to run in, as the
        // comment above describes.
        ggds.setParameters(Collections.singletonList(new Parameter("DATALOGGER_ENTRY_SESSION", "STRING", "03")));
        // Same node 0x7E0, DID 0x4C11, name FP and bits 0 to 7 as the SignalId built below, so the
        // receiver can match the two.
        Signal pump = new Signal(0, 0x4C11, "FP", 0, 7, "GGDS", ggds,
                Collections.singletonList(new Parameter("DATALOGGER_SIGNAL_TYPE", "STRING", "READ")), "FP", null);
        dataLogger.setSelectedModules(Arrays.asList(ggds));
        dataLogger.setValidatedSignals(Arrays.asList(pump));
        // Setting the value fires ParameterSelectListener, just as a selection on the parameter
        // select screen would.
        GuardedValue<ListWrapper<MDLItem>> selected = new GuardedValue<>();
        selected.addValueChangeListener(new ParameterSelectListener(dataLogger));
        selected.setValue(new ListWrapper<MDLItem>(Arrays.<MDLItem>asList(pump)));
        // the converters are made on a worker thread, which clears itself once the list is set
        Thread converters = dataLogger.getConverterThread();
        // A null thread means the converters are already done; otherwise wait at most ten seconds
        // so a stuck worker cannot hang the test.
        if (converters != null) {
            converters.join(10_000);
        }
        // The session has to exist before openLiveDisplay, whose DATA_BUFFER argument reads its
        // stream.
        dataLogger.createSession(new HashMap<>());
        openLiveDisplay();

        LiveDisplayOutputStateControlCommandReceiver receiver =
                new LiveDisplayOutputStateControlCommandReceiver(new LiveDisplay(dataLogger));
        // Mirrors the pump signal's node, DID, name and bit range.
        SignalId pumpId = new SignalId(0x7E0, 0x4C11, "FP", 0, 7);
        // the key service answers a key the PCM refuses: the enter reports the module's code
        putKey("000001");
        // With the refused key the call returns the module's code 0x35.
        assertEquals(0x35, receiver.enterCommandedMode(pumpId, ByteCollection.parse("01"), new ArrayList<MDLItem>(), null));
        putKey("5C4B3A");
        // Storing the accepted key turns the same call into 0, so the receiver asks the key
        // service again on each attempt instead of keeping the first key.
        assertEquals(0, receiver.enterCommandedMode(pumpId, ByteCollection.parse("01"), new ArrayList<MDLItem>(), null));
        // Stops the comms session the test opened; the back end is stopped separately in tearDown.
        dataLogger.stopCommsSession();
    }

    /** The live display screen, with the arguments the data logger's live display opens it with. */
    private void openLiveDisplay() throws Exception {
        // the host frame's popup manager, which the live display's busy screens open through
        Shell host = new Shell(CorePlatform.startDisplay());
        // Installed before the view is set up, since the live display's busy screens open through
        // this manager.
        BasePopup.setPopupManager(new PopupManager(host, host, null));
        DataLoggerApplicationView view = DataLoggerApplicationView.getSingleton(false);
        DataLoggerHmiApplication application = new DataLoggerHmiApplication();
        application.setHmiApplicationManager(new HmiApplicationManager(getClass().getClassLoader()));
        view.setHmiApplication(application);
        // laid out as the host's window lays out the tool
        view.getShell().setLayout(new FillLayout());
        view.getShell().setSize(1280, 800);
        view.getShell().open();
        // Each argument is built from the data logger's current state, so this needs the
        // converters and the session made beforehand.
        view.showLiveDisplayPage(new Screen("DATA_LOGGER_LIVE_DISPLAY"), new Argument<?>[] {
            new BidiArgument<>("SIGNALS", new ListVariable<>(MultiSignal.class, new ListWrapper<>(dataLogger.getMultiSignals()))),
            new BidiArgument<>("CONFIGMAP", new MapVariable<>(new MapWrapper<>(dataLogger.getSignalConfigMap()))),
            new BidiArgument<>("DATA_BUFFER", new StreamVariable(new StreamWrapper<>(dataLogger.getSession().createStream()))),
            new StaticArgument<>("CONVERTERS", new GuardedValue<>(dataLogger.getConvertersListWrapper()))});
    }

    /** The key the back end's key service gives for the PCM's level 3 seed. */
    private void putKey(String key) throws Exception {
        // The path names node 7E0, level SECURITY_03 and the seed the PCM is expected to send; a
        // later PUT replaces the key for that seed.
        HttpURLConnection put = (HttpURLConnection) new URL(backend.getLocation() + "/security/keys/7E0/SECURITY_03/3A4B5C")
                .openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        // The JSON body carries only securityKey, written as UTF-8.
        put.getOutputStream().write(("{\"securityKey\": \"" + key + "\"}").getBytes("UTF-8"));
        // getResponseCode sends the request, and anything but 200 fails before the enter is tried.
        assertEquals(200, put.getResponseCode());
    }
}
