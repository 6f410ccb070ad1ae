package com.melbevan.otx.services.manager;

import com.melbevan.otx.services.manager.exception.ServiceManagerNotFoundException;

/**
 * Hands the program's service manager to code that is not handed it by the OSGi registry.
 */
public final class ServiceManagerFactory {

    private static final ServiceManagerFactory INSTANCE = new ServiceManagerFactory();

    private volatile ServiceManager serviceManager;

    private ServiceManagerFactory() {
    }

    public static ServiceManagerFactory getInstance() {
        return INSTANCE;
    }

    /**
     * @throws ServiceManagerNotFoundException until the platform has set the service manager
     */
    public ServiceManager getServiceManager() throws ServiceManagerNotFoundException {
        ServiceManager manager = serviceManager;
        if (manager == null) {
            throw new ServiceManagerNotFoundException("No service manager has been started");
        }
        return manager;
    }

    public void setServiceManager(ServiceManager serviceManager) {
        this.serviceManager = serviceManager;
    }
}
