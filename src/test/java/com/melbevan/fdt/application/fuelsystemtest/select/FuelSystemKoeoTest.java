/*
 * Exercises the key-on-engine-off fuel system test by subclassing the tool with a fixed module,
 * probe and pump signals and stubbed I/O control, then driving IOControl, UpdateFSTSignalValues,
 * ProcessFSTSignals and FlowErrorChecker directly. setUp loads the module's pressure limits and
 * installs a command invoker whose SessionService proxy turns each stored event into an FPLD
 * result on a queue, so each phase can wait for its verdict. Probe samples are proxies whose raw
 * value is micro-psi. JUnit creates a new instance for each test, so the module, parameters, queue
 * and request list start fresh every time.
 */
package com.melbevan.fdt.application.fuelsystemtest.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable;
import com.melbevan.fdt.application.core.iocontrol.SuperSignal;
import com.melbevan.fdt.application.fuelsystemtest.FuelSystemTestImpl;
import com.melbevan.fdt.application.fuelsystemtest.results.FTResultsDisplay;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.tools.signalprovider.SignalProvider;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.MeasurementSample;
import com.melbevan.otx.command.invoker.DefaultCommandInvoker;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.ApplicationBuilder;
import com.melbevan.otx.services.i18n.DefaultI18nService;
import com.melbevan.otx.services.i18n.I18nService;
import com.melbevan.otx.services.session.SessionService;
import com.melbevan.otx.services.session.feedback.model_.fdrs.Event;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.FPLDEnumType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.FPLDResultsType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.IDSTools;
import com.melbevan.otx.services.vehicle.model.MMSignal;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Parameter;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.bind.JAXBElement;

import org.junit.Before;
import org.junit.Test;

/**
 * Fuel system test, key on engine off: the fuel pump is switched on and off by I/O control, the
 * pressure probe's samples are read at each phase (pump on, pump off, 10 s, 60 s) and each reading
 * is judged against the module's limits; a leaking rail fails the later phases. Then the relative
 * injector flow verdicts.
 */
public class FuelSystemKoeoTest {

    /**
     * Filled only by the SessionService proxy's storeEvent branch. It is a blocking queue so that
     * phase can wait up to 5 s for a verdict produced by the tool.
     */
    private final BlockingQueue<FPLDResultsType> logged = new LinkedBlockingQueue<>();
    /**
     * One entry per enterIOControl call: true when the requested signal is the pump signal. The
     * leak test expects exactly two entries by the end of the pump-on phase.
     */
    private final List<Boolean> pumpRequests = new ArrayList<>();
    /**
     * Returned by Koeo.getModule. setUp replaces its parameters before each test, and the hybrid
     * test replaces them again.
     */
    private final Module pcm = new Module(0x7E0, "PCM");
    /**
     * Flow max and min start at 0 so the leak test can check that they are derived from the 10 s
     * reading. The injector test sets them itself.
     */
    private final TestParameters parameters = new TestParameters().setFiringOrder("1,3,4,2").setFlowMax(0)
            .setFlowMin(0).setRifRetestLimit(2);

    /** The tool on the PVT probe; its HMI tabs and the vehicle's I/O control answer are left out. */
    private class Koeo extends FuelSystemTestImpl {
        private final Application application = new ApplicationBuilder("G1840660").buildComplexToolApplication();
        private final Signal pump = new Signal(0, 0x4C11, "FP", 0, 15, "GGDS", pcm, null, "", null);
        private final MMSignal probe = new MMSignal(new Signal(0, 0x1, "PVT_Pressure", 0, 31, "MM", pcm, null, "", null));
        /**
         * A dynamic proxy that answers only the three signal getters; every other SignalProvider
         * method returns null.
         */
        private final SignalProvider signals = (SignalProvider) Proxy.newProxyInstance(
                SignalProvider.class.getClassLoader(), new Class<?>[] {SignalProvider.class}, (p, m, a) -> {
                    switch (m.getName()) {
                        case "getPvtSignal": return probe;
                        case "getFpSignal": return pump;
                        // The injector getter hands back the pump signal, so injector I/O control
                        // requests are also recorded as true in pumpRequests.
                        case "getInjectorSignal": return pump;
                        default: return null;
                    }
                });
        private FTResultsDisplay display;

        @Override public Module getModule() { return pcm; }
        @Override public SignalProvider getSignalProvider() { return signals; }
        @Override public boolean isPVTMode() { return true; }
        @Override public int getRPMKSM() { return 0; }
        @Override public TestParameters getTestParameters() { return parameters; }
        @Override public Application getApplication() { return application; }

        @Override
        public FTResultsDisplay getFtdisplay() {
            // Built lazily on first call and then reused, so the tool always sees one display.
            // enableKoerRifButton is emptied so that no HMI work runs.
            if (display == null) {
                display = new FTResultsDisplay(this) {
                    @Override
                    public void enableKoerRifButton() {
                        // the KOER and RIF tabs are HMI
                    }
                };
            }
            return display;
        }

        @Override
        public boolean enterIOControl(SuperSignal superSignal) {
            // Records the request instead of commanding the vehicle. Returning true tells the tool
            // that I/O control was entered.
            pumpRequests.add(superSignal.getSignal() == pump);
            return true;
        }

        @Override
        public boolean exitIOControl(Signal signal, boolean exitSession) {
            return true;
        }
    }

    @Before
    public void setUp() {
        // These limits decide the verdicts asserted below: pump on 300–450, pump off 280–450, and
        // 30 subtracted from the previous reading for the 10 s and 60 s limits. For example, 390
        // less 30 is 360, so 365 passes; 365 less 30 is 335, so 300 fails.
        pcm.setParameters(Arrays.asList(new Parameter("PF_FPLD_fpON_MinPress", null, "300"),
                new Parameter("PF_FPLD_fpON_MaxPress", null, "450"), new Parameter("PF_FPLD_fpOFF_MinPress", null, "280"),
                new Parameter("PF_FPLD_fpOFF_MaxPress", null, "450"), new Parameter("PF_FL_PSI1", null, "30"),
                new Parameter("PF_FPLD_fpON_TIME", null, "3000"),
                new Parameter("FST_fuelPump_valueOn_hex", null, "FF00"),
                new Parameter("FST_fuelPump_valueOff_hex", null, "0000")));
        DefaultCommandInvoker invoker = new DefaultCommandInvoker(null);
        invoker.registerReceiver(SessionService.class, (SessionService) Proxy.newProxyInstance(
                SessionService.class.getClassLoader(), new Class<?>[] {SessionService.class}, (p, m, a) -> {
                    if ("storeEvent".equals(m.getName())) {
                        // Unwraps the stored event to its IDSTools content and takes the first
                        // element's JAXB value. This relies on every stored event carrying an FPLD
                        // result first.
                        Object content = ((IDSTools) ((Event) a[0]).getContent()).getContents().get(0);
                        logged.add((FPLDResultsType) ((JAXBElement<?>) content).getValue());
                    }
                    return null;
                }));
        invoker.registerReceiver(I18nService.class, new DefaultI18nService());
        // CommandHelper holds the invoker statically, so every command the tool issues during the
        // test reaches these two receivers.
        CommandHelper.initialize(invoker);
    }

    /** A probe reading of {@code kpa}: the probe reports micro-psi. */
    private static MeasurementSample probe(double kpa) {
        return probe(kpa, 0L);
    }

    private static MeasurementSample probe(double kpa, long timestamp) {
        // kPa divided by 6.8948 (kPa per psi) gives psi, and times 1E6 gives micro-psi. For
        // example, 400 kPa is about 58.0147 psi, or about 58,014,700. The int cast limits readings
        // to roughly 14,800 kPa.
        int microPsi = (int) Math.round(kpa / 6.8948 * 1E6);
        // getRawValue answers the micro-psi reading; any other method, including the timestamp
        // getter, answers the timestamp.
        return (MeasurementSample) Proxy.newProxyInstance(MeasurementSample.class.getClassLoader(),
                new Class<?>[] {MeasurementSample.class},
                (p, m, a) -> "getRawValue".equals(m.getName()) ? (Object) microPsi : (Object) timestamp);
    }

    /**
     * checkConditions with the elapsed milliseconds moves the test into the next phase. The one
     * sample fed afterwards is judged and logged. poll yields null if no verdict arrives within 5
     * s.
     */
    private FPLDResultsType phase(UpdateFSTSignalValues signals, long endOfPhase, double kpa) throws Exception {
        signals.checkConditions(endOfPhase);
        signals.processMeasurementSample(probe(kpa));
        return logged.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void aLeakingRailPassesThePumpPhasesAndFailsTheLeakdown() throws Exception {
        Koeo fst = new Koeo();
        IOControl io = new IOControl(fst);
        io.fuelPump(true);
        assertFalse(io.isPumpOnFail());
        UpdateFSTSignalValues signals = new UpdateFSTSignalValues(fst, new StreamVariable(null), io);
        // A first reading before any phase has been entered.
        signals.processMeasurementSample(probe(100));

        // 3000 ms matches PF_FPLD_fpON_TIME. By this point the pump has been requested twice.
        FPLDResultsType pumpOn = phase(signals, 3000, 400);
        assertEquals(Arrays.asList(true, true), pumpRequests);
        assertEquals(FPLDEnumType.PUMP_ON_PRESSURE_3_SECONDS, pumpOn.getFPLDTestType());
        assertEquals("PASS", pumpOn.getPassFail().name());
        // The pump-off phase at 7000 ms; 390 lies within 280–450.
        assertEquals("PASS", phase(signals, 7000, 390).getPassFail().name());
        // the 10 s limit is the pump-off reading (just under 390 kPa) less PF_FL_PSI1
        FPLDResultsType tenSeconds = phase(signals, 17000, 365);
        assertEquals(FPLDEnumType.GROSS_LEAK_CHECK_10_SECONDS, tenSeconds.getFPLDTestType());
        assertEquals("PASS", tenSeconds.getPassFail().name());
        // flow limits derived from the 10 s reading: 365 less 5 psi, down to tens, and 70 below
        assertEquals(330, parameters.getFlowmax());
        assertEquals(260, parameters.getFlowmin());
        // the 60 s limit is the 10 s reading less PF_FL_PSI1
        FPLDResultsType leakdown = phase(signals, 67000, 300);
        assertEquals(FPLDEnumType.PRESSURE_LEAKDOWN_60_SECONDS, leakdown.getFPLDTestType());
        assertEquals("FAIL", leakdown.getPassFail().name());
        // Each phase logged exactly one result, so nothing is left on the queue.
        assertTrue(logged.isEmpty());
    }

    @Test
    public void anInjectorThatFlowsAfterAFailedOneIsRecordedWithoutAnError() {
        // The limits are set directly because readTestParameters is not run in this test.
        parameters.setFlowMax(330).setFlowMin(260);
        List<MeasurementSample> drop = new ArrayList<>();
        List<ProcessFSTSignals> rail = new ArrayList<>();
        // rail is a list so that this anonymous subclass can reach the ProcessFSTSignals object,
        // which is only created after the tool.
        Koeo fst = new Koeo() {
            @Override
            public boolean exitIOControl(Signal signal, boolean exitSession) {
                // the rail pressure falls while the injector is held open
                drop.forEach(rail.get(0)::processMeasurementSample);
                return true;
            }
        };
        fst.setTest(true);
        rail.add(new ProcessFSTSignals(fst, new StreamVariable(null)));
        IOControl io = new IOControl(fst, rail.get(0));
        // The drop list is still empty while injector 1 runs, so no pressure change is seen and
        // injector 1 is expected to be "NO Flow".
        rail.get(0).processMeasurementSample(probe(400));
        io.injectorControl(1);
        // Filled only before injector 3. Its two samples are 300,000 apart, end below flow min
        // 260, and yield the expected interpolated value of 300.
        drop.addAll(Arrays.asList(probe(300, 1_000_000L), probe(250, 1_300_000L)));
        rail.get(0).processMeasurementSample(probe(401));
        io.injectorControl(3);

        assertEquals("NO Flow", io.getInjectorErrorValues().get(1));
        assertEquals(Integer.valueOf(300), io.getInjectorinterpolateTimeValues1().get(3));
        assertEquals(null, io.getInjectorErrorValues().get(3));
    }

    @Test
    public void injectorFlowIsJudgedFromThePressureAndTheTimeToDropBelowFlowMin() {
        FlowErrorChecker checker = new FlowErrorChecker(new Koeo(), null, 260, 330);
        // pressure seen only above flow min: low flow
        assertTrue(checker.checkERFSErrorFlow(500, 300, 4, 0));
        assertEquals("LOW Flow", checker.getErrorCode());
        // no pressure data and still above flow max: no flow
        assertTrue(checker.checkERFSErrorFlow(500, 340, 0, 0));
        assertEquals("NO Flow", checker.getErrorCode());
        // below flow min within 60 ms: high flow
        assertTrue(checker.checkERFSErrorFlow(40, 250, 4, 6));
        assertEquals("HIGH Flow", checker.getErrorCode());
        // The same pressures as the high-flow case but a first argument of 200 is not flagged, and
        // the error code is cleared to null. The code therefore reflects only the latest call.
        assertFalse(checker.checkERFSErrorFlow(200, 250, 4, 6));
        assertEquals(null, checker.getErrorCode());
    }

    @Test
    public void aHybridVehicleFromTheModuleParametersRunsInHybridMode() throws Exception {
        // Replaces the limits loaded in setUp with the hybrid flag and the flow and retest values.
        pcm.setParameters(Arrays.asList(new Parameter("HYBRID_VEHICLE", null, "TRUE"),
                new Parameter("Flo_max", null, "330"), new Parameter("Flo_min", null, "260"),
                new Parameter("PF_RIF_CONSECUTIVE_RETEST_LIMIT", null, "2")));
        Koeo fst = new Koeo();
        // readTestParameters is not reachable from the test, so it is invoked by reflection.
        // getDeclaredMethod throws NoSuchMethodException if it is renamed.
        Method read = FuelSystemTestImpl.class.getDeclaredMethod("readTestParameters");
        read.setAccessible(true);
        read.invoke(fst);
        assertTrue(fst.isHybridMode());
    }
}
