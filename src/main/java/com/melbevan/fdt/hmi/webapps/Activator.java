/*
 * Defers publishing web content until the async activator's dependency wait completes: startBundle
 * hands a callback to the initializer, and once the awaited services are available the callback
 * registers a DefaultWebAppResourceService as a WebAppResourceService with empty properties.
 */
package com.melbevan.fdt.hmi.webapps;

import com.melbevan.otx.osgi.utils.async.AsyncBundleActivator;
import com.melbevan.otx.osgi.utils.async.Initializer;
import com.melbevan.otx.osgi.utils.async.ServiceWaitCallback;
import com.melbevan.otx.services.web.WebAppResourceService;

import java.util.Hashtable;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Activator extends AsyncBundleActivator {

    private static final transient Logger LOG = LoggerFactory.getLogger(Activator.class);

    @Override
    public void startBundle(BundleContext bundleContext, Initializer initializer) throws Exception {
        // Which services are awaited is decided by the initializer, not here.
        initializer.waitForServices(new ServiceWaitCallbackImpl());
    }

    @Override
    public void stop(BundleContext ctx) throws Exception {
    }

    /**
     * Service dependency callback has been satisfied, register the web app resource service
     */
    private static final class ServiceWaitCallbackImpl implements ServiceWaitCallback {

        /**
         * The map of available services is not read; registration uses the context passed in.
         */
        public void servicesAvailable(Map<Class, Object> map, BundleContext context) throws Exception {
            LOG.info("Registering WebAppResourceService...");

            // register
            context.registerService(WebAppResourceService.class, new DefaultWebAppResourceService(), new Hashtable<String, String>());
            LOG.info("WebAppResourceService registered!");
        }
    }

}
