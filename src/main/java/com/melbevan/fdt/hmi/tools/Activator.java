/*
 * Starts the bundle asynchronously. startBundle only hands a callback to the initializer. The
 * callback registers two services once the initializer reports the awaited services as available:
 * a file manager popup launcher as the file manager command receiver, and a default load playback
 * service. Stopping the bundle only logs.
 */
package com.melbevan.fdt.hmi.tools;

import com.melbevan.fdt.hmi.host.commands.FileManagerCommandReceiver;
import com.melbevan.fdt.hmi.tools.commands.FileManagerPopupLauncher;
import com.melbevan.fdt.hmi.tools.common.playbackservice.DefaultLoadPlaybackService;
import com.melbevan.fdt.hmi.tools.common.playbackservice.LoadPlaybackService;
import com.melbevan.otx.osgi.utils.async.AsyncBundleActivator;
import com.melbevan.otx.osgi.utils.async.Initializer;
import com.melbevan.otx.osgi.utils.async.ServiceWaitCallback;

import java.util.Hashtable;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The implementation of {@link org.osgi.framework.BundleActivator}.
 */
public class Activator extends AsyncBundleActivator {

	private static final transient Logger LOG = LoggerFactory.getLogger(Activator.class);

	@Override
	public void startBundle(BundleContext context, Initializer initializer) throws Exception {

		// Nothing is registered here. Registration is deferred until the initializer invokes the
		// callback, so other bundles see these services only after that point.
		initializer.waitForServices(new ServiceWaitCallbackImpl());
	}

	private static final class ServiceWaitCallbackImpl implements ServiceWaitCallback {

		@Override
		public void servicesAvailable(Map<Class, Object> services, BundleContext context) throws Exception {

			LOG.info("{}: start", Activator.class.getName());

			// The empty Hashtable means the service carries no properties that consumers could
			// filter on.
			context.registerService(FileManagerCommandReceiver.class, new FileManagerPopupLauncher(),
					new Hashtable<>());

			context.registerService(LoadPlaybackService.class, new DefaultLoadPlaybackService(), new Hashtable<>());

		}
	}

	@Override
	public void stop(BundleContext context) throws Exception {
        LOG.info("{}: stop", Activator.class.getName());
	}
}
