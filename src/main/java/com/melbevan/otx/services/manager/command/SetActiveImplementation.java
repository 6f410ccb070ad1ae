/*
 * Command that, when executed against a ServiceManager, records the id as the preferred
 * implementation of the interface, so later getService calls look for an implementation registered
 * under that id.
 */
package com.melbevan.otx.services.manager.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.manager.ServiceManager;

/**
 * Chooses which implementation of a configurable service the service manager hands out.
 */
public class SetActiveImplementation extends AbstractCommand<ServiceManager, Void, RuntimeException> {

    private final Class<?> serviceClass;

    private final String id;

    public SetActiveImplementation(Class<?> serviceClass, String id) {
        this.serviceClass = serviceClass;
        this.id = id;
    }

    @Override
    public Void execute(ServiceManager serviceManager) {
        // Nothing checks here that an implementation with this id exists; getService falls back to
        // ranking when none matches.
        serviceManager.setActiveImplementation(serviceClass, id);
        return null;
    }
}
