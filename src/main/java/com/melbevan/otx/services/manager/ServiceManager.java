package com.melbevan.otx.services.manager;

import com.melbevan.otx.services.manager.exception.ServiceNotAvailableException;

import java.util.Dictionary;
import java.util.List;

import org.osgi.framework.ServiceRegistration;

/**
 * Looks up and registers the program's services. A service interface may have several
 * configurable implementations, of which the active one, or else the highest ranked, is handed
 * out.
 */
public interface ServiceManager {

    /**
     * @return the active, or else the highest ranked, implementation of the service
     * @throws ServiceNotAvailableException when none is registered
     */
    <T> T getService(Class<T> serviceClass) throws ServiceNotAvailableException;

    /**
     * @return every registered implementation of the service
     * @throws ServiceNotAvailableException when none is registered
     */
    List<Object> getServices(Class<?> serviceClass) throws ServiceNotAvailableException;

    <T> ServiceRegistration<T> registerService(Class<T> serviceClass, T service, Dictionary<String, ?> properties);

    /**
     * @return false when the registration was already gone
     */
    boolean unregisterService(ServiceRegistration<?> registration);

    /**
     * Registers one of several implementations of a service, told apart by their
     * {@link ConfigurableService#getId() id}.
     */
    <T> void registerConfigurableService(Class<T> serviceClass, T service, int ranking);

    /**
     * Makes the implementation with the given id the one {@link #getService} hands out.
     */
    void setActiveImplementation(Class<?> serviceClass, String id);
}
