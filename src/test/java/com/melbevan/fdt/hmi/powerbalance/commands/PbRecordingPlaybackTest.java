/*
 * Records a synthetic power balance session through PlaybackBench and opens it again through the
 * registered receivers. The tests check the per-cylinder speed differences and mean RPM that
 * playback computes. setUp registers the two receivers once per JVM, using a static flag because
 * the platform's registry outlives each test, and it re-records the same named session before
 * every test. A separate test feeds ProcessPBFramesHMI directly to cover a 12-cylinder counter
 * wrap. The last test needs a display.
 */
package com.melbevan.fdt.hmi.powerbalance.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.melbevan.fdt.application.PlaybackBench;
import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.hmi.core.CorePlatform;
import com.melbevan.fdt.hmi.powerbalance.CylinderData;
import com.melbevan.fdt.hmi.powerbalance.PBCylinderData;
import com.melbevan.fdt.hmi.powerbalance.PBDataBuffer;
import com.melbevan.fdt.hmi.powerbalance.playback.PBStandalonePlayCommandReceiver;
import com.melbevan.fdt.hmi.powerbalance.playback.PbPlaybackScreenImpl;
import com.melbevan.fdt.hmi.tools.common.playback.StandalonePlayCommandForPB;
import com.melbevan.fdt.hmi.tools.common.playback.StandalonePlayCommandReceiverForPB;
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
 * A power balance recording of the crank DIDs of a 4-cylinder PCM (firing order 1,3,4,2), played
 * back with no tool holding the baton through the receivers the launcher registers: the recording
 * receiver (PbRecordingCommandReceiver) and the standalone play receiver
 * (PBStandalonePlayCommandReceiver).
 */
public class PbRecordingPlaybackTest {

    /**
     * Every test records to and opens this same name, so each test reads the files setUp has just
     * written.
     */
    private static final String NAME = PlaybackBench.VIN + "_20240102_120000_REC1";

    /**
     * Static so that the receivers are registered only once, even though JUnit builds a new
     * instance for each test.
     */
    private static boolean registered;

    private CommandInvoker invoker;

    @Before
    public void setUp() throws Exception {
        invoker = PlaybackBench.start();
        if (!registered) {
            // as the launcher's Activator registers them
            BundleContext context = CorePlatform.start();
            context.registerService(PowerBalanceRecordingMangementCommandReceiver.class,
                    new PbRecordingCommandReceiver(), null);
            context.registerService(StandalonePlayCommandReceiverForPB.class, new PBStandalonePlayCommandReceiver(),
                    null);
            registered = true;
        }
        // the second cylinder in firing order (3) takes longer: 0x3C00000 / 4 / 0x1010 = 3825
        // against 3840
        PlaybackBench.record(invoker, NAME, ".psav", ".prec",
                new SystemSelectHMI("1,3,4,2", "2293").setSignals(new Module(0x7E0, "PCM")),
                List.of(cycle(1, 0x1000, 0x1000, 0x1000, 0x1000), cycle(2, 0x1000, 0x1010, 0x1000, 0x1000),
                        cycle(3, 0x1000, 0x1010, 0x1000, 0x1000), cycle(4, 0x1000, 0x1010, 0x1000, 0x1000)));
    }

    /** One crank revolution set: status and counter, then the slots of cylinders N-1, 0, 1, 2. */
    private static Map<Integer, byte[]> cycle(int counter, int... crankTimes) {
        Map<Integer, byte[]> sample = new LinkedHashMap<>();
        sample.put(0x01A4, new byte[] {(byte) (0x80 | counter)});
        // Slot i picks the crank time of cylinder index slots[i] for DID dids[i], so the first DID
        // carries the last cylinder's time.
        int[] slots = {3, 0, 1, 2};
        int[] dids = {0x019C, 0x01A0, 0x01A3, 0x019D};
        for (int i = 0; i < 4; i++) {
            // Each time is written big endian in two bytes, so 0x1010 becomes {0x10, 0x10}. Any
            // bits above 16 are dropped.
            sample.put(dids[i], new byte[] {(byte) (crankTimes[slots[i]] >> 8), (byte) crankTimes[slots[i]]});
        }
        return sample;
    }

    @Test
    public void aWeakCylinderIsPlayedBackWithItsSpeedLoss() throws Exception {
        // Opening the recording runs the saved samples back through the receivers and returns the
        // buffer that playback filled.
        PBDataBuffer played = invoker.invoke(new OpenPowerBalanceRecordingCommand(
                PlaybackBench.metadata(NAME, ".psav", ".pjson", "1,3,4,2", "2293"))).getPowerBalanceDataBuffer();

        PBCylinderData frame = played.getFirst();
        List<Integer> cylinders = new ArrayList<>();
        List<Double> differences = new ArrayList<>();
        for (CylinderData cylinder : frame.getCylinderData()) {
            cylinders.add(cylinder.getCylNumber());
            differences.add(cylinder.getCyldiff());
        }
        // The firing order 1,3,4,2 sits inside a list of six entries, and the cylinder differences
        // are compared entry by entry against it.
        assertEquals(List.of(1, 1, 3, 4, 2, 8), cylinders);
        // 1.5 * (3825 - 3840) and 1.5 * (3840 - 3825), truncated
        assertEquals(List.of(0.0, 0.0, -22.0, 22.0, 0.0, 0.0), differences);
        // The same division as in setUp, done with 0x1000, gives 3840. Three cylinders at 3840 and
        // one at 3825 average to 15345 / 4, which integer division makes 3836.
        assertEquals((3 * 3840 + 3825) / 4, (int) frame.getMeanCrankRPM().getMeanRPM());
    }

    /**
     * A 12-cylinder engine on index 2291 (counters 1 to 11, then 0 for cylinder 12) whose last
     * cylinder runs 10 slower than the others.
     */
    @Test
    public void aTwelveCylinderEngineShowsItsLastCylinder() {
        ProcessPBFramesHMI frames = new ProcessPBFramesHMI();
        // Fourteen entries: the firing order 1 to 12, with cylinder 12 placed before it and
        // cylinder 1 after it. The difference list below lines up with these entries.
        frames.setCylNumbers(List.of(12, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 1));
        long time = 0;
        for (int cycle = 0; cycle < 6; cycle++) {
            for (int counter = 1; counter <= 12; counter++) {
                // Each sample is 5 time units after the previous one, across 6 cycles of 12
                // samples, 72 in all.
                time += 5;
                // counter % 12 sends 1 to 11 as themselves and 12 as 0. The twelfth cylinder's
                // value is 790 against 800 for all the others.
                frames.checkFramesForNonDiesel(time, 1, counter % 12, counter == 12 ? 790 : 800, 12, 2291, 0,
                        List.of());
            }
        }

        List<Double> differences = new ArrayList<>();
        for (CylinderData cylinder : frames.getPBDataBuffer().getFirst().getCylinderData()) {
            differences.add(cylinder.getCyldiff());
        }
        // Only the entries for cylinder 1 and for the slower cylinder 12 inside the order are
        // non-zero, at plus and minus 10. The wrapped entries at both ends stay 0.
        assertEquals(List.of(0.0, 10.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, -10.0, 0.0), differences);
    }

    /** A recording whose group id is empty opens, as its screen configuration does, with group id 0. */
    @Test
    public void aRecordingWithoutAGroupIdOpens() throws Exception {
        // The empty string is passed as the group id in the metadata. Opening must still produce a
        // buffer.
        PBDataBuffer played = invoker.invoke(new OpenPowerBalanceRecordingCommand(
                PlaybackBench.metadata(NAME, ".psav", ".pjson", "1,3,4,2", ""))).getPowerBalanceDataBuffer();

        assertNotNull(played);
    }

    /** Needs a display (Xvfb). */
    @Test
    public void theStandalonePlaybackShowsTheRecording() throws Exception {
        // Plays the recording in the standalone PB screen. The two lambdas build the play command
        // for each event and tab, and pull the loaded recording out of the screen that was shown.
        RecordingMetaVehicleFile shown = PlaybackBench.playStandalone(invoker,
                PlaybackBench.metadata(NAME, ".psav", ".pjson", "1,3,4,2", "2293"), ToolType.PB,
                (event, tab) -> new StandalonePlayCommandForPB(event, tab, null),
                screen -> ((PbPlaybackScreenImpl) screen).getCurrentlyLoadedRecording());

        // The screen's recording should point to the metadata file named after the recording, with
        // the .pjson extension.
        assertEquals(NAME + ".pjson", shown.getMetaData().getRecordingFileName());
    }
}
