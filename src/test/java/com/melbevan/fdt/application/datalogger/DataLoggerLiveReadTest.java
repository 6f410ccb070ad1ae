/*
 * Starts the data logger the way the host does and checks two things: that signals chosen on two
 * modules are read from the simulated vehicle, and that the host's exclusive lock ends once the
 * data logger has the focus back. startDataLogger brings up the display, the platform, a connected
 * VCI, the application baton, the view and a DataLoggerImpl over DefaultComms, and
 * DataLoggerIoControlTest reuses it. registerTestMdx puts a top-ranked MdxService proxy in the
 * platform so that each module's description comes from a test MDX file. The live read selects the
 * signals, creates a session and a stream, plays it, and polls the stream for up to ten seconds.
 */
package com.melbevan.fdt.application.datalogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.fdt.application.datalogger.listener.ParameterSelectListener;
import com.melbevan.fdt.comms.impl.DefaultComms;
import com.melbevan.fdt.comms.impl.helper.DefaultCommsHelper;
import com.melbevan.fdt.comms.impl.helper.ResourceHelper;
import com.melbevan.fdt.application.datalogger.livedisplay.LiveDisplay;
import com.melbevan.fdt.application.datalogger.livedisplay.LiveDisplayAcquisitionControlCommandReceiver;
import com.melbevan.fdt.hmi.core.CorePlatform;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManagerListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.datalogger.DataLoggerApplicationView;
import com.melbevan.fdt.hmi.datalogger.DataLoggerHmiApplication;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;
import com.melbevan.otx.api.complextool.NodeInfoService;
import com.melbevan.otx.api.complextool.dflt.DefaultNodeInfoService;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.ApplicationService;
import com.melbevan.otx.services.application.model.ApplicationBuilder;
import com.melbevan.otx.services.deviceconnection.DeviceConnectionService;
import com.melbevan.otx.services.mdx.MdxHelper;
import com.melbevan.otx.services.mdx.MdxService;
import com.melbevan.otx.services.deviceconnection.command.ConnectToVci;
import com.melbevan.otx.services.deviceconnection.dflt.DefaultDeviceConnectionService;
import com.melbevan.otx.services.notifier.DefaultNotifier;
import com.melbevan.otx.services.vci.VCIService;
import com.melbevan.otx.services.vci.command.GetInstalledVCIDevices;
import com.melbevan.otx.services.vehicle.VehicleService;
import com.melbevan.otx.services.vehicle.dflt.DefaultVehicleService;
import com.melbevan.otx.services.vehicle.model.MDLItem;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Parameter;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

/**
 * The data logger's live read through its own code, as the host starts it: the signals chosen on
 * the parameter select screen (two modules) become single-rate reads, the data logger's session
 * over them is played, and the values the simulated vehicle's data file holds arrive. When the
 * focus comes back to the data logger, the host's other tools are not left locked.
 */
public class DataLoggerLiveReadTest {

    @Test
    public void selectedSignalsOfTwoModulesAreReadFromTheVehicle() throws Exception {
        DataLoggerImpl dataLogger = startDataLogger();
        // Must run before the selection so the signals' modules resolve against the test MDX
        // files.
        registerTestMdx();
        List<Parameter> read = Collections.singletonList(new Parameter("DATALOGGER_SIGNAL_TYPE", "STRING", "READ"));
        // Bits 0 to 7 make one byte, matching the single byte expected for 0xF405.
        Signal coolant = new Signal(0, 0xF405, "ECT", 0, 7, "GGDS", new Module(0x7E0, "PCM"), read, "ECT", null);
        // Bits 0 to 79 span 80 bits, that is ten bytes, matching the ten bytes expected for
        // 0xF188.
        Signal partNumber = new Signal(0, 0xF188, "SW_PN", 0, 79, "GGDS", new Module(0x726, "BCM"), read, "PN", null);
        dataLogger.setValidatedSignals(Arrays.asList(coolant, partNumber));
        GuardedValue<ListWrapper<MDLItem>> selected = new GuardedValue<>();
        selected.addValueChangeListener(new ParameterSelectListener(dataLogger));
        // Setting the list fires ParameterSelectListener, which turns the READ signals into
        // single-rate reads.
        selected.setValue(new ListWrapper<MDLItem>(Arrays.asList(coolant, partNumber)));
        // Checks order too: coolant first, then the part number.
        assertEquals(Arrays.asList(coolant, partNumber), dataLogger.getSingleRateSignals());

        dataLogger.createSession(new HashMap<>());
        // The stream is opened before play so it is already there when the first samples arrive.
        Stream<DaqEvent> stream = dataLogger.getSession().createStream();
        // play must report success; otherwise no samples would come and the loop below would run
        // until its deadline.
        assertTrue(new LiveDisplayAcquisitionControlCommandReceiver(new LiveDisplay(dataLogger)).play());
        Map<Integer, String> values = new HashMap<>();
        // Ends once both DIDs have a value or ten seconds have passed, so a silent vehicle makes
        // the asserts fail instead of hanging.
        for (long end = System.currentTimeMillis() + 10_000; values.size() < 2 && System.currentTimeMillis() < end;) {
            // Reads only what is available, so the loop never blocks on an empty stream.
            DaqEvent event = stream.getAvailable() > 0 ? stream.read() : null;
            if (event instanceof VehicleCommsSample) {
                VehicleCommsSample sample = (VehicleCommsSample) event;
                for (CommsSignal signal : sample.getSignals()) {
                    // Keyed by DID number; a later sample for the same DID overwrites the earlier
                    // value.
                    values.put(signal.getDid().getNumber(), sample.getRawValue(signal).toString());
                }
            } else if (event == null) {
                // Events of other types are skipped without a pause; only an empty stream waits 50
                // ms.
                Thread.sleep(50);
            }
        }
        // Runs before the asserts, so the session is stopped whether or not the values arrived.
        dataLogger.stopCommsSession();
        assertEquals("[5A]", values.get(0xF405));
        assertEquals("[4A,58,37,45,31,34,41,30,30,30]", values.get(0xF188));
    }

    @Test
    public void theHostIsNoLongerLockedToTheDataLoggerOnceItHasTheFocusBack() throws Exception {
        DataLoggerImpl dataLogger = startDataLogger();
        // the vehicle service, no vehicle chosen yet
        System.setProperty("fdt.vehicle.files", Files.createTempDirectory("vehicles").toString());
        // A vehicle service is registered, but no vehicle is selected.
        CommandHelper.getCommandInvoker().registerReceiver(VehicleService.class, new DefaultVehicleService());
        // the host's application manager, which locks the other tools' tabs while the data logger
        // is exclusive
        Boolean[] exclusive = {null};
        HmiApplicationManager manager = new HmiApplicationManager(getClass().getClassLoader());
        // Records the last exclusive change: true for applicationMakeExclusive, false for any
        // other method whose name ends in Exclusive; null means none happened.
        manager.addApplicationManagerListener((HmiApplicationManagerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HmiApplicationManagerListener.class}, (proxy, method, args) -> {
                    if (method.getName().endsWith("Exclusive")) {
                        exclusive[0] = "applicationMakeExclusive".equals(method.getName());
                    }
                    // getPriority gets 0 and every other listener method gets null.
                    return "getPriority".equals(method.getName()) ? 0 : null;
                }));
        DataLoggerHmiApplication application = new DataLoggerHmiApplication();
        application.setHmiApplicationManager(manager);
        // The view must point at this application so that the data logger's focus handling reaches
        // the manager above.
        DataLoggerApplicationView.getSingleton(false).setHmiApplication(application);
        // the focus comes back to the data logger, which still holds the baton
        dataLogger.startService();
        // FALSE means the last exclusive change released the lock instead of making the data
        // logger exclusive.
        assertEquals(Boolean.FALSE, exclusive[0]);
    }

    /** Registers the test vehicle's MDX descriptions, ahead of the platform's MDX service. */
    static void registerTestMdx() throws Exception {
        // Integer.MAX_VALUE as the OSGi service ranking makes this proxy the one a
        // getServiceReference lookup for MdxService returns ahead of the platform's own.
        CorePlatform.start().registerService(MdxService.class, (MdxService) Proxy.newProxyInstance(MdxService.class.getClassLoader(),
                new Class<?>[] {MdxService.class}, (p, method, args) -> {
                    // Each call is expected to pass the node address as its first argument; 0x7E0
                    // gets the PCM file and any other node gets the BCM file.
                    String file = (Integer) args[0] == 0x7E0 ? "src/test/resources/mdx/dl-pcm.mdx"
                            : "src/test/resources/mdx/dl-bcm.mdx";
                    // getMdxReference returns the path; any other method returns a new MdxHelper
                    // over the freshly parsed file, so nothing is cached between calls.
                    return "getMdxReference".equals(method.getName()) ? file : new MdxHelper(file, DefaultNodeInfoService
                            .xmlResolver(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file))));
                }), new Hashtable<String, Object>(Collections.singletonMap(Constants.SERVICE_RANKING, Integer.MAX_VALUE)));
    }

    /**
     * Starts the data logger as the host does, over the simulated VCI and vehicle: the platform
     * with the VCI connected, the data logger holding the baton, its view, and a data logger over
     * the comms service as 036's Activator makes it.
     */
    static DataLoggerImpl startDataLogger() throws Exception {
        // The display comes up first, ahead of the shells created below.
        Display display = CorePlatform.startDisplay();
        BundleContext context = CorePlatform.start();
        // Points the platform at the simulated vehicle's data file.
        System.setProperty("fdt.vehicle.data", "stubs/vehicle-data/example-vehicle.json");
        CommandInvoker invoker = context.getService(context.getServiceReference(CommandInvoker.class));
        // CommandHelper must share the platform's invoker, since other code, such as the tests'
        // vehicle service registration, reaches the invoker through CommandHelper.
        CommandHelper.initialize(invoker);
        DefaultDeviceConnectionService devices = new DefaultDeviceConnectionService(invoker, new DefaultNotifier());
        // The same object is registered under both interfaces, so device connection and VCI
        // lookups reach one shared instance.
        context.registerService(DeviceConnectionService.class, devices, new Hashtable<String, Object>());
        context.registerService(VCIService.class, devices, new Hashtable<String, Object>());
        // Connects to the first installed VCI device; the call fails if the list is empty.
        invoker.invoke(new ConnectToVci(invoker.invoke(new GetInstalledVCIDevices()).get(0), false));
        ServiceHelper.setBundleContext(context);
        // Taking the baton for the data logger's application id makes it the tool holding the
        // vehicle.
        invoker.invoke(new com.melbevan.otx.services.application.command.AcquireApplicationBaton(
                new ApplicationBuilder("G1823197").buildComplexToolApplication(), false, null));
        // The view singleton must exist before getSingleton is called in either test class.
        DataLoggerApplicationView.createSingleton(new Shell(display), false, null);

        DataLoggerImpl dataLogger = new DataLoggerImpl();
        dataLogger.setComplexToolApplication(new DataLogger());
        // the comms service over the platform's module services
        dataLogger.setCommsService(new DefaultComms(new DefaultCommsHelper(new ResourceHelper(invoker),
                context.getService(context.getServiceReference(NodeInfoService.class)), invoker)));
        // Returned with its comms service set but no session; callers select signals and create
        // the session themselves.
        return dataLogger;
    }
}
