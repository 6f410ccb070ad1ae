/*
 * Starts the host bundle in two stages: startBundle only asks the initializer to wait for a
 * CommandInvoker and a ServiceManager, and the real start-up work runs later in
 * ServiceWaitCallbackImpl once both are available. That callback registers the host's service
 * implementations with the OSGi bundle context, each with an empty property table. The VIN service
 * is the exception: it is registered by sending a RegisterConfigurableService command through the
 * invoker. stop does no cleanup and only logs.
 */
package com.melbevan.fdt.hmi.host;

import com.melbevan.etis.runtime.services.sync.fastdownloader.FastDownloaderActionService;
import com.melbevan.fdt.hmi.core.commands.RemoteDiagMessagePopupCommandReceiver;
import com.melbevan.fdt.hmi.host.moduletoolbox.DefaultWebAppToolboxService;
import com.melbevan.fdt.hmi.host.remotediag.RemoteDiagPopupService;
import com.melbevan.fdt.hmi.host.vincheck.VinServiceImpl;
import com.melbevan.fdt.hmi.host.web.LoginScreenBinder;
import com.melbevan.fdt.hmi.host.web.LoginScreenServiceImpl;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.osgi.utils.async.AsyncBundleActivator;
import com.melbevan.otx.osgi.utils.async.Initializer;
import com.melbevan.otx.osgi.utils.async.ServiceWaitCallback;
import com.melbevan.otx.services.manager.ServiceManager;
import com.melbevan.otx.services.manager.command.RegisterConfigurableService;
import com.melbevan.otx.services.token.management.SERMITokenManagementService;
import com.melbevan.otx.services.user.UserActionService;
import com.melbevan.otx.services.vehicle.VinService;
import com.melbevan.otx.services.web.LoginScreenService;
import com.melbevan.otx.services.web.WebAppComplexToolService;
import com.melbevan.otx.services.web.WebAppToolboxService;

import java.util.Hashtable;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Activator extends AsyncBundleActivator
{
    private final static transient Logger LOG = LoggerFactory.getLogger(Activator.class);

    @Override
    public void startBundle(BundleContext bundleContext, Initializer initializer) throws Exception
    {
        // The callback receives the resolved services in a map keyed by class. It reads only the
        // CommandInvoker from that map; ServiceManager is named here only in this wait list.
        initializer.waitForServices(new ServiceWaitCallbackImpl(),
                new Class[] {
                    CommandInvoker.class,
                    ServiceManager.class
                }
        );
    }

    /**
     * Registrations made in the callback are not unregistered here.
     */
    public void stop(BundleContext bundleContext) throws Exception
    {
        LOG.info("{}: stop", Activator.class.getName());
    }

    /**
     * Static nested class, so it keeps no reference to an Activator instance; everything it needs
     * comes from the map and the context passed to servicesAvailable.
     */
    private static final class ServiceWaitCallbackImpl implements ServiceWaitCallback
    {
        public void servicesAvailable(Map<Class, Object> services, BundleContext bundleContext) throws Exception
        {
            LOG.info("{}: start", Activator.class.getName());

            // The cast relies on the map holding the instance registered under
            // CommandInvoker.class, which is one of the classes waited for in startBundle.
            CommandInvoker invoker = (CommandInvoker)services.get(CommandInvoker.class);

            bundleContext.registerService(WebAppToolboxService.class, new DefaultWebAppToolboxService(), new Hashtable<String, String>());
            bundleContext.registerService(UserActionService.class, new UserActionServiceImpl(), new Hashtable<String, String>());
            bundleContext.registerService(WebAppComplexToolService.class, new WebAppComplexToolServiceImpl(), new Hashtable<String, String>());
            bundleContext.registerService(FastDownloaderActionService.class, new FastDownloaderActionServiceImpl(), new Hashtable<String, String>());
            
            // One instance is registered under both LoginScreenBinder and LoginScreenService, so
            // callers of either interface share the same object and its state.
            final LoginScreenServiceImpl loginScreenService = new LoginScreenServiceImpl();
            bundleContext.registerService(LoginScreenBinder.class, loginScreenService, new Hashtable<String, String>());
            bundleContext.registerService(LoginScreenService.class, loginScreenService, new Hashtable<String, String>());
            bundleContext.registerService(SERMITokenManagementService.class, new SERMITokenManagementServiceImpl(), new Hashtable<String, String>());
            bundleContext.registerService(RemoteDiagMessagePopupCommandReceiver.class, new RemoteDiagPopupService(), new Hashtable<String, String>());

            // The singleton VIN implementation and the value 2 go into a command object instead of
            // a registerService call, so this registration happens only when the invoker runs the
            // command.
            RegisterConfigurableService registerVinService = new RegisterConfigurableService(VinService.class, VinServiceImpl.getInstance(), 2);
            invoker.invoke(registerVinService);
        }
    }
}
