package com.melbevan.fdt.hmi.misfiremonitor.commands;

import static org.junit.Assert.assertEquals;

import com.melbevan.fdt.application.PlaybackBench;
import com.melbevan.fdt.hmi.misfiremonitor.CylinderData;
import com.melbevan.fdt.hmi.misfiremonitor.MMCylinderData;
import com.melbevan.fdt.hmi.misfiremonitor.MMDataBuffer;
import com.melbevan.otx.services.vehicle.model.Module;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A misfire monitor recording of a 4-cylinder PCM (firing order 1,3,4,2) is played back, with no
 * tool holding the baton, through the recording receiver that 019_launcher registers
 * (MmRecordingCommandReceiver).
 */
public class MmRecordingPlaybackTest {

    private static final String NAME = PlaybackBench.VIN + "_20240102_120000_REC1";

    private PlaybackBench bench;

    @Before
    public void setUp() throws Exception {
        bench = new PlaybackBench();
        // as 019_launcher's Activator registers it
        bench.getContext().registerService(MisfireMonitorRecordingMangementCommandReceiver.class,
                new MmRecordingCommandReceiver(), null);
    }

    @After
    public void tearDown() throws Exception {
        bench.close();
    }

    /** One engine cycle: status with cycle counter, engine speed, accelerations in firing order. */
    private static Map<Integer, byte[]> cycle(int counter, int secondCylinder) {
        Map<Integer, byte[]> sample = new LinkedHashMap<>();
        sample.put(0x03C0, new byte[] {(byte) (0x80 | counter)});
        sample.put(0xF40C, new byte[] {0x0B, (byte) 0xB8});
        sample.put(0x0382, new byte[] {0});
        sample.put(0x0388, new byte[] {(byte) secondCylinder});
        sample.put(0x038A, new byte[] {0});
        sample.put(0x038B, new byte[] {0});
        return sample;
    }

    @Test
    public void aRecordedCycleIsPlayedBackPerCylinder() throws Exception {
        // the first cycle only starts the count; the second has a misfire (-65 / 64) on the second
        // cylinder in firing order, cylinder 3
        bench.record(NAME, ".msav", ".mrec", new SystemSelectHMI("1,3,4,2").setSignals(new Module(0x7E0, "PCM")),
                List.of(cycle(1, 0), cycle(2, 0xBF)));

        MMDataBuffer played = bench.getInvoker().invoke(new OpenMisfireMonitorRecordingCommand(
                PlaybackBench.metadata(NAME, ".msav", "1,3,4,2", ""))).getMisfireMonitorDataBuffer();

        assertEquals(1, played.size());
        MMCylinderData frame = played.getFirst();
        List<Integer> cylinders = new ArrayList<>();
        List<Double> differences = new ArrayList<>();
        for (CylinderData cylinder : frame.getCylinderData()) {
            cylinders.add(cylinder.getCylNumber());
            differences.add(cylinder.getCyldiff());
        }
        assertEquals(List.of(1, 3, 4, 2), cylinders);
        assertEquals(List.of(0.0, -65 / 64.0, 0.0, 0.0), differences);
        assertEquals(750.0, frame.getMeanRPM().getMeanRPM(), 0.0);
        assertEquals(1016.0, frame.getCylinderData().get(0).getTimestamp(), 0.0);
    }
}
