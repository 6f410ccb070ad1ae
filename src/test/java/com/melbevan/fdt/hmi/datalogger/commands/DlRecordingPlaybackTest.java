/*
 * Exercises the data logger's recording playback through PlaybackBench. setUp starts the bench,
 * which yields the command invoker, registers the recording and standalone play receivers in the
 * core platform's bundle context once per JVM, and writes a three-sample recording for one signal.
 * Each test builds RecordingMetadata naming that recording. One reads the stream directly through
 * DLRecordingCommandReceiver, one plays it through the standalone play command and checks what the
 * data logger screen loaded, and one runs a RecordingLoaderWorker on a CFR file and expects it to
 * report completion as failed.
 */
package com.melbevan.fdt.hmi.datalogger.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melbevan.fdt.application.PlaybackBench;
import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.hmi.core.CorePlatform;
import com.melbevan.fdt.hmi.datalogger.playback.DlPlaybackScreenImpl;
import com.melbevan.fdt.hmi.datalogger.playback.DlStandalonePlayCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.playback.RecordingLoaderWorker;
import com.melbevan.fdt.hmi.datalogger.playback.RecordingLoaderWorkerListener;
import com.melbevan.fdt.hmi.datalogger.strategy.remotediag.DetermineHmiRDStrategy;
import com.melbevan.fdt.hmi.host.popups.BasePopup;
import com.melbevan.fdt.hmi.host.popups.PopupManager;
import com.melbevan.fdt.hmi.tools.common.playback.StandalonePlayCommand;
import com.melbevan.fdt.hmi.tools.common.playback.StandalonePlayCommandReceiver;
import com.melbevan.fdt.hmi.tools.common.playback.StandalonePlaybackHmiApplication;
import com.melbevan.fdt.hmi.datalogger.recording.Recording;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.etis.vehicle.beans.Vin;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.vehicle.file.ToolType;
import com.melbevan.otx.services.vehicle.file.VehicleFile;
import com.melbevan.otx.services.vehicle.file.VehicleFileId;
import com.melbevan.otx.services.vehicle.file.VehicleFileType;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.RangeLimitsType;
import com.melbevan.otx.services.vehicle.model.RecordingMetadata;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.WidgetType;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.BundleContext;

/**
 * A data logger recording (made as the data logger's session records it, .dsav beside .drec) is
 * played back through the recording receiver the launcher registers (its loading, without the busy
 * screen of the host): its samples come back in order, within the time window its live display
 * configuration saved.
 */
public class DlRecordingPlaybackTest {

    /**
     * Recording base name: setUp writes NAME.dsav and NAME.drec, and the metadata names NAME.dsav
     * and NAME.djson, so all of them share this prefix.
     */
    private static final String NAME = PlaybackBench.VIN + "_20240102_120000_REC1";

    /**
     * Instance called directly by the first test; setUp registers a separate instance as a
     * service.
     */
    private final DLRecordingCommandReceiver receiver = new DLRecordingCommandReceiver();

    /**
     * The one recorded signal; its identifier 0xF405 is the key of each sample map in setUp, so
     * the recorded bytes belong to this signal.
     */
    private final Signal coolant = new Signal(0, 0xF405, "ECT", 0, 7, "GGDS", new Module(0x7E0, "PCM"), null, "ECT",
            null);

    /**
     * Static so the receivers are registered only once, although JUnit creates a new test instance
     * for each test; registering again would add a second service of each type.
     */
    private static boolean registered;

    private CommandInvoker invoker;

    @Before
    public void setUp() throws Exception {
        invoker = PlaybackBench.start();
        if (!registered) {
            // as the launcher's Activator registers them
            BundleContext context = CorePlatform.start();
            context.registerService(RecordingCommandReceiver.class, new DLRecordingCommandReceiver(), null);
            context.registerService(StandalonePlayCommandReceiver.class, new DlStandalonePlayCommandReceiver(), null);
            registered = true;
        }
        // Three samples with raw bytes 0x50, 0x5A and 0x64, written in this order; the first test
        // expects them back as [50], [5A], [64].
        PlaybackBench.record(invoker, NAME, ".dsav", ".drec", List.of(coolant),
                List.of(Map.of(0xF405, new byte[] {0x50}), Map.of(0xF405, new byte[] {0x5A}),
                        Map.of(0xF405, new byte[] {0x64})));
    }

    /** The metadata the data logger saves with the recording (.djson). */
    private RecordingMetadata metadata() {
        LiveDisplayConfiguration configuration = new LiveDisplayConfiguration("Recording", "", "", "", "", 15, 0,
                Collections.singletonMap(coolant, new SignalLiveDisplayConfiguration(WidgetType.DIGITAL, 0, 1, 0, 255,
                        false, RangeLimitsType.NONE, 0, 255, false, -1, false, null, null, null)));
        // The saved window runs from 1,000,000 to 1,032,000; the first test checks that the
        // recording data carries both ends unchanged.
        configuration.setFirstSampleTime(1_000_000L);
        configuration.setRecordingEndTime(1_032_000L);
        return new RecordingMetadata(new Date(), configuration, new Vin(PlaybackBench.VIN), NAME + ".dsav",
                Collections.emptyList(), NAME + ".djson");
    }

    @Test
    public void theRecordedSamplesArePlayedBackInOrder() throws Exception {
        Recording recording = receiver.getRecordingDL(metadata());

        List<String> values = new ArrayList<>();
        // Reads until the stream reports nothing available; events other than VehicleCommsSample
        // are skipped, so only signal values are collected.
        while (recording.getStream().getAvailable() > 0) {
            DaqEvent event = (DaqEvent) recording.getStream().read();
            if (event instanceof VehicleCommsSample) {
                for (CommsSignal signal : ((VehicleCommsSample) event).getSignals()) {
                    // Raw values are compared through toString, which the expected list shows as
                    // hex bytes in brackets.
                    values.add(((VehicleCommsSample) event).getRawValue(signal).toString());
                }
            }
        }
        assertEquals(List.of("[50]", "[5A]", "[64]"), values);
        assertEquals(1_000_000L, recording.getRecordingData().getRecordFirstSampleTime());
        assertEquals(1_032_000L, recording.getRecordingData().getRecordLastSampleTime());
    }

    /** Needs a display (Xvfb). */
    @Test
    public void theStandalonePlaybackShowsTheRecordingInTheDataLoggerView() throws Exception {
        // The popup manager is static; it is created only when no earlier test has set one, so the
        // tests can run in any order.
        if (BasePopup.getPopupManager() == null) {
            // the host frame's popup manager, which the busy screen of the loading opens through
            Shell host = new Shell(CorePlatform.startDisplay());
            BasePopup.setPopupManager(new PopupManager(host, host, null));
        }
        // The first lambda builds the play command the bench runs; the second reads from the data
        // logger screen the recording it loaded, which the bench returns.
        RecordingMetaVehicleFile shown = PlaybackBench.playStandalone(invoker, metadata(), ToolType.DL,
                (event, tab) -> new StandalonePlayCommand(event, tab, new StandalonePlaybackHmiApplication()),
                screen -> ((DlPlaybackScreenImpl) screen).getCurrentlyLoadedRecording());

        assertEquals(NAME + ".djson", shown.getMetaData().getRecordingFileName());
        // After playback has shown the recording, isDLRunning must report true.
        assertTrue(DetermineHmiRDStrategy.isDLRunning());
    }

    /**
     * A load that gets no recording (no CFR receiver is registered here) still ends, as failed, so
     * the next load does not wait for it.
     */
    @Test(timeout = 20_000L)
    public void aLoadThatGetsNoRecordingCompletesAsFailed() {
        // Same live display configuration as the data logger metadata but with .csav and .cjson
        // names, and the vehicle file below is typed ToolType.CFR, so the load goes the CFR way,
        // for which no receiver is registered.
        RecordingMetadata cfr = new RecordingMetadata(new Date(), metadata().getLiveDisplayConfiguration(),
                new Vin(PlaybackBench.VIN), NAME + ".csav", Collections.emptyList(), NAME + ".cjson");
        RecordingLoaderWorker worker = new RecordingLoaderWorker(new RecordingMetaVehicleFile(new VehicleFile(
                new VehicleFileId(PlaybackBench.VIN, new Date(), VehicleFileType.REC_META, ToolType.CFR, 0), ""), cfr));
        List<Boolean> completions = new ArrayList<>();
        // A dynamic proxy records only loadingComplete's boolean argument and ignores every other
        // listener callback.
        worker.addRecordingLoaderWorkerListener((RecordingLoaderWorkerListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {RecordingLoaderWorkerListener.class},
                (proxy, method, args) -> {
                    if ("loadingComplete".equals(method.getName())) {
                        completions.add((Boolean) args[0]);
                    }
                    return null;
                }));

        // run executes on the test thread, and the check below expects the completion to be
        // recorded by the time it returns; the timeout fails the test if the load hangs.
        worker.run();

        // Exactly one completion, with false: a missing or repeated callback, or true, fails the
        // test.
        assertEquals(List.of(false), completions);
    }
}
