/*
 * Bundle activator that defers start-up until the CommandInvoker and ServiceManager services are
 * registered, then only logs the start; stopping the bundle also only logs.
 */
package com.melbevan.fdt.hmi.allclutch.anomaly.detection.test;

import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.osgi.utils.async.AsyncBundleActivator;
import com.melbevan.otx.osgi.utils.async.Initializer;
import com.melbevan.otx.osgi.utils.async.ServiceWaitCallback;
import com.melbevan.otx.services.manager.ServiceManager;

import java.util.Map;

import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OSGi <code>Bundle</code> activator for AllClutchAnomalyDetectionTest bundle.
 *
 *
 */
public class Activator extends AsyncBundleActivator {
	private static final transient Logger LOG=LoggerFactory.getLogger(Activator.class);

		/**
		 * {@inheritDoc}
		 */
	@Override
	public void startBundle(BundleContext bundleContext, Initializer initializer) throws Exception {
		// The callback is run by the asynchronous initializer once both listed service classes are
		// available, so startBundle returns without blocking on them.
		initializer.waitForServices(new ServiceWaitCallbackImpl(), new Class[] {CommandInvoker.class, ServiceManager.class});
	}

	private static final class ServiceWaitCallbackImpl implements ServiceWaitCallback {

		@Override
		public void servicesAvailable(Map<Class, Object> services, BundleContext context) throws Exception {
			// The services map and context are not used; reaching this line only records that both
			// services became available.
			LOG.info("{}: start", Activator.class.getName());
		}
	}

	@Override
	public void stop(BundleContext bundlecontext) throws Exception {
		LOG.info("{}: stop", Activator.class.getName());
	}


}
