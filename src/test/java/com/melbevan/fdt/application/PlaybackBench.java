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
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.CommsSignalImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.SessionImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.cfg.ConfigurationImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event.VehicleCommsSampleImpl;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.DefaultCommandInvoker;
import com.melbevan.otx.services.application.ApplicationService;
import com.melbevan.otx.services.application.DefaultApplicationService;
import com.melbevan.otx.services.application.model.Client;
import com.melbevan.otx.services.manager.DefaultServiceManager;
import com.melbevan.otx.services.manager.ServiceManagerFactory;
import com.melbevan.otx.services.notifier.DefaultNotifier;
import com.melbevan.otx.services.notifier.Notifier;
import com.melbevan.otx.services.user.DefaultUserService;
import com.melbevan.otx.services.user.UserService;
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

import org.apache.felix.framework.Felix;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

/**
 * Test helper: the platform services a tool's recording playback reaches (user folders, notifier,
 * application baton, held by no tool, service manager with the comms service, an OSGi registry for receivers), and
 * a recording made as a tool's data-acquisition session makes it: its samples recorded by the
 * session, its configuration written beside them.
 */
public final class PlaybackBench implements AutoCloseable {

    public static final String VIN = "1FMXU2LA0PKA00001";

    private final Felix framework;

    private final CommandInvoker invoker;

    private final File recordings;

    public PlaybackBench() throws Exception {
        Map<String, Object> config = new HashMap<>();
        config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("playback-felix").toString());
        framework = new Felix(config);
        framework.start();
        invoker = new DefaultCommandInvoker(getContext());
        UserService users = new DefaultUserService(Files.createTempDirectory("playback-users").toFile());
        recordings = users.getRecordingWorkingDirectory();
        invoker.registerReceiver(UserService.class, users);
        invoker.registerReceiver(Notifier.class, new DefaultNotifier());
        invoker.registerReceiver(ApplicationService.class, new DefaultApplicationService(Client.GFDRS));
        CommandHelper.initialize(invoker);
        ServiceManagerFactory.getInstance().setServiceManager(new DefaultServiceManager(getContext()));
        getContext().registerService(Comms.class,
                new DefaultComms(new DefaultCommsHelper(new ResourceHelper(invoker), null, invoker)), null);
    }

    public BundleContext getContext() {
        return framework.getBundleContext();
    }

    public CommandInvoker getInvoker() {
        return invoker;
    }

    /**
     * Records the samples, 16 ms apart from 1 s on, through a session over the signals of the PCM,
     * as name + recording extension, with the session's configuration as name + configuration
     * extension.
     *
     * @param samples each sample's DID records by DID number, in the order the PCM sends them
     */
    public void record(String name, String configurationExtension, String recordingExtension, List<Signal> signals,
            List<Map<Integer, byte[]>> samples) throws Exception {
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
        long micros = 1_000_000L;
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

    /** The metadata a tool saves with a recording of the engine of that firing order. */
    public static RecordingMetadata metadata(String name, String configurationExtension, String firingOrder,
            String groupId) {
        return new RecordingMetadata(new Date(), new LiveDisplayConfiguration("Recording", firingOrder, groupId, "",
                "", 15, 0, null), new Vin(VIN), name + configurationExtension, Collections.emptyList(), name + ".json");
    }

    private static CommsSignal commsSignal(Signal signal) {
        Did did = ProxyMdxObject.createProxy(Did.class);
        did.setNumber(signal.getName());
        SubField subField = ProxyMdxObject.createProxy(SubField.class);
        subField.setLeastSigBit(signal.getLsb());
        subField.setMostSigBit(signal.getMsb());
        return new CommsSignalImpl(signal.getNodeAddress(), did, subField);
    }

    @Override
    public void close() throws Exception {
        CommandHelper.initialize(null);
        ServiceManagerFactory.getInstance().setServiceManager(null);
        framework.stop();
    }
}
