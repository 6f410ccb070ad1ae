/*
 * Wraps the OSGi bundle context so the program can look up and register services by interface
 * class. Configurable implementations are registered with a ranking and, when they carry an id,
 * with that id as a service property, and setActiveImplementation records for each interface name
 * which id to prefer. getService first looks for the highest ranked reference whose property
 * matches the recorded id and otherwise takes the framework's default reference. Both lookups
 * throw ServiceNotAvailableException rather than returning null or an empty list.
 */
package com.melbevan.otx.services.manager;

import com.melbevan.otx.services.manager.exception.ServiceNotAvailableException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service manager over the OSGi service registry. Configurable implementations carry their id in
 * the {@value #IMPLEMENTATION_ID} property.
 */
public class DefaultServiceManager implements ServiceManager {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultServiceManager.class);

    static final String IMPLEMENTATION_ID = "implementation.id";

    private final BundleContext context;

    /**
     * Active implementation id per interface name. It is concurrent so that
     * setActiveImplementation and getService can run on different threads, and an entry is only
     * ever replaced by a later call.
     */
    private final Map<String, String> activeIds = new ConcurrentHashMap<>();

    public DefaultServiceManager(BundleContext context) {
        this.context = context;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> serviceClass) throws ServiceNotAvailableException {
        String activeId = activeIds.get(serviceClass.getName());
        ServiceReference<?> reference = null;
        if (activeId != null) {
            // For an active id of "fast" the filter reads (implementation.id=fast), which matches
            // only implementations registered with that id.
            ServiceReference<?>[] references = getReferences(serviceClass, "(" + IMPLEMENTATION_ID + "=" + activeId + ")");
            reference = references.length == 0 ? null : references[0];
        }
        // Covers both the case with no active id and the case where no implementation carries it;
        // getServiceReference then picks the highest ranking one.
        if (reference == null) {
            reference = context.getServiceReference(serviceClass.getName());
        }
        // getService can yield null if the service went away after the reference was found, and
        // that ends in the same exception as a missing reference.
        Object service = reference == null ? null : context.getService(reference);
        if (service == null) {
            throw new ServiceNotAvailableException("Service not available: " + serviceClass.getName());
        }
        return (T) service;
    }

    @Override
    public List<Object> getServices(Class<?> serviceClass) throws ServiceNotAvailableException {
        List<Object> services = new ArrayList<>();
        // A null filter matches every implementation of the interface, and services the framework
        // no longer resolves are skipped.
        for (ServiceReference<?> reference : getReferences(serviceClass, null)) {
            Object service = context.getService(reference);
            if (service != null) {
                services.add(service);
            }
        }
        if (services.isEmpty()) {
            throw new ServiceNotAvailableException("Service not available: " + serviceClass.getName());
        }
        return services;
    }

    @Override
    public <T> ServiceRegistration<T> registerService(Class<T> serviceClass, T service, Dictionary<String, ?> properties) {
        return context.registerService(serviceClass, service, properties);
    }

    @Override
    public boolean unregisterService(ServiceRegistration<?> registration) {
        try {
            // Unregistering a registration twice makes OSGi throw IllegalStateException, which is
            // turned into a false result.
            registration.unregister();
            return true;
        } catch (IllegalStateException e) {
            LOG.debug("Service already unregistered", e);
            return false;
        }
    }

    @Override
    public <T> void registerConfigurableService(Class<T> serviceClass, T service, int ranking) {
        Hashtable<String, Object> properties = new Hashtable<>();
        properties.put(Constants.SERVICE_RANKING, ranking);
        // Services that are not ConfigurableService get no id property, so an active id can never
        // select them and they are reached only by ranking.
        if (service instanceof ConfigurableService) {
            properties.put(IMPLEMENTATION_ID, ((ConfigurableService) service).getId());
        }
        context.registerService(serviceClass, service, properties);
        LOG.info("Registered {} implementation {}", serviceClass.getName(), properties.get(IMPLEMENTATION_ID));
    }

    @Override
    public void setActiveImplementation(Class<?> serviceClass, String id) {
        activeIds.put(serviceClass.getName(), id);
    }

    private ServiceReference<?>[] getReferences(Class<?> serviceClass, String filter) {
        try {
            ServiceReference<?>[] references = context.getServiceReferences(serviceClass.getName(), filter);
            // The framework returns null rather than an empty array when nothing matches, and
            // callers index into and iterate the result.
            if (references == null) {
                return new ServiceReference<?>[0];
            }
            // highest ranking first, as getServiceReference would choose
            Arrays.sort(references, Collections.reverseOrder());
            return references;
        } catch (InvalidSyntaxException e) {
            // A malformed filter surfaces as an unchecked exception.
            throw new IllegalArgumentException(e);
        }
    }
}
