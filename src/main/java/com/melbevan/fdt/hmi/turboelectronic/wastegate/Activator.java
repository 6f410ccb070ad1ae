/*
 * Starts this OSGi bundle asynchronously and logs its start and stop. startBundle gives the
 * Initializer a callback, and the start message is logged from that callback's servicesAvailable.
 * stop logs its message directly.
 */
package com.melbevan.fdt.hmi.turboelectronic.wastegate;

import com.melbevan.otx.osgi.utils.async.AsyncBundleActivator;
import com.melbevan.otx.osgi.utils.async.Initializer;
import com.melbevan.otx.osgi.utils.async.ServiceWaitCallback;

import java.util.Map;

import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Activator class controls and starts the OSGi bundle.
 */
public class Activator extends AsyncBundleActivator {

    private static final Logger LOG = LoggerFactory.getLogger(Activator.class);

    @Override
    public void startBundle(BundleContext context, Initializer initializer) throws Exception {
        // The empty class array names no service for the Initializer to wait for.
        initializer.waitForServices(new ServiceWaitCallbackImpl(), new Class[0]);
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        LOG.info("{}: stop", Activator.class.getName());
    }

    private static final class ServiceWaitCallbackImpl implements ServiceWaitCallback {
        @Override
        public void servicesAvailable(Map<Class, Object> serviceMap, BundleContext context) throws Exception {
            LOG.info("{}: start", Activator.class.getName());
        }
    }
}
