/*
 * Starts the bundle by waiting for a CommandInvoker service, and only once that service is
 * available builds the VcmiiDeviceManager, which registers itself as a command receiver on the
 * invoker. When the bundle stops, the manager is shut down if one was built.
 */
package com.melbevan.fdt.services.vcmii.dflt;

import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.osgi.utils.async.AsyncBundleActivator;
import com.melbevan.otx.osgi.utils.async.Initializer;
import com.melbevan.otx.osgi.utils.async.ServiceWaitCallback;

import java.util.Map;

import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Activator extends AsyncBundleActivator {

	private static final transient Logger LOG = LoggerFactory
			.getLogger(Activator.class);

	/**
	 * Stays null until servicesAvailable runs, so stop() must check it before calling
	 * stopDeviceManager.
	 */
	private VcmiiDeviceManager vcmiiDevMan = null;

	@Override

	public void startBundle(BundleContext context, Initializer initializer)
			throws Exception {

		initializer.waitForServices(new ServiceWaitCallbackImpl(),
				new Class[] { CommandInvoker.class });

	}

	private final class ServiceWaitCallbackImpl implements ServiceWaitCallback

	{

		@Override
		public void servicesAvailable(Map<Class, Object> services,
				BundleContext context) throws Exception {

			LOG.info("{}: start", Activator.class.getName());
			CommandInvoker commandInvoker = (CommandInvoker) services
					.get(CommandInvoker.class);

			vcmiiDevMan = new VcmiiDeviceManager(commandInvoker);
		}

	}

	@Override
	public void stop(BundleContext context) throws Exception {
		LOG.info("{}: stop", Activator.class.getName());
		if (vcmiiDevMan != null) {
			vcmiiDevMan.stopDeviceManager();
		}

	}

}
