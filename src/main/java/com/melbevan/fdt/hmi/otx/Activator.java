/*
 * Starts the bundle asynchronously: startBundle asks the initializer to wait for ServiceManager,
 * and only when it becomes available does the callback create and register the web application
 * bootstrap. The callback then publishes the screen-arguments factory and the SVG transform
 * service with empty properties. stop unregisters the bootstrap if it was created.
 */
package com.melbevan.fdt.hmi.otx;

import com.melbevan.otx.osgi.utils.async.AsyncBundleActivator;
import com.melbevan.otx.osgi.utils.async.Initializer;
import com.melbevan.otx.osgi.utils.async.ServiceWaitCallback;
import com.melbevan.otx.services.manager.ServiceManager;
import com.melbevan.otx.services.ui.ScreenArgumentsFactory;
import com.melbevan.otx.services.web.TransformSvgService;

import java.util.Hashtable;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Activator extends AsyncBundleActivator {

    private static final transient Logger LOG = LoggerFactory.getLogger(Activator.class);

    /**
     * Assigned only inside the service callback, so it stays null until ServiceManager is
     * available.
     */
    private OtxWebApplicationBootstrap otxWebApplicationBootstrap;

    @Override
    public void startBundle(final BundleContext bundleContext, Initializer initializer) throws Exception {
        initializer.waitForServices(new ServiceWaitCallbackImpl(), ServiceManager.class);
    }

    private final class ServiceWaitCallbackImpl implements ServiceWaitCallback {
        @Override
        public void servicesAvailable(Map<Class, Object> services, final BundleContext bundleContext) throws Exception {
            LOG.info("com.melbevan.fdt.hmi.otx bundle started.");

            otxWebApplicationBootstrap = new OtxWebApplicationBootstrap();
            otxWebApplicationBootstrap.register();

            DefaultScreenArgumentsFactory argumentsFactory = new DefaultScreenArgumentsFactory();
            // Empty property tables register each service without filter properties; OSGi removes
            // these registrations itself when the bundle stops.
            bundleContext.registerService(ScreenArgumentsFactory.class, argumentsFactory, new Hashtable<String, ScreenArgumentsFactory>());

            DefaultTransformSvgService transformSvg = new DefaultTransformSvgService();
            bundleContext.registerService(TransformSvgService.class, transformSvg, new Hashtable<String, TransformSvgService>());
        }
    }

    @Override
    public void stop(BundleContext bundleContext) throws Exception {
        LOG.info("com.melbevan.fdt.hmi.otx bundle stopped.");
        // Null when the bundle stops before the awaited service ever arrived.
        if (otxWebApplicationBootstrap != null) {
            otxWebApplicationBootstrap.unregister();
        }
    }

}
