/*
 * Builds the 0x2C requests as byte streams, sends them through the factory's transact and keeps a
 * DynamicDidImpl's portions in step with what the ECU accepted. createDynamicDid comes first: it
 * resolves the DID in the factory's MDX and wraps it, and only such a wrapper gets its portions
 * added on a positive define and emptied on a positive clear. Define and single clear return the
 * dynamic identifier echoed in the answer; clear-all returns the echoed sub-function.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.impl.iso14229.data;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.Service2cSpecificParameters;
import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.etis.runtime.services.common.exceptions.VciDeviceException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.factory.ServiceFactory;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.Response;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.SimpleDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.AbstractServiceFactory;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.transaction.SimpleDataResponseImpl;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.DidPortion;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.DynamicDid;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.DynamicallyDefineDataIdentifier;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Service 0x2C on one ECU: sub-function 0x01 defines a DID by identifier, 0x03 clears one or all.
 */
public class DynamicallyDefineDataIdentifierImpl implements DynamicallyDefineDataIdentifier {

    private static final int SID = 0x2C;
    private static final int DEFINE_BY_IDENTIFIER = 0x01;
    private static final int CLEAR = 0x03;

    private final AbstractServiceFactory factory;

    public DynamicallyDefineDataIdentifierImpl(final AbstractServiceFactory factory) {
        this.factory = factory;
    }

    @Override
    public ServiceFactory getServiceFactory() {
        return factory;
    }

    @Override
    public DynamicDid createDynamicDid(final int dataIdentifier) throws DiagnosticServerException {
        // A number the MDX does not know is rejected here, before anything is sent; the message
        // shows it in lower-case hex, such as 0xf300.
        Did did = factory.getMdxResolver().resolveByNumber(Did.class, dataIdentifier);
        if (did == null) {
            throw new DiagnosticServerException("No DID 0x" + Integer.toHexString(dataIdentifier) + " in the MDX");
        }
        return new DynamicDidImpl(did);
    }

    @Override
    public TransactionResult<SimpleDataResponse<Integer>> requestByDataIdentifier(final DynamicDid did, final List<DidPortion> portions)
        throws VciDeviceException {
        // ByteArrayOutputStream.write keeps only the low eight bits of each int, which
        // writeIdentifier relies on to split the identifier.
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        request.write(SID);
        request.write(DEFINE_BY_IDENTIFIER);
        writeIdentifier(request, did.getNumber());
        // Each portion adds four bytes: the source DID, high byte first, then its position and its
        // size. Defining 0xF300 from four bytes of 0xF190 at position 1 sends 2C 01 F3 00 F1 90 01
        // 04.
        for (DidPortion portion : portions) {
            writeIdentifier(request, portion.getDid().getNumber());
            request.write(portion.getPosition());
            request.write(portion.getSize());
        }
        TransactionResult<SimpleDataResponse<Integer>> result = factory.transact(request.toByteArray(), this::definedIdentifier);
        // Portions are recorded only after a positive answer and only on a DynamicDidImpl; any
        // other DynamicDid gets the request but keeps no record.
        if (result.hasPositiveResponse() && did instanceof DynamicDidImpl) {
            ((DynamicDidImpl) did).addPortions(portions);
        }
        return result;
    }

    @Override
    public TransactionResult<SimpleDataResponse<Integer>> requestClearByDataIdentifier(final DynamicDid did) throws VciDeviceException {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        request.write(SID);
        request.write(CLEAR);
        writeIdentifier(request, did.getNumber());
        TransactionResult<SimpleDataResponse<Integer>> result = factory.transact(request.toByteArray(), this::definedIdentifier);
        if (result.hasPositiveResponse() && did instanceof DynamicDidImpl) {
            ((DynamicDidImpl) did).clearPortions();
        }
        return result;
    }

    @Override
    public TransactionResult<Response> requestClearAll() throws VciDeviceException {
        // With no identifier the request covers every dynamic DID; the data is byte 1 of the
        // answer, the echoed sub-function, and no DynamicDidImpl has its portions cleared here.
        return factory.transact(new byte[] {(byte) SID, (byte) CLEAR}, message -> new SimpleDataResponseImpl<>(message[1]));
    }

    @Override
    public long getMaxElementsInRequest() throws DiagnosticServerException {
        // Taken from the MDX block found by that path, not asked of the ECU.
        return factory.getMdxResolver()
            .resolveInstance(Service2cSpecificParameters.class, "//SERVICE_2C_SPECIFIC_PARAMETERS")
            .getMaxElementsInRequest();
    }

    /** The positive response echoes the sub-function, then the dynamic identifier. */
    private SimpleDataResponse<Integer> definedIdentifier(final byte[] message) {
        // For the answer 6C 01 F3 00 this gives (0xF3 << 8) | 0x00 = 0xF300; the & 0xFF keeps a
        // byte's sign from spreading into the int.
        return new SimpleDataResponseImpl<>(((message[2] & 0xFF) << 8) | (message[3] & 0xFF));
    }

    private static void writeIdentifier(final ByteArrayOutputStream out, final int identifier) {
        out.write(identifier >> 8);
        out.write(identifier);
    }
}
