package com.melbevan.etis.runtime.apps.otx.utils.types.diagcom;

import com.melbevan.etis.runtime.apps.otx.utils.types.common.ByteFieldVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.ford.ServiceFactoryReference;
import com.melbevan.etis.runtime.services.common.exceptions.VciDeviceException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.Response;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.AbstractServiceFactory;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.otx.command.exception.FdrsRuntimeException;
import java.util.Arrays;

/**
 * Sends diagnostic requests written as raw bytes through a communication channel.
 */
public final class DiagComUtils {

    /** The bytes of the node address that start a raw request and a raw response. */
    private static final int ADDRESS_SIZE = 4;

    private DiagComUtils() {
    }

    /**
     * Sends the request (the node's 4-byte address, then the service and its parameters) and puts
     * the first positive answer, the 4-byte address of the answering ECU then the answer, into the
     * response.
     *
     * @throws FdrsRuntimeException when the ECU refuses or does not answer, or the channel fails
     */
    public static void executeHexRequest(ByteFieldVariable request, ByteFieldVariable response,
            ServiceFactoryReference channel) {
        ByteCollection raw = request.getValue();
        byte[] bytes = new byte[raw.getSize()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = raw.getByte(i);
        }
        AbstractServiceFactory factory = (AbstractServiceFactory) channel.getValue().getValue();
        try {
            TransactionResult<RawResponse> result = factory.transactByResponder(
                    Arrays.copyOfRange(bytes, ADDRESS_SIZE, bytes.length),
                    (responder, message) -> new RawResponse(new ByteCollection(responder, ADDRESS_SIZE).append(message)));
            if (result.hasPositiveResponse()) {
                response.setValue(result.<RawResponse>getPositiveResponses().get(0).data);
            } else if (result.hasNegativeResponse()) {
                throw new FdrsRuntimeException("Request refused", result.getFirstNegativeResponse());
            } else {
                throw new FdrsRuntimeException("No answer to the request");
            }
        } catch (VciDeviceException e) {
            throw new FdrsRuntimeException("Request not sent", e);
        }
    }

    /** One answer as received. */
    private static final class RawResponse implements Response {

        private final ByteCollection data;

        RawResponse(ByteCollection data) {
            this.data = data;
        }
    }
}
