/*
 * Logs the bundle's lifecycle: starting the bundle hands a callback to the asynchronous
 * initializer, which logs a start line when told services are available, while stopping logs
 * directly.
 */
package com.melbevan.fdt.hmi.ultrasonic.cracktest;

import com.melbevan.otx.osgi.utils.async.AsyncBundleActivator;
import com.melbevan.otx.osgi.utils.async.Initializer;
import com.melbevan.otx.osgi.utils.async.ServiceWaitCallback;

import java.util.Map;

import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Activator extends AsyncBundleActivator {

    private static final transient Logger LOG = LoggerFactory.getLogger(Activator.class);

    @Override
    public void startBundle(BundleContext context, Initializer init) throws Exception {
        // The empty class array names no services to wait for, so the callback needs nothing from
        // the map it receives.
        init.waitForServices(new ServiceWaitCallbackImpl(), new Class[] {});
    }

    private final static class ServiceWaitCallbackImpl implements ServiceWaitCallback {

        @Override
        public void servicesAvailable(Map<Class, Object> services, BundleContext context) throws Exception {
            LOG.info("{}: start", Activator.class.getName());
        }
    }
    
    @Override
    public void stop(BundleContext context) throws Exception {
        // Stopping only logs, because starting sets up no state to release.
        LOG.info("{}: stop", Activator.class.getName());
    }
}
