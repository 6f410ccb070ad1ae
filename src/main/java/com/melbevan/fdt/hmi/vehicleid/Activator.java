/*
 * Starts the Vehicle ID module only after the ServiceManager service is available. startBundle
 * registers a callback with the initializer, and that callback creates and registers the tabbed
 * application bootstrap. stop unregisters the bootstrap if one was created.
 */
package com.melbevan.fdt.hmi.vehicleid;

import com.melbevan.otx.osgi.utils.async.AsyncBundleActivator;
import com.melbevan.otx.osgi.utils.async.Initializer;
import com.melbevan.otx.osgi.utils.async.ServiceWaitCallback;
import com.melbevan.otx.services.manager.ServiceManager;

import java.util.Map;

import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activator class for VehicleID module.
 *
 */
public class Activator extends AsyncBundleActivator {

    /**
     * Logger.
     */
    private static final transient Logger LOG = LoggerFactory.getLogger(Activator.class);

    /**
     * VehicleIdTabbedApplicationBootstrap.
     */
    private VehicleIdTabbedApplicationBootstrap vehicleIdTabbedApplicationBootstrap;

    @Override
    public void startBundle(BundleContext context, Initializer initializer) throws Exception {
        // Returns without waiting; servicesAvailable below runs later, once ServiceManager is
        // present.
        initializer.waitForServices(new ServiceWaitCallbackImpl(), ServiceManager.class);
    }

    /**
     * Internal class to run when service is available.
     */
    private final class ServiceWaitCallbackImpl implements ServiceWaitCallback {

        @Override
        public void servicesAvailable(Map<Class, Object> services, BundleContext context) throws Exception {
            LOG.info("com.melbevan.fdt.hmi.vehicleid bundle started.");

            // VehicleIDTabBootstrap
            vehicleIdTabbedApplicationBootstrap = new VehicleIdTabbedApplicationBootstrap();
            vehicleIdTabbedApplicationBootstrap.register();
        }
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        LOG.info("com.melbevan.fdt.hmi.vehicleid bundle stopped.");

        // Still null if the bundle stops before servicesAvailable has run.
        if (vehicleIdTabbedApplicationBootstrap != null) {
            vehicleIdTabbedApplicationBootstrap.unregister();
        }
    }

}
