/*
 * Drives ProcessLPFTSignals through the pump-on, pump-off, 10 second and 60 second phases of the
 * low-pressure fuel test. The tool is subclassed so that its comms, modules, PVT mode and I/O
 * control calls stay local to the test. The PCM's parameters give the pressure windows and the
 * pump-on time, and a reflected SignalProvider supplies the probe and pump signals. A
 * SessionService proxy registered with the command invoker captures each stored result into a
 * queue. Each phase calls checkConditions with the elapsed time, feeds one probe sample, and then
 * takes the result logged for it. I/O control entries and exits are recorded as strings so that
 * their order and number can be asserted.
 */
package com.melbevan.fdt.application.lowpressurefueltest.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable;
import com.melbevan.fdt.application.core.iocontrol.SuperSignal;
import com.melbevan.fdt.application.lowpressurefueltest.LowPressureFuelTestImpl;
import com.melbevan.fdt.comms.Comms;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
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

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.bind.JAXBElement;

import org.junit.Test;

/**
 * Low-pressure fuel test, key on engine off, on the pressure probe: the pump is switched on, then
 * off by I/O control once its pressure is read; the pump-off reading sets the 10 s limit, and a
 * gross leak below it fails the run and ends the readings.
 */
public class LowPressureKoeoTest {

    /**
     * Filled by the session proxy's storeEvent and read with a timed poll, so a phase that logs
     * nothing yields null instead of blocking the test.
     */
    private final BlockingQueue<FPLDResultsType> logged = new LinkedBlockingQueue<>();
    /**
     * createKOER, enterIOControl and exitIOControl append here in call order, which lets the test
     * see how far the run went.
     */
    private final List<String> ioControls = new ArrayList<>();
    /**
     * Static and shared; the test method sets its parameters before any tool reads them.
     */
    private static final Module PCM = new Module(0x7E0, "PCM");
    /**
     * Any converter request fails with FdtCommsException; every other Comms method answers null.
     */
    private static final Comms COMMS = (Comms) Proxy.newProxyInstance(Comms.class.getClassLoader(),
            new Class<?>[] {Comms.class}, (p, m, a) -> {
                if ("createConverter".equals(m.getName())) {
                    throw new FdtCommsException("no converter for a probe signal");
                }
                return null;
            });

    /** The tool on the PVT probe; its KOER tab and the vehicle's I/O control answer are left out. */
    private class Koeo extends LowPressureFuelTestImpl {
        private final Application application = new ApplicationBuilder("G1840660").buildComplexToolApplication();
        /**
         * Returned by getFpSignal, and its signal id is the FP text that appears in the I/O
         * control record.
         */
        private final Signal pump = new Signal(0, 0x4C11, "FP", 0, 15, "GGDS", PCM, null, "", null);
        /**
         * Only the PVT, FP and FRP getters answer by method name; the PVT signal is wrapped in an
         * MMSignal, and any other method gives null.
         */
        private final SignalProvider signals = (SignalProvider) Proxy.newProxyInstance(
                SignalProvider.class.getClassLoader(), new Class<?>[] {SignalProvider.class}, (p, m, a) -> {
                    switch (m.getName()) {
                        case "getPvtSignal":
                            return new MMSignal(new Signal(0, 0x1, "PVT_Pressure", 0, 31, "MM", PCM, null, "", null));
                        case "getFpSignal": return pump;
                        case "getFrpSignal": return new Signal(0, 0xF423, "FRP", 0, 15, "GGDS", PCM, null, "", null);
                        default: return null;
                    }
                });

        @Override public Comms getCommsService() { return COMMS; }
        @Override public Module getModule() { return PCM; }
        @Override public Module getPCMModule() { return PCM; }
        @Override public boolean isPVTMode() { return true; }
        @Override public Application getApplication() { return application; }

        /**
         * Records the call instead of building the tab, so the final size check can tell whether
         * the tool reached it.
         */
        @Override
        public void createKOER() {
            ioControls.add("KOER tab");
        }

        /**
         * Answers true, so the tool carries on as if the vehicle had accepted I/O control.
         */
        @Override
        public boolean enterIOControl(SuperSignal superSignal) {
            ioControls.add("enter " + superSignal.getSignal().getSignalId());
            return true;
        }

        /**
         * Also answers true, and records which signal was released.
         */
        @Override
        public boolean exitIOControl(Signal signal, boolean exitSession) {
            ioControls.add("exit " + signal.getSignalId());
            return true;
        }
    }

    /** A probe reading of {@code kpa}: the probe reports micro-psi. */
    private static MeasurementSample probe(double kpa) {
        // Converts kPa to psi and then to millionths of a psi; 400 kPa is about 58.01 psi, about
        // 58,014,700 in the sample. Readings must stay below about 14,800 kPa for the result to
        // fit in an int.
        int microPsi = (int) Math.round(kpa / 6.8948 * 1E6);
        // getRawValue answers the converted reading, and every other method answers 0L.
        return (MeasurementSample) Proxy.newProxyInstance(MeasurementSample.class.getClassLoader(),
                new Class<?>[] {MeasurementSample.class},
                (p, m, a) -> "getRawValue".equals(m.getName()) ? (Object) microPsi : (Object) 0L);
    }

    /**
     * checkConditions comes first with the elapsed milliseconds, so the sample that follows is
     * judged in that phase; the method returns the result logged within 2 s, or null if none was.
     */
    private FPLDResultsType phase(ProcessLPFTSignals signals, long endOfPhase, double kpa) throws Exception {
        signals.checkConditions(endOfPhase);
        signals.processMeasurementSample(probe(kpa));
        return logged.poll(2, TimeUnit.SECONDS);
    }

    @Test
    public void aGrossLeakFailsAtTenSecondsAndEndsTheRun() throws Exception {
        // The pump-on window is 300 to 450 and the pump-off window is 280 to 450, with a 3000 ms
        // pump-on time and the hex values the pump is switched with.
        PCM.setParameters(Arrays.asList(new Parameter("FPLD_fpON_MinPress", null, "300"),
                new Parameter("FPLD_fpON_MaxPress", null, "450"), new Parameter("FPLD_fpOFF_MinPress", null, "280"),
                new Parameter("FPLD_fpOFF_MaxPress", null, "450"), new Parameter("FL_PSI1", null, "30"),
                new Parameter("FPLD_fpON_TIME", null, "3000"), new Parameter("FST_fuelPump_valueOn_hex", null, "FF00"),
                new Parameter("FST_fuelPump_valueOff_hex", null, "0000")));
        // The i18n and session receivers are registered and CommandHelper is initialized before
        // the tool is built, because results reach the session proxy through this invoker.
        DefaultCommandInvoker invoker = new DefaultCommandInvoker(null);
        invoker.registerReceiver(I18nService.class, new DefaultI18nService());
        invoker.registerReceiver(SessionService.class, (SessionService) Proxy.newProxyInstance(
                SessionService.class.getClassLoader(), new Class<?>[] {SessionService.class}, (p, m, a) -> {
                    if ("storeEvent".equals(m.getName())) {
                        // The stored event's content is an IDSTools whose first element is a
                        // JAXBElement wrapping the FPLD result.
                        Object content = ((IDSTools) ((Event) a[0]).getContent()).getContents().get(0);
                        logged.add((FPLDResultsType) ((JAXBElement<?>) content).getValue());
                    }
                    return null;
                }));
        CommandHelper.initialize(invoker);

        Koeo lpft = new Koeo();
        // the provider the tool makes from the PCM's signals when it starts
        Field provider = LowPressureFuelTestImpl.class.getDeclaredField("signalProvider");
        // The field is not accessible from the test, so access is forced before the provider is
        // set.
        provider.setAccessible(true);
        provider.set(lpft, lpft.signals);
        // The pump is switched on before the processor exists, so the phases start from a running
        // pump.
        lpft.fuelPumpOnOff(true);
        ProcessLPFTSignals signals = new ProcessLPFTSignals(lpft, new StreamVariable(null), true);
        // A 100 kPa reading at time zero, before any phase boundary is checked.
        signals.processMeasurementSample(probe(100));

        // At 3000 ms, which equals FPLD_fpON_TIME, a reading of 400 lies inside the 300 to 450
        // window and passes.
        FPLDResultsType pumpOn = phase(signals, 3000, 400);
        assertEquals(FPLDEnumType.PUMP_ON_PRESSURE_3_SECONDS, pumpOn.getFPLDTestType());
        assertEquals("PASS", pumpOn.getPassFail().name());
        // By the end of the pump-on phase, FP has been entered twice and exited once.
        assertEquals(Arrays.asList("enter FP", "enter FP", "exit FP"), ioControls);
        // At 7000 ms the pump-off reading of 390 lies inside the 280 to 450 window and passes.
        assertEquals("PASS", phase(signals, 7000, 390).getPassFail().name());
        // the 10 s limit is the pump-off reading less FL_PSI1
        FPLDResultsType tenSeconds = phase(signals, 17000, 340);
        // At 17000 ms the reading of 340 falls below the limit derived from the 390 pump-off
        // reading, so the gross leak check fails.
        assertEquals(FPLDEnumType.GROSS_LEAK_CHECK_10_SECONDS, tenSeconds.getFPLDTestType());
        assertEquals("FAIL", tenSeconds.getPassFail().name());
        // no 60 s reading and no KOER tab after the failure
        assertNull(phase(signals, 67000, 330));
        // The record still holds only its three I/O control entries, so neither createKOER nor any
        // further enter or exit ran after the failure.
        assertEquals(3, ioControls.size());
    }
}
