/*
 * OSGi bundle activator built on the async activator base. startBundle hands the initializer a
 * callback and an empty list of service types, and when the callback runs it only logs a start
 * message. stop likewise only logs.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common;

import com.melbevan.otx.osgi.utils.async.AsyncBundleActivator;
import com.melbevan.otx.osgi.utils.async.Initializer;
import com.melbevan.otx.osgi.utils.async.ServiceWaitCallback;

import java.util.Map;

import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Activator extends AsyncBundleActivator {
    /** The logger for this class */
    private static final transient Logger LOG = LoggerFactory.getLogger(Activator.class);

    public Activator() { super(); }

    /**
     * @see com.melbevan.otx.osgi.utils.async.AsyncBundleActivator#startBundle(org.osgi.framework.BundleContext, com.melbevan.otx.osgi.utils.async.Initializer)
     */
    @Override
    public void startBundle(final BundleContext context, final Initializer initializer) throws Exception {
        // The empty Class array names no service types, so the callback needs nothing from the map
        // it receives.
        initializer.waitForServices(new ServiceWaitCallbackImpl(), new Class[0]);
    }

    /**
     * Callback
     *
     */
    private static final class ServiceWaitCallbackImpl implements ServiceWaitCallback {
        @Override
        public void servicesAvailable(final Map<Class, Object> servicesMap, final BundleContext context)
                throws Exception {
            // Logs only: the map and context go unused, and nothing is registered that stop would
            // have to release.
            LOG.info("{}: start", Activator.class.getName());

        }
    }

    @Override
    public void stop(final BundleContext context) throws Exception {
        LOG.info("{}: stop", Activator.class.getName());
    }

}
