/*
 * Exercises the clutch circuit leak tool in parts and end to end. It covers IO control of a clutch
 * over a proxied PCM that logs each controller call, the pass or fail judgement from seeded
 * pressure averages, and a full recorded run over a simulated vehicle generated from JSON. It also
 * covers a recording that fails to load, vehicle-history logging across two runs, and the
 * vehicle-line gate shown in a popup. Most tests build the tool through tool(); IO-control tests
 * use connected(), whose proxies write to the shared calls list and read the refuse flags at each
 * call. Private members are reached by reflection.
 */
package com.melbevan.fdt.application.transmissionclutch.circuitleaktest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.etis.jaxb.beans.JAXBSerialisable;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.DidNameAndResultType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.TransmissionClutchCircuitLeakTestResultType;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.etis.runtime.services.vehicle.comms.core.Time;
import com.melbevan.fdt.application.PlaybackBench;
import com.melbevan.fdt.comms.impl.DefaultComms;
import com.melbevan.fdt.comms.impl.helper.DefaultCommsHelper;
import com.melbevan.fdt.comms.impl.helper.ResourceHelper;
import com.melbevan.fdt.hmi.transmissionclutch.common.helper.LiveDisplaySignalConfig;
import com.melbevan.fdt.hmi.transmissionclutch.common.strategy.DetermineTransmissionClutchExecStrategy;
import com.melbevan.fdt.hmi.transmissionclutch.common.recording.Recording;
import com.melbevan.fdt.hmi.transmissionclutch.common.recording.RecordingData;
import com.melbevan.fdt.runtime.dataAcquisition.core.Session;
import com.melbevan.otx.api.complextool.NodeInfoService;
import com.melbevan.otx.api.complextool.dflt.DefaultNodeInfoService;
import com.melbevan.otx.services.application.command.AcquireApplicationBaton;
import com.melbevan.otx.services.deviceconnection.DeviceConnectionService;
import com.melbevan.otx.services.deviceconnection.command.ConnectToVci;
import com.melbevan.otx.services.deviceconnection.dflt.DefaultDeviceConnectionService;
import com.melbevan.otx.services.mdx.MdxHelper;
import com.melbevan.otx.services.mdx.MdxService;
import com.melbevan.otx.services.notifier.DefaultNotifier;
import com.melbevan.otx.services.vci.VCIService;
import com.melbevan.otx.services.vci.command.GetInstalledVCIDevices;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.vehicle.beans.Vehicle;
import com.melbevan.etis.vehicle.beans.VehicleFeatures;
import com.melbevan.etis.vehicle.beans.Vin;
import com.melbevan.fdt.application.SimulatedVehicleSession;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.transmissionclutch.ClutchRecordings;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest.iocontrol.TransmissionClutchLeakTestIOControl;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60.helpers.ProcessTransmissionClutch10r60Signals;
import com.melbevan.fdt.comms.Comms;
import com.melbevan.fdt.comms.DidController;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.CorePlatform;
import com.melbevan.fdt.hmi.host.popups.BasePopup;
import com.melbevan.fdt.hmi.host.popups.PopupManager;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.ApplicationService;
import com.melbevan.otx.services.application.DefaultApplicationService;
import com.melbevan.otx.services.application.model.ApplicationBuilder;
import com.melbevan.otx.services.application.model.Client;
import com.melbevan.otx.services.application.model.ComplexToolApplication;
import com.melbevan.otx.services.appstatus.ApplicationStatusService;
import com.melbevan.otx.services.appstatus.DefaultApplicationStatusService;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.VehicleService;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Parameter;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBElement;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

/**
 * 10R80 clutch circuit leak test through its own code: the clutch pressure commanded by IO control
 * after the extended session and security access; the line pressure averaged from each clutch's
 * recording (probe readings before and while the clutch is commanded) and judged against the
 * thresholds drawn from the pre-ramp pressure.
 */
public class TransmissionClutchLeakTestTest {

    /**
     * The PCM's node address, also used as the "7E0" module key in the generated vehicle data and
     * added to the tool's single-rate nodes.
     */
    private static final int PCM = 0x7E0;

    /** Calls of the PCM's controllers, in order. */
    private final List<String> calls = new ArrayList<>();

    /**
     * When set, the proxied PCM throws FdtCommsException on requestSecurityAccess; the proxy reads
     * it at each call, so it can be set after connected().
     */
    private boolean refuseSecurity;

    /**
     * When set, the proxied PCM throws on createDidController, so no clutch can be commanded; the
     * proxy reads it at each call, which lets a test clear it between two runs on one tool.
     */
    private boolean refuseDid;

    /**
     * Builds a JDK dynamic proxy of one interface that sends every call to the handler; the
     * unchecked cast holds because the proxy implements exactly that interface.
     */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
    }

    /** The tool as its application runs it, once the toolbox has given it the application baton. */
    private static TransmissionClutchLeakTestImpl tool() throws Exception {
        return tool(new TransmissionClutchLeakTestImpl());
    }

    /**
     * Connects the simulated vehicle session, registers a default application service on its
     * invoker and takes the application baton, then attaches a fresh leak test application to the
     * given tool.
     */
    private static TransmissionClutchLeakTestImpl tool(TransmissionClutchLeakTestImpl tool) throws Exception {
        CommandInvoker invoker = SimulatedVehicleSession.connect();
        ApplicationService applications = new DefaultApplicationService(Client.GFDRS);
        invoker.registerReceiver(ApplicationService.class, applications);
        applications.acquireApplicationBaton(new ApplicationBuilder("G2471112").buildComplexToolApplication(), false, null);
        tool.setComplexToolApplication(new TransmissionClutchLeakTest());
        return tool;
    }

    /**
     * Builds a tool whose comms reach a logging PCM: DID controller calls are logged as "name
     * [args]" via Arrays.toString, createDidController as "did " plus the hex DID (0x1E53 gives
     * "did 1e53"), and every other PCM call as "name firstArg".
     */
    private TransmissionClutchLeakTestImpl connected() throws Exception {
        DidController did = proxy(DidController.class, (p, m, a) -> {
            calls.add(m.getName() + " " + Arrays.toString(a));
            return null;
        });
        ModuleController pcm = proxy(ModuleController.class, (p, m, a) -> {
            if ("createDidController".equals(m.getName())) {
                calls.add("did " + Integer.toHexString((Integer) a[0]));
                if (refuseDid) {
                    throw new FdtCommsException("no such DID");
                }
                return did;
            }
            calls.add(m.getName() + " " + a[0]);
            if ("requestSecurityAccess".equals(m.getName()) && refuseSecurity) {
                throw new FdtCommsException("security access refused");
            }
            return null;
        });
        TransmissionClutchLeakTestImpl tool = tool();
        // Every Comms method returns the same PCM proxy, so any module lookup the tool makes
        // reaches it.
        tool.setCommsService(proxy(Comms.class, (p, m, a) -> pcm));
        tool.getSingleRateNodeAdds().add(PCM);
        return tool;
    }

    /**
     * Commands only SSA (DID 0x1E53, bits 0 to 15) through real-comms IO control with a fresh
     * signal processor and returns IO control's result code; the tests see 0 on success, 51 when
     * security access is refused and 100 when no DID controller is given.
     */
    private int commandShiftSolenoidA(TransmissionClutchLeakTestImpl tool) {
        Signal ssa = new Signal(0, 0x1E53, "SSA_AMP", 0, 15, "GGDS", new Module(PCM, "PCM"), null, "SSA", null);
        return new TransmissionClutchLeakTestIOControl(tool, tool.getHelper()).enterCommandedModeRealComms(
                Collections.singletonList(ssa), new ProcessTransmissionClutch10r60Signals(null, null, tool, tool.getHelper()),
                true);
    }

    /** The session's configuration and recording files carry the extensions the 10R80's recordings are found by. */
    @Test
    public void theSessionFilesAreNamedForThe10R80() throws Exception {
        // Same setup as tool(), except that the application also gets a moidref and is started
        // before the baton is taken.
        CommandInvoker invoker = SimulatedVehicleSession.connect();
        ApplicationService applications = new DefaultApplicationService(Client.GFDRS);
        invoker.registerReceiver(ApplicationService.class, applications);
        ComplexToolApplication application = new ApplicationBuilder("G2471112").buildComplexToolApplication();
        application.setMoidref("G2471097");
        applications.startApplication(application);
        applications.acquireApplicationBaton(application, false, null);
        // The prefix comes from the execution strategy, so the expected names follow whatever tool
        // type it picks: ".<prefix>sav" then ".<prefix>rec", in that order.
        String prefix = DetermineTransmissionClutchExecStrategy.getStrategy().getToolType().getExtensionPrefix();
        assertEquals(Arrays.asList("." + prefix + "sav", "." + prefix + "rec"),
                new DefaultCommsHelper(new ResourceHelper(invoker), null, invoker).getExtensions());
    }

    @Test
    public void theClutchIsCommandedInTheExtendedSessionOnceUnlocked() throws Exception {
        assertEquals(0, commandShiftSolenoidA(connected()));
        // Order matters: extended session, then security level 3, then the DID controller, and
        // only then the short-term adjustment.
        assertEquals(Arrays.asList("enterDiagnosticSession EXTENDED", "requestSecurityAccess LEVEL_3", "did 1e53",
                "shortTermAdjustment [[03,FC], []]"), calls);

        calls.clear();
        // With security refused, only the session and security entries are logged: the throw ends
        // the run before any DID controller is asked for, and the code is 51.
        refuseSecurity = true;
        assertEquals(51, commandShiftSolenoidA(connected()));
        assertEquals(2, calls.size());
    }

    /** A clutch whose DID the PCM gives no controller for is reported failed, not commanded. */
    @Test
    public void aClutchWithoutADidControllerIsReportedFailed() throws Exception {
        refuseDid = true;
        TransmissionClutchLeakTestImpl tool = connected();
        Signal ssb = new Signal(0, 0x1E54, "SSB_AMP", 0, 15, "GGDS", new Module(PCM, "PCM"), null, "SSB", null);
        TransmissionClutchLeakTestIOControl ioControl = new TransmissionClutchLeakTestIOControl(tool, tool.getHelper());
        // The DID lookup throws, so the clutch is not commanded and the run returns 100.
        assertEquals(100, ioControl.enterCommandedModeRealComms(Collections.singletonList(ssb),
                new ProcessTransmissionClutch10r60Signals(null, null, tool, tool.getHelper()), true));
        // The first result entry joins its DID value and result, giving "100 FAIL".
        assertEquals("100 FAIL", ioControl.getIOControlVHResultType().get(0).getDidValue() + " "
                + ioControl.getIOControlVHResultType().get(0).getResult());
    }

    /** A run that commands no clutch, as no sample has come yet, returns no code of the failed run before it. */
    @Test
    public void aRunThatCommandsNoClutchReturnsNoEarlierFailure() throws Exception {
        refuseDid = true;
        TransmissionClutchLeakTestImpl tool = connected();
        List<Signal> ssb = Collections.singletonList(
                new Signal(0, 0x1E54, "SSB_AMP", 0, 15, "GGDS", new Module(PCM, "PCM"), null, "SSB", null));
        ProcessTransmissionClutch10r60Signals samples = new ProcessTransmissionClutch10r60Signals(null, null, tool, tool.getHelper());
        TransmissionClutchLeakTestIOControl ioControl = new TransmissionClutchLeakTestIOControl(tool, tool.getHelper());
        // The first run fails at the DID lookup with 100.
        assertEquals(100, ioControl.enterCommandedModeRealComms(ssb, samples, true));
        refuseDid = false;
        // The same IO control and processor are run again with the DID allowed; it must return 0,
        // not the 100 left over from the earlier run.
        assertEquals(0, ioControl.enterCommandedModeRealComms(ssb, samples, false));
    }

    @Test
    public void aClutchPassesOnlyWhenItsAppliedPressureExceedsItsThreshold() throws Exception {
        TransmissionClutchLeakTestImpl tool = tool();
        Map<String, Double> averages = tool.getRecordingLoader().getAveragePressureMap();
        // Seeds 500 as every clutch's pre-ramp average, so each threshold is the listed fraction
        // of 500.
        for (String solenoid : new String[] {"SSA", "SSB", "SSC"}) {
            averages.put("preRamp" + solenoid + "_AMPValue", 500.0);
        }
        // thresholds 0.70, 0.76 and 0.67 of the SSA pre-ramp average: 350, 380, 335
        averages.put("appliedSSA_AMPValue", 351.0);
        // 380 equals SSB's threshold, and the expected fail shows that equality is not enough: the
        // applied average must be strictly above.
        averages.put("appliedSSB_AMPValue", 380.0);
        averages.put("appliedSSC_AMPValue", 300.0);
        // handleCalculation is private, so the test reaches it by reflection and invokes it with
        // the A-to-C line pressure id.
        Method calculation = TransmissionClutchLeakTestImpl.class.getDeclaredMethod("handleCalculation", String.class);
        calculation.setAccessible(true);
        calculation.invoke(tool, "line_pressure_A_C");
        Map<String, Double> result = tool.getOutputCalculationValue();
        // The output holds 1.0 for a clutch that passed and 0.0 for one that failed.
        assertEquals(Arrays.asList(1.0, 0.0, 0.0), Arrays.asList(result.get("SSA"), result.get("SSB"), result.get("SSC")));
    }

    /**
     * The test as the tool runs it over the simulated vehicle and its probe: the tool's session
     * reads the commanded clutches from the PCM and the line pressure live from the measurement
     * module, records each clutch's turn, and its loader averages the pressure from each recording
     * file. A and C hold their pressure once commanded, B leaks.
     */
    @Test(timeout = 90_000)
    public void aClutchThatHoldsPressurePassesAndOneThatLeaksFails() throws Exception {
        CommandInvoker invoker = PlaybackBench.start();
        BundleContext context = CorePlatform.start();
        // Registered at the highest service ranking so that this MdxService is the one looked up;
        // getMdxReference returns the file path and every other method returns a new MdxHelper
        // over the parsed file.
        context.registerService(MdxService.class, (MdxService) Proxy.newProxyInstance(MdxService.class.getClassLoader(),
                new Class<?>[] {MdxService.class}, (p, method, args) -> {
                    String file = "src/test/resources/mdx/clutch-pcm.mdx";
                    return "getMdxReference".equals(method.getName()) ? file : new MdxHelper(file, DefaultNodeInfoService
                            .xmlResolver(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file))));
                }), new Hashtable<String, Object>(Collections.singletonMap(Constants.SERVICE_RANKING, Integer.MAX_VALUE)));
        // Applied pressures of 95, 50 and 95 psi against a 100 psi pre-ramp: B drops by half and
        // is the clutch expected to fail.
        System.setProperty("fdt.vehicle.data", clutchVehicle(new double[] {95, 50, 95}).getPath());
        // One device connection service is registered under both interfaces, and the tool connects
        // to the first installed VCI it reports.
        DefaultDeviceConnectionService devices = new DefaultDeviceConnectionService(invoker, new DefaultNotifier());
        context.registerService(DeviceConnectionService.class, devices, new Hashtable<String, Object>());
        context.registerService(VCIService.class, devices, new Hashtable<String, Object>());
        invoker.invoke(new ConnectToVci(invoker.invoke(new GetInstalledVCIDevices()).get(0), false));
        ServiceHelper.setBundleContext(context);
        invoker.invoke(new AcquireApplicationBaton(new ApplicationBuilder("G2471112").buildComplexToolApplication(), false, null));
        // The probe's signal id gets the psi converter; every other signal gets the
        // commanded-state converter.
        TransmissionClutchLeakTestImpl tool = new TransmissionClutchLeakTestImpl() {
            @Override
            public Converter<?> getConverter(String signalId) {
                return ClutchRecordings.PVT.getSignalId().equals(signalId) ? ClutchRecordings.PSI
                        : ClutchRecordings.COMMANDED_STATE;
            }
        };
        tool.setComplexToolApplication(new TransmissionClutchLeakTest());
        // the provider the tool makes over the PCM's clutch signals and the probe
        Field provider = TransmissionClutchLeakTestImpl.class.getDeclaredField("signalProvider");
        provider.setAccessible(true);
        provider.set(tool, ClutchRecordings.SIGNALS);
        tool.setCommsService(new DefaultComms(new DefaultCommsHelper(new ResourceHelper(invoker),
                context.getService(context.getServiceReference(NodeInfoService.class)), invoker)));
        // A single live display configuration is registered and made current, so the session has a
        // known configuration to record under.
        LiveDisplayConfiguration turn = new LiveDisplayConfiguration("Clutch turn", "", "", "", "", 4, 0, new HashMap<>());
        LiveDisplaySignalConfig.setAllConfigs(new HashSet<>(Collections.singleton(turn)));
        LiveDisplaySignalConfig.setCurrentDescription(turn.getDescription());
        // A, B and C are the single-rate signals the session reads from the PCM.
        for (String solenoid : new String[] {"A", "B", "C"}) {
            tool.getSingleRateSignals().add(ClutchRecordings.SOLENOIDS.get(solenoid));
        }

        tool.createSession(new HashMap<>());
        Session session = tool.getSession();
        // Captured before the session starts; the recorded files are later read back against this
        // configuration.
        String baseConfiguration = tool.getCommsService().retrieveCurrentConfiguration();
        session.startSession();
        long start = System.currentTimeMillis();
        List<File> recorded = new ArrayList<>();
        for (int turnNumber = 0; turnNumber < 3; turnNumber++) {
            // Waits until 100 ms into the turn. With 4000 ms turns, turn 1 starts recording at
            // 4100 ms.
            Thread.sleep(Math.max(0, start + CLUTCH_TURN_MS * turnNumber + 100 - System.currentTimeMillis()));
            String name = "clutch" + turnNumber;
            // Records for 200 ms less than a turn, so turn 1 ends at 7900 ms, inside its turn. The
            // vehicle commands turn 1's clutch at 5000 ms, so each file holds about 900 ms before
            // the command and the applied pressure after it.
            session.record(name, null, new Time(CLUTCH_TURN_MS - 200, TimeUnit.MILLISECONDS));
            // Waits for the turn's end, so the next turn's recording cannot overlap this one.
            Thread.sleep(Math.max(0, start + CLUTCH_TURN_MS * (turnNumber + 1) - System.currentTimeMillis()));
            recorded.add(new File(session.getConfiguration().getRecordingDirectory(),
                    name + session.getConfiguration().getRecordingExtension()));
        }
        session.stopSession();

        // each recording file read back with the configuration the session saved, as the tool's receiver reads it
        LinkedList<Recording> recordings = new LinkedList<>();
        for (File file : recorded) {
            Recording recording = new Recording(new ArrayList<>(), new RecordingData(new ArrayList<>(), new HashMap<>()));
            recording.setStream(tool.getCommsService().getRecordedConfiguration(baseConfiguration).load(file).createStreamView());
            recordings.add(recording);
        }
        // handedOn registers a receiver that gives the loader these recordings in order, one per
        // clutch name, for the A-to-C calculation.
        tool.getRecordingLoader().loadRecordingSignals(Arrays.asList("SSA_AMP", "SSB_AMP", "SSC_AMP"), "line_pressure_A_C",
                ClutchRecordings.handedOn(recordings));
        Method calculation = TransmissionClutchLeakTestImpl.class.getDeclaredMethod("handleCalculation", String.class);
        calculation.setAccessible(true);
        calculation.invoke(tool, "line_pressure_A_C");
        Map<String, Double> result = tool.getOutputCalculationValue();
        // A and C held 95 psi and pass; B fell to 50 psi and fails.
        assertEquals(Arrays.asList(1.0, 0.0, 1.0), Arrays.asList(result.get("SSA"), result.get("SSB"), result.get("SSC")));
    }

    /**
     * A clutch's recording the receiver cannot load (it hands on none) fails the test instead of
     * leaving the tool waiting for its loading to end.
     */
    @Test(timeout = 30_000)
    public void aRecordingThatCannotBeLoadedFailsTheTest() throws Exception {
        TransmissionClutchLeakTestImpl tool = tool(new TransmissionClutchLeakTestImpl() {
            @Override
            public Converter<?> getConverter(String signalId) {
                return ClutchRecordings.PVT.getSignalId().equals(signalId) ? ClutchRecordings.PSI
                        : ClutchRecordings.COMMANDED_STATE;
            }
        });
        Field provider = TransmissionClutchLeakTestImpl.class.getDeclaredField("signalProvider");
        provider.setAccessible(true);
        provider.set(tool, ClutchRecordings.SIGNALS);

        // Three null recordings stand for recordings the receiver could not load.
        tool.getRecordingLoader().loadRecordingSignals(Arrays.asList("SSA_AMP", "SSB_AMP", "SSC_AMP"), "line_pressure_A_C",
                ClutchRecordings.handedOn(new LinkedList<>(Arrays.asList((Recording) null, null, null))));
        // The helper's failure flag must be set once loading ends, rather than the call hanging
        // until the 30 s timeout.
        assertTrue(tool.getHelper().isRecordingDatafailed());
    }

    /** Line pressure values of one run, as the tool hands them to vehicle history. */
    private static Map<String, Double> linePressureOutput(String... solenoids) {
        // Each solenoid gets a 500 pre-ramp average, a 400 applied average, a 350 threshold and a
        // pass value of 1.0.
        Map<String, Double> output = new HashMap<>();
        for (String solenoid : solenoids) {
            output.put("averagePreRampSS" + solenoid, 500.0);
            output.put("averageappliedSS" + solenoid, 400.0);
            output.put("thresholdSS" + solenoid, 350.0);
            output.put("SS" + solenoid, 1.0);
        }
        return output;
    }

    /** A second test in the same session stores its own preconditions and clutch values, none of the first's. */
    @Test
    public void aSecondTestStoresOnlyItsOwnPreconditionsAndValues() throws Exception {
        List<String> stored = new ArrayList<>();
        TransmissionClutchLeakTestImpl tool = new TransmissionClutchLeakTestImpl() {
            @Override
            public void storeResultData(List<JAXBElement<? extends JAXBSerialisable>> results) {
                TransmissionClutchCircuitLeakTestResultType record = (TransmissionClutchCircuitLeakTestResultType) results.get(0).getValue();
                stored.add(record.getTransmissionClutchCircuitLeakTestPreconditions().getDidNameList().size() + " "
                        + record.getTransmissionClutchCircuitLeakTestSuccess().getAveragePreRampB());
            }
        };
        TransmissionClutchResultsLogger logger = new TransmissionClutchResultsLogger(tool);
        List<DidNameAndResultType> preconditions = new ArrayList<>();
        Map<String, Double> ac = linePressureOutput("A", "B", "C");
        // Both runs get the same precondition list, and each passes its map as both value
        // arguments.
        logger.saveToVehicleHistoryResult(preconditions, new ArrayList<>(), "line_pressure_A_C", ac, ac);
        Map<String, Double> df = linePressureOutput("D", "E", "F");
        logger.saveToVehicleHistoryResult(preconditions, new ArrayList<>(), "line_pressure_D_F", df, df);
        // Each record lists one precondition name, not two, so the second run does not pile onto
        // the first's. The D-to-F record has no B average, so it reads null.
        assertEquals(Arrays.asList("1 500.0", "1 null"), stored);
    }

    /**
     * Turn length in ms shared by the vehicle generator and the recording loop, so the recordings
     * line up with the vehicle's clutch commands.
     */
    private static final long CLUTCH_TURN_MS = 4000;

    /**
     * The example vehicle, whose PCM commands clutch A, B and C in turn, 1 s into each 4 s turn,
     * and whose pressure probe reads 100 psi before each clutch is commanded and the given psi
     * while it is, every 10 ms.
     */
    private static File clutchVehicle(double[] appliedPsi) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        // Starts from the example vehicle and edits only the PCM's DIDs under module "7E0" and the
        // first probe.
        ObjectNode vehicle = (ObjectNode) mapper.readTree(new File("stubs/vehicle-data/example-vehicle.json"));
        ObjectNode dids = (ObjectNode) vehicle.path("modules").path("7E0").path("dids");
        ArrayNode readings = mapper.createArrayNode();
        for (int turn = 0; turn < appliedPsi.length; turn++) {
            // DID keys are uppercase hex: turns 0, 1 and 2 give "1E53", "1E54" and "1E55",
            // matching SSA to SSC.
            ObjectNode commanded = dids.putObject(Integer.toHexString(0x1E53 + turn).toUpperCase());
            commanded.put("0", "0000");
            // Reads "0000" from time 0 and "0003" from 1 s into the turn; for turn 2 the key is
            // "9000".
            commanded.put(String.valueOf(CLUTCH_TURN_MS * turn + 1000), "0003");
            // 4000 / 10 gives 400 readings per turn. The first 100 readings (1 s at 10 ms) are 100
            // psi and the rest are the applied psi, stored as micro-psi: 95 psi becomes
            // 95,000,000, within int range.
            for (int sample = 0; sample < CLUTCH_TURN_MS / 10; sample++) {
                readings.add((int) ((sample < 100 ? 100 : appliedPsi[turn]) * 1E6));
            }
        }
        ObjectNode probe = (ObjectNode) vehicle.path("probes").get(0);
        // The probe's 10 ms period is what makes 100 readings span the 1 s before each command.
        probe.put("samplePeriodMs", 10);
        probe.set("readings", readings);
        File file = File.createTempFile("clutch-vehicle", ".json");
        mapper.writeValue(file, vehicle);
        return file;
    }

    /** The texts of the popup shown on the host, which the user then closes. */
    private static void closePopup(Display display, Shell host, List<String> shown) {
        // Looks for a BasePopup on the host, collects its label texts and disposes it, which
        // stands for the user closing it.
        for (Control control : host.getChildren()) {
            if (control instanceof BasePopup) {
                collectTexts((Composite) control, shown);
                control.dispose();
                return;
            }
        }
        // No popup is there yet, so this retries in 100 ms on the display's timer until one
        // appears.
        display.timerExec(100, () -> closePopup(display, host, shown));
    }

    /**
     * Walks nested composites depth first, collecting every label's text in order.
     */
    private static void collectTexts(Composite composite, List<String> texts) {
        for (Control control : composite.getChildren()) {
            if (control instanceof Label) {
                texts.add(((Label) control).getText());
            } else if (control instanceof Composite) {
                collectTexts((Composite) control, texts);
            }
        }
    }

    /** Needs a display (Xvfb). */
    @Test(timeout = 60_000)
    public void aVehicleLineThePcmDoesNotListStopsTheToolBeforeItsInstructions() throws Exception {
        Display display = CorePlatform.startDisplay();
        Shell host = new Shell(display);
        // Popups open on this shell, which is where closePopup looks for them.
        BasePopup.setPopupManager(new PopupManager(host, host, null));
        List<String> screens = new ArrayList<>();
        TransmissionClutchLeakTestImpl tool = tool();
        // Records each screen name and returns a closed screen, so the tool never waits on a real
        // screen.
        tool.setComplexToolApplication(new TransmissionClutchLeakTest() {
            @Override
            public Screen openScreen(String name, Argument... arguments) {
                screens.add(name);
                Screen screen = new Screen(name);
                screen.setOpen(false);
                return screen;
            }
        });
        // the vehicle's PCM lists the vehicle lines the test is released for
        Module pcm = new Module(PCM, "PCM");
        // The PCM releases the test for VLFG, VLTW and VLFD only; the vehicle below is VLZG, which
        // is not among them.
        pcm.setParameters(Arrays.asList(new Parameter("TRANS_CLUTCH_TST_VEH", null, "VLFG;VLTW;VLFD"),
                new Parameter("TRANS_CLUTCH_TST_MENU_VISIBILITY", null, "FALSE")));
        Vehicle vehicle = new Vehicle(new Vin("1FMXU2LA0PKA00001"));
        vehicle.setFeatures(new VehicleFeatures("2023", new Date(), Collections.singletonMap(
                VehicleFeatures.FeatureKey.VEHICLE_LINE, "VLZG"), Collections.emptySet()));
        VehicleData vehicleData = new VehicleData(vehicle);
        vehicleData.getModules().add(pcm);
        // the application status service, on the invoker the author log took when first used
        Field authorLogInvoker = AuthorLogUtil.class.getDeclaredField("cmdInvoker");
        authorLogInvoker.setAccessible(true);
        ((CommandInvoker) authorLogInvoker.get(null)).registerReceiver(ApplicationStatusService.class,
                new DefaultApplicationStatusService());
        // Any VehicleService method returning VehicleData gets this vehicle; every other method
        // gets null.
        CommandUtil.registerReceiver(VehicleService.class, proxy(VehicleService.class,
                (p, m, a) -> m.getReturnType() == VehicleData.class ? vehicleData : null));
        List<String> popup = new ArrayList<>();
        // Scheduled before startApp so that the closer is already pending when the popup opens.
        display.timerExec(100, () -> closePopup(display, host, popup));

        tool.startApp();
        // the supported vehicles are listed to the user, and the tool stops without its instructions
        String shown = String.join("\n", popup);
        // The assertion message carries the popup's text; it must hold the prerequisite message
        // and the supported-vehicle line.
        assertTrue(shown, shown.contains("transmission.clutch.prerequisite") && shown.contains("2021-2022 F-150"));
        // No screen whose name contains "Instruction" may have opened.
        assertEquals(Collections.emptyList(),
                screens.stream().filter(name -> name.contains("Instruction")).collect(Collectors.toList()));
    }
}
