/*
 * Answers module controller calls for one node address by logging the request and handing back
 * fixed results built from the fake helper types, whatever the arguments. Most methods write one
 * trace line through trace and then return: routine calls and DID reads get a single keyed
 * response holding an empty map, the DTC setting toggles get one byte, and several reports get
 * empty lists. The node address set at construction is the only state and is used only in log
 * output, so calls need no particular order and instances for different nodes never interact.
 */
package com.melbevan.fdt.comms.fake.connection;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.Dtc;
import com.melbevan.etis.runtime.mdx.DtcFailureType;
import com.melbevan.etis.runtime.mdx.RoutineParam;
import com.melbevan.etis.runtime.services.vehicle.comms.core.Time;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.RoutineParamValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.ListDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.Response;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.SimpleDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.async.AsyncTransactionResult;
import com.melbevan.etis.runtime.services.vehicle.comms.gds.data.DtcAndStatus;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.storeddata.response.DtcAndStatusRecordListResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.storeddata.response.DtcSnapshotRecordByDtcNumberResponse;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.comms.DidController;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.fake.connection.helpers.FakeDidController;
import com.melbevan.fdt.comms.fake.connection.helpers.FakeDtcAndStatusRecordListResponse;
import com.melbevan.fdt.comms.fake.connection.helpers.FakeDtcSnapshotRecordByDtcNumberResponse;
import com.melbevan.fdt.comms.fake.connection.helpers.FakeKeyedDataResponse;
import com.melbevan.fdt.comms.fake.connection.helpers.FakeSimpleDataResponse;
import com.melbevan.fdt.comms.types.ECUResetType;
import com.melbevan.fdt.comms.types.SecurityLevel;
import com.melbevan.fdt.comms.types.SessionName;
import com.melbevan.otx.log.utils.Formatters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the ModuleController interface.
 * 
 */
public class FakeModuleController implements ModuleController {

    private static final Logger LOG = LoggerFactory.getLogger(FakeModuleController.class);
    /**
     * Node address given at construction; it appears only in log lines and never shapes the
     * returned data.
     */
    private final int nodeAddress;

    public FakeModuleController(int nodeAddress) {
        // Creation is logged at debug with the address in hex before it is stored; any int is
        // accepted, with no range check.
        LOG.debug("created a FakeModuleController for {}", Formatters.hex(nodeAddress));
        this.nodeAddress = nodeAddress;
    }

    @Override
    public void requestSecurityAccess(SecurityLevel level) {
        // Only the level id is logged; a null level throws NullPointerException from getId before
        // anything is logged.
        this.trace("requestSecurityAccess level", level.getId());
    }

    @Override
    public void enterDiagnosticSession(SessionName sessionName, boolean blocking) throws FdtCommsException {
        // Logs the session id and the blocking flag; nothing waits here, so blocking changes
        // nothing, and a null sessionName throws NullPointerException.
        trace("enterDiagnosticSession", sessionName.getId(), blocking);
    }

    @Override
    public void startTesterPresent(Time period, boolean modifyS3ServerTimer) throws FdtCommsException {
        // Only modifyS3ServerTimer is logged; period is neither logged nor used and no periodic
        // task is started, so stopTesterPresent has nothing to cancel.
        trace("startTesterPresent", modifyS3ServerTimer);
    }

    @Override
    public void stopTesterPresent() throws FdtCommsException {
        // Only logs, like startTesterPresent, so calling it without an earlier start behaves the
        // same as after one.
        trace("stopTesterPresent");
    }

    private void trace(Object... args) {
        // Logs at trace level with three placeholders: the decimal node address, its
        // Formatters.hex form, and the whole args array as one argument, which SLF4J prints in
        // brackets, so trace("startRoutine ", 5) shows the label and 5 inside brackets after the
        // address.
        LOG.trace("module {} ({}) {}", nodeAddress, Formatters.hex(nodeAddress), args);
    }

    @Override
    public void clearDiagnosticInformation(String hexFormattedDtcGroup) throws FdtCommsException {
        // The group string is logged exactly as given; it is not parsed, so malformed or empty hex
        // is not rejected and no error is raised.
        trace("clearDiagnosticInformation for groupOfDTC ", hexFormattedDtcGroup);
    }

    @Override
    public void resetECU(ECUResetType resetType, boolean respondOnBroadcast) throws FdtCommsException {
        // Logs the reset type name only; respondOnBroadcast is ignored and the call returns at
        // once, with no wait for a module to come back.
        trace("resetECU ", resetType.getName());
    }

    @Override
    public List<KeyedDataResponse<RoutineParam, RoutineParamValue>> startRoutine(int routineId) throws FdtCommsException {
        // Returns an immutable singleton list holding one keyed response built with true and an
        // empty parameter map, whatever routineId is; callers reading routine outputs find no
        // entries, and adding to the list throws UnsupportedOperationException.
        trace("startRoutine ", routineId);
        Map<RoutineParam, RoutineParamValue> parameters = new HashMap<RoutineParam, RoutineParamValue>();
        return Collections.<KeyedDataResponse<RoutineParam, RoutineParamValue>> singletonList(new FakeKeyedDataResponse<RoutineParam, RoutineParamValue>(true, parameters));
    }

    @Override
    public List<KeyedDataResponse<RoutineParam, RoutineParamValue>> requestRoutineResults(int routineId) throws FdtCommsException {
        trace("requestRoutineResults ", routineId);
        // Same shape as startRoutine; a fresh HashMap per call means results from separate calls
        // never share one map.
        Map<RoutineParam, RoutineParamValue> parameters = new HashMap<RoutineParam, RoutineParamValue>();
        return Collections.<KeyedDataResponse<RoutineParam, RoutineParamValue>> singletonList(new FakeKeyedDataResponse<RoutineParam, RoutineParamValue>(true, parameters));
    }

    @Override
    public List<KeyedDataResponse<RoutineParam, RoutineParamValue>> asyncRoutineRequestResults(int routineId) throws FdtCommsException {
        trace("asyncRequestRoutineResults ", routineId);
        // Answers at once rather than asynchronously, with the same single empty-map keyed
        // response as requestRoutineResults.
        Map<RoutineParam, RoutineParamValue> parameters = new HashMap<RoutineParam, RoutineParamValue>();
        return Collections.<KeyedDataResponse<RoutineParam, RoutineParamValue>> singletonList(new FakeKeyedDataResponse<RoutineParam, RoutineParamValue>(true, parameters));
    }

    @Override
    public List<KeyedDataResponse<RoutineParam, RoutineParamValue>> asyncRoutineStop(int routineId,
            Map<String, String> additionalParams) throws FdtCommsException {
        // additionalParams is neither read nor logged; the result is the same one keyed response
        // with an empty map as the other routine calls.
        trace("asyncRoutineStop ", routineId);
        Map<RoutineParam, RoutineParamValue> parameters = new HashMap<RoutineParam, RoutineParamValue>();
        return Collections.<KeyedDataResponse<RoutineParam, RoutineParamValue>> singletonList(new FakeKeyedDataResponse<RoutineParam, RoutineParamValue>(true, parameters));
    }

    @Override
    public List<DtcSnapshotRecordByDtcNumberResponse> reportDTCSnapshotRecordByDTCNumber(Dtc dtc, DtcFailureType occurrence, Byte recordNumber) throws FdtCommsException {
        // No arguments are logged, and dtc, occurrence and recordNumber do not affect the single
        // snapshot response, which is built with true every time.
        trace("reportDTCSnapshotRecordByDTCNumber");
        return Collections.<DtcSnapshotRecordByDtcNumberResponse> singletonList(new FakeDtcSnapshotRecordByDtcNumberResponse(true));
    }

    @Override
    public List<SimpleDataResponse<Byte>> turnOnDtcSetting(boolean modifyS3Timer) throws FdtCommsException {
        trace("turnOnDtcSetting");
        // Returns a mutable ArrayList, unlike the singleton lists of the routine calls, holding
        // one response whose data byte is 1; turnOffDtcSetting returns 0 in the same position.
        List<SimpleDataResponse<Byte>> responses = new ArrayList<SimpleDataResponse<Byte>>();
        responses.add(new FakeSimpleDataResponse<Byte>(true, (byte)1));
        return responses;
    }

    @Override
    public List<SimpleDataResponse<Byte>> turnOffDtcSetting(boolean modifyS3Timer) throws FdtCommsException {
        trace("turnOffDtcSetting");
        // Mirrors turnOnDtcSetting with data byte 0; modifyS3Timer is ignored by both.
        List<SimpleDataResponse<Byte>> responses = new ArrayList<SimpleDataResponse<Byte>>();
        responses.add(new FakeSimpleDataResponse<Byte>(true, (byte)0));
        return responses;
    }

    @Override
    public DidController createDidController(int did) throws FdtCommsException {
        // Each call builds a new FakeDidController for the given DID, so two calls with the same
        // DID yield two separate controllers; the node address is only logged.
        LOG.debug("Creating a new DidController for node {} did {}", nodeAddress, did);

        return new FakeDidController(did);
    }

    @Override
    public List<KeyedDataResponse<Did, DidValue>> readDidByIdentifier(Integer... didList) throws FdtCommsException {
        // No trace line is written here; the requested DIDs are ignored, so any didList, even an
        // empty one, yields exactly one response with an empty Did-to-value map.
        List<KeyedDataResponse<Did, DidValue>> listDataOfResponses = new ArrayList<KeyedDataResponse<Did, DidValue>>(1);
        listDataOfResponses.add(new FakeKeyedDataResponse<Did, DidValue>(true, new HashMap<Did, DidValue>()));
        return listDataOfResponses;
    }

    @Override
    public List<KeyedDataResponse<Did, DidValue>> asyncReadDidByIdentifier(Integer... didList) throws FdtCommsException {
        // Same result as readDidByIdentifier, returned synchronously, so the list is already
        // complete when the call returns.
        List<KeyedDataResponse<Did, DidValue>> listDataOfResponses = new ArrayList<KeyedDataResponse<Did, DidValue>>(1);
        listDataOfResponses.add(new FakeKeyedDataResponse<Did, DidValue>(true, new HashMap<Did, DidValue>()));
        return listDataOfResponses;
    }

    @Override
    public List<KeyedDataResponse<Did, DidValue>> readMultiDidDataByIdentifier(List<Integer> didList) {
        // Declares no FdtCommsException, unlike the other two DID reads, yet returns the same
        // single empty-map response; didList is never read, so null is accepted too.
        List<KeyedDataResponse<Did, DidValue>> listDataOfResponses = new ArrayList<KeyedDataResponse<Did, DidValue>>(1);
        listDataOfResponses.add(new FakeKeyedDataResponse<Did, DidValue>(true, new HashMap<Did, DidValue>()));
        return listDataOfResponses;
    }

    @Override
    public List<ListDataResponse<DtcAndStatus>> reportDTCByStatusMask(Byte mask, Integer occurrence) throws FdtCommsException {
        trace("reportDTCByStatusMask");
        // Collections.emptyList is immutable, so a caller that adds to the result gets
        // UnsupportedOperationException; mask and occurrence are never checked.
        return Collections.emptyList();
    }
    
    @Override
    public AsyncTransactionResult<ListDataResponse<DtcAndStatus>> reportDTCByStatusMaskAsync(Byte mask, Integer occurrence) throws FdtCommsException {
        trace("reportDTCByStatusMaskAsync");
        return null;
    }

    @Override
    public List<Response> requestDiagnosticService(int serviceId, byte[] dataToSend) throws FdtCommsException {
        trace("requestDiagnosticService");
        return null;
    }

    @Override
    public List<SimpleDataResponse<ByteCollection>> ioControlByCommonID(int commonId,
            HashMap<Byte, ByteCollection> paramValuesMap) throws FdtCommsException {
        trace("ioControlByCommonID");
        // Returns a new, empty, mutable list; paramValuesMap is never read.
        return new ArrayList<SimpleDataResponse<ByteCollection>>();
    }

    @Override
    public List<KeyedDataResponse<RoutineParam, RoutineParamValue>> stopRoutineByLocalId(int localId)
            throws FdtCommsException {
        // Logs a fixed label with the local id, then answers with the same single empty-map keyed
        // response as the other routine calls.
        trace("Stop Routine By Local Identifier (Service $32) GDS : ", localId);
        Map<RoutineParam, RoutineParamValue> parameters = new HashMap<RoutineParam, RoutineParamValue>();
        return Collections.<KeyedDataResponse<RoutineParam, RoutineParamValue>> singletonList(new FakeKeyedDataResponse<RoutineParam, RoutineParamValue>(true, parameters));
 
    }

    @Override
    public List<SimpleDataResponse<DidValue>> readDataByCommonId(int commonId) throws FdtCommsException {
        trace("Read Data By Common ID (Service $22) ", commonId);
        // Returns an empty list, so a caller taking the first response must check the size before
        // calling get(0).
        return new ArrayList<SimpleDataResponse<DidValue>>();
    }

    @Override
    public List<KeyedDataResponse<RoutineParam, RoutineParamValue>> routineStart(int rid,
            Map<String, String> additionalParams) throws FdtCommsException {
        // additionalParams is ignored; the result matches startRoutine, one keyed response with an
        // empty map.
        trace("routineStart ", rid);
        Map<RoutineParam, RoutineParamValue> parameters = new HashMap<RoutineParam, RoutineParamValue>();
        return Collections.<KeyedDataResponse<RoutineParam, RoutineParamValue>> singletonList(new FakeKeyedDataResponse<RoutineParam, RoutineParamValue>(true, parameters));
    }

    @Override
    public AsyncTransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> asyncRoutineStart(
            int rid, Map<String, String> additionalParams) throws FdtCommsException {
        LOG.error("NOT IMPLEMENTED asyncRoutineStart");
        return null;
    }

    @Override
    public AsyncTransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> asyncRoutineStopST(int rid) throws FdtCommsException {
        return null;
    }
    
    @Override
    public AsyncTransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> asyncRoutineRequestResultsST(int rid, boolean rawData)
            throws FdtCommsException {
        return null;
    }
    
    @Override
    public AsyncTransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> asyncRoutineStartST(int rid, boolean rawData)
            throws FdtCommsException {
        return null;
    }

    @Override
    public List<DtcAndStatusRecordListResponse> reportDTCAndStatusRecordListByStatusMask(byte mask) throws FdtCommsException {
        LOG.error("NOT IMPLEMENTED reportDTCAndStatusRecordListByStatusMask");
        // Returns one record list response built with true, whatever the mask; the ByteCollection
        // overload below returns the same shape.
        return Collections.<DtcAndStatusRecordListResponse> singletonList(new FakeDtcAndStatusRecordListResponse(true));
    }

    @Override
    public List<DtcAndStatusRecordListResponse> reportDTCAndStatusRecordListByStatusMask(ByteCollection mask) throws FdtCommsException {
        LOG.error("NOT IMPLEMENTED reportDTCAndStatusRecordListByStatusMask");
        return Collections.<DtcAndStatusRecordListResponse> singletonList(new FakeDtcAndStatusRecordListResponse(true));
    }

    @Override
    public AsyncTransactionResult<DtcAndStatusRecordListResponse> asyncReportDTCAndStatusRecordListByStatusMask(byte mask) throws FdtCommsException {
        LOG.error("NOT IMPLEMENTED asyncReportDTCAndStatusRecordListByStatusMask");
        return null;
    }

    @Override
    public AsyncTransactionResult<DtcAndStatusRecordListResponse> asyncReportDTCAndStatusRecordListByStatusMask(ByteCollection mask)
            throws FdtCommsException {
        LOG.error("NOT IMPLEMENTED asyncReportDTCAndStatusRecordListByStatusMask");
        return null;
    }
    
    @Override
    public void clearDiagnosticInformationAsync(String hexFormattedDtcGroup) throws FdtCommsException {
    }
    
    @Override
    public List<SimpleDataResponse<Did>> writeDidByIdentifier(Object data, Integer did) throws FdtCommsException {
        return null;
    }

    @Override
    public void closeServiceFactory() {
        LOG.info("Not implemented");
    }

    @Override
    public void setUpChannel() {
    }
    
    @Override
    public <T extends Response> List<T> getResults(AsyncTransactionResult<T> result)
            throws FdtCommsException {
        return null;
    }

    @Override
    public List<KeyedDataResponse<RoutineParam, RoutineParamValue>> routineStartSequenceOf(
            int rid, Map<String, byte[]> additionalParams)
            throws FdtCommsException {
        LOG.error("NOT IMPLEMENTED ");
        return null;
    }

    
}
