/*
 * Holds what is needed to launch one complex tool application: the id, configuration, class loader
 * and application class. It publishes itself as an FdtApplicationBootstrap service. start creates
 * a new instance of the application class, runs it on a separate HmiThread and notifies listeners.
 * stop takes the current instance out, stops it and notifies listeners that it ended. The running
 * instance lives in a volatile field shared by caller threads and the worker thread, and
 * unregister stops the application before it removes the service registration.
 */
package com.melbevan.fdt.hmi.core.application.bootstrap;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.otx.services.manager.ServiceManagerFactory;
import com.melbevan.otx.services.manager.exception.ServiceManagerNotFoundException;

import java.util.Vector;

import org.osgi.framework.ServiceRegistration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FDT Application Bootstrap default implementation.
 */
public class FdtApplicationBootstrapDefaultImpl implements FdtApplicationBootstrap {

    private static final transient Logger LOG =
            LoggerFactory.getLogger(FdtApplicationBootstrapDefaultImpl.class);

    private String applicationBootstrapId;
    private ClassLoader classLoader;
    private HmiApplicationConfiguration configuration;
    private Class<? extends HmiComplexToolApplication> applicationClass;
    /**
     * Set by register; unregister passes it to the service manager and then clears it.
     */
    private ServiceRegistration<?> serviceRegistration;
    /**
     * Vector synchronizes single calls; add, remove and both notify loops also lock this object,
     * so a loop does not overlap changes made through those methods.
     */
    private Vector<FdtApplicationBootstrapListener> listeners = new Vector<FdtApplicationBootstrapListener>();
    /**
     * Volatile because start and stop write it from caller threads, while the worker thread and
     * getApplication read it.
     */
    private volatile HmiComplexToolApplication appInstance = null;

    /**
     * Name given to the thread that runs the application.
     */
    private static final String BOOT_DISPLAY = "APP_BOOTSTRAP_RUN";
    
    /**
     * Creates an FDT Application Bootstrap default implementation.
     *
     * @param applicationBootstrapId The ID of the application this is a bootstrap
     *            for.
     * @param configuration The configuration for the bootstrap.
     * @param classLoader The class loader for the classes to load from the
     *            application (for dynamically loading application classes at
     *            run-time).
     * @param applicationClass The main application class.
     */
    public FdtApplicationBootstrapDefaultImpl(String applicationBootstrapId, HmiApplicationConfiguration configuration,
            ClassLoader classLoader, Class<? extends HmiComplexToolApplication> applicationClass) {
        this.applicationBootstrapId = applicationBootstrapId;
        this.configuration = configuration;
        this.classLoader = classLoader;
        this.applicationClass = applicationClass;
        LOG.debug("Created bootstrap for: \"{}\"", applicationBootstrapId);
    }

    @Override
    public boolean register() {
        try {
            serviceRegistration = ServiceManagerFactory.getInstance().getServiceManager()
                    .registerService(FdtApplicationBootstrap.class, this, null);
        } catch (ServiceManagerNotFoundException e) {
            LOG.error("Could not find service manager to register boostrap.", e);
            serviceRegistration = null;
        }
        // Counts as registered only when the service manager returned a registration object.
        boolean bRegistered = (serviceRegistration != null);
        if (bRegistered) {
            LOG.debug("Successfully registered bootstrap for: \"{}\".", applicationBootstrapId);
        } else {
            LOG.error("Failed to register bootstrap for: \"{}\".", applicationBootstrapId);
        }
        return bRegistered;
    }

    @Override
    public boolean unregister() {
        boolean bSuccess = false;
        // Stopping comes first, so listeners hear an ended notification even when the
        // unregistration below fails.
        stop();
        if (serviceRegistration != null) {
            try {
                bSuccess = ServiceManagerFactory.getInstance()
                        .getServiceManager().unregisterService(serviceRegistration);
                // Cleared once unregisterService returns, whatever it returned, so a second
                // unregister skips the service manager and reports failure.
                serviceRegistration = null;
            } catch (ServiceManagerNotFoundException e) {
                LOG.error("Could not find service manager to unregister bootstrap.", e);
            }
        }
        if (bSuccess) {
            LOG.debug("Successfully unregistered bootstrap for: \"{}\".", applicationBootstrapId);
        } else {
            LOG.error("Failed to unregister bootstrap for: \"{}\".", applicationBootstrapId);
        }
        return bSuccess;
    }

    @Override
    public synchronized void addFdtApplicationBootstrapListener(
            FdtApplicationBootstrapListener listener) {
        LOG.debug("Adding listener {} to bootstrap: \"{}\".", listener, applicationBootstrapId);
        listeners.add(listener);
    }

    @Override
    public synchronized void removeFdtApplicationBootstrapListener(
            FdtApplicationBootstrapListener listener) {
        LOG.debug("Removing listener {} to bootstrap: \"{}\".", listener, applicationBootstrapId);
        listeners.remove(listener);
    }

    @Override
    public String getApplicationBootstrapId() {
        return applicationBootstrapId;
    }


    @Override
    public ClassLoader getApplicationClassLoader() {
        return classLoader;
    }

    @Override
    public HmiApplicationConfiguration getLaunchConfiguration() {
        return configuration;
    }


    @Override
    public HmiComplexToolApplication start() {
        LOG.debug("FDT application started.");
        try {
            if (applicationClass != null) {
                // Needs an accessible no-argument constructor; otherwise the catch blocks below
                // log the error and skip the started notification.
                appInstance = applicationClass.newInstance();
                appInstance.setRequiredStop(true);
                // The application runs on its own thread, so start returns without waiting for it.
                // When it ends on its own (finished, cancelled or failed), the bootstrap stops, so
                // listeners hear of the end.
                final HmiComplexToolApplication app = appInstance;
                Thread bootThread = new HmiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            app.run();
                        } finally {
                            // Identity check: if stop already ran or a later start replaced the
                            // instance, this thread does not stop the newer one or notify a second
                            // time.
                            if (appInstance == app) {
                                stop();
                            }
                        }
                    }
                }, BOOT_DISPLAY);
                bootThread.start();

            }
            // Also reached when applicationClass is null; then no instance is created, and start
            // returns whatever instance is current.
            notifyFdtApplicationStarted();
        } catch (InstantiationException e) {
            LOG.error("start failed", e);
        } catch (IllegalAccessException e) {
            LOG.error("start failed", e);
        }

        // May already be null if the application finished and stop ran before this read.
        return appInstance;
    }

    @Override
    public boolean stop() {
        LOG.debug("FDT application ended.");
        HmiComplexToolApplication app;
        // The read and clear happen under one lock, so only one concurrent stop receives the
        // instance; the others get null and skip stopAll.
        synchronized (this) {
            app = appInstance;
            appInstance = null;
        }
        if (app != null) {
            // Called outside the lock, so the lock is not held while the application stops.
            app.stopAll();
        }
        // Sent on every call, even when nothing was running, and the result is always true.
        notifyFdtApplicationEnded();
        return true;
    }


    /*
     * Protected methods for event notification.
     */

    /**
     * Notifies listeners that the FDT application has started.
     */
    protected synchronized void notifyFdtApplicationStarted() {
        LOG.debug("Notifying listeners that FDT application has started [{} listeners] ...",
                listeners.size());
        FdtApplicationBootstrapEvent event = new FdtApplicationBootstrapEvent(this);
        // Listeners run on the calling thread with this object's lock held; for an application
        // that ends on its own, that is the worker thread.
        for (FdtApplicationBootstrapListener listener : listeners) {
            listener.onFdtApplicationStarted(event);
        }
    }

    /**
     * Notifies listeners that the FDT application has ended.
     */
    protected synchronized void notifyFdtApplicationEnded() {
        LOG.debug("Notifying listeners that FDT application has ended [{} listeners] ...",
                listeners.size());
        // One event, with this bootstrap as its source, is shared by all listeners.
        FdtApplicationBootstrapEvent event = new FdtApplicationBootstrapEvent(this);
        for (FdtApplicationBootstrapListener listener : listeners) {
            listener.onFdtApplicationEnded(event);
        }
    }

    @Override
    public HmiComplexToolApplication getApplication() {
        // Null before start, after stop, and after the application ends on its own.
        return appInstance;
    }


}
