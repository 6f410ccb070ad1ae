package com.melbevan.fdt.application;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.SubField;
import com.melbevan.etis.runtime.mdx.util.ProxyMdxObject;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.etis.vehicle.beans.Vin;
import com.melbevan.fdt.comms.Comms;
import com.melbevan.fdt.comms.impl.DefaultComms;
import com.melbevan.fdt.comms.impl.helper.DefaultCommsHelper;
import com.melbevan.fdt.comms.impl.helper.ResourceHelper;
import com.melbevan.fdt.hmi.core.CorePlatform;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.CommsSignalImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.SessionImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.cfg.ConfigurationImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event.RecordingEventImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event.VehicleCommsSampleImpl;
import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.application.core.utils.RecordingMetadataHelper;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent;
import com.melbevan.fdt.hmi.tools.common.recording.RecordingUtils;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.user.command.GetRecordingWorkingDirectory;
import com.melbevan.otx.services.vehicle.VehicleService;
import com.melbevan.otx.services.vehicle.dflt.DefaultVehicleService;
import com.melbevan.otx.services.vehicle.file.ToolType;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.RecordingMetadata;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.BundleContext;

/**
 * Test helper: the platform a tool's recording playback runs on, as the program's start joins it
 * (CorePlatform, with the comms service 036's Activator registers and no tool holding the baton),
 * and a recording made as a tool's data-acquisition session makes it: its samples recorded by the
 * session into the user's recording folder, its configuration written beside them.
 */
public final class PlaybackBench {

    public static final String VIN = "1FMXU2LA0PKA00001";

    private PlaybackBench() {
    }

    /** @return the platform's command invoker, handed to CommandHelper */
    public static CommandInvoker start() throws Exception {
        BundleContext context = CorePlatform.start();
        CommandInvoker invoker = context.getService(context.getServiceReference(CommandInvoker.class));
        CommandHelper.initialize(invoker);
        if (context.getServiceReference(Comms.class) == null) {
            context.registerService(Comms.class,
                    new DefaultComms(new DefaultCommsHelper(new ResourceHelper(invoker), null, invoker)), null);
        }
        return invoker;
    }

    /**
     * Records the samples, 16 ms apart from now on the session's clock, through a session over the signals of the PCM,
     * as name + recording extension, with the session's configuration as name + configuration
     * extension.
     *
     * @param samples each sample's DID records by DID number, in the order the PCM sends them
     */
    public static void record(CommandInvoker invoker, String name, String configurationExtension,
            String recordingExtension, List<Signal> signals, List<Map<Integer, byte[]>> samples) throws Exception {
        File recordings = invoker.invoke(new GetRecordingWorkingDirectory());
        Map<Integer, CommsSignal> byDid = new HashMap<>();
        ConfigurationImpl configuration = new ConfigurationImpl(null);
        for (Signal signal : signals) {
            CommsSignal comms = commsSignal(signal);
            byDid.put(signal.getName(), comms);
            configuration.add(comms);
        }
        configuration.setRecordingDirectory(recordings);
        configuration.setRecordingExtension(recordingExtension);
        SessionImpl session = new SessionImpl(configuration, null);
        session.startSession();
        session.record(name, null, null);
        long micros = new RecordingEventImpl(name, true).getTimestamp();
        for (Map<Integer, byte[]> sample : samples) {
            Map<Did, ByteCollection> records = new LinkedHashMap<>();
            List<CommsSignal> carried = new ArrayList<>();
            for (Map.Entry<Integer, byte[]> record : sample.entrySet()) {
                CommsSignal signal = byDid.get(record.getKey());
                records.put(signal.getDid(), new ByteCollection(record.getValue(), record.getValue().length));
                carried.add(signal);
            }
            session.getSourceQueue().publish(VehicleCommsSampleImpl.createFromRecords(micros, 0x7E0, records, carried));
            micros += 16_000L;
        }
        session.stopSession();
        try (OutputStream out = new FileOutputStream(new File(recordings, name + configurationExtension))) {
            configuration.write(out);
        }
    }

    /**
     * The metadata a tool saves with a recording of the engine of that firing order, under
     * name + metadata extension.
     */
    public static RecordingMetadata metadata(String name, String configurationExtension, String metadataExtension,
            String firingOrder, String groupId) {
        return new RecordingMetadata(new Date(), new LiveDisplayConfiguration("Recording", firingOrder, groupId, "",
                "", 15, 0, null), new Vin(VIN), name + configurationExtension, Collections.emptyList(),
                name + metadataExtension);
    }

    /**
     * Saves the recording's metadata for the vehicle, lists the tool's recordings as the playback
     * file manager does, and has the standalone playback play them through the play command into
     * a tab (a shell here, laid out as the standalone playback view lays out its tab), on a
     * display as the host's; the tab is closed again once the screen in it has loaded a recording,
     * or after 20 s.
     *
     * @param play the tool's standalone play command for the file manager's event and the tab
     * @param loaded the recording the playback screen in the tab has loaded, or null
     * @return what the screen had loaded
     */
    public static RecordingMetaVehicleFile playStandalone(CommandInvoker invoker, RecordingMetadata metadata,
            ToolType tool, BiFunction<PlaybackFileManagerEvent, Composite, AbstractCommand<?, ?, ?>> play,
            Function<Control, RecordingMetaVehicleFile> loaded) throws Exception {
        Display display = CorePlatform.startDisplay();
        CommandHelper.initialize(invoker);
        System.setProperty("fdt.vehicle.files", Files.createTempDirectory("vehicles").toString());
        DefaultVehicleService vehicles = new DefaultVehicleService();
        invoker.registerReceiver(VehicleService.class, vehicles);
        vehicles.selectVehicle(VIN);
        RecordingMetadataHelper.saveMetadata(metadata.getRecordingFileName(), metadata,
                Collections.<Class<?>, Class<?>>emptyMap());
        Shell tab = new Shell(display);
        tab.setLayout(new GridLayout());
        tab.setSize(1280, 800);
        tab.open();
        invoker.invoke(play.apply(new PlaybackFileManagerEvent(tab, RecordingUtils.getAvailableRecordingData(tool,
                true)), tab));
        long end = System.currentTimeMillis() + 20_000L;
        while (System.currentTimeMillis() < end && loaded.apply(tab.getChildren()[0]) == null) {
            dispatch(display);
        }
        RecordingMetaVehicleFile shown = loaded.apply(tab.getChildren()[0]);
        for (end = System.currentTimeMillis() + 500L; System.currentTimeMillis() < end;) {
            dispatch(display);
        }
        tab.dispose();
        return shown;
    }

    private static void dispatch(Display display) throws InterruptedException {
        if (!display.readAndDispatch()) {
            Thread.sleep(10);
        }
    }

    private static CommsSignal commsSignal(Signal signal) {
        Did did = ProxyMdxObject.createProxy(Did.class);
        did.setNumber(signal.getName());
        SubField subField = ProxyMdxObject.createProxy(SubField.class);
        subField.setLeastSigBit(signal.getLsb());
        subField.setMostSigBit(signal.getMsb());
        return new CommsSignalImpl(signal.getNodeAddress(), did, subField);
    }
}
