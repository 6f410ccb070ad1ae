package com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.event;

import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.async.AsyncTransaction;

/**
 * Listens to the failures of a service's asynchronous transactions; does nothing unless overridden.
 */
public class DefaultServiceListener {

    @SuppressWarnings("rawtypes")
    public void onError(final AsyncTransaction asyncTransaction, final Throwable t) {
    }
}
