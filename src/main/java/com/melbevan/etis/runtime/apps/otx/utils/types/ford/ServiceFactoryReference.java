package com.melbevan.etis.runtime.apps.otx.utils.types.ford;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;

/**
 * A variable that holds a communication channel.
 */
public class ServiceFactoryReference extends GuardedValue<ServiceFactoryWrapper> {

    public ServiceFactoryReference(ServiceFactoryWrapper channel) {
        super(channel);
    }
}
