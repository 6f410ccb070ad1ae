/*
 * Starts and stops the Relative Compression bundle under OSGi. start registers a new application
 * bootstrap and creates the command invoker, and stop unregisters that same bootstrap.
 */
package com.melbevan.fdt.application.relativecompression;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activator for the Relative Compression bundle.
 *
 */
public class Activator implements BundleActivator {

    private static final Logger LOG = LoggerFactory.getLogger(Activator.class);
	/**
	 * Set in start and used in stop, so stop relies on start having run first.
	 */
	private RelativeCompressionApplicationBootstrap rcApplicationBootstrap;

	@Override
	public void start(BundleContext bundleContext) {
		rcApplicationBootstrap = new RelativeCompressionApplicationBootstrap();
		rcApplicationBootstrap.register();
                //create Command Invoker at startup
		CommandHelper.createCommandInvoker(bundleContext);
        }	 
	@Override
	public void stop(BundleContext bundleContext) {
            LOG.info("RC Bundle stopped.");
            boolean successful= rcApplicationBootstrap.unregister();
            
            // When the first unregister reports failure, the bootstrap is stopped and then
            // unregistered once more; the result of the second attempt is not checked.
            if(!successful){
              LOG.info("RC Activator Not successful in Unregistering try again");
              rcApplicationBootstrap.stop();
              rcApplicationBootstrap.unregister();
            }
	}	
}
