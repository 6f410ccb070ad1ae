/*
 * Serves one ECU: getService hands out one lazily built service per interface from a static
 * registry, and each service sends its request bytes back through transact or transactByResponder.
 * Those methods send through the subclass's transmit or transmitByResponder and sort the answers
 * into negative responses and positive ones decoded by the caller's function. The services cache
 * is shared with the periodic-message path, so a ReadDataByPeriodicIdentifier service created by
 * either getService or an incoming message is the one both use. Methods touching the cache or the
 * communication parameters synchronize on the factory.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.impl.core;

import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.DataMap;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolver;
import com.melbevan.etis.runtime.services.common.exceptions.VciDeviceException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.ActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.core.AddressingScheme;
import com.melbevan.etis.runtime.vci.j2534.api.service.Channel;
import com.melbevan.etis.runtime.services.vehicle.comms.core.factory.ServiceFactory;
import com.melbevan.etis.runtime.services.vehicle.comms.core.factory.ServiceResolutionException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.NegativeResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.Response;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.iso14229.data.DynamicallyDefineDataIdentifierImpl;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.iso14229.data.ReadDataByPeriodicIdentifierImpl;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.gds.GdsServices;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.iso14229.data.InputOutputControlByIdentifierImpl;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.iso14229.data.ReadDataByIdentifierImpl;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.iso14229.data.WriteDataByIdentifierImpl;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.iso14229.mgmt.SubfunctionServiceImpl;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.iso14229.mgmt.SecurityAccessImpl;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.iso14229.mgmt.TesterPresentImpl;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.iso14229.routine.RoutineControlImpl;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.iso14229.storeddata.ClearDiagnosticInformationImpl;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.iso14229.storeddata.ReadDTCInformationImpl;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.mgmt.SecurityAccess;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.routine.RoutineControl;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.storeddata.ClearDiagnosticInformation;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.storeddata.ReadDTCInformation;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.ReadDataByIdentifier;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.WriteDataByIdentifier;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.mgmt.ControlDTCSetting;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.mgmt.DiagnosticSessionControl;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.mgmt.EcuReset;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.mgmt.TesterPresent;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.storeddata.InputOutputControlByIdentifier;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.RequestLastCycleEmDTCs;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.RequestOnboardTestResults;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.RequestPermanentEmDTCs;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.RequestPowertrainFreezeFrameData;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.RequestVehicleInfo;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.impl.RequestLastCycleEmDTCsImpl;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.impl.RequestOnboardTestResultsImpl;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.impl.RequestPermanentEmDTCsImpl;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.impl.RequestPowertrainFreezeFrameDataImpl;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.impl.RequestVehicleInfoImpl;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.DynamicallyDefineDataIdentifier;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.ReadDataByPeriodicIdentifier;
import com.melbevan.etis.runtime.vci.j2534.api.J2534Exception;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The services of one ECU over a message transport that a subclass provides: {@link #transmit}
 * sends a request and returns the ECU's answers, and the transport hands the ECU's periodic
 * messages to {@link #receivePeriodicMessage}.
 */
public abstract class AbstractServiceFactory implements ServiceFactory {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractServiceFactory.class);
    /**
     * Service id of a negative response, which carries the rejected request's service id and a
     * response code in its next two bytes.
     */
    private static final int NEGATIVE_RESPONSE_SID = 0x7F;
    /**
     * A positive response's service id is the request's plus this, so a 0x22 request is answered
     * by 0x62.
     */
    private static final int POSITIVE_RESPONSE_OFFSET = 0x40;

    /**
     * Keys the single answer list of the default transmitByResponder and names the ECU in error
     * messages and channel names.
     */
    private final long targetAddress;
    private final MdxResolver mdxResolver;
    /**
     * Holds one service per interface class; getService and periodicService fill it and close
     * empties it, each only under the factory's lock.
     */
    private final Map<Class<?>, ActiveService> services = new HashMap<>();
    /**
     * Holds each value as last set by name; it is reached only through the synchronized
     * setComParameter and getComParameter.
     */
    private final Map<String, Long> comParameters = new HashMap<>();
    private final DataMap timingOverrides = new DataMap();

    /** The request/response services every ECU offers, by their interface. */
    private static final Map<Class<?>, Function<AbstractServiceFactory, ActiveService>> SERVICES = new HashMap<>();

    static {
        // Each entry builds a fresh service for a given factory; after this block the map is only
        // read, by getService.
        SERVICES.put(ReadDataByIdentifier.class, ReadDataByIdentifierImpl::new);
        SERVICES.put(WriteDataByIdentifier.class, WriteDataByIdentifierImpl::new);
        SERVICES.put(InputOutputControlByIdentifier.class, InputOutputControlByIdentifierImpl::new);
        // Three interfaces share SubfunctionServiceImpl and are told apart only by the number
        // passed with the factory.
        SERVICES.put(DiagnosticSessionControl.class, f -> new SubfunctionServiceImpl(f, 0x10));
        SERVICES.put(EcuReset.class, f -> new SubfunctionServiceImpl(f, 0x11));
        SERVICES.put(ControlDTCSetting.class, f -> new SubfunctionServiceImpl(f, 0x85));
        SERVICES.put(TesterPresent.class, TesterPresentImpl::new);
        SERVICES.put(SecurityAccess.class, SecurityAccessImpl::new);
        SERVICES.put(RoutineControl.class, RoutineControlImpl::new);
        SERVICES.put(ClearDiagnosticInformation.class, ClearDiagnosticInformationImpl::new);
        SERVICES.put(ReadDTCInformation.class, ReadDTCInformationImpl::new);
        // The GDS SecurityAccess and TesterPresent interfaces reuse the ISO implementations'
        // classes, but as separate keys they get separate instances per factory.
        SERVICES.put(com.melbevan.etis.runtime.services.vehicle.comms.gds.mgmt.SecurityAccess.class, SecurityAccessImpl::new);
        SERVICES.put(com.melbevan.etis.runtime.services.vehicle.comms.gds.mgmt.TesterPresent.class, TesterPresentImpl::new);
        SERVICES.put(com.melbevan.etis.runtime.services.vehicle.comms.gds.data.ReadDataByCommonId.class, GdsServices.ReadDataByCommonIdImpl::new);
        SERVICES.put(com.melbevan.etis.runtime.services.vehicle.comms.gds.data.DiagnosticCommand.class, GdsServices.DiagnosticCommandImpl::new);
        SERVICES.put(com.melbevan.etis.runtime.services.vehicle.comms.gds.data.ReadDTCByStatus.class, GdsServices.ReadDTCByStatusImpl::new);
        SERVICES.put(com.melbevan.etis.runtime.services.vehicle.comms.gds.mgmt.ControlDTCSetting.class, GdsServices.ControlDTCSettingImpl::new);
        SERVICES.put(com.melbevan.etis.runtime.services.vehicle.comms.gds.mgmt.EcuReset.class, GdsServices.EcuResetImpl::new);
        SERVICES.put(com.melbevan.etis.runtime.services.vehicle.comms.gds.mgmt.StartDiagnosticSession.class, GdsServices.StartDiagnosticSessionImpl::new);
        SERVICES.put(com.melbevan.etis.runtime.services.vehicle.comms.gds.routinecontrol.StartRoutineByLocalId.class,
            GdsServices.StartRoutineByLocalIdImpl::new);
        SERVICES.put(com.melbevan.etis.runtime.services.vehicle.comms.gds.routinecontrol.StopRoutineByLocalId.class,
            GdsServices.StopRoutineByLocalIdImpl::new);
        SERVICES.put(com.melbevan.etis.runtime.services.vehicle.comms.gds.routinecontrol.RequestRoutineResultsByLocalId.class,
            GdsServices.RequestRoutineResultsByLocalIdImpl::new);
        SERVICES.put(com.melbevan.etis.runtime.services.vehicle.comms.gds.storedata.ClearDiagnosticInformation.class,
            GdsServices.ClearDiagnosticInformationImpl::new);
        SERVICES.put(com.melbevan.etis.runtime.services.vehicle.comms.gds.storedata.InputOutputCtrlByCommonId.class,
            GdsServices.InputOutputCtrlByCommonIdImpl::new);
        SERVICES.put(RequestLastCycleEmDTCs.class, RequestLastCycleEmDTCsImpl::new);
        SERVICES.put(RequestPermanentEmDTCs.class, RequestPermanentEmDTCsImpl::new);
        SERVICES.put(RequestPowertrainFreezeFrameData.class, RequestPowertrainFreezeFrameDataImpl::new);
        SERVICES.put(RequestVehicleInfo.class, RequestVehicleInfoImpl::new);
        SERVICES.put(RequestOnboardTestResults.class, RequestOnboardTestResultsImpl::new);
        // Shares its simple name with the ISO ReadDataByIdentifier registered first, but it is a
        // distinct class, so it is a distinct key with its own implementation.
        SERVICES.put(com.melbevan.etis.runtime.services.vehicle.comms.vidc.ggds.ReadDataByIdentifier.class,
            com.melbevan.etis.runtime.services.vehicle.comms.vidc.ggds.impl.ReadDataByIdentifierImpl::new);
    }

    /**
     * Both values are fixed for the factory's life; the MDX resolver is only stored and handed out
     * by getMdxResolver.
     */
    protected AbstractServiceFactory(final long targetAddress, final MdxResolver mdxResolver) {
        this.targetAddress = targetAddress;
        this.mdxResolver = mdxResolver;
    }

    /**
     * Sends one request to the ECU.
     *
     * @return every response message received for it, each starting with its service id; empty
     *         when the ECU did not answer in time
     */
    protected abstract List<byte[]> transmit(byte[] request) throws VciDeviceException;

    /** The timing parameters this channel overrides, by property name; a caller adds to it. */
    public DataMap getTimingOverrides() {
        // Returns the same DataMap on every call, so changes made through it are seen by every
        // later caller.
        return timingOverrides;
    }

    @Override
    public synchronized void setComParameter(final String name, final long value) {
        // A second value for the same name replaces the first.
        comParameters.put(name, value);
    }

    /** @return the communication parameter as last set, or null */
    public synchronized Long getComParameter(final String name) {
        // Returns a boxed Long, so unboxing the null of a never-set name throws
        // NullPointerException.
        return comParameters.get(name);
    }

    @Override
    public synchronized void close() throws VciDeviceException {
        // Only empties the service cache: later getService calls build new instances, while
        // services handed out earlier keep their reference to this factory.
        services.clear();
    }

    /**
     * Sends one request and returns the answers of each responding ECU by its response address;
     * a transport that cannot tell the ECUs apart answers for the target ECU alone.
     */
    protected Map<Long, List<byte[]>> transmitByResponder(final byte[] request) throws VciDeviceException {
        // A LinkedHashMap keeps responders in insertion order; here it holds a single entry. A
        // subclass that implements transmit through transmitByResponder, as
        // DeviceConnectionServiceFactory does, must also override this method, or the two would
        // call each other without end.
        final Map<Long, List<byte[]>> answers = new LinkedHashMap<>();
        answers.put(targetAddress, transmit(request));
        return answers;
    }

    /**
     * Like {@link #transact}, with each positive answer decoded knowing the address of the ECU
     * that sent it.
     */
    public <T extends Response> TransactionResult<T> transactByResponder(final byte[] request, final BiFunction<Long, byte[], T> decoder)
        throws VciDeviceException {
        // The request's first byte is its service id, masked to 0..255; an empty request throws
        // ArrayIndexOutOfBoundsException here.
        final int sid = request[0] & 0xFF;
        final List<T> positive = new ArrayList<>();
        final List<NegativeResponse> negative = new ArrayList<>();
        for (Map.Entry<Long, List<byte[]>> answers : transmitByResponder(request).entrySet()) {
            for (byte[] message : answers.getValue()) {
                final int responseSid = message[0] & 0xFF;
                // Example: for request 0x22, the answer 7F 22 31 becomes NegativeResponse(0x22,
                // 0x31); a 0x7F message shorter than three bytes, or one naming another service,
                // is not counted as negative.
                if (responseSid == NEGATIVE_RESPONSE_SID && message.length >= 3 && (message[1] & 0xFF) == sid) {
                    negative.add(new NegativeResponse(sid, message[2] & 0xFF));
                } else if (responseSid == sid + POSITIVE_RESPONSE_OFFSET) {
                    // The decoder gets the responder's address and the whole message, including
                    // its positive service id byte; answers matching neither branch are dropped
                    // without the debug log that transact writes.
                    positive.add(decoder.apply(answers.getKey(), message));
                }
            }
        }
        return new TransactionResult<>(positive, negative);
    }

    /** Requests go to the target ECU alone unless a transport sends them to every ECU. */
    @Override
    public AddressingScheme getAddressingScheme() {
        // DeviceConnectionServiceFactory overrides this to answer FUNCTIONAL when its request
        // address differs from the target.
        return AddressingScheme.PHYSICAL;
    }

    /** The transport's channel is open while the factory exists. */
    @Override
    public Channel getVciChannel() throws VciDeviceException {
        // For target 0x7E0 the name is vci.0x7e0, since Long.toHexString writes lower case.
        final String name = "vci.0x" + Long.toHexString(targetAddress);
        // Each call creates a new anonymous Channel that overrides only toString, so two calls
        // never return the same object.
        return new Channel() {
            @Override
            public String toString() {
                return name;
            }
        };
    }

    @Override
    public MdxResolver getMdxResolver() {
        return mdxResolver;
    }

    @Override
    public Long getTargetAddress() {
        return targetAddress;
    }

    @Override
    public synchronized <T extends ActiveService> T getService(final Class<T> serviceClass) throws ServiceResolutionException {
        // Synchronized so that concurrent callers for one interface share one instance rather than
        // racing to build two.
        ActiveService service = services.get(serviceClass);
        if (service == null) {
            // These two are built here rather than from SERVICES; if periodicService already
            // created the periodic one, the cache lookup above returns that instance instead.
            if (serviceClass == DynamicallyDefineDataIdentifier.class) {
                service = new DynamicallyDefineDataIdentifierImpl(this);
            } else if (serviceClass == ReadDataByPeriodicIdentifier.class) {
                service = new ReadDataByPeriodicIdentifierImpl(this);
            } else if (SERVICES.containsKey(serviceClass)) {
                // The registered builder is applied to this factory, so the service sends through
                // it.
                service = SERVICES.get(serviceClass).apply(this);
            } else {
                // Nothing is cached on failure, so a later call for the same class fails again.
                throw new ServiceResolutionException("No service " + serviceClass.getName() + " for ECU 0x" + Long.toHexString(targetAddress));
            }
            services.put(serviceClass, service);
        }
        // Throws ClassCastException if a registered builder makes an object that does not
        // implement the requested interface.
        return serviceClass.cast(service);
    }

    /**
     * Sends the request and sorts the answers: a 0x7F message naming the request's service is a
     * negative response, a message with the positive service id is decoded, others are ignored.
     */
    public <T extends Response> TransactionResult<T> transact(final byte[] request, final Function<byte[], T> decoder)
        throws VciDeviceException {
        // Sorts answers the same way as transactByResponder, but over the flat answer list of
        // transmit and with a decoder that does not see the responder.
        final int sid = request[0] & 0xFF;
        final List<T> positive = new ArrayList<>();
        final List<NegativeResponse> negative = new ArrayList<>();
        // An ECU that did not answer in time gives an empty list, which yields a result with no
        // positive and no negative responses.
        for (byte[] message : transmit(request)) {
            final int responseSid = message[0] & 0xFF;
            if (responseSid == NEGATIVE_RESPONSE_SID && message.length >= 3 && (message[1] & 0xFF) == sid) {
                negative.add(new NegativeResponse(sid, message[2] & 0xFF));
            } else if (responseSid == sid + POSITIVE_RESPONSE_OFFSET) {
                positive.add(decoder.apply(message));
            } else {
                // Any other answer, such as a response to another service, is logged at debug
                // level and dropped.
                LOG.debug("Ignoring response 0x{} to service 0x{}", Integer.toHexString(responseSid), Integer.toHexString(sid));
            }
        }
        // This is the two-argument TransactionResult; AbstractActiveService.transact rebuilds it
        // to add the suppression flag.
        return new TransactionResult<>(positive, negative);
    }

    /**
     * Called by the transport for each periodic message of the ECU: the periodic identifier, then
     * the DID record.
     */
    protected void receivePeriodicMessage(final byte[] message, final long timestampMicros) {
        // Creates the periodic service on the first message if getService has not, so messages
        // that arrive before any caller asked for it are still passed to receive.
        periodicService().receive(message, timestampMicros);
    }

    /**
     * Called by the transport when receiving periodic messages fails.
     */
    protected void receivePeriodicError(final J2534Exception error) {
        // Stores the failure on the periodic service's data channel instead of throwing it back
        // into the transport.
        periodicService().getDataChannel().setException(error);
    }

    /**
     * Synchronized on the factory like getService, since both read and write the same HashMap; the
     * cast holds because only a ReadDataByPeriodicIdentifierImpl is ever stored under this key.
     */
    private synchronized ReadDataByPeriodicIdentifierImpl periodicService() {
        return (ReadDataByPeriodicIdentifierImpl) services.computeIfAbsent(ReadDataByPeriodicIdentifier.class,
            c -> new ReadDataByPeriodicIdentifierImpl(this));
    }
}
