/*
 * Runs one diagnostic request on a shared daemon thread pool and returns at once with the future
 * wrapped in AsyncTransactionResult. Before sending, each transaction listener hears
 * onRequestTransmitted. After Sender.send returns, each listener hears every negative response,
 * response-pending ones included. If any step throws, every service listener hears onError and the
 * exception is rethrown, so the future fails with it. A listener added after request() hears only
 * the loops that start after it was added.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.async;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.NegativeResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.Request;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.Response;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.event.DefaultServiceListener;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.event.DefaultTransactionListener;

/**
 * A diagnostic transaction that is sent on a background thread when {@link #request()} is called;
 * its listeners hear of the transmitted request, each negative response and any failure.
 *
 * @param <T> the type of the positive responses
 */
public class AsyncTransaction<T extends Response> {

    /** Sends the request and collects the responses. */
    public interface Sender<T extends Response> {
        /**
         * Blocks until the responses are collected. Any exception it throws reaches the service
         * listeners and then the future.
         */
        TransactionResult<T> send() throws Exception;
    }

    /**
     * The cached pool adds a thread for each concurrent transaction and reuses idle ones. Daemon
     * threads let the JVM exit while transactions are still pending.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        final Thread thread = new Thread(r, "async-transaction");
        thread.setDaemon(true);
        return thread;
    });

    private final Request request;
    private final Sender<T> sender;
    /**
     * Kept as the list passed in, not copied.
     */
    private final List<DefaultServiceListener> serviceListeners;
    /**
     * Copy-on-write lets addListener run on another thread while a loop iterates; each loop walks
     * a snapshot.
     */
    private final List<DefaultTransactionListener<T>> listeners = new CopyOnWriteArrayList<>();

    public AsyncTransaction(final Request request, final Sender<T> sender, final List<DefaultServiceListener> serviceListeners) {
        this.request = request;
        this.sender = sender;
        this.serviceListeners = serviceListeners;
    }

    public void addListener(final DefaultTransactionListener<T> listener) {
        listeners.add(listener);
    }

    /**
     * Sends the request without waiting for its responses.
     */
    public AsyncTransactionResult<T> request() {
        return new AsyncTransactionResult<>(EXECUTOR.submit(() -> {
            try {
                for (DefaultTransactionListener<T> listener : listeners) {
                    // Passes no result because nothing has been received yet.
                    listener.onRequestTransmitted(null, request);
                }
                final TransactionResult<T> result = sender.send();
                // Uses the unfiltered list, so listeners also hear 0x78 response-pending answers.
                for (NegativeResponse negative : result.getUnfilteredNegativeResponses()) {
                    for (DefaultTransactionListener<T> listener : listeners) {
                        listener.onNegativeResponseReceived(result, negative);
                    }
                }
                return result;
            } catch (Exception e) {
                for (DefaultServiceListener listener : serviceListeners) {
                    listener.onError(this, e);
                }
                throw e;
            }
        }));
    }
}
