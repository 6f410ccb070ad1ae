package com.melbevan.fdt.services.license.dflt;

import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.osgi.utils.async.AsyncBundleActivator;
import com.melbevan.otx.osgi.utils.async.Initializer;
import com.melbevan.otx.services.config.GlobalSettingsService;
import com.melbevan.otx.services.notifier.Notifier;

import org.osgi.framework.BundleContext;

public class Activator extends AsyncBundleActivator {
    // Guard counters shared with the rest of the class.
    public static int firstGuardSeed = 52;
    public static int firstGuardRemainder = 0;
    public static int firstGuardModulus = 2;
    public static int firstGuardIncrement = 1;
    public static int secondGuardSeed = 75;
    public static int secondGuardRemainder = 0;
    public static int secondGuardIncrement = 1;
    public static int secondGuardModulus = 2;

    public void startBundle(BundleContext context, Initializer initializer) {
        try {
            ServiceWaitCallbackImpl impl = new ServiceWaitCallbackImpl();
            // The array length must equal the number of service types filled in below; an unfilled
            // slot would be passed to waitForServices as null.
            Class[] cs = new Class[3];
            cs[0] = CommandInvoker.class;
            cs[1] = Notifier.class;
            cs[2] = GlobalSettingsService.class;
            // The callback is passed together with the service types it waits for, so a new
            // dependency needs its own slot above.
            initializer.waitForServices(impl, cs);
        } catch (Throwable thrown) {
            // Pass any exception on unchanged, checked or not.
            throw sneakyRethrow(thrown);
        }
    }

}
