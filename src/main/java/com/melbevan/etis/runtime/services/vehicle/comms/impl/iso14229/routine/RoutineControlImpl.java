/*
 * Runs RoutineControl start, stop and result requests for a routine built from its MDX
 * description. encode lays out the request from the caller's named values, the blocking path sends
 * it through transactByResponder and may repeat it while the ECU answers busy, and decode cuts
 * each answer into the response parameters of the same sub-function. The async variants share
 * encoding and decoding but send once and take the address from the factory's target instead of
 * the responder. requestParams and responseParams pick the start, stop or results block of the MDX
 * and turn any missing level into an empty list.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.impl.iso14229.routine;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.melbevan.etis.runtime.mdx.Routine;
import com.melbevan.etis.runtime.mdx.RoutineParam;
import com.melbevan.etis.runtime.mdx.RoutineRequestParameters;
import com.melbevan.etis.runtime.mdx.RoutineResponseParameters;
import com.melbevan.etis.runtime.services.common.exceptions.DataEncodingException;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.RoutineParamValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.NegativeResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.async.AsyncTransaction;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.AbstractActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.AbstractServiceFactory;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.transaction.KeyedDataResponseImpl;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.routine.RoutineControl;
import com.melbevan.etis.runtime.utils.io.ByteCollection;

/**
 * RoutineControl over the ECU's transport: 31, the sub-function, the two-byte routine id and the
 * request parameters of the MDX in their order, each given by name as bytes, a ByteCollection, a
 * hex text or a number, in the parameter's MDX size. The 71 answer's bytes after the routine id
 * are cut into the MDX response parameters in their order.
 */
public class RoutineControlImpl extends AbstractActiveService implements RoutineControl {

    private static final int SID = 0x31;
    private static final int START = 0x01;
    private static final int STOP = 0x02;
    private static final int RESULTS = 0x03;
    private static final int BUSY_REPEAT_REQUEST = 0x21;
    private static final int REPEATS = 3;

    /**
     * Read on each send; affects only the blocking start and requestResults.
     */
    private boolean repeatTransactionEnabled;

    public RoutineControlImpl(final AbstractServiceFactory factory) {
        super(factory);
    }

    /** When enabled, a request the ECU answers busy (0x21) is sent again, up to three times. */
    @Override
    public void setRepeatTransactionEnabled(final boolean enabled) {
        this.repeatTransactionEnabled = enabled;
    }

    @Override
    public TransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> start(final Routine routine,
            final Map<String, Object> parameters) throws FordEtisRuntimeException {
        return send(START, routine, requestParams(routine, START), parameters);
    }

    @Override
    public TransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> requestResults(final Routine routine)
            throws FordEtisRuntimeException {
        // No values are passed, so only the header goes out even when the MDX lists request
        // parameters.
        return send(RESULTS, routine, requestParams(routine, RESULTS), Collections.emptyMap());
    }

    @Override
    public AsyncTransaction<KeyedDataResponse<RoutineParam, RoutineParamValue>> asyncStart(final Routine routine,
            final Map<String, Object> parameters) throws FordEtisRuntimeException {
        return async(START, routine, parameters);
    }

    @Override
    public AsyncTransaction<KeyedDataResponse<RoutineParam, RoutineParamValue>> asyncStop(final Routine routine,
            final Map<String, Object> parameters) throws FordEtisRuntimeException {
        return async(STOP, routine, parameters);
    }

    @Override
    public AsyncTransaction<KeyedDataResponse<RoutineParam, RoutineParamValue>> asyncRequestResults(final Routine routine)
            throws FordEtisRuntimeException {
        return async(RESULTS, routine, Collections.emptyMap());
    }

    private AsyncTransaction<KeyedDataResponse<RoutineParam, RoutineParamValue>> async(final int sub, final Routine routine,
            final Map<String, Object> parameters) throws DataEncodingException {
        // Encoding happens before the async transaction exists, so a DataEncodingException reaches
        // the caller directly.
        final byte[] request = encode(sub, routine, requestParams(routine, sub), parameters);
        // The address comes from the factory's target, not from the answering module as in send.
        return asyncTransact(request, message -> decode(factory.getTargetAddress(), message, responseParams(routine, sub)));
    }

    private TransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> send(final int sub, final Routine routine,
            final List<RoutineParam> params, final Map<String, Object> values) throws FordEtisRuntimeException {
        final byte[] request = encode(sub, routine, params, values);
        final List<RoutineParam> response = responseParams(routine, sub);
        TransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> result;
        int attempts = 0;
        // The first send runs with attempts 0, repeats follow when the counter reaches 1 and 2,
        // and at 3 the loop ends, so there are at most three sends in all. When repeats are
        // disabled, && short-circuits, the counter is never incremented and one send is made.
        do {
            result = factory.transactByResponder(request, (address, message) -> decode(address, message, response));
        } while (repeatTransactionEnabled && ++attempts < REPEATS && isBusy(result));
        return result;
    }

    private static boolean isBusy(final TransactionResult<?> result) {
        // A 0x21 negative counts as busy only when no positive answer arrived as well, so a mix of
        // busy and positive answers ends the repeats.
        for (NegativeResponse negative : result.getUnfilteredNegativeResponses()) {
            if (negative.getCode() == BUSY_REPEAT_REQUEST) {
                return !result.hasPositiveResponse();
            }
        }
        return false;
    }

    private byte[] encode(final int sub, final Routine routine, final List<RoutineParam> params, final Map<String, Object> values)
        throws DataEncodingException {
        // The routine number is split high byte first, e.g. 0x0203 becomes 02 03.
        final ByteCollection request = new ByteCollection().append((byte) SID).append(subfunction(sub))
            .append(new byte[] {(byte) (routine.getNumber() >> 8), (byte) routine.getNumber()});
        // With no MDX request parameters every value is appended at its own size in the map's
        // iteration order, so the caller's map order decides the layout.
        if (params.isEmpty()) {
            for (Object value : values.values()) {
                request.append(bytes(value, -1));
            }
        }
        // With MDX parameters only values whose names match are sent, in MDX order. A name absent
        // from the map is skipped without padding, so later parameters move forward, and map
        // entries with no matching name are ignored.
        for (RoutineParam param : params) {
            final Object value = values.get(param.getName());
            if (value != null) {
                // The MDX size is narrowed from long to int and enforced by bytes.
                request.append(bytes(value, (int) param.getByteSize()));
            }
        }
        return request.toByteArray();
    }

    /** @return the value in the given size (its own size for a size below one) */
    private static ByteCollection bytes(final Object value, final int size) throws DataEncodingException {
        final ByteCollection encoded;
        if (value instanceof ByteCollection) {
            encoded = (ByteCollection) value;
        } else if (value instanceof byte[]) {
            encoded = ByteCollection.createWrap((byte[]) value);
        } else if (value instanceof Number) {
            // Numbers are built at the requested size, at least one byte, and skip the size check
            // below.
            return new ByteCollection(((Number) value).longValue(), size < 1 ? 1 : size);
        } else {
            try {
                encoded = ByteCollection.parse(String.valueOf(value));
            } catch (RuntimeException e) {
                throw new DataEncodingException("Routine parameter " + value + " is no hex text");
            }
        }
        // For a two-byte parameter, a one-byte array or a text that parses to three bytes is
        // rejected; with size -1 from the unnamed path, any length passes.
        if (size > 0 && encoded.getSize() != size) {
            throw new DataEncodingException("Routine parameter " + encoded + " is not " + size + " bytes");
        }
        return encoded;
    }

    private static KeyedDataResponse<RoutineParam, RoutineParamValue> decode(final long address, final byte[] message,
            final List<RoutineParam> params) {
        final Map<RoutineParam, RoutineParamValue> values = new LinkedHashMap<>();
        // Offset 4 skips 71, the sub-function and the two routine id bytes.
        int offset = 4;
        for (RoutineParam param : params) {
            final int size = (int) param.getByteSize();
            // Decoding stops at the first parameter that does not fit and keeps the ones before
            // it. With sizes 1 and 2 and the answer 71 01 12 34 AA BB, the first gets AA and the
            // second, needing two bytes from index 5 of a six-byte answer, is left out.
            if (offset + size > message.length) {
                break;
            }
            final ByteCollection value = ByteCollection.createWrap(Arrays.copyOfRange(message, offset, offset + size));
            values.put(param, () -> value);
            offset += size;
        }
        // The full answer is kept as raw data next to the parsed values.
        return new KeyedDataResponseImpl<>(address, values, ByteCollection.createWrap(message));
    }

    private static List<RoutineParam> requestParams(final Routine routine, final int sub) {
        // Any sub-function other than start and stop reads the results block.
        return params(sub == START ? routine.getRoutineStartParameters() == null ? null : routine.getRoutineStartParameters().getRoutineRequestParameters()
            : sub == STOP ? routine.getRoutineStopParameters() == null ? null : routine.getRoutineStopParameters().getRoutineRequestParameters()
            : routine.getRoutineRequestResultsParameters() == null ? null : routine.getRoutineRequestResultsParameters().getRoutineRequestParameters());
    }

    private static List<RoutineParam> responseParams(final Routine routine, final int sub) {
        final RoutineResponseParameters response = sub == START
            ? routine.getRoutineStartParameters() == null ? null : routine.getRoutineStartParameters().getRoutineResponseParameters()
            : sub == STOP ? routine.getRoutineStopParameters() == null ? null : routine.getRoutineStopParameters().getRoutineResponseParameters()
            : routine.getRoutineRequestResultsParameters() == null ? null : routine.getRoutineRequestResultsParameters().getRoutineResponseParameters();
        // A null block or a null list both give an empty list, so decode then parses nothing.
        return response == null || response.getRoutineParam() == null ? Collections.emptyList() : response.getRoutineParam();
    }

    private static List<RoutineParam> params(final RoutineRequestParameters request) {
        return request == null || request.getRoutineParam() == null ? Collections.<RoutineParam>emptyList() : request.getRoutineParam();
    }
}
