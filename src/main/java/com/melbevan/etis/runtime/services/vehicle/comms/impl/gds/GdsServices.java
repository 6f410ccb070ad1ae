/*
 * Builds the request bytes for each GDS service and turns its positive answer into a response
 * object, with a nested class per service. Each class sends through AbstractActiveService's
 * transact or asyncTransact, or through the factory's transactByResponder where the decoder needs
 * the address of the module that answered, and passes a lambda that decodes only the answer bytes.
 * The three routine services share LocalIdRoutine, which encodes MDX sub-field parameters, cuts
 * the answer into the routine's response parameters and can repeat a request the module reports as
 * busy. The static helpers concat and tail join request bytes and slice answers.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.impl.gds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.Routine;
import com.melbevan.etis.runtime.mdx.RoutineParam;
import com.melbevan.etis.runtime.mdx.RoutineResponseParameters;
import com.melbevan.etis.runtime.mdx.Session;
import com.melbevan.etis.runtime.mdx.SubField;
import com.melbevan.etis.runtime.mdx.SubfunctionParameter;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.RoutineParamValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.ListDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.Response;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.SimpleDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.async.AsyncTransaction;
import com.melbevan.etis.runtime.services.vehicle.comms.gds.data.DiagnosticCommand;
import com.melbevan.etis.runtime.services.vehicle.comms.gds.data.DtcAndStatus;
import com.melbevan.etis.runtime.services.vehicle.comms.gds.data.ReadDTCByStatus;
import com.melbevan.etis.runtime.services.vehicle.comms.gds.data.ReadDataByCommonId;
import com.melbevan.etis.runtime.services.vehicle.comms.gds.mgmt.ControlDTCSetting;
import com.melbevan.etis.runtime.services.vehicle.comms.gds.mgmt.EcuReset;
import com.melbevan.etis.runtime.services.vehicle.comms.gds.mgmt.StartDiagnosticSession;
import com.melbevan.etis.runtime.services.vehicle.comms.gds.routinecontrol.RequestRoutineResultsByLocalId;
import com.melbevan.etis.runtime.services.vehicle.comms.gds.routinecontrol.StartRoutineByLocalId;
import com.melbevan.etis.runtime.services.vehicle.comms.gds.routinecontrol.StopRoutineByLocalId;
import com.melbevan.etis.runtime.services.vehicle.comms.gds.storedata.ClearDiagnosticInformation;
import com.melbevan.etis.runtime.services.vehicle.comms.gds.storedata.InputOutputCtrlByCommonId;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.AbstractActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.AbstractServiceFactory;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.transaction.KeyedDataResponseImpl;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.transaction.ListDataResponseImpl;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.transaction.SimpleDataResponseImpl;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.iso14229.data.DidValueImpl;
import com.melbevan.etis.runtime.utils.io.ByteCollection;

/**
 * The services of GDS modules (KWP 2000 based) over the ECU's transport. Common ids and DTCs are
 * two bytes, routines are addressed by a one-byte local id; the positive answer of a service is
 * its id plus 0x40, echoing the id or sub-function it was sent with.
 */
public final class GdsServices {

    private GdsServices() {
    }

    /**
     * Joins the fixed request head with an optional tail; a null tail adds nothing, so a service
     * called without parameters sends only its head.
     */
    private static byte[] concat(final byte[] head, final ByteCollection tail) {
        return new ByteCollection().append(head).append(tail == null ? new ByteCollection() : tail).toByteArray();
    }

    /**
     * Copies the answer from index from to its end; from is clamped to the length, so slicing a
     * two-byte answer from 3 gives an empty collection instead of throwing.
     */
    private static ByteCollection tail(final byte[] message, final int from) {
        return ByteCollection.createWrap(Arrays.copyOfRange(message, Math.min(from, message.length), message.length));
    }

    /** 22 and the common id; the 62 answer's bytes after the id are the value. */
    public static class ReadDataByCommonIdImpl extends AbstractActiveService implements ReadDataByCommonId {
        public ReadDataByCommonIdImpl(final AbstractServiceFactory factory) {
            super(factory);
        }

        @Override
        public TransactionResult<SimpleDataResponse<DidValue>> request(final Did did) throws FordEtisRuntimeException {
            // The number is split high byte first, so DID 0xF190 gives 22 F1 90; the answer is
            // sliced from index 3, past 62 and the echoed id, so the DidValueImpl holds only the
            // record.
            return transact(new byte[] {0x22, (byte) (did.getNumber() >> 8), (byte) did.getNumber()},
                message -> new SimpleDataResponseImpl<DidValue>(new DidValueImpl(did, tail(message, 3))));
        }
    }

    /** B1, the common id and its parameter. */
    public static class DiagnosticCommandImpl extends AbstractActiveService implements DiagnosticCommand {
        public DiagnosticCommandImpl(final AbstractServiceFactory factory) {
            super(factory);
        }

        @Override
        public TransactionResult<Response> request(final int commonId, final ByteCollection parameter) throws FordEtisRuntimeException {
            // A null parameter sends just B1 and the two id bytes; the response data is the answer
            // from index 3 on, past F1 and the echoed id.
            return transact(concat(new byte[] {(byte) 0xB1, (byte) (commonId >> 8), (byte) commonId}, parameter),
                message -> new SimpleDataResponseImpl<>(tail(message, 3)));
        }
    }

    /** 18, the status mask and the two-byte group; the 58 answer is the count and DTC, status pairs. */
    public static class ReadDTCByStatusImpl extends AbstractActiveService implements ReadDTCByStatus {
        public ReadDTCByStatusImpl(final AbstractServiceFactory factory) {
            super(factory);
        }

        /**
         * The synchronous call goes through transactByResponder so decode gets the address of the
         * module that answered; the asynchronous one uses the factory's target address instead.
         */
        @Override
        public TransactionResult<ListDataResponse<DtcAndStatus>> requestStatus(final Byte statusOfDtc, final Integer groupOfDtc)
            throws FordEtisRuntimeException {
            return factory.transactByResponder(encode(statusOfDtc, groupOfDtc), ReadDTCByStatusImpl::decode);
        }

        @Override
        public AsyncTransaction<ListDataResponse<DtcAndStatus>> asyncRequestStatus(final Byte statusOfDtc, final Integer groupOfDtc) {
            return asyncTransact(encode(statusOfDtc, groupOfDtc), message -> decode(factory.getTargetAddress(), message));
        }

        /**
         * Both arguments are unboxed, so neither may be null; status 0x08 with group 0xFF00
         * encodes as 18 08 FF 00.
         */
        private static byte[] encode(final Byte status, final Integer group) {
            return new byte[] {0x18, status, (byte) (group >> 8), (byte) (int) group};
        }

        private static ListDataResponse<DtcAndStatus> decode(final long address, final byte[] message) {
            final List<DtcAndStatus> dtcs = new ArrayList<>();
            // Starting at 2 skips 58 and the count byte, which is never checked; three-byte groups
            // are read while a whole group remains, so one or two trailing bytes are ignored. For
            // 58 01 12 34 08 the loop runs once at i = 2 and yields DTC 0x1234 with status 0x08.
            for (int i = 2; i + 2 < message.length; i += 3) {
                dtcs.add(new DtcAndStatus(((message[i] & 0xFF) << 8) | (message[i + 1] & 0xFF), message[i + 2] & 0xFF));
            }
            return new ListDataResponseImpl<>(address, dtcs, ByteCollection.createWrap(message));
        }
    }

    /** 85 and the sub-function (on or off). */
    public static class ControlDTCSettingImpl extends AbstractActiveService implements ControlDTCSetting {
        public ControlDTCSettingImpl(final AbstractServiceFactory factory) {
            super(factory);
        }

        @Override
        public TransactionResult<SimpleDataResponse<Byte>> request(final SubfunctionParameter subfunction) throws FordEtisRuntimeException {
            // The & 0x7F clears bit 7 of the sub-function number before it is passed on; the
            // response data is byte 1 of the answer, the echoed sub-function.
            return transact(new byte[] {(byte) 0x85, subfunction(subfunction.getNumber() & 0x7F)}, message -> new SimpleDataResponseImpl<>(message[1]));
        }
    }

    /** 11 and the reset sub-function. */
    public static class EcuResetImpl extends AbstractActiveService implements EcuReset {
        public EcuResetImpl(final AbstractServiceFactory factory) {
            super(factory);
        }

        @Override
        public TransactionResult<Response> request(final SubfunctionParameter subfunction) throws FordEtisRuntimeException {
            // Same layout as ControlDTCSettingImpl: bit 7 cleared on the way out, byte 1 of the
            // answer kept as the data.
            return transact(new byte[] {0x11, subfunction(subfunction.getNumber() & 0x7F)}, message -> new SimpleDataResponseImpl<>(message[1]));
        }
    }

    /** 10 and the session number. */
    public static class StartDiagnosticSessionImpl extends AbstractActiveService implements StartDiagnosticSession {
        public StartDiagnosticSessionImpl(final AbstractServiceFactory factory) {
            super(factory);
        }

        @Override
        public TransactionResult<Response> request(final Session session) throws FordEtisRuntimeException {
            // The session number is masked like a sub-function, and the echoed session byte is the
            // response data.
            return transact(new byte[] {0x10, subfunction(session.getNumber() & 0x7F)}, message -> new SimpleDataResponseImpl<>(message[1]));
        }
    }

    /** A routine by local id: the service, the id and the parameters; the answer's bytes after the id are the results. */
    abstract static class LocalIdRoutine extends AbstractActiveService {
        /**
         * Written as the first request byte; the subclasses pass 0x31, 0x32 or 0x33.
         */
        private final int sid;
        /**
         * Off by default; when on, send repeats a request that the module answers with negative
         * code 0x21.
         */
        private boolean repeatTransactionEnabled;

        LocalIdRoutine(final AbstractServiceFactory factory, final int sid) {
            super(factory);
            this.sid = sid;
        }

        public void setRepeatTransactionEnabled(final boolean enabled) {
            this.repeatTransactionEnabled = enabled;
        }

        /**
         * The request is encoded once and the same bytes go out on every attempt; the result of
         * the last attempt is returned, whatever its outcome.
         */
        TransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> send(final Routine routine, final Map<SubField, Object> parameters,
                final RoutineResponseParameters response) throws FordEtisRuntimeException {
            final byte[] request = encode(routine, parameters);
            TransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> result;
            int attempts = 0;
            // The condition short-circuits: with repeating off, attempts is never incremented and
            // one transaction is made. With it on, another is made only while there is no positive
            // answer and the first unfiltered negative answer has code 0x21; ++attempts gives 1
            // and 2, which pass, then 3, which stops it, so at most three transactions run.
            do {
                result = factory.transactByResponder(request, (address, message) -> decode(address, message, response));
            } while (repeatTransactionEnabled && ++attempts < 3 && !result.hasPositiveResponse() && result.hasNegativeResponse()
                && result.getUnfilteredNegativeResponses().get(0).getCode() == 0x21);
            return result;
        }

        AsyncTransaction<KeyedDataResponse<RoutineParam, RoutineParamValue>> sendAsync(final Routine routine, final Map<SubField, Object> parameters,
                final RoutineResponseParameters response) {
            return asyncTransact(encode(routine, parameters), message -> decode(factory.getTargetAddress(), message, response));
        }

        /** Each parameter value fills its sub-field's bytes. */
        private byte[] encode(final Routine routine, final Map<SubField, Object> parameters) {
            // The local id takes one byte; parameters follow in the map's iteration order, so the
            // map passed in decides their byte order.
            final ByteCollection request = new ByteCollection().append(new byte[] {(byte) sid, (byte) routine.getNumber()});
            if (parameters != null) {
                for (Map.Entry<SubField, Object> parameter : parameters.entrySet()) {
                    // The sub-field's bit span rounded to whole bytes: bits 0 to 15 give 15 / 8 +
                    // 1 = 2. Only Number values are written at this size.
                    final int size = (int) ((parameter.getKey().getMostSigBit() - parameter.getKey().getLeastSigBit()) / 8 + 1);
                    final Object value = parameter.getValue();
                    // ByteCollection and byte[] values are appended as they are, whatever the
                    // sub-field size; a Number is written in size bytes; any other value is parsed
                    // from its String form.
                    request.append(value instanceof ByteCollection ? (ByteCollection) value
                        : value instanceof byte[] ? ByteCollection.createWrap((byte[]) value)
                        : value instanceof Number ? new ByteCollection(((Number) value).longValue(), size)
                        : ByteCollection.parse(String.valueOf(value)));
                }
            }
            return request.toByteArray();
        }

        private static KeyedDataResponse<RoutineParam, RoutineParamValue> decode(final long address, final byte[] message,
                final RoutineResponseParameters response) {
            final Map<RoutineParam, RoutineParamValue> values = new LinkedHashMap<>();
            // Offset 2 skips the answer id and the echoed local id.
            int offset = 2;
            // Without response parameters the map stays empty and only the raw answer is returned.
            if (response != null && response.getRoutineParam() != null) {
                for (RoutineParam param : response.getRoutineParam()) {
                    final int size = (int) param.getByteSize();
                    // The first parameter that does not fit ends decoding, so it and every later
                    // one are absent: with a five-byte answer and two two-byte parameters, the
                    // first takes bytes 2 and 3, and the second would need bytes 4 and 5, so it is
                    // dropped.
                    if (offset + size > message.length) {
                        break;
                    }
                    final ByteCollection value = ByteCollection.createWrap(Arrays.copyOfRange(message, offset, offset + size));
                    // The value is a lambda returning the copied bytes; the LinkedHashMap keeps
                    // the MDX parameter order.
                    values.put(param, () -> value);
                    offset += size;
                }
            }
            return new KeyedDataResponseImpl<>(address, values, ByteCollection.createWrap(message));
        }
    }

    /** 31 and the local id. */
    public static class StartRoutineByLocalIdImpl extends LocalIdRoutine implements StartRoutineByLocalId {
        public StartRoutineByLocalIdImpl(final AbstractServiceFactory factory) {
            super(factory, 0x31);
        }

        @Override
        public TransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> request(final Routine routine,
                final Map<SubField, Object> parameters) throws FordEtisRuntimeException {
            // A routine with no start parameters decodes with none, so the result carries only the
            // raw answer.
            return send(routine, parameters, routine.getRoutineStartParameters() == null ? null : routine.getRoutineStartParameters().getRoutineResponseParameters());
        }

        @Override
        public AsyncTransaction<KeyedDataResponse<RoutineParam, RoutineParamValue>> asyncRequest(final Routine routine,
                final Map<SubField, Object> parameters) {
            return sendAsync(routine, parameters, routine.getRoutineStartParameters() == null ? null : routine.getRoutineStartParameters().getRoutineResponseParameters());
        }
    }

    /** 32 and the local id. */
    public static class StopRoutineByLocalIdImpl extends LocalIdRoutine implements StopRoutineByLocalId {
        public StopRoutineByLocalIdImpl(final AbstractServiceFactory factory) {
            super(factory, 0x32);
        }

        @Override
        public TransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> request(final Routine routine,
                final Map<SubField, Object> parameters) throws FordEtisRuntimeException {
            return send(routine, parameters, routine.getRoutineStopParameters() == null ? null : routine.getRoutineStopParameters().getRoutineResponseParameters());
        }

        @Override
        public AsyncTransaction<KeyedDataResponse<RoutineParam, RoutineParamValue>> asyncRequest(final Routine routine,
                final Map<SubField, Object> parameters) {
            return sendAsync(routine, parameters, routine.getRoutineStopParameters() == null ? null : routine.getRoutineStopParameters().getRoutineResponseParameters());
        }
    }

    /** 33 and the local id. */
    public static class RequestRoutineResultsByLocalIdImpl extends LocalIdRoutine implements RequestRoutineResultsByLocalId {
        public RequestRoutineResultsByLocalIdImpl(final AbstractServiceFactory factory) {
            super(factory, 0x33);
        }

        @Override
        public TransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> request(final Routine routine) throws FordEtisRuntimeException {
            // Results are requested with no parameters, so the request is just 33 and the local
            // id.
            return send(routine, null, results(routine));
        }

        @Override
        public AsyncTransaction<KeyedDataResponse<RoutineParam, RoutineParamValue>> asyncRequest(final Routine routine) {
            return sendAsync(routine, null, results(routine));
        }

        private static RoutineResponseParameters results(final Routine routine) {
            return routine.getRoutineRequestResultsParameters() == null ? null : routine.getRoutineRequestResultsParameters().getRoutineResponseParameters();
        }
    }

    /** 14 and the two-byte group of DTCs. */
    public static class ClearDiagnosticInformationImpl extends AbstractActiveService implements ClearDiagnosticInformation {
        public ClearDiagnosticInformationImpl(final AbstractServiceFactory factory) {
            super(factory);
        }

        @Override
        public TransactionResult<Response> request(final Integer groupOfDtc) throws FordEtisRuntimeException {
            // The response data is the group that was sent; this decoder does not read the answer
            // bytes.
            return transact(encode(groupOfDtc), message -> new SimpleDataResponseImpl<>(groupOfDtc));
        }

        @Override
        public AsyncTransaction<Response> asyncRequst(final Integer groupOfDtc) {
            return asyncTransact(encode(groupOfDtc), message -> new SimpleDataResponseImpl<>(groupOfDtc));
        }

        private static byte[] encode(final Integer group) {
            // The group is unboxed, so it must not be null; group 0xFFFF gives 14 FF FF.
            return new byte[] {0x14, (byte) (group >> 8), (byte) (int) group};
        }
    }

    /** 2F, the common id and each control option: its byte and its value. */
    public static class InputOutputCtrlByCommonIdImpl extends AbstractActiveService implements InputOutputCtrlByCommonId {
        public InputOutputCtrlByCommonIdImpl(final AbstractServiceFactory factory) {
            super(factory);
        }

        @Override
        public TransactionResult<SimpleDataResponse<ByteCollection>> request(final int commonId, final HashMap<Byte, ByteCollection> controlOptions)
            throws FordEtisRuntimeException {
            final ByteCollection request = new ByteCollection().append(new byte[] {0x2F, (byte) (commonId >> 8), (byte) commonId});
            // Each option is its key byte followed by its value; a HashMap does not fix its
            // iteration order, so several options go out in whatever order the map yields.
            for (Map.Entry<Byte, ByteCollection> option : controlOptions.entrySet()) {
                request.append(option.getKey()).append(option.getValue());
            }
            // The answer data starts at index 3, past the answer id and the echoed common id.
            return transact(request.toByteArray(), message -> new SimpleDataResponseImpl<>(tail(message, 3)));
        }
    }
}
