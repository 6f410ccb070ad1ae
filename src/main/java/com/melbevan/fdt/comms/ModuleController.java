/*
 * Declares diagnostic operations: security access, diagnostic sessions, tester present, ECU reset,
 * routines, DTC reports and settings, DID reads and writes, IO control and raw diagnostic
 * services. Several operations have a variant that returns an AsyncTransactionResult instead of a
 * list of responses. The responses of such a result are then fetched through getResults. Every
 * operation except readMultiDidDataByIdentifier, closeServiceFactory and setUpChannel declares
 * FdtCommsException.
 */
package com.melbevan.fdt.comms;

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
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.types.ECUResetType;
import com.melbevan.fdt.comms.types.SecurityLevel;
import com.melbevan.fdt.comms.types.SessionName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface ModuleController {
	public void requestSecurityAccess(SecurityLevel level) throws FdtCommsException;

	public void enterDiagnosticSession(SessionName session, boolean suppressResponse) throws FdtCommsException;

	/**
	 * Takes the interval as a Time; its counterpart stopTesterPresent takes no arguments.
	 */
	public void startTesterPresent(Time time, boolean suppressResponse) throws FdtCommsException;

	public void stopTesterPresent() throws FdtCommsException;

	public void clearDiagnosticInformation(String nodeLabel) throws FdtCommsException;

	/**
	 * Returns void, so unlike the AsyncTransactionResult-returning calls it hands back nothing to
	 * pass to getResults.
	 */
	public void clearDiagnosticInformationAsync(String nodeLabel) throws FdtCommsException;

	public void resetECU(ECUResetType type, boolean suppressResponse) throws FdtCommsException;

	/**
	 * Routines start in three ways: with no parameters, with String values keyed by String, or
	 * with raw byte arrays keyed by String; each returns keyed routine parameter values.
	 */
	public List<KeyedDataResponse<RoutineParam, RoutineParamValue>> startRoutine(int routineId) throws FdtCommsException;

	public List<KeyedDataResponse<RoutineParam, RoutineParamValue>> routineStart(int routineId, Map<String, String> stringIntegerMap) throws FdtCommsException;

	public List<KeyedDataResponse<RoutineParam, RoutineParamValue>> routineStartSequenceOf(
			int routineId,
			Map<String, byte[]> parametersMap
	) throws FdtCommsException;

	/**
	 * Takes the same String map as routineStart but returns a pending result to resolve through
	 * getResults.
	 */
	public AsyncTransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> asyncRoutineStart(
			int routineId,
			Map<String, String> stringIntegerMap
	) throws FdtCommsException;

	public List<KeyedDataResponse<RoutineParam, RoutineParamValue>> requestRoutineResults(int routineId) throws FdtCommsException;

	/**
	 * Returns a list, not an AsyncTransactionResult, as do asyncRoutineStop and
	 * asyncReadDidByIdentifier.
	 */
	public List<KeyedDataResponse<RoutineParam, RoutineParamValue>> asyncRoutineRequestResults(int routineId) throws FdtCommsException;

	public List<KeyedDataResponse<RoutineParam, RoutineParamValue>> asyncRoutineStop(int routineId, Map<String, String> parameters) throws FdtCommsException;

	public List<DtcSnapshotRecordByDtcNumberResponse> reportDTCSnapshotRecordByDTCNumber(
			Dtc dtcNumber, DtcFailureType dtcFailureTypeIdentifier, Byte snapshotNumber
	) throws FdtCommsException;

	public List<SimpleDataResponse<Byte>> turnOnDtcSetting(boolean suppressResponse) throws FdtCommsException;

	public List<SimpleDataResponse<Byte>> turnOffDtcSetting(boolean suppressResponse) throws FdtCommsException;


	/**
	 * Returns a separate controller object for a single DID number.
	 */
	public DidController createDidController(int did) throws FdtCommsException;

	/**
	 * Varargs, so one call may carry several DID numbers, and each response is keyed by Did.
	 */
	public List<KeyedDataResponse<Did, DidValue>> readDidByIdentifier(Integer... did) throws FdtCommsException;

	public List<KeyedDataResponse<Did, DidValue>> asyncReadDidByIdentifier(Integer... did) throws FdtCommsException;

	public List<ListDataResponse<DtcAndStatus>> reportDTCByStatusMask(Byte mask, Integer groupOfDtc) throws FdtCommsException;

	public AsyncTransactionResult<ListDataResponse<DtcAndStatus>> reportDTCByStatusMaskAsync(
			Byte mask,
			Integer groupOfDTC
	) throws FdtCommsException;

	public List<Response> requestDiagnosticService(int diagServiceID, byte[] diagParam) throws FdtCommsException;


	/**
	 * The parameter map must be a HashMap from a single Byte to a ByteCollection.
	 */
	public List<SimpleDataResponse<ByteCollection>> ioControlByCommonID(
			int commonID,
			HashMap<Byte, ByteCollection> ioControlIDParameterMap
	) throws FdtCommsException;

	/**
	 * Takes the DID numbers as a List and declares no checked exception, unlike
	 * readDidByIdentifier.
	 */
	public List<KeyedDataResponse<Did, DidValue>> readMultiDidDataByIdentifier(List<Integer> dids);

	public List<KeyedDataResponse<RoutineParam, RoutineParamValue>> stopRoutineByLocalId(int localId) throws FdtCommsException;

	public List<SimpleDataResponse<DidValue>> readDataByCommonId(int commonId) throws FdtCommsException;

	/**
	 * Overloaded on a single byte or a ByteCollection mask, and each overload has a matching
	 * asynchronous form below.
	 */
	public List<DtcAndStatusRecordListResponse> reportDTCAndStatusRecordListByStatusMask(byte data) throws FdtCommsException;

	public List<DtcAndStatusRecordListResponse> reportDTCAndStatusRecordListByStatusMask(ByteCollection data) throws FdtCommsException;

	public AsyncTransactionResult<DtcAndStatusRecordListResponse>
	asyncReportDTCAndStatusRecordListByStatusMask(byte data) throws FdtCommsException;

	public AsyncTransactionResult<DtcAndStatusRecordListResponse>
	asyncReportDTCAndStatusRecordListByStatusMask(ByteCollection data) throws FdtCommsException;

	/**
	 * Generic over the response type, so it turns an AsyncTransactionResult<T> from any
	 * asynchronous call into a List<T>.
	 */
	public <T extends Response> List<T> getResults(AsyncTransactionResult<T> tAsyncTransactionResult) throws FdtCommsException;

	/* Self test methods */
	public AsyncTransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>>
	asyncRoutineStartST(int routineId, boolean isBootLoaderMode) throws FdtCommsException;

	/**
	 * The self-test stop takes no bootloader flag, while the self-test start and results calls do.
	 */
	public AsyncTransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>>
	asyncRoutineStopST(int routineId) throws FdtCommsException;

	public AsyncTransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>>
	asyncRoutineRequestResultsST(int routineId, boolean isBootLoaderMode) throws FdtCommsException;

	public void closeServiceFactory();

	/**
	 * Accepts the value as a plain Object, with the DID number as a boxed Integer.
	 */
	public List<SimpleDataResponse<Did>> writeDidByIdentifier(Object value, Integer id) throws FdtCommsException;

    public void setUpChannel();

}
