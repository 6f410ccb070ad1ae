/*
 * OSGi bundle activator for the ultrasonic crack test. On start it creates and registers the
 * application bootstrap, then sets up a command invoker for the bundle context. On stop it
 * unregisters the bootstrap; if that reports failure, it stops the bootstrap and unregisters once
 * more.
 */
package com.melbevan.fdt.application.ultrasonic.cracktest;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Activator implements BundleActivator
{

    private static final transient Logger LOG = LoggerFactory.getLogger(Activator.class);
    @SuppressWarnings("all")
    private UltrasonicApplicationBootstrap ultrasonicApplicationBootstrap;

    @Override
    public void start(BundleContext context) throws Exception
    {
        LOG.info("ultrasonic Crack Test Health App started.");
        ultrasonicApplicationBootstrap = new UltrasonicApplicationBootstrap();
        ultrasonicApplicationBootstrap.register();

        CommandHelper.createCommandInvoker(context);

    }

    @Override
    public void stop(BundleContext context) throws Exception
    {
        LOG.info("ultrasonic Bundle stopped.");
        // start must have run first, since this dereferences the bootstrap field that start
        // assigns.
        boolean successful = ultrasonicApplicationBootstrap.unregister();
        if (!successful)
        {
            LOG.info("ultrasonic Activator Not successful in Unregistering try again");
            ultrasonicApplicationBootstrap.stop();
            ultrasonicApplicationBootstrap.unregister();
        }
    }

}
