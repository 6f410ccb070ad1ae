package com.melbevan.dsp.domain.utilities.helpers;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Looks up OSGi services by their interface, through the bundle context the platform activator
 * hands over at start.
 */
public final class ServiceHelper {

    private static volatile BundleContext bundleContext;

    private ServiceHelper() {
    }

    public static void setBundleContext(BundleContext context) {
        bundleContext = context;
    }

    /** The registered service of that type, or null when none is registered. */
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        BundleContext context = bundleContext;
        if (context == null) {
            return null;
        }
        ServiceReference<?> reference = context.getServiceReference(type.getName());
        return reference == null ? null : (T) context.getService(reference);
    }
}
