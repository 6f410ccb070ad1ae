/*
 * Feeds ProcessMisfireMonitorSignals, through nonDieselEngineProcessing, the PCM samples of each
 * engine cycle and checks the frames it buffers. Each cycle is a status byte carrying the cycle
 * counter, the engine speed, and one acceleration byte per cylinder. The monitor is rebuilt before
 * each test with the firing order and four cylinder counters. Every sample's timestamp is 16,000
 * later than the previous one, kept in a field across calls. One test checks live counting,
 * including a repeated cycle counter; the other checks that playback fills frames without touching
 * the monitor's counts.
 */
package com.melbevan.fdt.application.misfiremonitor;

import static org.junit.Assert.assertEquals;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.core.Signal.ApplicationSignal;
import com.melbevan.fdt.application.misfiremonitor.select.ProcessMisfireMonitorSignals;
import com.melbevan.fdt.hmi.misfiremonitor.CylinderData;
import com.melbevan.fdt.hmi.misfiremonitor.MMCylinderData;
import com.melbevan.fdt.hmi.misfiremonitor.MMDataBuffer;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Misfire counts per cylinder, computed by the misfire monitor's own signal processing from the
 * PCM's misfire DIDs of a 4-cylinder engine (firing order 1,3,4,2), as live data and as played back.
 */
public class MisfireCountsTest {

    /**
     * DID of the status sample that carries the cycle counter.
     */
    private static final int STATUS = 0x03C0;
    private static final int RPM = 0xF40C;
    /**
     * Acceleration DIDs in the order they are sent each cycle, one per position in the firing
     * order.
     */
    private static final int[] ACCELERATION = {0x0382, 0x0388, 0x038A, 0x038B};
    /** -65 / 64 = -1.016: a misfire; -64 / 64 = -1.0 is not. */
    private static final byte MISFIRE = (byte) 0xBF;
    /**
     * The signed byte -64, which scales to exactly -1.0 and sits on the boundary that is not
     * counted.
     */
    private static final byte LIMIT = (byte) 0xC0;

    /**
     * Owner of every signal the helpers build.
     */
    private final Module pcm = new Module(0x7E0, "PCM");
    private MisfireMonitorImpl monitor;
    /**
     * Running timestamp that send advances by 16,000 per sample.
     */
    private long time;

    @Before
    public void setUp() {
        monitor = new MisfireMonitorImpl();
        monitor.setFiringOrder("1,3,4,2");
        monitor.configureCylinderMisfireCounter(4);
    }

    private ProcessMisfireMonitorSignals processor() {
        return new ProcessMisfireMonitorSignals(monitor, new ArrayList<Signal>(), new StreamVariable(null), 4);
    }

    /**
     * The signal's bit range is 8 per raw byte, so two bytes give bits 0 to 15; the sample proxy
     * answers only getTimestamp and gives null for anything else.
     */
    private void send(ProcessMisfireMonitorSignals processor, int did, byte... raw) throws Exception {
        ApplicationSignal signal = new ApplicationSignal(new Signal(0, did, "S" + did, 0, 8 * raw.length - 1, "GGDS",
                pcm, null, "", null));
        signal.setRawValue(new ByteCollection(raw, raw.length));
        time += 16000;
        final long at = time;
        VehicleCommsSample sample = (VehicleCommsSample) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {VehicleCommsSample.class}, (p, m, a) -> "getTimestamp".equals(m.getName()) ? at : null);
        processor.nonDieselEngineProcessing(signal, sample);
    }

    /** One engine cycle as the PCM sends it: status with cycle counter, engine speed, accelerations. */
    private void cycle(ProcessMisfireMonitorSignals processor, int counter, byte... accelerations) throws Exception {
        // The high bit is set and the counter sits in the low bits, so counter 3 is sent as 0x83.
        send(processor, STATUS, (byte) (0x80 | counter));
        // The raw value 0x0BB8 is 3000, which the assertion below expects as a mean of 750 rpm.
        send(processor, RPM, (byte) 0x0B, (byte) 0xB8);
        for (int i = 0; i < 4; i++) {
            send(processor, ACCELERATION[i], accelerations[i]);
        }
    }

    private static int[] counts(MMCylinderData frame) {
        // Indexed by cylinder number 1 to 4, so slot 0 stays unused and the array has five
        // entries.
        int[] counts = new int[5];
        for (CylinderData cylinder : frame.getCylinderData()) {
            counts[cylinder.getCylNumber()] = cylinder.getMisFireCounts();
        }
        return counts;
    }

    @Test
    public void misfiresAreCountedOncePerCycleOnTheFiringCylinder() throws Exception {
        ProcessMisfireMonitorSignals live = processor();
        cycle(live, 1, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
        // Only the second position's misfire byte counts; the fourth position's LIMIT does not.
        cycle(live, 2, (byte) 0, MISFIRE, (byte) 0, LIMIT);
        cycle(live, 3, (byte) 0, MISFIRE, (byte) 0, (byte) 0);
        // the same cycle again: no second count
        cycle(live, 3, (byte) 0, MISFIRE, (byte) 0, (byte) 0);

        MMDataBuffer buffer = live.getMMDataBuffer();
        assertEquals("the first cycle is dropped", 2, buffer.size());
        // second cylinder in firing order is cylinder 3
        assertEquals(1, counts(buffer.getFirst())[3]);
        // Cylinder 2 is last in the firing order and received only LIMIT, so its count stays 0.
        assertEquals(0, counts(buffer.getFirst())[2]);
        // After cycle 3 cylinder 3 has two misfires, and the repeated counter does not raise this
        // to 3.
        assertEquals(2, counts(buffer.getLast())[3]);
        assertEquals(750.0, buffer.getLast().getMeanRPM().getMeanRPM(), 0.0);
        // The cylinder difference is the signed acceleration byte divided by 64.
        assertEquals(-65 / 64.0, buffer.getLast().getCylinderData().get(1).getCyldiff(), 1e-9);
    }

    @Test
    public void playedBackDataShowsTheRecordedValuesWithoutCountingAgain() throws Exception {
        ProcessMisfireMonitorSignals playback = processor();
        // Switched on before any sample, so every cycle after it is treated as recorded data.
        playback.setPlaybackModeTrue();
        cycle(playback, 1, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
        cycle(playback, 2, MISFIRE, (byte) 0, (byte) 0, (byte) 0);

        List<MMCylinderData> frames = new ArrayList<>(playback.getMMDataBuffer());
        // The first cycle is dropped here too, leaving one frame.
        assertEquals(1, frames.size());
        // The misfire in cycle 2 leaves the monitor's counter untouched.
        assertEquals(0, monitor.getcylinderMisfireCount(0));
        // The recorded value still appears in the frame.
        assertEquals(-65 / 64.0, frames.get(0).getCylinderData().get(0).getCyldiff(), 1e-9);
    }
}
