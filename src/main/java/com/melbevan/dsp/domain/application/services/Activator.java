/*
 * Publishes the diagnostic services when the bundle starts. The bundle context goes to
 * ServiceHelper at once. Once a CommandInvoker service is available, one ServiceProcessorImpl and
 * one DspCommsServiceImpl are registered, both built on that invoker. Stopping only logs.
 */
package com.melbevan.dsp.domain.application.services;

import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.services.DspCommsService;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.osgi.utils.async.AsyncBundleActivator;
import com.melbevan.otx.osgi.utils.async.Initializer;

import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers the diagnostic {@link ServiceProcessor} once the command invoker is available.
 */
public class Activator extends AsyncBundleActivator {

    private static final Logger LOG = LoggerFactory.getLogger(Activator.class);

    @Override
    public void startBundle(BundleContext context, Initializer initializer) throws Exception {
        // Stored before the wait, so it is set even while the invoker is still missing.
        ServiceHelper.setBundleContext(context);
        initializer.waitForServices((services, bundleContext) -> {
            LOG.info("{}: start", Activator.class.getName());
            CommandInvoker invoker = (CommandInvoker) services.get(CommandInvoker.class);
            // ServiceProcessorImpl's constructor makes this instance the singleton that
            // DspCommsServiceImpl.getSelftestService later returns.
            bundleContext.registerService(ServiceProcessor.class, new ServiceProcessorImpl(invoker), null);
            bundleContext.registerService(DspCommsService.class, new DspCommsServiceImpl(invoker), null);
        }, CommandInvoker.class);
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        LOG.info("{}: stop", Activator.class.getName());
    }
}
