package com.melbevan.fdt.application.transmissionclutch;

import com.bosch.vcmm.measurement.vo.JMmApiConstants;
import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.SubField;
import com.melbevan.etis.runtime.mdx.util.ProxyMdxObject;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.etis.vehicle.beans.Vin;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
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
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.MMSignal;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.RecordingMetadata;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import tec.units.ri.quantity.NumberQuantity;
import tec.units.ri.unit.Units;

/**
 * Test helper: the clutch signals of the PCM and the pressure probe, and the recordings of a clutch
 * leak test as the tool's session makes them, handed to the tool's recording loader by its
 * recording receiver.
 */
public final class ClutchRecordings {

    public static final int PCM = 0x7E0;

    private static final Module MODULE = new Module(PCM, "PCM");

    /** The clutch solenoids' commanded-pressure signals, SSA to SSF. */
    public static final Map<String, Signal> SOLENOIDS = new HashMap<>();

    public static final MMSignal PVT = new MMSignal(new Signal(0, 0x1, "PVT_Pressure", 0, 31, "MM", MODULE, null, "", null));

    static {
        // the pressure probe on the module's channel 1
        PVT.setChannelNumber(1);
        PVT.setMeasurementType(MeasurementType.PRESSURE);
        int did = 0x1E53;
        for (String solenoid : new String[] {"A", "B", "C", "D", "E", "F"}) {
            SOLENOIDS.put(solenoid, new Signal(0, did++, "SS" + solenoid + "_AMP", 0, 15, "GGDS", MODULE, null, "SS" + solenoid, null));
        }
    }

    /** The tool's signal provider over these signals. */
    public static final SignalProvider SIGNALS = proxy(SignalProvider.class, (p, m, a) -> m.getName().equals("getPvtSignal")
            ? PVT : SOLENOIDS.get(m.getName().replaceAll("getSS(.)AmpSignal", "$1")));

    /** The master list's converter of a commanded clutch: its state. */
    public static final Converter<Double> COMMANDED_STATE = proxy(Converter.class, (p, m, a) -> {
        VehicleCommsSample sample = (VehicleCommsSample) a[0];
        return (double) sample.getRawValue(sample.getSignals().get(0)).getByte(1);
    });

    /** The master list's converter of the probe: its micro-psi in psi. */
    public static final Converter<Double> PSI = proxy(Converter.class, (p, m, a) -> {
        MeasurementSample sample = (MeasurementSample) a[0];
        return sample.getRawValue(sample.getSignals().get(0)) / 1E6;
    });

    private ClutchRecordings() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
    }

    /**
     * Has the tool's recording receiver load one recording a clutch, in order, each made as
     * {@link #recording} makes it from the clutch's pre-ramp and applied psi.
     *
     * @return the recordings' files, as the tool's recording orchestrator lists them
     */
    public static List<RecordingMetaVehicleFile> recorded(String[] solenoids, double[][] preRampAndAppliedPsi) {
        LinkedList<Recording> recordings = new LinkedList<>();
        for (int i = 0; i < solenoids.length; i++) {
            recordings.add(recording(SOLENOIDS.get(solenoids[i]), preRampAndAppliedPsi[i][0], preRampAndAppliedPsi[i][1]));
        }
        return handedOn(recordings);
    }

    /**
     * Has the tool's recording receiver hand the recordings, in order, to the tool's loader.
     *
     * @return the recordings' files, as the tool's recording orchestrator lists them
     */
    public static List<RecordingMetaVehicleFile> handedOn(LinkedList<Recording> recordings) {
        List<RecordingMetaVehicleFile> files = new ArrayList<>();
        for (int i = 0; i < recordings.size(); i++) {
            files.add(new RecordingMetaVehicleFile(null, new RecordingMetadata(new Date(), new LiveDisplayConfiguration(),
                    new Vin("1FMXU2LA0PKA00001"), "clutch" + i + ".tsav", Collections.emptyList(), "clutch" + i + ".tjson")));
        }
        CommandUtil.registerReceiver(RecordingCommandReceiver.class, proxy(RecordingCommandReceiver.class,
                (p, m, a) -> "getRecording".equals(m.getName()) ? recordings.removeFirst() : null));
        return files;
    }

    /**
     * The commanded clutch every 50 ms, off from 1 s, commanded from 2 s to 5 s, and a probe
     * reading every 10 ms, of {@code preRampPsi} until the clutch is commanded and
     * {@code appliedPsi} after.
     */
    private static Recording recording(Signal clutch, double preRampPsi, double appliedPsi) {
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
}
