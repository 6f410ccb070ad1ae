/*
 * Implements the vehicle identification ReadDataByIdentifier by forwarding each of its calls to
 * the ISO 14229 ReadDataByIdentifierImpl, which the constructor creates over the same factory. The
 * service factory, the positive-response suppression flag and the request all come from that one
 * inner instance.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.vidc.ggds.impl;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.factory.ServiceFactory;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.AbstractServiceFactory;
import com.melbevan.etis.runtime.services.vehicle.comms.vidc.ggds.ReadDataByIdentifier;

/**
 * The vehicle identification read, sent as the ISO 14229 ReadDataByIdentifier.
 */
public class ReadDataByIdentifierImpl implements ReadDataByIdentifier {

    /**
     * Fully qualified because its simple name is the same as this class's.
     */
    private final com.melbevan.etis.runtime.services.vehicle.comms.impl.iso14229.data.ReadDataByIdentifierImpl read;

    public ReadDataByIdentifierImpl(final AbstractServiceFactory factory) {
        read = new com.melbevan.etis.runtime.services.vehicle.comms.impl.iso14229.data.ReadDataByIdentifierImpl(factory);
    }

    @Override
    public ServiceFactory getServiceFactory() {
        return read.getServiceFactory();
    }

    @Override
    public void setPositiveResponseMessageSuppressed(final boolean suppressed) {
        read.setPositiveResponseMessageSuppressed(suppressed);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public TransactionResult<DidValue> request(final Did... dids) throws FordEtisRuntimeException {
        // The raw cast hands the inner result on as DidValue results with no check or conversion.
        return (TransactionResult) read.request(dids);
    }
}
