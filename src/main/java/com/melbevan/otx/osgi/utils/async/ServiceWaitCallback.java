package com.melbevan.otx.osgi.utils.async;

import java.util.Map;

import org.osgi.framework.BundleContext;

/**
 * Called once every service an {@link Initializer} waits for is registered.
 */
public interface ServiceWaitCallback {

    /**
     * @param services the awaited services, keyed by the class they were asked for under
     * @param context the context of the bundle that waited
     */
    void servicesAvailable(Map<Class, Object> services, BundleContext context) throws Exception;
}
