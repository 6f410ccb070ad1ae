package com.melbevan.fdt.application.transmissionclutch.circuitleaktest;

import static org.junit.Assert.assertEquals;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.SubField;
import com.melbevan.etis.runtime.mdx.util.ProxyMdxObject;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.etis.vehicle.beans.Vin;
import com.melbevan.fdt.application.SimulatedVehicleSession;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest.iocontrol.TransmissionClutchLeakTestIOControl;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60.helpers.ProcessTransmissionClutch10r60Signals;
import com.melbevan.fdt.comms.Comms;
import com.melbevan.fdt.comms.DidController;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.tools.signalprovider.SignalProvider;
import com.melbevan.fdt.hmi.transmissionclutch.common.commands.RecordingCommandReceiver;
import com.melbevan.fdt.hmi.transmissionclutch.common.recording.Recording;
import com.melbevan.fdt.hmi.transmissionclutch.common.recording.RecordingData;
import com.melbevan.fdt.runtime.dataAcquisition.core.channel.MeasurementType;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.MeasurementSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.CommsSignalImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.MeasurementSignalImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.channel.ChannelConfigurationImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event.MeasurementSampleImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event.VehicleCommsSampleImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.stream.EventQueueStream;
import com.bosch.vcmm.measurement.vo.JMmApiConstants;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.ApplicationService;
import com.melbevan.otx.services.application.DefaultApplicationService;
import com.melbevan.otx.services.application.model.ApplicationBuilder;
import com.melbevan.otx.services.application.model.Client;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.MMSignal;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.RecordingMetadata;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import tec.units.ri.quantity.NumberQuantity;
import tec.units.ri.unit.Units;

/**
 * 10R80 clutch circuit leak test through its own code: the clutch pressure commanded by IO control
 * after the extended session and security access; the line pressure averaged from each clutch's
 * recording (probe readings before and while the clutch is commanded) and judged against the
 * thresholds drawn from the pre-ramp pressure.
 */
public class TransmissionClutchLeakTestTest {

    private static final int PCM = 0x7E0;

    /** Calls of the PCM's controllers, in order. */
    private final List<String> calls = new ArrayList<>();

    private boolean refuseSecurity;

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
    }

    /** The tool as its application runs it, once the toolbox has given it the application baton. */
    private static TransmissionClutchLeakTestImpl tool() throws Exception {
        return tool(new TransmissionClutchLeakTestImpl());
    }

    private static TransmissionClutchLeakTestImpl tool(TransmissionClutchLeakTestImpl tool) throws Exception {
        CommandInvoker invoker = SimulatedVehicleSession.connect();
        ApplicationService applications = new DefaultApplicationService(Client.GFDRS);
        invoker.registerReceiver(ApplicationService.class, applications);
        applications.acquireApplicationBaton(new ApplicationBuilder("G2471112").buildComplexToolApplication(), false, null);
        tool.setComplexToolApplication(new TransmissionClutchLeakTest());
        return tool;
    }

    private TransmissionClutchLeakTestImpl connected() throws Exception {
        DidController did = proxy(DidController.class, (p, m, a) -> {
            calls.add(m.getName() + " " + Arrays.toString(a));
            return null;
        });
        ModuleController pcm = proxy(ModuleController.class, (p, m, a) -> {
            if ("createDidController".equals(m.getName())) {
                calls.add("did " + Integer.toHexString((Integer) a[0]));
                return did;
            }
            calls.add(m.getName() + " " + a[0]);
            if ("requestSecurityAccess".equals(m.getName()) && refuseSecurity) {
                throw new FdtCommsException("security access refused");
            }
            return null;
        });
        TransmissionClutchLeakTestImpl tool = tool();
        tool.setCommsService(proxy(Comms.class, (p, m, a) -> pcm));
        tool.getSingleRateNodeAdds().add(PCM);
        return tool;
    }

    private int commandShiftSolenoidA(TransmissionClutchLeakTestImpl tool) {
        Signal ssa = new Signal(0, 0x1E53, "SSA_AMP", 0, 15, "GGDS", new Module(PCM, "PCM"), null, "SSA", null);
        return new TransmissionClutchLeakTestIOControl(tool, tool.getHelper()).enterCommandedModeRealComms(
                Collections.singletonList(ssa), new ProcessTransmissionClutch10r60Signals(null, null, tool, tool.getHelper()),
                true);
    }

    @Test
    public void theClutchIsCommandedInTheExtendedSessionOnceUnlocked() throws Exception {
        assertEquals(0, commandShiftSolenoidA(connected()));
        assertEquals(Arrays.asList("enterDiagnosticSession EXTENDED", "requestSecurityAccess LEVEL_3", "did 1e53",
                "shortTermAdjustment [[03,FC], []]"), calls);

        calls.clear();
        refuseSecurity = true;
        assertEquals(51, commandShiftSolenoidA(connected()));
        assertEquals(2, calls.size());
    }

    @Test
    public void aClutchPassesOnlyWhenItsAppliedPressureExceedsItsThreshold() throws Exception {
        TransmissionClutchLeakTestImpl tool = tool();
        Map<String, Double> averages = tool.getRecordingLoader().getAveragePressureMap();
        for (String solenoid : new String[] {"SSA", "SSB", "SSC"}) {
            averages.put("preRamp" + solenoid + "_AMPValue", 500.0);
        }
        // thresholds 0.70, 0.76 and 0.67 of the SSA pre-ramp average: 350, 380, 335
        averages.put("appliedSSA_AMPValue", 351.0);
        averages.put("appliedSSB_AMPValue", 380.0);
        averages.put("appliedSSC_AMPValue", 300.0);
        Method calculation = TransmissionClutchLeakTestImpl.class.getDeclaredMethod("handleCalculation", String.class);
        calculation.setAccessible(true);
        calculation.invoke(tool, "line_pressure_A_C");
        Map<String, Double> result = tool.getOutputCalculationValue();
        assertEquals(Arrays.asList(1.0, 0.0, 0.0), Arrays.asList(result.get("SSA"), result.get("SSB"), result.get("SSC")));
    }

    /**
     * A recording of one clutch test as the tool's session makes it: the commanded clutch signal
     * every 50 ms, off from 1 s, commanded from 2 s to 5 s, and a probe reading every 10 ms, of
     * {@code preRampPsi} until the clutch is commanded and {@code appliedPsi} after.
     */
    private static Recording clutchRecording(Signal clutch, double preRampPsi, double appliedPsi) {
        Did did = ProxyMdxObject.createProxy(Did.class);
        did.setNumber(clutch.getName());
        SubField subField = ProxyMdxObject.createProxy(SubField.class);
        subField.setLeastSigBit(clutch.getLsb());
        subField.setMostSigBit(clutch.getMsb());
        CommsSignal commanded = new CommsSignalImpl(PCM, did, subField);
        MeasurementSignalImpl probe = new MeasurementSignalImpl(JMmApiConstants.MM_API_PRB_ID.PRB_PVT.getID(),
                new ChannelConfigurationImpl(MeasurementType.PRESSURE, NumberQuantity.of(10, Units.SECOND),
                        JMmApiConstants.MM_API_CH_ID.MM_CH_1));
        List<DaqEvent> events = new ArrayList<>();
        for (long micros = 1_000_000L; micros < 5_000_000L; micros += 10_000L) {
            if (micros % 50_000L == 0) {
                byte state = (byte) (micros < 2_000_000L ? 0 : 3);
                events.add(VehicleCommsSampleImpl.createFromRecords(micros, PCM, Collections.singletonMap(did,
                        new ByteCollection(new byte[] {0, state}, 2)), Collections.singletonList(commanded)));
            }
            double psi = micros < 2_000_000L ? preRampPsi : appliedPsi;
            events.add(new MeasurementSampleImpl(probe, micros + 1, (int) (psi * 1E6), false));
        }
        Recording recording = new Recording(new ArrayList<>(), new RecordingData(new ArrayList<>(), new HashMap<>()));
        recording.setStream(new EventQueueStream(events));
        return recording;
    }

    @Test
    public void aClutchThatHoldsPressurePassesAndOneThatLeaksFails() throws Exception {
        Module pcm = new Module(PCM, "PCM");
        Signal ssa = new Signal(0, 0x1E53, "SSA_AMP", 0, 15, "GGDS", pcm, null, "SSA", null);
        Signal ssb = new Signal(0, 0x1E54, "SSB_AMP", 0, 15, "GGDS", pcm, null, "SSB", null);
        Signal ssc = new Signal(0, 0x1E55, "SSC_AMP", 0, 15, "GGDS", pcm, null, "SSC", null);
        MMSignal pvt = new MMSignal(new Signal(0, 0x1, "PVT_Pressure", 0, 31, "MM", pcm, null, "", null));
        SignalProvider signals = proxy(SignalProvider.class, (p, m, a) -> {
            switch (m.getName()) {
                case "getSSAAmpSignal": return ssa;
                case "getSSBAmpSignal": return ssb;
                case "getSSCAmpSignal": return ssc;
                case "getPvtSignal": return pvt;
                default: return null;
            }
        });
        // the master list's converters: the commanded clutch state, and the probe's micro-psi in psi
        Converter<Double> commandedState = proxy(Converter.class, (p, m, a) -> {
            VehicleCommsSample sample = (VehicleCommsSample) a[0];
            return (double) sample.getRawValue(sample.getSignals().get(0)).getByte(1);
        });
        Converter<Double> psi = proxy(Converter.class, (p, m, a) -> {
            MeasurementSample sample = (MeasurementSample) a[0];
            return sample.getRawValue(sample.getSignals().get(0)) / 1E6;
        });
        TransmissionClutchLeakTestImpl tool = tool(new TransmissionClutchLeakTestImpl() {
            @Override
            public SignalProvider getSignalProvider() {
                return signals;
            }

            @Override
            public Converter<?> getConverter(String signalId) {
                return pvt.getSignalId().equals(signalId) ? psi : commandedState;
            }
        });
        // the recordings of the three clutches as the tool's recording receiver loads them: A and C
        // hold their pressure, B leaks
        LinkedList<Recording> recorded = new LinkedList<>(Arrays.asList(clutchRecording(ssa, 100, 95),
                clutchRecording(ssb, 100, 50), clutchRecording(ssc, 100, 95)));
        CommandUtil.registerReceiver(RecordingCommandReceiver.class, proxy(RecordingCommandReceiver.class,
                (p, m, a) -> "getRecording".equals(m.getName()) ? recorded.removeFirst() : null));
        List<RecordingMetaVehicleFile> files = new ArrayList<>();
        for (String clutch : new String[] {"a", "b", "c"}) {
            files.add(new RecordingMetaVehicleFile(null, new RecordingMetadata(new Date(), new LiveDisplayConfiguration(),
                    new Vin("1FMXU2LA0PKA00001"), "tcl-" + clutch + ".tsav", Collections.emptyList(), "tcl-" + clutch + ".tjson")));
        }

        tool.getRecordingLoader().loadRecordingSignals(Arrays.asList("SSA_AMP", "SSB_AMP", "SSC_AMP"),
                "line_pressure_A_C", files);
        Method calculation = TransmissionClutchLeakTestImpl.class.getDeclaredMethod("handleCalculation", String.class);
        calculation.setAccessible(true);
        calculation.invoke(tool, "line_pressure_A_C");
        Map<String, Double> result = tool.getOutputCalculationValue();
        assertEquals(Arrays.asList(1.0, 0.0, 1.0), Arrays.asList(result.get("SSA"), result.get("SSB"), result.get("SSC")));
    }
}
