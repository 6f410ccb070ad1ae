package com.melbevan.otx.osgi.utils.async;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Bundle activator whose start hands the bundle an {@link Initializer}, so the bundle can finish
 * starting once the services it needs are registered, without blocking the framework.
 */
public abstract class AsyncBundleActivator implements BundleActivator {

    @Override
    public void start(BundleContext context) throws Exception {
        startBundle(context, new Initializer(context));
    }

    /**
     * Starts the bundle; services it depends on are awaited through the initializer.
     */
    public abstract void startBundle(BundleContext context, Initializer initializer) throws Exception;

    @Override
    public void stop(BundleContext context) throws Exception {
    }
}
