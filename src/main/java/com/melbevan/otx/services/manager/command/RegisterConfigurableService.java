/*
 * Command that holds an interface class, an implementation and a ranking, and passes them to the
 * receiving ServiceManager's registerConfigurableService when executed; it returns nothing.
 */
package com.melbevan.otx.services.manager.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.manager.ServiceManager;

/**
 * Registers one implementation of a configurable service with the service manager.
 */
public class RegisterConfigurableService extends AbstractCommand<ServiceManager, Void, RuntimeException> {

    /**
     * Raw type, so the constructor accepts any pairing of interface and object, and execute passes
     * them on unchecked.
     */
    private final Class serviceClass;

    private final Object service;

    private final int ranking;

    public RegisterConfigurableService(Class serviceClass, Object service, int ranking) {
        this.serviceClass = serviceClass;
        this.service = service;
        this.ranking = ranking;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Void execute(ServiceManager serviceManager) {
        serviceManager.registerConfigurableService(serviceClass, service, ranking);
        return null;
    }
}
