/*
 * Bundle activator that waits until the command invoker and the notifier are both available, then
 * builds one DefaultDeviceConnectionService. It registers that service as the receiver for both
 * DeviceConnectionService and VCIService. With a DefaultNotifier it also registers the service's
 * USB status and battery voltage readers as periodic sources. On stop it deregisters both
 * receivers, skipping that when the services never arrived.
 */
package com.melbevan.otx.services.deviceconnection.dflt;

import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.osgi.utils.async.AsyncBundleActivator;
import com.melbevan.otx.osgi.utils.async.Initializer;
import com.melbevan.otx.services.deviceconnection.DeviceConnectionService;
import com.melbevan.otx.services.notifier.DefaultNotifier;
import com.melbevan.otx.services.notifier.Notifier;
import com.melbevan.otx.services.notifier.PeriodicNotificationType;
import com.melbevan.otx.services.vci.VCIService;

import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers the device connection and VCI command receivers, and the USB status and battery
 * voltage readings the notifier polls, once the command invoker and the notifier are available.
 */
public class Activator extends AsyncBundleActivator {

    private static final Logger LOG = LoggerFactory.getLogger(Activator.class);

    /**
     * Set only inside the waitForServices callback; it stays null if the bundle stops before both
     * services appear, which is why stop checks it.
     */
    private CommandInvoker commandInvoker;

    @Override
    public void startBundle(BundleContext context, Initializer initializer) throws Exception {
        initializer.waitForServices((services, bundleContext) -> {
            LOG.info("{}: start", Activator.class.getName());
            commandInvoker = (CommandInvoker) services.get(CommandInvoker.class);
            Notifier notifier = (Notifier) services.get(Notifier.class);
            // The same instance backs both receiver registrations, so state such as the open
            // connection and the battery pause flag is shared by both command families.
            DefaultDeviceConnectionService service = new DefaultDeviceConnectionService(commandInvoker, notifier);
            commandInvoker.registerReceiver(DeviceConnectionService.class, service);
            commandInvoker.registerReceiver(VCIService.class, service);
            // Periodic sources need the DefaultNotifier API; with any other Notifier the service
            // still pushes its notifications but nothing polls it.
            if (notifier instanceof DefaultNotifier) {
                ((DefaultNotifier) notifier).registerPeriodicSource(PeriodicNotificationType.J2534_USB_CONNECTION_STATUS,
                        service::getUsbDeviceConnectionStatus);
                ((DefaultNotifier) notifier).registerPeriodicSource(PeriodicNotificationType.VEHICLE_BATTERY_VOLTAGE,
                        service::readBatteryVoltage);
            }
        }, CommandInvoker.class, Notifier.class);
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        LOG.info("{}: stop", Activator.class.getName());
        if (commandInvoker != null) {
            commandInvoker.deregisterReceiver(DeviceConnectionService.class);
            commandInvoker.deregisterReceiver(VCIService.class);
        }
    }
}
