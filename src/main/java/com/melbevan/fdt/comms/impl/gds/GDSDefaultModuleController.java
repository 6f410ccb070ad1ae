/*
 * Implements the module-level diagnostic operations for one controller: reading DTCs by status,
 * switching DTC setting, sessions, ECU reset, security access, I/O control, routine
 * start/results/stop, reading data by common ID, tester present and clearing DTCs. Each public
 * operation wraps its work in an anonymous Callable and hands it to one of the inherited wrappers:
 * executeAndTranslateExceptions, its busy-handling variant, or a retry variant. Inside, a service
 * is taken from the inherited cache and any MDX objects it needs are resolved from path strings.
 * After the request is sent, synchronous calls pass the result through
 * throwNegativeResponseOrNoResponse before returning the positive responses. The one piece of
 * shared mutable state is futureRequestResult, which the routine-results methods set and the
 * asynchronous stop methods cancel. Subclasses must supply getAddressingScheme.
 */
package com.melbevan.fdt.comms.impl.gds;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.Dtc;
import com.melbevan.etis.runtime.mdx.DtcFailureType;
import com.melbevan.etis.runtime.mdx.Routine;
import com.melbevan.etis.runtime.mdx.RoutineParam;
import com.melbevan.etis.runtime.mdx.SubField;
import com.melbevan.etis.runtime.mdx.SubfunctionParameter;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.AddressingScheme;
import com.melbevan.etis.runtime.services.vehicle.comms.core.Time;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.RoutineParamValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.ListDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.NegativeResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.Request;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.Response;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.SimpleDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.async.AsyncTransaction;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.async.AsyncTransactionResult;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.event.DefaultServiceListener;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.event.DefaultTransactionListener;
import com.melbevan.etis.runtime.services.vehicle.comms.gds.data.DiagnosticCommand;
import com.melbevan.etis.runtime.services.vehicle.comms.gds.data.DtcAndStatus;
import com.melbevan.etis.runtime.services.vehicle.comms.gds.data.ReadDTCByStatus;
import com.melbevan.etis.runtime.services.vehicle.comms.gds.data.ReadDataByCommonId;
import com.melbevan.etis.runtime.services.vehicle.comms.gds.mgmt.ControlDTCSetting;
import com.melbevan.etis.runtime.services.vehicle.comms.gds.mgmt.EcuReset;
import com.melbevan.etis.runtime.services.vehicle.comms.gds.mgmt.SecurityAccess;
import com.melbevan.etis.runtime.services.vehicle.comms.gds.mgmt.StartDiagnosticSession;
import com.melbevan.etis.runtime.services.vehicle.comms.gds.mgmt.TesterPresent;
import com.melbevan.etis.runtime.services.vehicle.comms.gds.routinecontrol.RequestRoutineResultsByLocalId;
import com.melbevan.etis.runtime.services.vehicle.comms.gds.routinecontrol.StartRoutineByLocalId;
import com.melbevan.etis.runtime.services.vehicle.comms.gds.routinecontrol.StopRoutineByLocalId;
import com.melbevan.etis.runtime.services.vehicle.comms.gds.storedata.ClearDiagnosticInformation;
import com.melbevan.etis.runtime.services.vehicle.comms.gds.storedata.InputOutputCtrlByCommonId;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.storeddata.response.DtcAndStatusRecordListResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.storeddata.response.DtcSnapshotRecordByDtcNumberResponse;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.etis.runtime.vci.j2534.api.J2534Exception;
import com.melbevan.etis.vehicle.beans.Vehicle;
import com.melbevan.fdt.comms.DidController;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.fake.connection.helpers.FakeDtcAndStatusRecordListResponse;
import com.melbevan.fdt.comms.impl.helper.ResourceHelperIfc;
import com.melbevan.fdt.comms.types.ECUResetType;
import com.melbevan.fdt.comms.types.SecurityLevel;
import com.melbevan.fdt.comms.types.SessionName;
import com.melbevan.fdt.controllerbase.impl.ControllerBase;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides the default GDS implementation for ModuleController
 */
public abstract class GDSDefaultModuleController extends ControllerBase implements ModuleController {

    /**
     * Path template for an ECUReset subfunction parameter, completed in resetECU by String.format
     * with ECUResetType.getName(). For example, a reset type whose name is N resolves the path
     * ending in SUBFUNCTION_PARAMETER[NAME='N']. The name is inserted without quoting, so a name
     * containing a single quote would change the path.
     */
    private static final String RESET_TYPE_HOLDER = "//MDX/PROTOCOL/APPLICATION_LAYER/SERVICES_SUPPORTED/" +
            "SERVICE[NAME='ECUReset']/" +
            "SUBFUNCTIONS_SUPPORTED/" +
            "SUBFUNCTION_PARAMETER[NAME='%s']";

    private static final Logger LOG = LoggerFactory.getLogger(GDSDefaultModuleController.class);

    /**
     * Vehicle given at construction and never replaced. getSecurityKey passes it to the inherited
     * key-derivation overload, and getVehicle exposes it to callers.
     */
    private final Vehicle vehicle;

    /**
     * Held only so that getResourceHelper can return it. No operation in this class reads it.
     */
    private final ResourceHelperIfc resourceHelper;

     /**
      * Handle of the most recent pending routine-results request, set by
      * asyncRoutineRequestResults and asyncRoutineRequestResultsST. asyncRoutineStop and
      * asyncRoutineStopST cancel it before sending their stop request. Nothing here resets it to
      * null after a cancel, so it keeps the last handle until the next results request replaces
      * it. It is protected, so subclasses can read or replace it as well.
      */
     protected  AsyncTransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> futureRequestResult;

    /**
     * create a GDSDefaultModuleController
     * @param vehicle ETIS vehicle
     * @param resourceHelper ResourceHelper
     * @param controllerId ControllerID
     */
    public GDSDefaultModuleController(Vehicle vehicle,
                                      ResourceHelperIfc resourceHelper,
                                      final int controllerId) {
        super(controllerId);
        this.vehicle = vehicle;
        this.resourceHelper = resourceHelper;
        // Starts as null so that the stop methods' null check skips the cancel when no results
        // request has been issued yet.
        futureRequestResult = null;
    }

    /**
     * Fetches the particular addressing scheme
     * @return AddressingScheme
     */
    abstract AddressingScheme getAddressingScheme();

    /**
     * <h1>Utility method - ResponseContext List return type</h1>
     * <p>
     * Requests the status of all DTCs matching the passed status mask and
     * group from the current module and returns the positive responses.
     * </p>
     */
    @Override
    public List<ListDataResponse<DtcAndStatus>> reportDTCByStatusMask(final Byte statusOfDtc,
                                                                      final Integer groupOfDtc)
            throws FdtCommsException {

        // The busy-handling wrapper runs call() and returns its list. Any exception thrown inside
        // the Callable reaches the wrapper instead of the caller directly.
        return executeAndTranslateExceptionsAndHandleBusy(new Callable<List<ListDataResponse<DtcAndStatus>>>() {
            @Override
            public List<ListDataResponse<DtcAndStatus>> call() throws Exception {
                // The ReadDTCByStatus service comes from the inherited cache, keyed by its class,
                // instead of being built for each request.
                ReadDTCByStatus service = getServiceFromCache(ReadDTCByStatus.class);
                // The communication parameter CP_StMin is set to zero on the shared serviceFactory
                // before each DTC status request, in both the synchronous and asynchronous
                // variants.
                serviceFactory.setComParameter("CP_StMin", 0L);
                TransactionResult<ListDataResponse<DtcAndStatus>> rc =
                        service.requestStatus(statusOfDtc, groupOfDtc);
                // The result is checked before anything is returned, so the positive-response list
                // is only reached when this check completes without throwing.
                throwNegativeResponseOrNoResponse(rc);
                return rc.getPositiveResponses();
            }
        });
    }



    @Override
    public AsyncTransactionResult<ListDataResponse<DtcAndStatus>> reportDTCByStatusMaskAsync(final Byte statusOfDtc,
            final Integer groupOfDtc) throws FdtCommsException {

        // Uses the plain translating wrapper, without busy handling. It returns the pending handle
        // at once instead of waiting for the responses, so callers collect them later, for example
        // through getResults.
        return executeAndTranslateExceptions(new Callable<AsyncTransactionResult<ListDataResponse<DtcAndStatus>>>() {

            // Field of the anonymous Callable, so that the service listener created below can
            // reach the request handle after it exists. It stays null until request() returns, so
            // an error reported before that point skips the cancel.
            private AsyncTransactionResult<ListDataResponse<DtcAndStatus>> request;

            @Override
            public AsyncTransactionResult<ListDataResponse<DtcAndStatus>> call() throws Exception {
                ReadDTCByStatus service = getServiceFromCache(ReadDTCByStatus.class);
                serviceFactory.setComParameter("CP_StMin", 0L);

                AsyncTransaction<ListDataResponse<DtcAndStatus>> transaction =
                    service.asyncRequestStatus(statusOfDtc, groupOfDtc);

                // Acts only on J2534Exception errors: it records the error through
                // ControllerBase.checkAndsetAsyncTransactionError, logs it, and cancels this
                // call's pending request if one has been issued. Errors of any other type pass
                // through this listener without effect.
                service.addListener(new DefaultServiceListener() {

                    @Override
                    public void onError(AsyncTransaction asyncTransaction, Throwable t) {
                        if (t instanceof J2534Exception) {
                            ControllerBase.checkAndsetAsyncTransactionError(t);
                            LOG.error("The transaction error when USB/DLC disconnected...................",
                                    t);
                            LOG.debug("onError: " + t.getMessage());
                            if (request != null) {
                                request.cancel();
                            }
                        }
                    }
                });
                // Per-transaction listener that only logs. A negative response is not turned into
                // an exception here; the caller sees it in the asynchronous result.
                transaction.addListener(new DefaultTransactionListener<ListDataResponse<DtcAndStatus>>() {

                    @Override
                    public void onNegativeResponseReceived(TransactionResult<ListDataResponse<DtcAndStatus>>
                            transactionResult, NegativeResponse response) {
                        LOG.debug("negative response received");
                    }

                    @Override
                    public void onRequestTransmitted(TransactionResult<ListDataResponse<DtcAndStatus>>
                            transactionResult, Request request) {
                        LOG.info("Service $18 (async) is starting");
                    }
                });

                // The handle is stored in the field before it is returned, so the error listener
                // above can cancel it.
                request = transaction.request();
                return request;
            }
        });

    }

    /**
     * <h1>Utility method - SimpleDataResponse List return type</h1>
     * <h2>Turns DTC Setting on</h2>
     * <p>
     * Turns on the DTC setting for the currently selected module in this
     * controller
     */
    @Override
    public List<SimpleDataResponse<Byte>> turnOnDtcSetting(boolean suppressRes) throws FdtCommsException {
        // Resolves the 'on' subfunction parameter through serviceFactory.resolveMdx and shares the
        // request logic with turnOffDtcSetting through controlDtcSettingForGDS.
        return executeAndTranslateExceptions(new Callable<List<SimpleDataResponse<Byte>>>() {
            // The descendant-axis path matches the ControlDTCSetting subfunction parameter named
            // 'on' wherever it sits under that service.
            private static final String ON = "//SERVICE[NAME='ControlDTCSetting']//SUBFUNCTION_PARAMETER[NAME='on']";

            @Override
            public List<SimpleDataResponse<Byte>> call() throws Exception {
                SubfunctionParameter subField =
                        serviceFactory.resolveMdx(SubfunctionParameter.class, ON);
                return controlDtcSettingForGDS(subField, suppressRes);
            }
        });
    }

    /**
     * <h1>Utility method</h1>
     * <h2>Turns DTC setting off for the current module/controller</h2>
     * <p>
     * Turns off the DTC setting for the currently selected module in this
     * controller
     */
    @Override
    public List<SimpleDataResponse<Byte>> turnOffDtcSetting(boolean suppressRes) throws FdtCommsException {
        return executeAndTranslateExceptions(new Callable<List<SimpleDataResponse<Byte>>>() {
            // Same lookup as the 'on' case, but for the subfunction parameter named 'off'.
            private static final String OFF = "//SERVICE[NAME='ControlDTCSetting']//SUBFUNCTION_PARAMETER[NAME='off']";

            @Override
            public List<SimpleDataResponse<Byte>> call() throws Exception {
                SubfunctionParameter subField =
                        serviceFactory.resolveMdx(SubfunctionParameter.class, OFF);
                return controlDtcSettingForGDS(subField, suppressRes);
            }
        });
    }

    /**
     * Private helper that sends the request for the control DTC setting
     * service.
     */
    private List<SimpleDataResponse<Byte>> controlDtcSettingForGDS(final SubfunctionParameter subField,
                                                                   final boolean suppressRes)
            throws FordEtisRuntimeException, FdtCommsException {
        // Unlike most operations here, the service is obtained through serviceFactory.getService
        // rather than getServiceFromCache.
        ControlDTCSetting service = serviceFactory.getService(ControlDTCSetting.class);
        // The suppression flag is set before every request, so the caller's choice applies to this
        // request and not a value left by an earlier call.
        service.setPositiveResponseMessageSuppressed(suppressRes);
        TransactionResult<SimpleDataResponse<Byte>> txnResult = service.request(subField);
        throwNegativeResponseOrNoResponse(txnResult);
        return txnResult.getPositiveResponses();
    }

    /**
     * <h1>Utility Method - Null return type</h1>
     * <p>
     * <h2>Enters a Diagnostic session</h2>
     * <p>
     * Enters/switches the currently selected module in this controller into
     * the desired diagnostic session.
     */

    @Override
    public void enterDiagnosticSession(final SessionName desiredSession, final boolean suppressRes)
            throws FdtCommsException {
        // Enters the session under the busy-handling wrapper. The two log lines around
        // switchSessionType bracket the request, so the "Entered" line only appears when
        // switchSessionType returns without throwing.
        executeAndTranslateExceptionsAndHandleBusy(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The PrefixedRenderer is passed as an SLF4J argument, so it is only turned into
                // text when debug logging is enabled for this logger.
                LOG.debug("{}", new PrefixedRenderer("Entering session %s", desiredSession.getId()));
                switchSessionType(desiredSession, suppressRes);
                LOG.info("{}", new PrefixedRenderer("Entered session %s", desiredSession.getId()));
                return null;
            }
        });
    }

    /**
     * Resolves the session object by its id through serviceFactory.getSession and sends it with
     * the cached StartDiagnosticSession service. There is no return value; failure is reported
     * only through the exception thrown by throwNegativeResponseOrNoResponse.
     */
    private void switchSessionType(final SessionName desiredSession, final boolean suppressRes)
            throws FordEtisRuntimeException, FdtCommsException {
        StartDiagnosticSession session = getServiceFromCache(StartDiagnosticSession.class);
        session.setPositiveResponseMessageSuppressed(suppressRes);
        TransactionResult txnResult = session.request(serviceFactory.getSession(desiredSession.getId()));
        throwNegativeResponseOrNoResponse(txnResult);

    }

    /**
      * <h1>Utility method - Void return type</h1>
      * <p>
      * Resets ECU
      * </p>
      */
    @Override
    public void resetECU(final ECUResetType ecuResetType, final boolean suppressRes)
            throws FdtCommsException {
        // Runs under the plain translating wrapper, unlike enterDiagnosticSession, so no busy
        // handling applies to a reset.
        executeAndTranslateExceptions(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                EcuReset service = getServiceFromCache(EcuReset.class);
                service.setPositiveResponseMessageSuppressed(suppressRes);
                // The reset subfunction is resolved through the inherited resolveMdx using the
                // RESET_TYPE_HOLDER template. A reset type with no matching entry fails inside
                // this lookup, before any request is sent.
                SubfunctionParameter subField = resolveMdx(SubfunctionParameter.class,
                        String.format(RESET_TYPE_HOLDER, ecuResetType.getName()));
                TransactionResult txnResult = service.request(subField);
                throwNegativeResponseOrNoResponse(txnResult);
                return null;
            }
        });
    }

    /**
     * <h1> Utility method -Response List return type</h1>
     * <p>
     * Sends a diagnostic command identified by its CommonID with a command
     * parameter to the current module and returns the positive responses.
     * </p>
     */
    @Override
    public List<Response> requestDiagnosticService(final int commandCommonId, final byte[] commandParameter)
            throws FdtCommsException {

        // Sends an arbitrary diagnostic command identified by its common ID. The raw parameter
        // bytes are wrapped into a ByteCollection and passed on without any check on their length
        // or content.
        return executeAndTranslateExceptions(new Callable<List<Response>>() {
            @Override
            public List<Response> call() throws Exception {
                DiagnosticCommand commOfService = getServiceFromCache(DiagnosticCommand.class);
                TransactionResult<Response> txnResult =
                        commOfService.request(commandCommonId, ByteCollection.createWrap(commandParameter));
                throwNegativeResponseOrNoResponse(txnResult);
                return txnResult.getPositiveResponses();
            }
        });
    }

    @Override
    public List<SimpleDataResponse<ByteCollection>> ioControlByCommonID(final int commonId,
                                                                        final HashMap<Byte, ByteCollection> controlOption)
            throws FdtCommsException {
        // Passes the caller's control-option map directly to InputOutputCtrlByCommonId, so the
        // keys and values the caller supplies are exactly what the service receives.
        return executeAndTranslateExceptions(new Callable<List<SimpleDataResponse<ByteCollection>>>() {
            @Override
            public List<SimpleDataResponse<ByteCollection>> call() throws Exception {
                InputOutputCtrlByCommonId service = getServiceFromCache(InputOutputCtrlByCommonId.class);
                TransactionResult<SimpleDataResponse<ByteCollection>> txnResult =
                        service.request(commonId, controlOption);
                throwNegativeResponseOrNoResponse(txnResult);
                return txnResult.getPositiveResponses();
            }
        });
    }

    /**
     * <h1>Utility method - Void Return type</h1>
     * <p>
     * Request security access to desiredLevel in GDS-specific mode on currently
     * selected module in this controller
     * </p>
     */
    @Override
    public void requestSecurityAccess(final SecurityLevel desiredLevel)
            throws FdtCommsException {
        // Runs the seed/key exchange: map the level, request the seed and derive the key in
        // getSecurityKey, send the key, check the response, pause, then log. The seed request and
        // the key request use the same cached SecurityAccess service object.
        executeAndTranslateExceptions(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                LOG.debug("{}", new PrefixedRenderer("Entering security level %s", desiredLevel.getId()));
                // Fetch the etis Security level and assign it
                com.melbevan.etis.runtime.mdx.SecurityLevel securityLevel =
                        getMDXSecurityLevelObject(desiredLevel);
                SecurityAccess service = getServiceFromCache(SecurityAccess.class);
                // Fetch key
                ByteCollection key =
                        getSecurityKey(service, desiredLevel, securityLevel);

                // If the key is all 0s, no key is sent
                if (ByteCollection.parse("000000").equals(key)) {
                    return null;
                }
                // Send the key for the securityLevel
                TransactionResult txnResult = service.request(securityLevel.getSendKeySf().getSeedRef(), key);
                throwNegativeResponseOrNoResponse(txnResult);

                // The thread sleeps for 300 milliseconds after the key response passes the check
                // and before success is logged. An interruption during the pause is rethrown as a
                // runtime exception, which the surrounding wrapper then receives.
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    throw new FordEtisRuntimeException("unexpected interruption", e);
                }
                LOG.info("{}", new PrefixedRenderer("Entered %s", desiredLevel.getId()));
                return null;
            }
        });
    }



    /**
     * <h1>Start a routine in Etis module</h1>
     * <p>
     * The Local Identifier Based method for Starting the Routine Control
     * service.
     * </p>
     */
    @Override
    public List<KeyedDataResponse<RoutineParam, RoutineParamValue>>
    startRoutine(final int routineNumber)
            throws FdtCommsException {
        // Starts routine number routineNumber synchronously under the busy-handling wrapper and
        // returns the positive responses of the start request.
        return executeAndTranslateExceptionsAndHandleBusy(new Callable<List<KeyedDataResponse<RoutineParam, RoutineParamValue>>>() {
            @Override
            public List<KeyedDataResponse<RoutineParam, RoutineParamValue>> call() throws Exception {
                StartRoutineByLocalId controller = getServiceFromCache(StartRoutineByLocalId.class);
                // The additional data sub field is always taken from the Self Test routine.
                Map<SubField, Object> map = new HashMap<SubField, Object>();
                map.put(resolveMdx(SubField.class,
                        String.format("//MDX/ECU_DATA/" +
                                "ROUTINE_IDENTIFIERS/" +
                                "ROUTINE[NAME='Self Test']/" +
                                "ROUTINE_START_PARAMETERS/" +
                                "ROUTINE_REQUEST_PARAMETERS/" +
                                "ROUTINE_PARAM[NAME='Request Additional Data']/" +
                                "SUB_FIELD[NAME='REY0_1 byte for routine %02d']", routineNumber)), 0);
                // The routine itself is resolved by number with %d, without padding, so 5 gives
                // ROUTINE[NUMBER='5'], unlike the two-digit form in the sub-field name above.
                Routine routineObj = resolveMdx(Routine.class,
                        String.format("//MDX/ECU_DATA/ROUTINE_IDENTIFIERS/ROUTINE[NUMBER='%d']", routineNumber));
                TransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> txnResult =
                        controller.request(routineObj, map);
                throwNegativeResponseOrNoResponse(txnResult);
                return txnResult.getPositiveResponses();
            }
        });
    }

    @Override
    public List<KeyedDataResponse<RoutineParam, RoutineParamValue>> routineStart(final int routineNumber,
                                                                            final Map<String, String> params) throws
            FdtCommsException {
        LOG.error("NOT IMPLEMENTED FOR GDS");
        return null;
    }

    @Override
    public AsyncTransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> asyncRoutineStart
            (final int routineNumber, final Map<String, String> params) throws FdtCommsException {
        LOG.error("NOT IMPLEMENTED FOR GDS");
        return null;
    }

    /**
     * <h1>Request routine results</h1>
     * <p>
     * Requests the results of the routine with the given number.
     * </p>
     */
    @Override
    public List<KeyedDataResponse<RoutineParam, RoutineParamValue>>
    requestRoutineResults(final int routineNumber)
            throws FdtCommsException {
        // Synchronous results request. It does not touch futureRequestResult, so an asynchronous
        // stop issued meanwhile cannot cancel it.
        return executeAndTranslateExceptionsAndHandleBusy(new Callable<List<KeyedDataResponse<RoutineParam,
                RoutineParamValue>>>() {
            @Override
            public List<KeyedDataResponse<RoutineParam, RoutineParamValue>> call() throws Exception {
                RequestRoutineResultsByLocalId controller = getServiceFromCache(RequestRoutineResultsByLocalId.class);
                Routine routineObj = resolveMdx(Routine.class,
                        String.format("//MDX/ECU_DATA/ROUTINE_IDENTIFIERS/ROUTINE[NUMBER='%d']", routineNumber));
                TransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> txnResult =
                        controller.request(routineObj);
                throwNegativeResponseOrNoResponse(txnResult);
                return txnResult.getPositiveResponses();
            }
        });
    }

    @Override
    public List<KeyedDataResponse<RoutineParam, RoutineParamValue>>
    asyncRoutineRequestResults(final int routineNumber)
            throws FdtCommsException {
        // Issues the results request asynchronously, but then blocks on get() until it completes,
        // so the caller still receives a plain list.
        return executeAndTranslateExceptionsAndHandleBusy(new Callable<List<KeyedDataResponse<RoutineParam,
                RoutineParamValue>>>() {
            @Override
            public List<KeyedDataResponse<RoutineParam, RoutineParamValue>> call() throws Exception {
                RequestRoutineResultsByLocalId controller = getServiceFromCache(RequestRoutineResultsByLocalId.class);
                Routine routineObj = resolveMdx(Routine.class,
                        String.format("//MDX/ECU_DATA/ROUTINE_IDENTIFIERS/ROUTINE[NUMBER='%d']", routineNumber));
                AsyncTransaction<KeyedDataResponse<RoutineParam, RoutineParamValue>> txnResult =
                        controller.asyncRequest(routineObj);
                AsyncTransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> pendingResult =
                        txnResult.request();
                // The pending handle is published before the blocking get(). This lets
                // asyncRoutineStop or asyncRoutineStopST, called while this method waits, cancel
                // the request.
                futureRequestResult = pendingResult;
                TransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> txnResultWait =
                        pendingResult.get();
                throwNegativeResponseOrNoResponse(txnResultWait);
                return txnResultWait.getPositiveResponses();
            }
        });
    }


    /**
     * <h1>Stop a routine on Etis module</h1>
     * <p>
     * The Local Identifier Based method for Stopping the Routine Control
     * service. Cancels a pending routine results request first.
     * </p>
     */
    @Override
    public List<KeyedDataResponse<RoutineParam, RoutineParamValue>> asyncRoutineStop(final int routineNumber, final Map<String, String> params) throws FdtCommsException {
        // Builds the stop request and cancels any pending results request. Only after that is the
        // stop request sent, and the method then blocks until it completes. The params map is not
        // read.
        return executeAndTranslateExceptionsAndHandleBusy(new Callable<List<KeyedDataResponse<RoutineParam,
                RoutineParamValue>>>() {
            @Override
            public List<KeyedDataResponse<RoutineParam, RoutineParamValue>> call() throws Exception {
                StopRoutineByLocalId controller = getServiceFromCache(StopRoutineByLocalId.class);
                // The additional data sub field is always taken from the Self Test routine.
                Map<SubField, Object> map = new HashMap<SubField, Object>();
                map.put(resolveMdx(SubField.class,
                        String.format("//MDX/ECU_DATA/" +
                                "ROUTINE_IDENTIFIERS/" +
                                "ROUTINE[NAME='Self Test']/" +
                                "ROUTINE_START_PARAMETERS/" +
                                "ROUTINE_REQUEST_PARAMETERS/" +
                                "ROUTINE_PARAM[NAME='Request Additional Data']/" +
                                "SUB_FIELD[NAME='REY0_1 byte for routine %02d']", routineNumber)), 0);
                Routine routineObj = resolveMdx(Routine.class,
                        String.format("//MDX/ECU_DATA/ROUTINE_IDENTIFIERS/ROUTINE[NUMBER='%d']", routineNumber));
                // asyncRequest only prepares the transaction; nothing is sent until request() is
                // called below, after the cancel.
                AsyncTransaction<KeyedDataResponse<RoutineParam, RoutineParamValue>> txnResultWait =
                        controller.asyncRequest(routineObj, map);
                // The null check covers the case where no results request has been issued on this
                // controller.
                if (futureRequestResult != null) {
                    futureRequestResult.cancel();
                }
                TransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> txnResult =
                        txnResultWait.request().get();
                throwNegativeResponseOrNoResponse(txnResult);
                return txnResult.getPositiveResponses();
            }
        });
    }

    @Override
    public List<KeyedDataResponse<RoutineParam, RoutineParamValue>>
    stopRoutineByLocalId(final int routineNumber)
            throws FdtCommsException {
        // Synchronous stop under the plain translating wrapper. Unlike asyncRoutineStop, it leaves
        // any pending results request in futureRequestResult running.
        return executeAndTranslateExceptions(new Callable<List<KeyedDataResponse<RoutineParam, RoutineParamValue>>>() {
            @Override
            public List<KeyedDataResponse<RoutineParam, RoutineParamValue>> call() throws Exception {
                StopRoutineByLocalId controller = getServiceFromCache(StopRoutineByLocalId.class);
                // The additional data sub field is always taken from the Self Test routine.
                Map<SubField, Object> map = new HashMap<SubField, Object>();
                map.put(resolveMdx(SubField.class,
                        String.format("//MDX/ECU_DATA/" +
                                "ROUTINE_IDENTIFIERS/" +
                                "ROUTINE[NAME='Self Test']/" +
                                "ROUTINE_START_PARAMETERS/" +
                                "ROUTINE_REQUEST_PARAMETERS/" +
                                "ROUTINE_PARAM[NAME='Request Additional Data']/" +
                                "SUB_FIELD[NAME='REY0_1 byte for routine %02d']", routineNumber)), 0);
                Routine routineObj = resolveMdx(Routine.class,
                        String.format("//MDX/ECU_DATA/ROUTINE_IDENTIFIERS/ROUTINE[NUMBER='%d']", routineNumber));
                TransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> txnResult =
                        controller.request(routineObj, map);
                throwNegativeResponseOrNoResponse(txnResult);
                return txnResult.getPositiveResponses();
            }
        });
    }

    @Override
    public AsyncTransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>>
    asyncRoutineStartST(final int routineNumber, final boolean repeatTransactionEnabled)
            throws FdtCommsException {
        // Starts the routine and returns the pending handle without waiting.
        // repeatTransactionEnabled is set on the service fetched from the cache before the request
        // is built. Callers collect the responses later, for example with getResults.
        return executeAndTranslateExceptionsAndHandleBusy(new Callable<AsyncTransactionResult<KeyedDataResponse<RoutineParam,
                RoutineParamValue>>>() {
            @Override
            public AsyncTransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> call() throws Exception {
                StartRoutineByLocalId controller = getServiceFromCache(StartRoutineByLocalId.class);
                // The additional data sub field is always taken from the Self Test routine.
                controller.setRepeatTransactionEnabled(repeatTransactionEnabled);
                Map<SubField, Object> map = new HashMap<SubField, Object>();
                map.put(resolveMdx(SubField.class,
                        String.format("//MDX/ECU_DATA/" +
                                "ROUTINE_IDENTIFIERS/" +
                                "ROUTINE[NAME='Self Test']/" +
                                "ROUTINE_START_PARAMETERS/" +
                                "ROUTINE_REQUEST_PARAMETERS/" +
                                "ROUTINE_PARAM[NAME='Request Additional Data']/" +
                                "SUB_FIELD[NAME='REY0_1 byte for routine %02d']", routineNumber)), 0);
                Routine routineObj = resolveMdx(Routine.class,
                        String.format("//MDX/ECU_DATA/ROUTINE_IDENTIFIERS/ROUTINE[NUMBER='%d']", routineNumber));
                AsyncTransaction<KeyedDataResponse<RoutineParam, RoutineParamValue>> txnResult =
                        controller.asyncRequest(routineObj, map);
                return txnResult.request();
            }
        });
    }

    @Override
    public AsyncTransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>>
    asyncRoutineRequestResultsST(final int routineNumber, final boolean repeatTransactionEnabled) throws FdtCommsException {
        return executeAndTranslateExceptionsAndHandleBusy(new Callable<AsyncTransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>>>() {
            @Override
            public AsyncTransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> call() throws Exception {
                RequestRoutineResultsByLocalId controller = getServiceFromCache(RequestRoutineResultsByLocalId.class);
                Routine routineObj = resolveMdx(Routine.class,
                        String.format("//MDX/ECU_DATA/ROUTINE_IDENTIFIERS/ROUTINE[NUMBER='%d']", routineNumber));
                AsyncTransaction<KeyedDataResponse<RoutineParam, RoutineParamValue>> txnResult =
                        controller.asyncRequest(routineObj);
                // The assignment both records the new handle in futureRequestResult and returns
                // it, so a later stop call can cancel this results request.
                return futureRequestResult = txnResult.request();
            }
        });
    }

    @Override
    public AsyncTransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>>
    asyncRoutineStopST(final int routineNumber)
            throws FdtCommsException {
        // Same steps as asyncRoutineStop: build the stop, cancel the pending results request, then
        // send. The difference is that it returns the stop's pending handle instead of waiting for
        // and checking its result.
        return executeAndTranslateExceptionsAndHandleBusy(new Callable<AsyncTransactionResult<KeyedDataResponse<RoutineParam,
                RoutineParamValue>>>() {
            @Override
            public AsyncTransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> call() throws Exception {
                StopRoutineByLocalId controller = getServiceFromCache(StopRoutineByLocalId.class);
                // The additional data sub field is always taken from the Self Test routine.
                Map<SubField, Object> map = new HashMap<SubField, Object>();
                map.put(resolveMdx(SubField.class,
                        String.format("//MDX/ECU_DATA/" +
                                "ROUTINE_IDENTIFIERS/" +
                                "ROUTINE[NAME='Self Test']/" +
                                "ROUTINE_START_PARAMETERS/" +
                                "ROUTINE_REQUEST_PARAMETERS/" +
                                "ROUTINE_PARAM[NAME='Request Additional Data']/" +
                                "SUB_FIELD[NAME='REY0_1 byte for routine %02d']", routineNumber)), 0);
                Routine routineObj = resolveMdx(Routine.class,
                        String.format("//MDX/ECU_DATA/ROUTINE_IDENTIFIERS/ROUTINE[NUMBER='%d']", routineNumber));
                AsyncTransaction<KeyedDataResponse<RoutineParam, RoutineParamValue>> txnResultWait =
                        controller.asyncRequest(routineObj, map);
                if (futureRequestResult != null) {
                    futureRequestResult.cancel();
                }
                return txnResultWait.request();
            }
        });
    }

    /**
     * Delegates to the inherited getAsyncResults, which turns a handle returned by one of the
     * asynchronous methods into a response list.
     */
    @Override
    public <T extends Response> List<T> getResults(final AsyncTransactionResult<T> result) throws
            FdtCommsException {
        return getAsyncResults(result);
    }



    /**
     * <h1>Utility method- Response List return type</h1>
     * <p>
     * Reads data by Common ID
     * </p>
     * <p>
     * <br/>
     * example -
     * <p>
     * Requests (by currently selected module) read operations by data
     * identifier common parameter ID.
     *
     * </p>
     */
    @Override
    public List<SimpleDataResponse<DidValue>> readDataByCommonId(final int didNumber)
            throws FdtCommsException {
        // Resolves the DID by its number through the inherited resolveByNumber and reads it with
        // the cached ReadDataByCommonId service. An unknown number fails in that lookup, before
        // any request is sent.
        return executeAndTranslateExceptions(new Callable<List<SimpleDataResponse<DidValue>>>() {
            @Override
            public List<SimpleDataResponse<DidValue>> call() throws Exception {
                ReadDataByCommonId controller = getServiceFromCache(ReadDataByCommonId.class);
                TransactionResult<SimpleDataResponse<DidValue>> txnResult =
                        controller.request(resolveByNumber(Did.class, didNumber));
                throwNegativeResponseOrNoResponse(txnResult);
                return txnResult.getPositiveResponses();
            }
        });
    }

    /**
     * <h1>Utility Method- Void Return type</h1>
     * <p>
     * The utility method to start keep alive. Takes a Time as input
     * parameter for the period between successive commands
     * </p>
     */
    @Override
    public void startTesterPresent(final Time period, final boolean suppressRes)
            throws FdtCommsException {
        // Hands the period to the cached TesterPresent service's start method. This method returns
        // as soon as start returns; stopTesterPresent calls stop on the service taken from the
        // same cache.
        executeAndTranslateExceptions(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                LOG.info("{}", new PrefixedRenderer("Starting keepalive every %s", period));
                TesterPresent service = getServiceFromCache(TesterPresent.class);
                service.setPositiveResponseMessageSuppressed(suppressRes);
                service.start(period);
                return null;
            }
        });
    }

    /**
     * <h1>Utility Method- Void Return type</h1>
     * <p>
     * The utility method to stop keep alive in Etis
     * </p>
     * 
     */
    @Override
    public void stopTesterPresent() throws FdtCommsException {
        executeAndTranslateExceptions(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The renderer is given no format arguments, so it renders only the fixed text.
                LOG.info("{}", new PrefixedRenderer("Stopping keepalive"));
                TesterPresent service = getServiceFromCache(TesterPresent.class);
                service.stop();
                return null;
            }
        });
    }

    /**
     * <h1>Utility method - Void Return type</h1>
     * <p>
     * Issues the clear DTC command to a module's "Group of DTCs"
     * </p>
     */
    @Override
    public void clearDiagnosticInformation(final String groupOfDTC) throws FdtCommsException {
        // Uses the wrapper that retries on a missing or negative response. groupOfDTC is parsed as
        // base-16: "FFFF" becomes 65535. A null or non-hex string, or one above 7FFFFFFF such as
        // "FFFFFFFF", makes Integer.valueOf throw NumberFormatException inside call(), before any
        // request is sent.
        executeAndTranslateExceptionsAndRetryonNoResponseOrNegativeResponse(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                ClearDiagnosticInformation service = getServiceFromCache(ClearDiagnosticInformation.class);
                // groupOfDTC is a hex string, eg: "FFFF"
                TransactionResult txnResult = service.request(Integer.valueOf(groupOfDTC, 16));
                throwNegativeResponseOrNoResponse(txnResult);
                return null;
            }
        });
    }

    /**
     * <h1>Utility method - Void Return type</h1>
     * <p>
     * Issues the clear DTC command to a module's "Group of DTCs"
     * without waiting for the response
     * </p>
     */
    @Override
    public void clearDiagnosticInformationAsync(final String groupOfDTC) throws FdtCommsException {
        // Parses groupOfDTC the same way as clearDiagnosticInformation and issues the request. The
        // handle returned by request() is not kept, and no response check runs here, so the method
        // returns once the request has been issued.
        executeAndTranslateExceptionsAndRetryonNoResponseOrNegativeResponse(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                ClearDiagnosticInformation service = getServiceFromCache(ClearDiagnosticInformation.class);
                service.asyncRequst(Integer.valueOf(groupOfDTC, 16)).request();
                return null;
            }
        });
    }

    @Override
    public DidController createDidController(int didNumber) throws FdtCommsException {
        // TODO : Need Re-implemented for GDS.
        LOG.error("NOT IMPLEMENTED FOR GDS");
        return null;
    }

    @Override
    public List<KeyedDataResponse<Did, DidValue>> readDidByIdentifier(Integer... didNumbers) throws FdtCommsException {
        LOG.error("NOT IMPLEMENTED FOR GDS");
        return null;
    }
    
    @Override
    public List<KeyedDataResponse<Did, DidValue>> readMultiDidDataByIdentifier(List<Integer> didNumbers) {
    	LOG.error("NOT IMPLEMENTED FOR GDS");
        return null;
	}

    @Override
    public List<DtcSnapshotRecordByDtcNumberResponse> reportDTCSnapshotRecordByDTCNumber(Dtc dtc, DtcFailureType dtcFailureType, Byte dtcSnapshotRecordNum) throws FdtCommsException {
        LOG.error("NOT IMPLEMENTED FOR GDS");
        return null;
    }

    @Override
    public List<KeyedDataResponse<Did, DidValue>> asyncReadDidByIdentifier(Integer... didNumbers) throws FdtCommsException {
        LOG.error("NOT IMPLEMENTED FOR GDS");
        return null;
    }

    @Override
    public List<SimpleDataResponse<Did>> writeDidByIdentifier(Object datavalue, Integer didNumber) throws FdtCommsException {
        LOG.error("NOT IMPLEMENTED FOR GDS");
        return null;
    }

    /**
     * Gets the instance of vehicle.
     * @return Vehicle the vehicle
     * {@link Vehicle}
     */
    public Vehicle getVehicle() {
        return vehicle;
    }

    /**
     * Fetches the ResourceHelper
     * @return ResourceHelperIfc
     */
    public ResourceHelperIfc getResourceHelper() {
        return resourceHelper;
    }

    /**
     * Requests the seed for the level and gets the security key for it.
     * @param service the SecurityAccess service
     * @param level the desired security level to be accessed
     * @param securityLevel the MDX SecurityLevel to be accessed
     * @return the ByteCollection result as key
     */
    private ByteCollection getSecurityKey(final SecurityAccess service,
                                          final SecurityLevel level,
                                          final com.melbevan.etis.runtime.mdx.SecurityLevel securityLevel)
            throws FordEtisRuntimeException, FdtCommsException {

        // Fetch the SubFunctionParam for the Level
        SubfunctionParameter subFParam = securityLevel.getRequestSeedSf().getSeedRef();

        LOG.trace("{}", new PrefixedRenderer("getting security key"));
        // The seed comes back in the positive response that is handed on for key derivation, so
        // suppression is turned off here. requestSecurityAccess sends the key with this same
        // service object and does not change the flag, so the key request is also made with
        // suppression off.
        service.setPositiveResponseMessageSuppressed(false);
        TransactionResult txnResult = service.request(subFParam, new ByteCollection(0));
        // The seed response is handed to the inherited overload together with the vehicle, and
        // that overload derives the key. The value returned here is the key that
        // requestSecurityAccess sends.
        return getSecurityKey(level, txnResult, this.vehicle);
    }

    @Override
    public List<DtcAndStatusRecordListResponse> reportDTCAndStatusRecordListByStatusMask(byte dtcStatusMask) throws FdtCommsException {
        LOG.error("NOT IMPLEMENTED reportDTCAndStatusRecordListByStatusMask");
        // return a fake response instead of null so callers don't hit a NPE
        return Collections.<DtcAndStatusRecordListResponse> singletonList(new FakeDtcAndStatusRecordListResponse(true));
    }

    @Override
    public List<DtcAndStatusRecordListResponse> reportDTCAndStatusRecordListByStatusMask(ByteCollection dtcStatusMasks) throws FdtCommsException {
        LOG.error("NOT IMPLEMENTED reportDTCAndStatusRecordListByStatusMask");
        return Collections.<DtcAndStatusRecordListResponse> singletonList(new FakeDtcAndStatusRecordListResponse(true));
    }

    @Override
    public AsyncTransactionResult<DtcAndStatusRecordListResponse> asyncReportDTCAndStatusRecordListByStatusMask(byte dtcStatusMask) throws FdtCommsException {
        LOG.error("NOT IMPLEMENTED asyncReportDTCAndStatusRecordListByStatusMask");
        return null;
    }

    @Override
    public AsyncTransactionResult<DtcAndStatusRecordListResponse> asyncReportDTCAndStatusRecordListByStatusMask(ByteCollection dtcStatusMasks) throws FdtCommsException {
        LOG.error("NOT IMPLEMENTED asyncReportDTCAndStatusRecordListByStatusMask");
        return null;
    }

    @Override
    public void closeServiceFactory() {
       clearServiceFromCache();
    }

    @Override
    public void setUpChannel() {
       setUpVCIChannel();
    }

    @Override
    public List<KeyedDataResponse<RoutineParam, RoutineParamValue>> routineStartSequenceOf(int routineNumber, Map<String, byte[]> params) throws FdtCommsException {
        return null;
    }
}
