package com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.event;

import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.NegativeResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.Request;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.Response;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;

/**
 * Listens to the steps of one asynchronous transaction; every step does nothing unless overridden.
 *
 * @param <T> the type of the positive responses
 */
public class DefaultTransactionListener<T extends Response> {

    public void onRequestTransmitted(final TransactionResult<T> transactionResult, final Request request) {
    }

    public void onNegativeResponseReceived(final TransactionResult<T> transactionResult, final NegativeResponse response) {
    }
}
