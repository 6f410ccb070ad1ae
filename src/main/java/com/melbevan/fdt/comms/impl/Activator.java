/*
 * Starts the comms bundle asynchronously. startBundle asks the initializer to wait for a
 * CommandInvoker and a NodeInfoService, and the callback builds the helpers and registers the
 * Comms service only after both are available. The invoker is shared by the resource helper, the
 * tester-present setup and the default comms helper, which are created in that order before
 * registration.
 */
package com.melbevan.fdt.comms.impl;

import com.melbevan.fdt.comms.Comms;
import com.melbevan.fdt.comms.impl.helper.DefaultCommsHelper;
import com.melbevan.fdt.comms.impl.helper.ResourceHelper;
import com.melbevan.fdt.comms.services.TesterPresentService;
import com.melbevan.otx.api.complextool.NodeInfoService;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.osgi.utils.async.AsyncBundleActivator;
import com.melbevan.otx.osgi.utils.async.Initializer;
import com.melbevan.otx.osgi.utils.async.ServiceWaitCallback;

import java.util.Hashtable;
import java.util.Map;

import org.osgi.framework.BundleContext;

public class Activator extends AsyncBundleActivator {

    @Override
    public void startBundle(BundleContext context, Initializer initializer) throws Exception {
        initializer.waitForServices(
                new ServiceWaitCallbackImpl(),
                new Class[]{CommandInvoker.class, NodeInfoService.class}
        );
    }

    private static final class ServiceWaitCallbackImpl implements ServiceWaitCallback {
        @Override
        public void servicesAvailable(Map<Class, Object> services, BundleContext context)
                throws Exception {
            CommandInvoker invoker = (CommandInvoker) services.get(CommandInvoker.class);
            ResourceHelper resourceHelper = new ResourceHelper(invoker);

            NodeInfoService nodeInfoService = (NodeInfoService) services.get(NodeInfoService.class);
            // This runs before the Comms service is registered, so tester-present setup already
            // exists when any client can obtain Comms.
            TesterPresentService.createInstance(nodeInfoService, invoker);


            DefaultCommsHelper commsHelper = new DefaultCommsHelper(resourceHelper,
                    nodeInfoService, invoker);

            // The service is registered with empty properties, so no ranking or filter keys are
            // set.
            context.registerService(Comms.class, new DefaultComms(commsHelper),
                    new Hashtable<String, String>());
        }
    }

}
