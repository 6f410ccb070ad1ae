/*
 * Builds a command invoker with device connection, VCI and translation receivers, connects it to
 * the first installed VCI, and points ServiceHelper at a proxy bundle context that hands out one
 * ServiceProcessor bound to that invoker. The vehicle-data property is set before any service is
 * built, and the processor exists before the bundle context is installed.
 */
package com.melbevan.fdt.application;

import com.melbevan.dsp.domain.application.services.ServiceProcessorImpl;
import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.DefaultCommandInvoker;
import com.melbevan.otx.services.deviceconnection.DeviceConnectionService;
import com.melbevan.otx.services.deviceconnection.command.ConnectToVci;
import com.melbevan.otx.services.deviceconnection.dflt.DefaultDeviceConnectionService;
import com.melbevan.otx.services.i18n.DefaultI18nService;
import com.melbevan.otx.services.i18n.I18nService;
import com.melbevan.otx.services.notifier.DefaultNotifier;
import com.melbevan.otx.services.vci.VCIService;
import com.melbevan.otx.services.vci.command.GetInstalledVCIDevices;

import java.lang.reflect.Proxy;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Test helper: the platform services a tool reaches (command invoker, device connection to the
 * simulated VCI and vehicle of stubs/vehicle-data/example-vehicle.json, translations, and the
 * vehicle service processor as the OSGi service lookup gives it), connected.
 */
public final class SimulatedVehicleSession {

    private SimulatedVehicleSession() {
    }

    public static CommandInvoker connect() throws Exception {
        System.setProperty("fdt.vehicle.data", "stubs/vehicle-data/example-vehicle.json");
        CommandInvoker invoker = new DefaultCommandInvoker(null);
        DefaultDeviceConnectionService service = new DefaultDeviceConnectionService(invoker, new DefaultNotifier());
        // One DefaultDeviceConnectionService object answers both DeviceConnectionService and
        // VCIService commands.
        invoker.registerReceiver(DeviceConnectionService.class, service);
        invoker.registerReceiver(VCIService.class, service);
        invoker.registerReceiver(I18nService.class, new DefaultI18nService());
        CommandHelper.initialize(invoker);
        // Connects to the first device GetInstalledVCIDevices reports, so the connection depends
        // on at least one being installed.
        invoker.invoke(new ConnectToVci(invoker.invoke(new GetInstalledVCIDevices()).get(0), false));
        ServiceProcessor processor = new ServiceProcessorImpl(invoker);
        // Every method of this reference returns null; it serves only as the non-null value
        // getServiceReference hands back.
        ServiceReference<?> reference = (ServiceReference<?>) Proxy.newProxyInstance(
                ServiceReference.class.getClassLoader(), new Class<?>[] {ServiceReference.class}, (p, m, a) -> null);
        ServiceHelper.setBundleContext((BundleContext) Proxy.newProxyInstance(BundleContext.class.getClassLoader(),
                new Class<?>[] {BundleContext.class}, (p, method, args) -> {
                    if ("getServiceReference".equals(method.getName())) {
                        // Only a lookup by ServiceProcessor's class name gets the reference; any
                        // other name, or a Class argument (which never equals the String), gets
                        // null.
                        return ServiceProcessor.class.getName().equals(args[0]) ? reference : null;
                    }
                    // getService returns the one processor whatever reference it is given; every
                    // other BundleContext method returns null.
                    return "getService".equals(method.getName()) ? processor : null;
                }));
        return invoker;
    }
}
