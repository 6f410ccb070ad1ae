/*
 * On bundle start, hands the async initializer a callback that only logs a start message once
 * services are reported available; on stop, logs a stop message. Nothing else is set up or
 * released.
 */
package com.melbevan.fdt.hmi.turbovane.charger;

import com.melbevan.otx.osgi.utils.async.AsyncBundleActivator;
import com.melbevan.otx.osgi.utils.async.Initializer;
import com.melbevan.otx.osgi.utils.async.ServiceWaitCallback;

import java.util.Map;

import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activator class for the bundle
 */
public class Activator extends AsyncBundleActivator
{

    private static final transient Logger LOG =
            LoggerFactory.getLogger(Activator.class);


    @Override
    public void startBundle(final BundleContext bundleContext, final
    Initializer initializer) throws Exception
    {
        initializer.waitForServices(new ServiceWaitCallbackImpl());
    }


    /**
     * Ignores the supplied services map and context. Its only effect is the start log line, so any
     * service wiring would belong in servicesAvailable.
     */
    private static final class ServiceWaitCallbackImpl implements
            ServiceWaitCallback
    {

        @Override
        public void servicesAvailable(final Map<Class, Object> services,
                                      final BundleContext context) throws
                Exception
        {
            LOG.info("{}: start", Activator.class.getName());
        }
    }

    @Override
    public void stop(final BundleContext context) throws Exception
    {
        LOG.info("{}: stop", Activator.class.getName());
    }
}
