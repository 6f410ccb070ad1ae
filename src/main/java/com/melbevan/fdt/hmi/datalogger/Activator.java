/*
 * Starts and stops the bundle through the asynchronous activator base class: startBundle hands the
 * initializer a callback, and the initializer calls servicesAvailable once the services it waits
 * for are ready. That callback only logs the start. Neither path registers or holds any state, and
 * stop only logs.
 */
package com.melbevan.fdt.hmi.datalogger;

import com.melbevan.otx.osgi.utils.async.AsyncBundleActivator;
import com.melbevan.otx.osgi.utils.async.Initializer;
import com.melbevan.otx.osgi.utils.async.ServiceWaitCallback;

import java.util.Map;

import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Activator extends AsyncBundleActivator {
  
  private static final transient Logger LOG = LoggerFactory.getLogger(Activator.class);
  
  @Override
  public void startBundle(final BundleContext pContext, final Initializer pInitializer) throws Exception {
    pInitializer.waitForServices(new ServiceWaitCallbackImpl());
  }
  
  private static final class ServiceWaitCallbackImpl implements ServiceWaitCallback {
    @Override
    public void servicesAvailable(final Map<Class, Object> pTrackedServices, final BundleContext pContext)
        throws Exception {
      LOG.info("{}: start", Activator.class.getName());
    }
  }

  @Override
  public void stop(BundleContext context) throws Exception {
    LOG.info("{}: stop", Activator.class.getName());
  }
}
