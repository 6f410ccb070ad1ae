package com.melbevan.fdt.hmi.transmissionclutch.leaktest10r60;

import com.melbevan.otx.osgi.utils.async.AsyncBundleActivator;
import com.melbevan.otx.osgi.utils.async.Initializer;
import com.melbevan.otx.osgi.utils.async.ServiceWaitCallback;

import java.util.Map;

import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bundle activator for the 10R60 transmission clutch leak test HMI. Startup is asynchronous: work
 * waits until the framework reports the requested services.
 */
public class Activator extends AsyncBundleActivator {
    
    private static final transient Logger LOG = LoggerFactory.getLogger(Activator.class);

    @Override
    public void startBundle(final BundleContext bundleContext, Initializer initializer) throws Exception {
        // This will cause ServiceWaitCallbackImpl.servicesAvailable to be called
        // once all requested services are available.
        initializer.waitForServices(new ServiceWaitCallbackImpl());
    }
    
    /**
     * Class which implements ServiceWaitCallback interface allowing us
     * to handle services that implement the interface.
     */
    private static final class ServiceWaitCallbackImpl implements ServiceWaitCallback {
        // Callback that is called when all requested services are available.
        @Override
        public void servicesAvailable(final Map<Class, Object> services, final BundleContext context) throws Exception {
            // Only logs once services are available. No services are used or registered here.
            LOG.info("{}: start", Activator.class.getName());
        }
    }

    /**
     * Only logs, because startup registered nothing that needs releasing.
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        LOG.info("{}: stop", Activator.class.getName());
    }
}
