/*
 * Starts the bundle by asking the initializer to wait for services and logs a start message once
 * its callback reports them available; stopping only logs a stop message. The bundle keeps no
 * state beyond its logger, so start and stop may run in either order without cleanup.
 */
package com.melbevan.fdt.hmi.transmissionclutch.leaktest;

import com.melbevan.otx.osgi.utils.async.AsyncBundleActivator;
import com.melbevan.otx.osgi.utils.async.Initializer;
import com.melbevan.otx.osgi.utils.async.ServiceWaitCallback;

import java.util.Map;

import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activator class.
 */
public class Activator extends AsyncBundleActivator {
    private static final transient Logger LOG = LoggerFactory.getLogger(Activator.class);


    @Override
    public void startBundle(final BundleContext bundleContext,
            final Initializer initializer) throws Exception {
        // The callback runs when the initializer invokes it, not during startBundle, so the start
        // message appears only after the wait completes.
        initializer.waitForServices(new ServiceWaitCallbackImpl());
    }

    /**
     * Callback for when services become available.
     *
     */
    private static final class ServiceWaitCallbackImpl implements ServiceWaitCallback {
        @Override
        public void servicesAvailable(final Map<Class, Object> services,
                final BundleContext context) throws Exception {
        	LOG.info("{}: start", Activator.class.getName());
        }
    }

    @Override
    public void stop(final BundleContext context) throws Exception {
    	LOG.info("{}: stop",Activator.class.getName());
    }

	
}
