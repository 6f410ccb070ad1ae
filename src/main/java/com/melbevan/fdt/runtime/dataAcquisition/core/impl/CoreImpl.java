/*
 * Builds the data-acquisition runtime for a set of ECUs: the constructor opens one service factory
 * per node address, and signals, converters, configurations and trigger conditions are then made
 * against those factories. allocate gives a configuration to a new session together with a
 * callback that groups the configuration's signals and creates polling, periodic-packet and probe
 * sources, all run on the core's two-thread executor and feeding the session's queue. Packet
 * factories are made lazily per ECU, and a static weak map shared by all cores records the service
 * factory of each DID handed out. close stops the executor and then closes the service factories.
 */
package com.melbevan.fdt.runtime.dataAcquisition.core.impl;

import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.api.DeviceConnectionProvider;
import com.melbevan.etis.runtime.services.vehicle.comms.core.factory.NodeCommunicationInfo;
import com.melbevan.etis.runtime.services.vehicle.comms.core.factory.ServiceFactory;
import com.melbevan.fdt.runtime.dataAcquisition.core.Core;
import com.melbevan.fdt.runtime.dataAcquisition.core.packet.PacketFactory;
import com.melbevan.fdt.runtime.dataAcquisition.core.packet.impl.PacketFactoryImpl;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.measure.Quantity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.bosch.vcmm.measurement.JMmApiInterface;
import com.bosch.vcmm.measurement.vo.JMmApiConstants;
import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.SubField;
import com.melbevan.etis.runtime.mdx.TransmissionModeSupported;
import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.etis.runtime.services.common.exceptions.VciDeviceException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.Time;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.DidPortion;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.DynamicDid;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.ReadDataByIdentifier;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.ReadDataByPeriodicIdentifier;
import com.melbevan.etis.runtime.utils.io.codec.StringCodec;
import com.melbevan.fdt.runtime.dataAcquisition.core.Session;
import com.melbevan.fdt.runtime.dataAcquisition.core.channel.ChannelConfiguration;
import com.melbevan.fdt.runtime.dataAcquisition.core.channel.MeasurementType;
import com.melbevan.fdt.runtime.dataAcquisition.core.config.Configuration;
import com.melbevan.fdt.runtime.dataAcquisition.core.config.RecordedConfiguration;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsConverter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.MeasurementSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.cfg.ActiveConfigurationImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.cfg.ConfigurationImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.cfg.RecordedConfigurationImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.MeasurementSignalImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.channel.ChannelConfigurationImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.source.BaseDaqSource;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.source.DaqSourceOwner;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.source.iso14229.ReadDataByIdentifierSource;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.source.iso14229.ReadDataByPeriodicIdentifierSource;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.source.vcmm.MeasurementModuleSource;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.serializer.ConfigurationSerializerImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.trigger.EnumeratedStateConditionImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.trigger.TransitionRangeConditionImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Condition;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.EnumeratedStateCondition;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.deviceconnection.command.GetMeasurementConnection;
import com.melbevan.otx.services.deviceconnection.exception.DeviceConnectionException;
import com.melbevan.otx.services.manager.ServiceManagerFactory;
import com.melbevan.otx.services.manager.exception.ServiceManagerNotFoundException;
import com.melbevan.otx.services.manager.exception.ServiceNotAvailableException;

/**
 * The data-acquisition runtime over the services of each given ECU, opened on the provider's
 * device.
 */
public class CoreImpl implements Core {

    private static final Logger LOG = LoggerFactory.getLogger(CoreImpl.class);

    /**
     * Keyed by node request address and filled in the constructor; a later node with the same
     * address replaces the earlier entry.
     */
    private final Map<Long, ServiceFactory> serviceFactories = new HashMap<>();
    private final Map<Long, PacketFactory> packetFactories = new HashMap<>();

    public CoreImpl(final DeviceConnectionProvider provider, final NodeCommunicationInfo... nodes) throws FordEtisRuntimeException {
        try {
            for (NodeCommunicationInfo node : nodes) {
                serviceFactories.put(node.getNodeAddress(), node.createServiceFactory(provider));
            }
        } catch (Throwable e) {
            // On any failure the executor is shut down and the factories built so far are closed;
            // the executor already exists because field initializers run before the constructor
            // body.
            close();
            // Rethrowing the same Throwable hands the original failure to the caller; the compiler
            // allows it because the variable is never reassigned.
            throw e;
        }
    }

    /**
     * @return the services of the ECU at the given request address
     * @throws IllegalArgumentException when the ECU is not one of this core's
     */
    public ServiceFactory getServiceFactory(final long ecu) {
        ServiceFactory factory = serviceFactories.get(ecu);
        // An unknown address fails at once; 0x7E0 gives the message "ECU 0x7e0 is not part of this
        // core", as toHexString prints lowercase.
        if (factory == null) {
            throw new IllegalArgumentException("ECU 0x" + Long.toHexString(ecu) + " is not part of this core");
        }
        return factory;
    }

    /**
     * @return the one packet factory of the ECU, made on first use
     */
    @Override
    public synchronized PacketFactory getPacketFactory(final long ecu) throws MdxResolutionException {
        PacketFactory factory = packetFactories.get(ecu);
        // Nothing is stored if building the factory throws, so the next call tries again; the lock
        // keeps two callers from making two factories for one ECU.
        if (factory == null) {
            factory = new PacketFactoryImpl(ecu, this);
            packetFactories.put(ecu, factory);
        }
        return factory;
    }

    /**
     * The service factory of the DIDs this or another core handed out through
     * {@link #didsPerNode}, for pinging them.
     */
    private static final Map<Did, ServiceFactory> DID_FACTORIES = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Two daemon threads named daq-source run the sources of every session this core allocates; as
     * daemons they do not keep the JVM alive, and close stops them.
     */
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, r -> {
        final Thread thread = new Thread(r, "daq-source");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * @return the service factory of the module of a DID handed out by {@link #didsPerNode}, or null
     */
    public static ServiceFactory getServiceFactoryOf(final Did did) {
        // Null for a DID that no core has recorded through didsPerNode, or whose entry went away
        // after the Did object became unreachable, since the map holds its keys weakly.
        return DID_FACTORIES.get(did);
    }

    @Override
    public CommsSignal createSignal(final long nodeAddress, final int didNumber, final int lsb, final int msb) throws FordEtisRuntimeException {
        // The module must be one of this core's, or getServiceFactory throws
        // IllegalArgumentException before the MDX lookup.
        final Did did = getServiceFactory(nodeAddress).getMdxResolver().resolveByNumber(Did.class, didNumber);
        for (SubField subField : did.getSubFields()) {
            // Both bit bounds must match exactly; a sub-field that merely contains the range is
            // not accepted, and the first exact match wins.
            if (subField.getLeastSigBit() == lsb && subField.getMostSigBit() == msb) {
                return new CommsSignalImpl(nodeAddress, did, subField);
            }
        }
        throw new DiagnosticServerException(String.format("DID 0x%04X of module 0x%X has no sub-field of bits %d-%d", didNumber, nodeAddress, lsb, msb));
    }

    @Override
    public <T> CommsConverter<T> createConverter(final CommsSignal signal, final Class<T> targetType) throws FordEtisRuntimeException {
        // The US-ASCII text codec is passed for every target type, but the converter uses it only
        // when the target type is String.
        return new CommsSignalConverterImpl<>(signal, targetType, new StringCodec(StandardCharsets.US_ASCII));
    }

    @Override
    public List<Did> didsPerNode(final CommsSignal... signals) {
        // One list across all the signals' modules, in first-seen order, with duplicates dropped
        // by List.contains, so the cost grows with the square of the DID count.
        final List<Did> dids = new ArrayList<>();
        for (CommsSignal signal : signals) {
            if (!dids.contains(signal.getDid())) {
                dids.add(signal.getDid());
                // Each newly listed DID is mapped to its module's factory for getServiceFactoryOf;
                // a signal of a module unknown to this core throws IllegalArgumentException here.
                DID_FACTORIES.put(signal.getDid(), getServiceFactory(signal.getNodeId()));
            }
        }
        return dids;
    }

    @Override
    public Configuration createConfiguration() {
        return new ActiveConfigurationImpl(this);
    }

    /**
     * The session reads the configuration's plain signals of each module with
     * ReadDataByIdentifier once every buffer time, and its packets with
     * ReadDataByPeriodicIdentifier at the module's selected rate; each probe signal is read live
     * from its measurement module channel, over the device connection service's VCM M connection.
     */
    @Override
    public Session allocate(final Configuration configuration) {
        // The sources are not built here: the callback builds them when the session invokes it,
        // reading the configuration as it stands at that moment.
        final SessionImpl allocated = new SessionImpl(configuration, session -> createSources(session, configuration));
        if (configuration instanceof ActiveConfigurationImpl) {
            ((ActiveConfigurationImpl) configuration).setSession(allocated);
        }
        return allocated;
    }

    private List<BaseDaqSource> createSources(final SessionImpl session, final Configuration configuration) {
        // A LinkedHashMap keeps modules in the order their first signal appears, so the polling
        // sources are created in that order.
        final Map<Long, List<CommsSignal>> signalsByNode = new LinkedHashMap<>();
        final List<MeasurementSignalImpl> probes = new ArrayList<>();
        for (Signal signal : configuration.getSignals()) {
            if (signal instanceof CommsSignal) {
                signalsByNode.computeIfAbsent(((CommsSignal) signal).getNodeId(), n -> new ArrayList<>()).add((CommsSignal) signal);
            } else if (signal instanceof MeasurementSignalImpl) {
                probes.add((MeasurementSignalImpl) signal);
            }
        }
        // The owner only logs a source's failure; it neither stops the source nor tells the
        // session.
        final DaqSourceOwner owner = (source, cause) -> LOG.error("Data source failed", cause);
        final List<BaseDaqSource> sources = new ArrayList<>();
        try {
            // The measurement connection is requested only when there are probes, and that single
            // connection is shared by all probe sources.
            if (!probes.isEmpty()) {
                final JMmApiInterface measurement = ServiceManagerFactory.getInstance().getServiceManager()
                    .getService(CommandInvoker.class).invoke(new GetMeasurementConnection(true));
                for (MeasurementSignalImpl probe : probes) {
                    sources.add(new MeasurementModuleSource(executor, session.getSourceQueue(), owner, measurement, probe));
                }
            }
            // The buffer time becomes the polling period in milliseconds; a 2-second buffer time
            // gives 2000.
            final long period = configuration.getBufferTime().getAmountAs(TimeUnit.MILLISECONDS);
            for (Map.Entry<Long, List<CommsSignal>> entry : signalsByNode.entrySet()) {
                // One ReadDataByIdentifier source per module polls all that module's signals; when
                // the configuration sets no DID limit for the module, 1 is passed.
                sources.add(new ReadDataByIdentifierSource(executor, session.getSourceQueue(), owner,
                    getServiceFactory(entry.getKey()).getService(ReadDataByIdentifier.class), entry.getValue(), period,
                    configuration.getMaxDid(entry.getKey()) == null ? 1 : configuration.getMaxDid(entry.getKey())));
            }
            // Packets are read only from a ConfigurationImpl; other configurations get polling and
            // probe sources alone.
            if (configuration instanceof ConfigurationImpl) {
                for (Map.Entry<Long, List<DynamicDid>> entry : ((ConfigurationImpl) configuration).getPackets().entrySet()) {
                    final TransmissionModeSupported mode = configuration.getSelectedTransmissionMode(entry.getKey());
                    // Maps a received packet to the signals it carries, using the configured
                    // signals of that address, which are null when the module has packets but no
                    // plain signals.
                    final DidLookup lookup = (address, packet) -> signalsIn(address, (DynamicDid) packet, signalsByNode.get(address));
                    // With no selected transmission mode the rate number is 1, and the stream
                    // buffer size is raised to at least 1, so a configured 0 becomes 1.
                    sources.add(new ReadDataByPeriodicIdentifierSource(executor, session.getSourceQueue(), owner,
                        getServiceFactory(entry.getKey()).getService(ReadDataByPeriodicIdentifier.class), mode == null ? 1 : mode.getNumber(),
                        entry.getValue(), lookup, Math.max(configuration.getStreamBufferSize(), 1), new Time(2, TimeUnit.SECONDS)));
                }
            }
        } catch (FordEtisRuntimeException | ServiceManagerNotFoundException | ServiceNotAvailableException
                 | CommandInvokerException | DeviceConnectionException e) {
            // Any failure to reach a module service or the measurement connection becomes an
            // IllegalStateException carrying the cause, and no source list is returned.
            throw new IllegalStateException("The session's services could not be resolved", e);
        }
        return sources;
    }

    private static List<CommsSignal> signalsIn(final long address, final DynamicDid packet, final List<CommsSignal> signals) {
        final List<CommsSignal> carried = new ArrayList<>();
        // A configured signal counts when some portion has its DID number and covers its bytes;
        // the break adds it only once even if several portions qualify.
        if (signals != null) {
            for (CommsSignal signal : signals) {
                for (DidPortion portion : packet.getPortions()) {
                    if (portion.getDid().getNumber() == signal.getDid().getNumber() && covers(portion, signal.getSubField())) {
                        carried.add(signal);
                        break;
                    }
                }
            }
        }
        // When no configured signal matches, or the address has none, a signal is built for every
        // sub-field that any portion covers.
        if (carried.isEmpty()) {
            for (DidPortion portion : packet.getPortions()) {
                for (SubField subField : portion.getDid().getSubFields()) {
                    if (covers(portion, subField)) {
                        carried.add(new CommsSignalImpl(address, portion.getDid(), subField));
                    }
                }
            }
        }
        return carried;
    }

    /** @return whether the portion holds the sub-field's bytes (positions count from 1, from the DID's first byte) */
    private static boolean covers(final DidPortion portion, final SubField subField) {
        final long size = portion.getDid().getByteSize();
        // Bit b lies in byte size - b/8 counting from 1, so the test checks that the sub-field's
        // first and last bytes fall within the portion. Example: in a 4-byte DID, bits 8-15 sit in
        // byte 3; a portion at position 2 of size 2 covers bytes 2-3 and holds it (3 >= 2, 3 < 4),
        // while one at position 1 of size 2 does not (3 < 3 fails).
        return size - subField.getMostSigBit() / 8 >= portion.getPosition()
            && size - subField.getLeastSigBit() / 8 < portion.getPosition() + portion.getSize();
    }

    @Override
    public ChannelConfiguration createChannelConfiguration(final MeasurementType type, final Quantity<?> samplePeriod,
            final JMmApiConstants.MM_API_CH_ID channelId) {
        return new ChannelConfigurationImpl(type, samplePeriod, channelId);
    }

    @Override
    public MeasurementSignal createMeasurementSignal(final int probeId, final ChannelConfiguration channelConfiguration) {
        return new MeasurementSignalImpl(probeId, channelConfiguration);
    }

    @Override
    public <T extends Number> Condition createRangeCondition(final T lower, final T upper, final boolean after, final CommsConverter<T> converter) {
        // The constructor takes after as its last parameter, with a fixed true before the
        // converter; keep this order when changing either side.
        return new TransitionRangeConditionImpl(lower, upper, true, converter, after);
    }

    @Override
    public <T extends Number> EnumeratedStateCondition createEnumeratedStateCondition(final Set<Integer> states, final boolean after,
            final CommsConverter<T> converter) {
        return new EnumeratedStateConditionImpl(states, converter, after);
    }

    /**
     * @return the configuration saved with a recording, to play the recording back
     */
    public RecordedConfiguration loadConfiguration(final InputStream in) throws IOException {
        // Reads the serialized configuration and wraps it so it can load recordings and make
        // converters for their signals.
        return new RecordedConfigurationImpl(new ConfigurationSerializerImpl().load(in));
    }

    @Override
    public synchronized void close() {
        // The executor stops first, so running sources are interrupted before the services they
        // call are closed.
        executor.shutdownNow();
        for (ServiceFactory factory : serviceFactories.values()) {
            try {
                // Each factory is closed on its own; a VciDeviceException is logged at debug level
                // and the remaining factories are still closed.
                factory.close();
            } catch (VciDeviceException e) {
                LOG.debug("Closing the services of 0x{} failed", Long.toHexString(factory.getTargetAddress()), e);
            }
        }
    }
}
