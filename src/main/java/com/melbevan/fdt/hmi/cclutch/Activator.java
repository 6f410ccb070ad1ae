/*
 * Bundle activator that logs a start message once the initializer reports that the services it
 * waits for are available, and logs a stop message on stop; it sets up no other state.
 */
package com.melbevan.fdt.hmi.cclutch;

import com.melbevan.otx.osgi.utils.async.AsyncBundleActivator;
import com.melbevan.otx.osgi.utils.async.Initializer;
import com.melbevan.otx.osgi.utils.async.ServiceWaitCallback;

import java.util.Map;

import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * C Clutch Bundle Activator
 */

public class Activator extends AsyncBundleActivator {
    private static final transient Logger LOG = LoggerFactory.getLogger(Activator.class);

    @Override
    public void startBundle(final BundleContext bundleContext, final Initializer initializer) throws Exception {
        // The callback runs later, when the services are available, so startBundle returns without
        // blocking on them.
        initializer.waitForServices(new ServiceWaitCallbackImpl());
    }

    private static final class ServiceWaitCallbackImpl implements ServiceWaitCallback {
        public void servicesAvailable(Map<Class, Object> services, BundleContext context) throws Exception {
            LOG.info("{}: start", Activator.class.getName());
        }
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        LOG.info("{}: stop", Activator.class.getName());
    }

}
