/*
 * Reports whether subscription is enabled by reading the ENABLE_SUBSCRIPTION boolean system
 * property. The class has no public constructor.
 */
package com.melbevan.fdt.hmi.core;

import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;

public class SubscriptionConfiguration {
    private SubscriptionConfiguration() {}
    
    public static boolean isSubscriptionEnabled(){
        return SystemProperties.getBoolean(SystemPropertyType.ENABLE_SUBSCRIPTION);
    }
}
