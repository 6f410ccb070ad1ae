/*
 * The constructor sets the vehicle-data property, starts a BackendServer and publishes its
 * location, then registers on one invoker the device connection, security and session services
 * plus proxies for SystemInformation and VehicleService. It also installs a proxy bundle context
 * that hands out the bench's processor. The static set, get and call helpers reach private fields
 * and methods of the tools by reflection. stop ends the server only, so the system properties and
 * ServiceHelper's context stay until the next bench overwrites them.
 */
package com.melbevan.fdt.application.batthealth;

import com.melbevan.dsp.domain.application.services.ServiceProcessorImpl;
import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.VirtualNetwork;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.etis.vehicle.beans.Vehicle;
import com.melbevan.etis.vehicle.beans.Vin;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.command.invoker.DefaultCommandInvoker;
import com.melbevan.otx.services.deviceconnection.DeviceConnectionService;
import com.melbevan.otx.services.deviceconnection.dflt.DefaultDeviceConnectionService;
import com.melbevan.otx.services.notifier.DefaultNotifier;
import com.melbevan.otx.services.security.DefaultSecurityService;
import com.melbevan.otx.services.security.SecurityService;
import com.melbevan.otx.services.session.DefaultSessionService;
import com.melbevan.otx.services.session.SessionService;
import com.melbevan.otx.services.system.SystemInformation;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vci.VCIService;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.VehicleService;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import simulation.server.BackendServer;

/**
 * Joins the battery tools to the stand-ins as the running program does: the simulated vehicle
 * (stubs/vehicle-data/battery-vehicle.json) through the device connection service, the back-end
 * stand-in for the security keys and the session's auxiliary data, the selected vehicle, an
 * installation folder and the vehicle services.
 */
public final class BatteryBench {

    /**
     * The VIN the VehicleService proxy reports; tests also select it through a
     * DefaultVehicleService.
     */
    public static final String VIN = "3FMTK3SU0MMA00001";

    public final DefaultCommandInvoker invoker = new DefaultCommandInvoker(null);

    /**
     * Field initialisers run before the constructor body, so the processor is bound to the invoker
     * before any receiver is registered on it.
     */
    public final ServiceProcessor processor = new ServiceProcessorImpl(invoker);

    private final BackendServer backend;

    public BatteryBench() throws IOException {
        System.setProperty("fdt.vehicle.data", "stubs/vehicle-data/battery-vehicle.json");
        backend = new BackendServer(new File("stubs/server-data/example-backend.json"), 0);
        backend.start();
        SystemProperties.setProperty(SystemPropertyType.FORD_FDSP_LOCATION, backend.getLocation());
        DefaultDeviceConnectionService devices = new DefaultDeviceConnectionService(invoker, new DefaultNotifier());
        invoker.registerReceiver(DeviceConnectionService.class, devices);
        invoker.registerReceiver(VCIService.class, devices);
        invoker.registerReceiver(SecurityService.class, new DefaultSecurityService());
        invoker.registerReceiver(SessionService.class, new DefaultSessionService());
        String installation = Files.createTempDirectory("batthealth").toString();
        // Only getInstallationDirectory answers, with a new temporary folder for each bench; every
        // other method returns null.
        invoker.registerReceiver(SystemInformation.class, Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SystemInformation.class},
                (p, m, a) -> "getInstallationDirectory".equals(m.getName()) ? installation : null));
        // getVehicleData returns this vehicle, built from the VIN alone; all other VehicleService
        // calls return null.
        VehicleData vehicle = new VehicleData(new Vehicle(new Vin(VIN)));
        invoker.registerReceiver(VehicleService.class, Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {VehicleService.class}, (p, m, a) -> "getVehicleData".equals(m.getName()) ? vehicle : null));
        CommandHelper.initialize(invoker);
        ServiceReference<?> reference = (ServiceReference<?>) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ServiceReference.class}, (p, m, a) -> null);
        // Unlike a lookup that checks the class name, any getServiceReference call here gets the
        // null-answering reference, and getService always yields the processor.
        ServiceHelper.setBundleContext((BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {BundleContext.class}, (p, m, a) -> "getServiceReference".equals(m.getName())
                        ? reference : "getService".equals(m.getName()) ? processor : null));
        // Updates the VirtualNetwork singleton's entry for node 0x7E4 on HS, the node the battery
        // tests address through BaseModule.
        VirtualNetwork.getInstance().updateModule(0x7E4, VehicleNetwork.HS, true);
    }

    public void stop() {
        backend.stop();
    }

    /** Sets a private field of the tool, as its own configuration step would. */
    public static void set(Object target, String name, Object value) throws ReflectiveOperationException {
        // getDeclaredField looks only at the target's runtime class, so a field inherited from a
        // superclass raises NoSuchFieldException.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    public static Object get(Object target, String name) throws ReflectiveOperationException {
        // Same lookup rule as set: only fields declared on the target's own class are found.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** Runs a private step of the tool's procedure. */
    public static Object call(Object target, String name, Object... args) throws ReflectiveOperationException {
        // The first declared method with that name and parameter count is invoked; among overloads
        // with equal counts, the pick follows getDeclaredMethods order, which is unspecified.
        // Boxed arguments are unboxed for primitive parameters, and an exception from the method
        // arrives wrapped in InvocationTargetException.
        for (Method method : target.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(target, args);
            }
        }
        // This is also thrown when the name exists only with another parameter count, or only in a
        // superclass.
        throw new NoSuchMethodException(name);
    }
}
