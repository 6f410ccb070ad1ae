package com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.async;

import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.NegativeResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.Response;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * The pending result of a diagnostic transaction sent without waiting for its responses.
 */
public class AsyncTransactionResult<T extends Response> {

    private final Future<TransactionResult<T>> future;

    public AsyncTransactionResult(final Future<TransactionResult<T>> future) {
        this.future = future;
    }

    /**
     * Blocks until the transaction completes.
     */
    public TransactionResult<T> get() throws InterruptedException, ExecutionException {
        return future.get();
    }

    public void cancel() {
        future.cancel(true);
    }

    /**
     * @return the negative responses of the completed transaction, empty while it is pending or
     *         when it failed without responses
     */
    public List<NegativeResponse> getUnfilteredNegativeResponses() {
        if (!future.isDone() || future.isCancelled()) {
            return Collections.emptyList();
        }
        try {
            return future.get().getUnfilteredNegativeResponses();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return Collections.emptyList();
        } catch (ExecutionException e) {
            return Collections.emptyList();
        }
    }
}
