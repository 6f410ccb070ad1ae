/*
 * Waits until every requested service is in the OSGi registry, then starts the callback on a new
 * thread. A service listener rechecks the whole set on each registration event. An AtomicBoolean
 * shared by the listener and the initial check makes sure the callback is started at most once.
 */
package com.melbevan.otx.osgi.utils.async;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Waits in the OSGi service registry for a set of services, then runs a callback with them on its
 * own thread.
 */
public class Initializer {

    private static final Logger LOG = LoggerFactory.getLogger(Initializer.class);

    private final BundleContext context;

    public Initializer(BundleContext context) {
        this.context = context;
    }

    /**
     * Runs the callback once every listed service is registered; at once when none is listed.
     */
    public void waitForServices(final ServiceWaitCallback callback, final Class... services) {
        final AtomicBoolean done = new AtomicBoolean();
        ServiceListener listener = new ServiceListener() {
            @Override
            public void serviceChanged(ServiceEvent event) {
                if (event.getType() == ServiceEvent.REGISTERED) {
                    runWhenAvailable(callback, services, done, this);
                }
            }
        };
        // The listener is added before the first check, so a service registered in between still
        // triggers a recheck.
        context.addServiceListener(listener);
        runWhenAvailable(callback, services, done, listener);
    }

    private void runWhenAvailable(final ServiceWaitCallback callback, Class[] services, AtomicBoolean done,
            ServiceListener listener) {
        final Map<Class, Object> found = new HashMap<>();
        final List<ServiceReference<?>> references = new ArrayList<>();
        // Each pass fetches all the services. The first missing one ends the pass and releases
        // those already fetched, so a partial pass holds nothing.
        for (Class service : services) {
            ServiceReference<?> reference = context.getServiceReference(service.getName());
            Object instance = reference == null ? null : context.getService(reference);
            if (instance == null) {
                for (ServiceReference<?> fetched : references) {
                    context.ungetService(fetched);
                }
                return;
            }
            references.add(reference);
            found.put(service, instance);
        }
        // Concurrent passes may both find every service; only the one that flips the flag goes on.
        if (!done.compareAndSet(false, true)) {
            return;
        }
        // Later registrations no longer trigger checks.
        context.removeServiceListener(listener);
        // The thread is named after the callback class, and exceptions from the callback are only
        // logged.
        Thread thread = new Thread(() -> {
            try {
                callback.servicesAvailable(found, context);
            } catch (Exception e) {
                LOG.error("Starting {} failed", callback.getClass().getName(), e);
            }
        }, callback.getClass().getName());
        thread.start();
    }
}
