/*
 * Starts the bundle asynchronously and, once a ServiceManager is available, registers HMI-backed
 * implementations of the screen, dialog and common-dialog provider interfaces with it. startBundle
 * only requests the wait. The registrations happen later, in the callback, so none of the three
 * providers exists until the ServiceManager appears.
 */
package com.melbevan.fdt.hmi.services;

import com.melbevan.otx.osgi.utils.async.AsyncBundleActivator;
import com.melbevan.otx.osgi.utils.async.Initializer;
import com.melbevan.otx.osgi.utils.async.ServiceWaitCallback;
import com.melbevan.otx.services.manager.ServiceManager;
import com.melbevan.otx.services.ui.CommonDialogsProvider;
import com.melbevan.otx.services.ui.DialogProvider;
import com.melbevan.otx.services.ui.ScreenProvider;

import java.util.Map;

import org.osgi.framework.BundleContext;

public class Activator extends AsyncBundleActivator {

    @Override
    public void startBundle(BundleContext bundleContext, Initializer initializer) throws Exception {
        // The array lists every service the callback needs. servicesAvailable reads ServiceManager
        // from the map it receives, so any service added here must also be read there.
        initializer.waitForServices(new ServiceWaitCallbackImpl(), new Class[]{ServiceManager.class});
    }

    /**
     * A static nested class keeps no reference to the activator and holds no state between calls.
     */
    private static final class ServiceWaitCallbackImpl implements ServiceWaitCallback {
        @Override
        public void servicesAvailable(Map<Class, Object> services, BundleContext context) throws Exception {
            // The map is keyed by the Class object itself, the same one requested in startBundle.
            ServiceManager serviceManager = (ServiceManager) services.get(ServiceManager.class);
            // Each provider interface gets its own new instance, and all three registrations pass
            // the same third argument.
            serviceManager.registerConfigurableService(ScreenProvider.class, new HmiScreenProvider(),
                    2);
            serviceManager.registerConfigurableService(DialogProvider.class, new HmiDialogProvider(),
                    2);
            serviceManager.registerConfigurableService(CommonDialogsProvider.class, new HmiCommonDialogProvider(),
                    2);
        }
    }
}
