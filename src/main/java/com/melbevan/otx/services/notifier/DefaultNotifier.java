/*
 * Keeps push listeners and periodic requests in concurrent maps keyed by random UUIDs.
 * pushNotification calls each listener registered for exactly that type, on the caller's thread,
 * and logs a listener's runtime failure rather than propagating it. A periodic request needs a
 * source registered beforehand for its type. It then runs on one daemon thread at a fixed rate in
 * seconds, starting at once, and each run hands either the value read or the read error to the
 * listener. Cancelling removes the task without interrupting a run already in progress.
 */
package com.melbevan.otx.services.notifier;

import com.melbevan.otx.services.notifier.command.PeriodicNotificationListener;
import com.melbevan.otx.services.notifier.command.PushNotificationListener;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Notifier holding its listeners in memory. Periodic values are read from the source that the
 * service owning each value registers through {@link #registerPeriodicSource}.
 */
public class DefaultNotifier implements Notifier {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultNotifier.class);

    /**
     * Type and listener are kept under the same id in two maps. Register writes the type first and
     * deregister removes the listener first, and pushNotification skips ids without a listener, so
     * a half-added or half-removed entry is never notified.
     */
    private final Map<UUID, PushNotificationType> pushTypes = new ConcurrentHashMap<>();

    private final Map<UUID, PushNotificationListener> pushListeners = new ConcurrentHashMap<>();

    private final Map<PeriodicNotificationType, Callable<Object>> sources = new ConcurrentHashMap<>();

    private final Map<UUID, ScheduledFuture<?>> periodicRequests = new ConcurrentHashMap<>();

    /**
     * One daemon thread runs every periodic request, so a slow source or listener delays the
     * others, and the thread does not keep the JVM alive.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Notifier-periodic");
        thread.setDaemon(true);
        return thread;
    });

    @Override
    public UUID registerPushNotificationListener(PushNotificationType type, PushNotificationListener listener)
            throws NotifierException {
        if (type == null || listener == null) {
            throw new NotifierException("A push notification listener needs a type and a listener");
        }
        UUID id = UUID.randomUUID();
        pushTypes.put(id, type);
        pushListeners.put(id, listener);
        return id;
    }

    @Override
    public void deregisterPushNotificationListener(UUID listenerId) throws NotifierException {
        // remove also serves as the existence check, so deregistering an unknown or already
        // removed id fails.
        if (listenerId == null || pushListeners.remove(listenerId) == null) {
            throw new NotifierException("No push notification listener registered as " + listenerId);
        }
        pushTypes.remove(listenerId);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void pushNotification(PushNotificationType type, Object notification) {
        for (Map.Entry<UUID, PushNotificationType> entry : pushTypes.entrySet()) {
            PushNotificationListener listener = pushListeners.get(entry.getKey());
            // Types are compared with ==, so only the same instance matches.
            if (entry.getValue() == type && listener != null) {
                try {
                    listener.notify(notification);
                } catch (RuntimeException e) {
                    LOG.error("Push notification listener for {} failed", type, e);
                }
            }
        }
    }

    @Override
    public UUID requestPeriodicNotification(final PeriodicNotificationType type, int interval,
            final PeriodicNotificationListener listener) throws NotifierException {
        final Callable<Object> source = type == null ? null : sources.get(type);
        // A zero or negative interval is rejected, as is any type that has no registered source.
        if (source == null || listener == null || interval <= 0) {
            throw new NotifierException("Periodic notification not available for " + type);
        }
        UUID id = UUID.randomUUID();
        // With an initial delay of 0 the first read happens at once; an interval of 5 reads at 0,
        // 5, 10 seconds and so on.
        periodicRequests.put(id, scheduler.scheduleAtFixedRate(() -> {
            Object value;
            try {
                value = source.call();
            } catch (Exception e) {
                // A failed read goes to the error callback and skips the value for this run only.
                // Returning normally keeps the task scheduled, whereas an exception escaping the
                // task would stop all later runs.
                listener.notifyOfError(type, new NotifierException("Reading " + type + " failed", e));
                return;
            }
            try {
                listener.notify(type, value);
            } catch (RuntimeException e) {
                LOG.error("Periodic notification listener for {} failed", type, e);
            }
        }, 0, interval, TimeUnit.SECONDS));
        return id;
    }

    @Override
    public void cancelPeriodicNotification(UUID requestId) throws NotifierException {
        // remove also serves as the existence check, so cancelling the same id a second time
        // fails.
        ScheduledFuture<?> request = requestId == null ? null : periodicRequests.remove(requestId);
        if (request == null) {
            throw new NotifierException("No periodic notification requested as " + requestId);
        }
        // Passing false lets a run already in progress finish, but no new run starts.
        request.cancel(false);
    }

    /**
     * Sets where the values of a periodic notification type are read from.
     */
    public void registerPeriodicSource(PeriodicNotificationType type, Callable<Object> source) {
        // Replaces any earlier source for the type. Requests already scheduled keep the source
        // they captured when they were made.
        sources.put(type, source);
    }
}
