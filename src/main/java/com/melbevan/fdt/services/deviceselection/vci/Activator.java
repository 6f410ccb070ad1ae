package com.melbevan.fdt.services.deviceselection.vci;

import com.melbevan.fdt.hmi.host.commands.GetVCIDeviceObjectCommandReceiver;
import com.melbevan.fdt.services.deviceselection.commands.DeviceListCommand;
import com.melbevan.fdt.services.deviceselection.vcmii.VCIDeviceObjectHelper;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.osgi.utils.async.AsyncBundleActivator;
import com.melbevan.otx.osgi.utils.async.Initializer;
import com.melbevan.otx.osgi.utils.async.ServiceWaitCallback;

import java.util.Map;

import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activator
 * Bundle activator for the VCI device selection service. Extends the AsyncBundleActivator so
 * the bundle starts once its required services are available.
 */
public class Activator extends AsyncBundleActivator
{

    private final static transient Logger LOG = LoggerFactory.getLogger(Activator.class);

    private VciDeviceSelection selector;

    private VCIDeviceObjectHelper helper;

    private CommandInvoker commandInvoker;

    @Override
    public void startBundle(final BundleContext bundleContext, final Initializer initializer)
        throws Exception
    {
        // Initializer waits for dependant services to be available before starting this bundle
        initializer.waitForServices(new ServiceWaitCallbackImpl(),
            new Class[]{CommandInvoker.class});
    }

    /**
     * Service readiness callback that gets called once all required services for this bundle is
     * detected as active by the initializer.
     */
    private final class ServiceWaitCallbackImpl implements ServiceWaitCallback
    {
        @Override
        public void servicesAvailable(final Map<Class, Object> services, final
        BundleContext bundleContext)
            throws Exception
        {

            LOG.info("{}: start", Activator.class.getName());

            commandInvoker = (CommandInvoker) services.get(CommandInvoker.class);

            // The constructor hands the invoker to VcmiiDeviceSelection statically, so it must run
            // before any preference lookup goes through that class.
            selector = new VciDeviceSelection(commandInvoker);
            commandInvoker.registerReceiver(DeviceListCommand.class, selector);

            helper = new VCIDeviceObjectHelper(commandInvoker);
            commandInvoker.registerReceiver(GetVCIDeviceObjectCommandReceiver.class, helper);
        }
    }

    @Override public void stop(final BundleContext bundleContext)
        throws Exception
    {
        LOG.info("{}: stop", Activator.class.getName());
        // selector is assigned only in the services callback, so a null selector here means no
        // receivers were registered and commandInvoker may still be unset.
        if (selector != null)
        {
            // Stops the active VCI selector before its receivers are removed.
            selector.disconnect();
            commandInvoker.deregisterReceiver(DeviceListCommand.class);
            commandInvoker.deregisterReceiver(GetVCIDeviceObjectCommandReceiver.class);
        }
    }
}
