package com.melbevan.fdt.hmi.misfiremonitor.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melbevan.fdt.application.PlaybackBench;
import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.hmi.core.CorePlatform;
import com.melbevan.fdt.hmi.misfiremonitor.CylinderData;
import com.melbevan.fdt.hmi.misfiremonitor.MMCylinderData;
import com.melbevan.fdt.hmi.misfiremonitor.MMDataBuffer;
import com.melbevan.fdt.hmi.misfiremonitor.playback.MMStandalonePlayCommandReceiver;
import com.melbevan.fdt.hmi.misfiremonitor.playback.MmPlaybackScreenImpl;
import com.melbevan.fdt.hmi.misfiremonitor.recording.MisfireMonitorRecording;
import com.melbevan.fdt.hmi.tools.common.playback.StandalonePlayCommandForMM;
import com.melbevan.fdt.hmi.tools.common.playback.StandalonePlayCommandReceiverForMM;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.vehicle.file.ToolType;
import com.melbevan.otx.services.vehicle.model.Module;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.BundleContext;

/**
 * A misfire monitor recording of a 4-cylinder PCM (firing order 1,3,4,2), played back with no tool
 * holding the baton through the receivers the launcher registers: the recording receiver
 * (MmRecordingCommandReceiver) and the standalone play receiver (MMStandalonePlayCommandReceiver).
 */
public class MmRecordingPlaybackTest {

    private static final String NAME = PlaybackBench.VIN + "_20240102_120000_REC1";

    private static boolean registered;

    private CommandInvoker invoker;

    @Before
    public void setUp() throws Exception {
        invoker = PlaybackBench.start();
        if (!registered) {
            // as the launcher's Activator registers them
            BundleContext context = CorePlatform.start();
            context.registerService(MisfireMonitorRecordingMangementCommandReceiver.class,
                    new MmRecordingCommandReceiver(), null);
            context.registerService(StandalonePlayCommandReceiverForMM.class, new MMStandalonePlayCommandReceiver(),
                    null);
            registered = true;
        }
        // the first cycle only starts the count; the second has a misfire (-65 / 64) on the second
        // cylinder in firing order, cylinder 3; the third has none
        PlaybackBench.record(invoker, NAME, ".msav", ".mrec", new SystemSelectHMI("1,3,4,2").setSignals(
                new Module(0x7E0, "PCM")), List.of(cycle(1, 0), cycle(2, 0xBF), cycle(3, 0)));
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
        MMDataBuffer played = invoker.invoke(new OpenMisfireMonitorRecordingCommand(
                PlaybackBench.metadata(NAME, ".msav", ".mjson", "1,3,4,2", ""))).getMisfireMonitorDataBuffer();

        assertEquals(2, played.size());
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
    }

    /** The playback's trigger point, in milliseconds of the session's clock, lies within the recording. */
    @Test
    public void theTriggerPointLiesWithinTheRecording() throws Exception {
        MisfireMonitorRecording played = invoker.invoke(new OpenMisfireMonitorRecordingCommand(
                PlaybackBench.metadata(NAME, ".msav", ".mjson", "1,3,4,2", "")));

        double first = played.getMisfireMonitorDataBuffer().getFirst().getCylinderData().get(0).getTimestamp();
        double last = played.getMisfireMonitorDataBuffer().getLast().getCylinderData().get(0).getTimestamp();
        assertEquals(16.0, last - first, 0.0);
        assertTrue(first <= played.getTriggerTimestamp() && played.getTriggerTimestamp() <= last);
    }

    /** A recording whose files are not on disk opens with no samples instead of failing. */
    @Test
    public void aRecordingWithoutFilesOpensEmpty() throws Exception {
        MisfireMonitorRecording played = invoker.invoke(new OpenMisfireMonitorRecordingCommand(
                PlaybackBench.metadata(NAME + "_MISSING", ".msav", ".mjson", "1,3,4,2", "")));

        assertEquals(0, played.getMisfireMonitorDataBuffer().size());
    }

    /** Needs a display (Xvfb). */
    @Test
    public void theStandalonePlaybackShowsTheRecording() throws Exception {
        RecordingMetaVehicleFile shown = PlaybackBench.playStandalone(invoker,
                PlaybackBench.metadata(NAME, ".msav", ".mjson", "1,3,4,2", ""), ToolType.MF,
                (event, tab) -> new StandalonePlayCommandForMM(event, tab, null),
                screen -> ((MmPlaybackScreenImpl) screen).getCurrentlyLoadedRecording());

        assertEquals(NAME + ".mjson", shown.getMetaData().getRecordingFileName());
    }
}
