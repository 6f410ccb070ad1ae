/*
 * Turns ModuleController calls into requests on ISO 14229 services taken from the base class's
 * service cache. Each request runs inside a Callable that one of the base class's execute wrappers
 * runs; because the public methods declare only FdtCommsException, checked failures cannot leave
 * those wrappers unchanged. A typical call takes a service, sets response suppression, resolves
 * its MDX object by XPath or by number, and sends the request. Most synchronous calls then pass
 * the result to throwNegativeResponseOrNoResponse before returning the positive responses, while
 * the asynchronous ones hand back the pending result. Subclasses choose the addressing scheme and
 * which service factory fits, and prepareServices checks that choice against the base class's
 * serviceFactory. The only mutable field declared here is the pending routine-results request,
 * which the asynchronous results methods store and the stop methods cancel.
 */
package com.melbevan.fdt.comms.impl.ggds;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.Dtc;
import com.melbevan.etis.runtime.mdx.DtcFailureType;
import com.melbevan.etis.runtime.mdx.Routine;
import com.melbevan.etis.runtime.mdx.RoutineParam;
import com.melbevan.etis.runtime.mdx.Session;
import com.melbevan.etis.runtime.mdx.SubfunctionParameter;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.AddressingScheme;
import com.melbevan.etis.runtime.services.vehicle.comms.core.Time;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.RoutineParamValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.factory.ServiceFactory;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.ListDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.Response;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.SimpleDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.async.AsyncTransactionResult;
import com.melbevan.etis.runtime.services.vehicle.comms.gds.data.DtcAndStatus;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.ReadDataByIdentifier;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.WriteDataByIdentifier;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.mgmt.ControlDTCSetting;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.mgmt.DiagnosticSessionControl;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.mgmt.EcuReset;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.mgmt.SecurityAccess;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.mgmt.TesterPresent;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.routine.RoutineControl;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.storeddata.ClearDiagnosticInformation;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.storeddata.ReadDTCInformation;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.storeddata.response.DtcAndStatusRecordListResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.storeddata.response.DtcSnapshotRecordByDtcNumberResponse;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.etis.vehicle.beans.Vehicle;
import com.melbevan.fdt.comms.DidController;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.defaultcontroller.impl.DefaultDidController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.impl.helper.ResourceHelperIfc;
import com.melbevan.fdt.comms.types.ECUResetType;
import com.melbevan.fdt.comms.types.SecurityLevel;
import com.melbevan.fdt.comms.types.SessionName;
import com.melbevan.fdt.controllerbase.impl.ControllerBase;
import com.melbevan.service.vehicle.topology.node.NetworkType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The module controller of GGDS (ISO 14229, UDS) modules: each call becomes a UDS service of the
 * module's service factory (sessions 0x10, reset 0x11, clear DTCs 0x14, DTC reports 0x19, DID
 * reads 0x22 and writes 0x2E, security 0x27, routines 0x31, tester present 0x3E, DTC setting
 * 0x85), with MDX objects resolved from the module's definition. Calls that only GDS modules
 * serve log that and return null, as the GDS controller does for GGDS-only calls.
 */
public abstract class DefaultModuleController extends ControllerBase implements ModuleController {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultModuleController.class);

    /**
     * String.format puts the session id between the quotes, so id S yields SESSION[NAME='S']; the
     * match is on the text of a NAME child element.
     */
    private static final String SESSION_PATH =
            "//MDX/PROTOCOL/APPLICATION_LAYER/SESSIONS_SUPPORTED/SESSION[NAME='%s']";

    /**
     * Formatted with the reset type's name; unlike the session query, this one matches the
     * sub-function's NAME attribute rather than a child element.
     */
    private static final String RESET_TYPE_PATH = "//MDX/PROTOCOL/APPLICATION_LAYER/SERVICES_SUPPORTED/"
            + "SERVICE[NAME='EcuReset']/SUBFUNCTIONS_SUPPORTED/SUBFUNCTION_PARAMETER[@NAME='%s']";

    /** The ControlDTCSetting sub-functions. */
    private static final byte DTC_SETTING_ON = 1;

    /**
     * Together with DTC_SETTING_ON, these are the only values controlDtcSetting is ever given.
     */
    private static final byte DTC_SETTING_OFF = 2;

    /**
     * Handed to getSecurityKey when a security level is requested.
     */
    private final Vehicle vehicle;

    /**
     * Not used anywhere else in this class; it is only exposed through its getter.
     */
    private final ResourceHelperIfc resourceHelper;

    /** The pending asynchronous results request, cancelled when the routine is stopped. */
    protected AsyncTransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> futureRequestResult;

    /**
     * Hands only the node address to the base; the constructor below also passes a network type.
     */
    public DefaultModuleController(Vehicle vehicle, ResourceHelperIfc resourceHelper, int nodeAddress) {
        super(nodeAddress);
        this.vehicle = vehicle;
        this.resourceHelper = resourceHelper;
    }

    /**
     * Same as the constructor above, but the base also receives the network type.
     */
    public DefaultModuleController(Vehicle vehicle, ResourceHelperIfc resourceHelper, int nodeAddress,
            NetworkType networkType) {
        super(nodeAddress, networkType);
        this.vehicle = vehicle;
        this.resourceHelper = resourceHelper;
    }

    /** Physical requests go to one module, functional ones to all. */
    protected abstract AddressingScheme getAddressingScheme();

    /** True when the factory serves this controller's module and addressing. */
    protected abstract boolean isDesiredServiceFactory(ServiceFactory factory, int nodeAddress);

    /**
     * Checks that the service factory serves this controller, then builds the services every
     * controller uses, so the first request does not pay for it.
     */
    protected void prepareServices() throws FordEtisRuntimeException {
        // The factory check runs first, so a controller whose factory serves another module or
        // addressing fails before any service is built; the message carries the base class's
        // logPrefix.
        if (!isDesiredServiceFactory(serviceFactory, nodeAddress)) {
            throw new FordEtisRuntimeException(logPrefix + " has no service factory for its addressing");
        }
        // Any exception from building ReadDataByIdentifier, DiagnosticSessionControl or
        // TesterPresent, checked or not, is wrapped in one FordEtisRuntimeException with the cause
        // kept, so callers see a single failure type.
        try {
            getServiceFromCache(ReadDataByIdentifier.class);
            getServiceFromCache(DiagnosticSessionControl.class);
            getServiceFromCache(TesterPresent.class);
        } catch (Exception e) {
            throw new FordEtisRuntimeException(logPrefix + " services not available", e);
        }
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public ResourceHelperIfc getResourceHelper() {
        return resourceHelper;
    }

    @Override
    public void requestSecurityAccess(final SecurityLevel desiredLevel) throws FdtCommsException {
        // Runs without busy handling, unlike the session, routine and most read calls.
        executeAndTranslateExceptions(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                LOG.debug("{}", new PrefixedRenderer("Entering security level %s", desiredLevel.getId()));
                com.melbevan.etis.runtime.mdx.SecurityLevel securityLevel = getMDXSecurityLevelObject(desiredLevel);
                SecurityAccess service = getServiceFromCache(SecurityAccess.class);
                // Positive responses must stay unsuppressed here, because the seed arrives in the
                // positive response to the first request.
                service.setPositiveResponseMessageSuppressed(false);
                // The seed request goes out with an empty data record; its result is passed to
                // getSecurityKey along with the vehicle without being checked first.
                TransactionResult<SimpleDataResponse<ByteCollection>> seedResult =
                        service.request(securityLevel.getRequestSeedSf().getSeedRef(), new ByteCollection(0));
                ByteCollection key = getSecurityKey(desiredLevel, seedResult, vehicle);
                // A seed of zeros means the level is already unlocked; no key is sent.
                if (ByteCollection.parse("000000").equals(key)) {
                    return null;
                }
                // The key goes out under the send-key sub-function's reference. Only this second
                // result is checked, so a negative reply to the key throws here.
                TransactionResult<SimpleDataResponse<ByteCollection>> keyResult =
                        service.request(securityLevel.getSendKeySf().getSeedRef(), key);
                throwNegativeResponseOrNoResponse(keyResult);
                LOG.info("{}", new PrefixedRenderer("Entered %s", desiredLevel.getId()));
                return null;
            }
        });
    }

    @Override
    public void enterDiagnosticSession(final SessionName desiredSession, final boolean suppressResponse)
            throws FdtCommsException {
        // Uses the busy-handling wrapper. The suppress flag is set again before every request, so
        // a previous call's setting does not carry over to this one.
        executeAndTranslateExceptionsAndHandleBusy(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                LOG.debug("{}", new PrefixedRenderer("Entering session %s", desiredSession.getId()));
                DiagnosticSessionControl service = getServiceFromCache(DiagnosticSessionControl.class);
                service.setPositiveResponseMessageSuppressed(suppressResponse);
                // The session id is formatted into SESSION_PATH and the MDX session object found
                // there is what gets sent.
                Session session = resolveMdx(Session.class, String.format(SESSION_PATH, desiredSession.getId()));
                TransactionResult<?> result = service.request(session);
                // With suppression on, the module sends no positive reply, so nothing is checked
                // and the success message is logged either way.
                if (!suppressResponse) {
                    throwNegativeResponseOrNoResponse(result);
                }
                LOG.info("{}", new PrefixedRenderer("Entered session %s", desiredSession.getId()));
                return null;
            }
        });
    }

    @Override
    public void startTesterPresent(final Time period, final boolean suppressResponse) throws FdtCommsException {
        executeAndTranslateExceptions(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                LOG.info("{}", new PrefixedRenderer("Starting keepalive every %s", period));
                TesterPresent service = getServiceFromCache(TesterPresent.class);
                service.setPositiveResponseMessageSuppressed(suppressResponse);
                // This call returns as soon as start has been called; stopTesterPresent is the
                // matching call that stops the keepalive.
                service.start(period);
                return null;
            }
        });
    }

    @Override
    public void stopTesterPresent() throws FdtCommsException {
        executeAndTranslateExceptions(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                LOG.info("{}", new PrefixedRenderer("Stopping keepalive"));
                getServiceFromCache(TesterPresent.class).stop();
                return null;
            }
        });
    }

    /** Clears the DTCs of the group, given in hex (FFFFFF for all). */
    @Override
    public void clearDiagnosticInformation(final String groupOfDtc) throws FdtCommsException {
        // The group text is parsed as hex, so "FFFFFF" gives 16777215. Text that is not hex makes
        // Integer.valueOf throw NumberFormatException inside the callable, so it reaches the
        // wrapper like any other failure.
        executeAndTranslateExceptionsAndRetryonNoResponseOrNegativeResponse(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                ClearDiagnosticInformation service = getServiceFromCache(ClearDiagnosticInformation.class);
                // Throwing on a negative or missing response is what lets the retrying wrapper see
                // those outcomes.
                throwNegativeResponseOrNoResponse(service.request(Integer.valueOf(groupOfDtc, 16)));
                return null;
            }
        });
    }

    @Override
    public void clearDiagnosticInformationAsync(final String groupOfDtc) throws FdtCommsException {
        executeAndTranslateExceptionsAndRetryonNoResponseOrNegativeResponse(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                ClearDiagnosticInformation service = getServiceFromCache(ClearDiagnosticInformation.class);
                // Only sends the request: there is no wait and no response check, and the pending
                // result is dropped, so the retry wrapper can react only to exceptions raised
                // while sending.
                service.asyncRequest(Integer.valueOf(groupOfDtc, 16)).request();
                return null;
            }
        });
    }

    @Override
    public void resetECU(final ECUResetType type, final boolean suppressResponse) throws FdtCommsException {
        executeAndTranslateExceptions(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                EcuReset service = getServiceFromCache(EcuReset.class);
                service.setPositiveResponseMessageSuppressed(suppressResponse);
                // Unlike sessions, the reset type is looked up through getName rather than getId.
                SubfunctionParameter subfunction =
                        resolveMdx(SubfunctionParameter.class, String.format(RESET_TYPE_PATH, type.getName()));
                TransactionResult<?> result = service.request(subfunction);
                // As with sessions, a suppressed positive reply means there is nothing to check.
                if (!suppressResponse) {
                    throwNegativeResponseOrNoResponse(result);
                }
                return null;
            }
        });
    }

    /**
     * Chains through routineStart with an empty map and ends in the private startRoutine with no
     * parameters.
     */
    @Override
    public List<KeyedDataResponse<RoutineParam, RoutineParamValue>> startRoutine(final int routineId)
            throws FdtCommsException {
        return routineStart(routineId, Collections.<String, String>emptyMap());
    }

    /**
     * Calls the private startRoutine that takes Map<String, ?>, which serves both this text form
     * and the byte-array form below.
     */
    @Override
    public List<KeyedDataResponse<RoutineParam, RoutineParamValue>> routineStart(final int routineId,
            final Map<String, String> parameters) throws FdtCommsException {
        return startRoutine(routineId, parameters);
    }

    @Override
    public List<KeyedDataResponse<RoutineParam, RoutineParamValue>> routineStartSequenceOf(final int routineId,
            final Map<String, byte[]> parametersMap) throws FdtCommsException {
        return startRoutine(routineId, parametersMap);
    }

    /** Starts the routine with its parameters, given as text or as raw bytes. */
    private List<KeyedDataResponse<RoutineParam, RoutineParamValue>> startRoutine(final int routineId,
            final Map<String, ?> parameters) throws FdtCommsException {
        // Uses the busy-handling wrapper. The parameters are copied into a LinkedHashMap, which
        // keeps the caller map's iteration order for the request.
        return executeAndTranslateExceptionsAndHandleBusy(
                new Callable<List<KeyedDataResponse<RoutineParam, RoutineParamValue>>>() {
                    @Override
                    public List<KeyedDataResponse<RoutineParam, RoutineParamValue>> call() throws Exception {
                        RoutineControl service = getServiceFromCache(RoutineControl.class);
                        TransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> result =
                                service.start(routine(routineId), new LinkedHashMap<String, Object>(parameters));
                        throwNegativeResponseOrNoResponse(result);
                        return result.getPositiveResponses();
                    }
                });
    }

    @Override
    public AsyncTransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> asyncRoutineStart(
            final int routineId, final Map<String, String> parameters) throws FdtCommsException {
        return executeAndTranslateExceptionsAndHandleBusy(
                new Callable<AsyncTransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>>>() {
                    @Override
                    public AsyncTransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> call()
                            throws Exception {
                        RoutineControl service = getServiceFromCache(RoutineControl.class);
                        // Returns the pending start without waiting or checking; the caller
                        // collects the responses later, for example through getResults.
                        return service.asyncStart(routine(routineId), new LinkedHashMap<String, Object>(parameters))
                                .request();
                    }
                });
    }

    @Override
    public List<KeyedDataResponse<RoutineParam, RoutineParamValue>> requestRoutineResults(final int routineId)
            throws FdtCommsException {
        return executeAndTranslateExceptionsAndHandleBusy(
                new Callable<List<KeyedDataResponse<RoutineParam, RoutineParamValue>>>() {
                    @Override
                    public List<KeyedDataResponse<RoutineParam, RoutineParamValue>> call() throws Exception {
                        RoutineControl service = getServiceFromCache(RoutineControl.class);
                        // Synchronous results request: a negative or missing response throws
                        // before the list is returned.
                        TransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> result =
                                service.requestResults(routine(routineId));
                        throwNegativeResponseOrNoResponse(result);
                        return result.getPositiveResponses();
                    }
                });
    }

    /** Requests the results asynchronously and waits for them; stopping the routine cancels the wait. */
    @Override
    public List<KeyedDataResponse<RoutineParam, RoutineParamValue>> asyncRoutineRequestResults(final int routineId)
            throws FdtCommsException {
        return executeAndTranslateExceptionsAndHandleBusy(
                new Callable<List<KeyedDataResponse<RoutineParam, RoutineParamValue>>>() {
                    @Override
                    public List<KeyedDataResponse<RoutineParam, RoutineParamValue>> call() throws Exception {
                        RoutineControl service = getServiceFromCache(RoutineControl.class);
                        // The pending request is stored in the shared field before get() blocks,
                        // so a stop call made in the meantime can cancel this wait. The field
                        // still points at the request after its result arrives.
                        AsyncTransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> pending =
                                service.asyncRequestResults(routine(routineId)).request();
                        futureRequestResult = pending;
                        TransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> result =
                                pending
                                        .get();
                        throwNegativeResponseOrNoResponse(result);
                        return result.getPositiveResponses();
                    }
                });
    }

    @Override
    public List<KeyedDataResponse<RoutineParam, RoutineParamValue>> asyncRoutineStop(final int routineId,
            final Map<String, String> parameters) throws FdtCommsException {
        return executeAndTranslateExceptionsAndHandleBusy(
                new Callable<List<KeyedDataResponse<RoutineParam, RoutineParamValue>>>() {
                    @Override
                    public List<KeyedDataResponse<RoutineParam, RoutineParamValue>> call() throws Exception {
                        RoutineControl service = getServiceFromCache(RoutineControl.class);
                        // Cancels the last stored results request, if any, before stopping. The
                        // field is not cleared, so a later stop cancels that same object again.
                        if (futureRequestResult != null) {
                            futureRequestResult.cancel();
                        }
                        // Unlike asyncRoutineStopST, this stop waits for its own responses with
                        // get() and checks them.
                        TransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> result =
                                service
                                        .asyncStop(routine(routineId), new LinkedHashMap<String, Object>(parameters))
                                        .request().get();
                        throwNegativeResponseOrNoResponse(result);
                        return result.getPositiveResponses();
                    }
                });
    }

    @Override
    public AsyncTransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> asyncRoutineStartST(
            final int routineId, final boolean isBootLoaderMode) throws FdtCommsException {
        return executeAndTranslateExceptionsAndHandleBusy(
                new Callable<AsyncTransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>>>() {
                    @Override
                    public AsyncTransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> call()
                            throws Exception {
                        RoutineControl service = getServiceFromCache(RoutineControl.class);
                        // The bootloader flag sets repeated transactions on the service before the
                        // start is sent. The start carries no parameters and is returned pending.
                        service.setRepeatTransactionEnabled(isBootLoaderMode);
                        return service.asyncStart(routine(routineId), new LinkedHashMap<String, Object>()).request();
                    }
                });
    }

    @Override
    public AsyncTransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> asyncRoutineStopST(
            final int routineId) throws FdtCommsException {
        return executeAndTranslateExceptionsAndHandleBusy(
                new Callable<AsyncTransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>>>() {
                    @Override
                    public AsyncTransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> call()
                            throws Exception {
                        RoutineControl service = getServiceFromCache(RoutineControl.class);
                        // Cancels any stored results request, then returns the stop pending,
                        // without waiting, without a check and without setting the repeat flag.
                        if (futureRequestResult != null) {
                            futureRequestResult.cancel();
                        }
                        return service.asyncStop(routine(routineId), new LinkedHashMap<String, Object>()).request();
                    }
                });
    }

    @Override
    public AsyncTransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> asyncRoutineRequestResultsST(
            final int routineId, final boolean isBootLoaderMode) throws FdtCommsException {
        return executeAndTranslateExceptionsAndHandleBusy(
                new Callable<AsyncTransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>>>() {
                    @Override
                    public AsyncTransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> call()
                            throws Exception {
                        RoutineControl service = getServiceFromCache(RoutineControl.class);
                        service.setRepeatTransactionEnabled(isBootLoaderMode);
                        // Stores the pending request in the shared field and returns it, so a
                        // later stop can cancel it.
                        return futureRequestResult = service.asyncRequestResults(routine(routineId)).request();
                    }
                });
    }

    @Override
    public List<DtcSnapshotRecordByDtcNumberResponse> reportDTCSnapshotRecordByDTCNumber(final Dtc dtc,
            final DtcFailureType failureType, final Byte snapshotNumber) throws FdtCommsException {
        // Runs without busy handling; a negative or missing response throws before the snapshot
        // list is returned.
        return executeAndTranslateExceptions(new Callable<List<DtcSnapshotRecordByDtcNumberResponse>>() {
            @Override
            public List<DtcSnapshotRecordByDtcNumberResponse> call() throws Exception {
                ReadDTCInformation service = getServiceFromCache(ReadDTCInformation.class);
                TransactionResult<DtcSnapshotRecordByDtcNumberResponse> result =
                        service.reportDtcSnapshotRecordByDtcNumber(dtc, failureType, snapshotNumber);
                throwNegativeResponseOrNoResponse(result);
                return result.getPositiveResponses();
            }
        });
    }

    @Override
    public List<SimpleDataResponse<Byte>> turnOnDtcSetting(final boolean suppressResponse) throws FdtCommsException {
        // Sends sub-function 1; turnOffDtcSetting below sends 2.
        return controlDtcSetting(DTC_SETTING_ON, suppressResponse);
    }

    @Override
    public List<SimpleDataResponse<Byte>> turnOffDtcSetting(final boolean suppressResponse) throws FdtCommsException {
        return controlDtcSetting(DTC_SETTING_OFF, suppressResponse);
    }

    /**
     * Shared by both DTC setting calls. For example, turnOffDtcSetting(true) sends sub-function 2
     * with suppression, skips the check and returns whatever positive responses the result holds.
     */
    private List<SimpleDataResponse<Byte>> controlDtcSetting(final byte subFunction, final boolean suppressResponse)
            throws FdtCommsException {
        return executeAndTranslateExceptions(new Callable<List<SimpleDataResponse<Byte>>>() {
            @Override
            public List<SimpleDataResponse<Byte>> call() throws Exception {
                ControlDTCSetting service = getServiceFromCache(ControlDTCSetting.class);
                service.setPositiveResponseMessageSuppressed(suppressResponse);
                TransactionResult<SimpleDataResponse<Byte>> result = service.request(subFunction);
                if (!suppressResponse) {
                    throwNegativeResponseOrNoResponse(result);
                }
                return result.getPositiveResponses();
            }
        });
    }

    /** A controller for the IO control (service 0x2F) of one DID of this module. */
    @Override
    public DidController createDidController(final int did) throws FdtCommsException {
        // Builds a new DefaultDidController on every call, tied to this controller's service
        // factory. Running it through the wrapper puts constructor failures under the same
        // exception handling as the service calls.
        return executeAndTranslateExceptions(new Callable<DidController>() {
            @Override
            public DidController call() throws Exception {
                return new DefaultDidController(did, serviceFactory);
            }
        });
    }

    @Override
    public List<KeyedDataResponse<Did, DidValue>> readDidByIdentifier(final Integer... dids) throws FdtCommsException {
        return executeAndTranslateExceptionsAndHandleBusy(new Callable<List<KeyedDataResponse<Did, DidValue>>>() {
            @Override
            public List<KeyedDataResponse<Did, DidValue>> call() throws Exception {
                // All DIDs are resolved before anything is sent and go out in one request, so one
                // DID that fails to resolve aborts the whole read.
                TransactionResult<KeyedDataResponse<Did, DidValue>> result =
                        getServiceFromCache(ReadDataByIdentifier.class).request(resolveDids(dids));
                throwNegativeResponseOrNoResponse(result);
                return result.getPositiveResponses();
            }
        });
    }

    @Override
    public List<KeyedDataResponse<Did, DidValue>> asyncReadDidByIdentifier(final Integer... dids)
            throws FdtCommsException {
        return executeAndTranslateExceptionsAndHandleBusy(new Callable<List<KeyedDataResponse<Did, DidValue>>>() {
            @Override
            public List<KeyedDataResponse<Did, DidValue>> call() throws Exception {
                // Sends asynchronously but waits on get() at once, so callers block just as they
                // do with readDidByIdentifier.
                TransactionResult<KeyedDataResponse<Did, DidValue>> result =
                        getServiceFromCache(
                                ReadDataByIdentifier.class).asyncRequest(resolveDids(dids)).request().get();
                throwNegativeResponseOrNoResponse(result);
                return result.getPositiveResponses();
            }
        });
    }

    /** Reads the DIDs one by one; a DID that fails is logged and left out. */
    @Override
    public List<KeyedDataResponse<Did, DidValue>> readMultiDidDataByIdentifier(final List<Integer> dids) {
        // Sends one request per DID, in list order. For [1, 171] where 171 fails, only the
        // responses for 1 come back and the warning reads "DID 0x00ab not read". An empty list
        // gives an empty result and nothing is sent.
        List<KeyedDataResponse<Did, DidValue>> responses = new ArrayList<>();
        for (Integer did : dids) {
            try {
                responses.addAll(readDidByIdentifier(did));
            } catch (FdtCommsException e) {
                LOG.warn("{}", new PrefixedRenderer("DID 0x%04x not read", did), e);
            }
        }
        return responses;
    }

    @Override
    public List<SimpleDataResponse<Did>> writeDidByIdentifier(final Object value, final Integer id)
            throws FdtCommsException {
        return executeAndTranslateExceptions(new Callable<List<SimpleDataResponse<Did>>>() {
            @Override
            public List<SimpleDataResponse<Did>> call() throws Exception {
                WriteDataByIdentifier service = getServiceFromCache(WriteDataByIdentifier.class);
                // The DID is resolved by number and the value is passed on as given, with no busy
                // handling.
                TransactionResult<SimpleDataResponse<Did>> result = service.request(resolveByNumber(Did.class, id), value);
                throwNegativeResponseOrNoResponse(result);
                return result.getPositiveResponses();
            }
        });
    }

    @Override
    public List<DtcAndStatusRecordListResponse> reportDTCAndStatusRecordListByStatusMask(final byte mask)
            throws FdtCommsException {
        // Wraps the single mask byte in a one-element collection and delegates to the overload
        // below.
        return reportDTCAndStatusRecordListByStatusMask(ByteCollection.createWrap(new byte[] { mask }));
    }

    @Override
    public List<DtcAndStatusRecordListResponse> reportDTCAndStatusRecordListByStatusMask(final ByteCollection masks)
            throws FdtCommsException {
        // Uses busy handling, unlike the asynchronous variant further down.
        return executeAndTranslateExceptionsAndHandleBusy(new Callable<List<DtcAndStatusRecordListResponse>>() {
            @Override
            public List<DtcAndStatusRecordListResponse> call() throws Exception {
                TransactionResult<DtcAndStatusRecordListResponse> result =
                        getServiceFromCache(ReadDTCInformation.class).reportDtcAndStatusRecordListByStatusMask(masks);
                throwNegativeResponseOrNoResponse(result);
                return result.getPositiveResponses();
            }
        });
    }

    @Override
    public AsyncTransactionResult<DtcAndStatusRecordListResponse> asyncReportDTCAndStatusRecordListByStatusMask(
            final byte mask) throws FdtCommsException {
        // Wraps the byte in a one-element collection, as the synchronous overload does.
        return asyncReportDTCAndStatusRecordListByStatusMask(ByteCollection.createWrap(new byte[] { mask }));
    }

    @Override
    public AsyncTransactionResult<DtcAndStatusRecordListResponse> asyncReportDTCAndStatusRecordListByStatusMask(
            final ByteCollection masks) throws FdtCommsException {
        return executeAndTranslateExceptions(new Callable<AsyncTransactionResult<DtcAndStatusRecordListResponse>>() {
            @Override
            public AsyncTransactionResult<DtcAndStatusRecordListResponse> call() throws Exception {
                // Returns the pending report without waiting, checking or busy handling; collect
                // it with getResults.
                return getServiceFromCache(ReadDTCInformation.class)
                        .asyncReportDtcAndStatusRecordListByStatusMask(masks).request();
            }
        });
    }

    @Override
    public <T extends Response> List<T> getResults(final AsyncTransactionResult<T> result) throws FdtCommsException {
        // Delegates entirely to the base class's getAsyncResults.
        return getAsyncResults(result);
    }

    /**
     * Each of the six methods from here to readDataByCommonId logs an error and returns null
     * without sending anything, so callers get null rather than an exception and must check for
     * it.
     */
    @Override
    public List<ListDataResponse<DtcAndStatus>> reportDTCByStatusMask(Byte mask, Integer groupOfDtc) {
        LOG.error("NOT IMPLEMENTED FOR GGDS");
        return null;
    }

    @Override
    public AsyncTransactionResult<ListDataResponse<DtcAndStatus>> reportDTCByStatusMaskAsync(Byte mask,
            Integer groupOfDtc) {
        LOG.error("NOT IMPLEMENTED FOR GGDS");
        return null;
    }

    @Override
    public List<Response> requestDiagnosticService(int diagServiceId, byte[] diagParam) {
        LOG.error("NOT IMPLEMENTED FOR GGDS");
        return null;
    }

    @Override
    public List<SimpleDataResponse<ByteCollection>> ioControlByCommonID(int commonId,
            HashMap<Byte, ByteCollection> ioControlIdParameterMap) {
        LOG.error("NOT IMPLEMENTED FOR GGDS");
        return null;
    }

    @Override
    public List<KeyedDataResponse<RoutineParam, RoutineParamValue>> stopRoutineByLocalId(int localId) {
        LOG.error("NOT IMPLEMENTED FOR GGDS");
        return null;
    }

    @Override
    public List<SimpleDataResponse<DidValue>> readDataByCommonId(int commonId) {
        LOG.error("NOT IMPLEMENTED FOR GGDS");
        return null;
    }

    @Override
    public void closeServiceFactory() {
        // Only the base class's service cache is cleared here.
        clearServiceFromCache();
    }

    @Override
    public void setUpChannel() {
        // Channel setup is left entirely to the base class's setUpVCIChannel.
        setUpVCIChannel();
    }

    private Routine routine(int routineId) throws Exception {
        // Resolves the routine by its number from the module's MDX; any failure propagates into
        // the calling callable.
        return resolveByNumber(Routine.class, routineId);
    }

    private Did[] resolveDids(Integer... dids) throws Exception {
        // Keeps the input order, with resolved[i] matching dids[i]. The first DID that fails to
        // resolve throws, and the rest are not tried.
        Did[] resolved = new Did[dids.length];
        for (int i = 0; i < dids.length; i++) {
            resolved[i] = resolveByNumber(Did.class, dids[i]);
        }
        return resolved;
    }
}
