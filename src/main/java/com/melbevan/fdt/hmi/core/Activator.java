/*
 * Starts the bundle asynchronously. The start hook only asks the initializer to call back once
 * CommandInvoker and Notifier services exist. That callback then hands the invoker to
 * CommandHelper and publishes default unit-change and tool-change services in the OSGi registry.
 * Nothing is registered until the callback runs, so users of either service must cope with its
 * late arrival.
 */
package com.melbevan.fdt.hmi.core;

import com.melbevan.fdt.hmi.core.batonmanager.service.DefaultToolChangeService;
import com.melbevan.fdt.hmi.core.batonmanager.service.ToolChangeService;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.units.service.DefaultUnitChangeService;
import com.melbevan.fdt.hmi.core.units.service.UnitChangeService;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.osgi.utils.async.AsyncBundleActivator;
import com.melbevan.otx.osgi.utils.async.Initializer;
import com.melbevan.otx.osgi.utils.async.ServiceWaitCallback;
import com.melbevan.otx.services.notifier.Notifier;

import java.util.Hashtable;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link org.osgi.framework.BundleActivator} implementation for starting the HMI Core bundle.
 */
public class Activator extends AsyncBundleActivator {
    
    private static final transient Logger LOG = LoggerFactory.getLogger(Activator.class);

    
    @Override
    public void startBundle(final BundleContext context, final Initializer initializer) throws Exception {
        // Returns at once; the real start-up work runs later in ServiceWaitCallbackImpl, which
        // reads the services from a map keyed by class.
        initializer.waitForServices(new ServiceWaitCallbackImpl(), CommandInvoker.class, Notifier.class);
    }
    


    private static final class ServiceWaitCallbackImpl implements ServiceWaitCallback {
        
        @Override
        public void servicesAvailable(final Map<Class, Object> services, final BundleContext context) throws Exception {

            LOG.info("{}: start", Activator.class.getName());
            
            final CommandInvoker cmdInvoker = (CommandInvoker) services.get(CommandInvoker.class);
            // CommandHelper is initialized before either service is registered, so code reached
            // through those services can already use the invoker.
            CommandHelper.initialize(cmdInvoker);
            
            //register unit change service
            final DefaultUnitChangeService unitChangeService = new DefaultUnitChangeService();
            // Registered under the interface type with an empty property table, so lookups match
            // on UnitChangeService alone. The registration handle is not kept; the framework drops
            // the registration when the bundle stops.
            context.registerService(UnitChangeService.class, unitChangeService, new Hashtable<>());
            
            //register tool change service
            final DefaultToolChangeService toolChangeService = new DefaultToolChangeService();
            context.registerService(ToolChangeService.class, toolChangeService, new Hashtable<>());
        }
        
     
    }

}
