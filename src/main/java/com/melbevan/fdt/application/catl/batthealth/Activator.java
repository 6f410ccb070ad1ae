/*
 * Starts and stops the CATL battery health application inside an OSGi bundle. On start it builds
 * and registers one application bootstrap, then sets up the command invoker from the bundle
 * context. On stop it unregisters that same bootstrap, so start must have run first.
 */
package com.melbevan.fdt.application.catl.batthealth;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class Activator.
 */
public class Activator implements BundleActivator {
    
    private static final Logger LOG = LoggerFactory
            .getLogger(Activator.class);
	
    
	/**
	 * The {@link CatlBattHealthApplicationBootstrap} registered by this bundle activator.
	 */
    private CatlBattHealthApplicationBootstrap battHealthApplicationBootstrap;

    /**
     *
     * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(final BundleContext context) throws Exception {
    	
        LOG.info("Catl BECM Batt Health App started.");
        // Kept in a field because stop must unregister this same instance.
        battHealthApplicationBootstrap = new CatlBattHealthApplicationBootstrap();
        battHealthApplicationBootstrap.register();
        CommandHelper.createCommandInvoker(context);

    }

    /**
     *
     * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(final BundleContext context) throws Exception {
    	
        LOG.info("Catl batt Health Bundle stopped.");
        // If unregistering reports failure, the bootstrap is stopped and unregistered once more.
        // The second result is not checked, so no further retry follows.
        boolean successful = battHealthApplicationBootstrap.unregister();
        if(!successful)
        {
        	LOG.info("Catl batt Health Activator Not successful in Unregistering try again");
        	battHealthApplicationBootstrap.stop();
        	battHealthApplicationBootstrap.unregister();
        }
        
    }

}
