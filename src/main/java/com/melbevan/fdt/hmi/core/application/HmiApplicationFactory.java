/*
 * Builds an HmiApplication from a configuration. SWT applications are always created by reflection
 * from the entry class, while web applications use reflection only when an entry class is named
 * and otherwise get a plain WebApplication. Class loading prefers a class loader and falls back to
 * Class.forName. Caught loading failures are logged and yield null rather than an exception.
 */
package com.melbevan.fdt.hmi.core.application;

import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrap;
import com.melbevan.fdt.hmi.core.application.swt.SwtApplication;
import com.melbevan.fdt.hmi.core.application.web.WebApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates HMI applications from their configuration.
 */
public class HmiApplicationFactory {

    /** The Constant LOG. */
    private static final transient Logger LOG = LoggerFactory.getLogger(HmiApplicationFactory.class);

    /**
     * Instantiates a new hmi application factory.
     */
    private HmiApplicationFactory() {
        // Private so that the factory is used only through its static methods.
        super();
    }

    /**
     * Creates a new application from the specified configuration.
     * 
     * @param classLoader the class loader
     * @param configuration the configuration
     * @return the {@link HmiApplication}
     */
    @SuppressWarnings("unchecked")
    public static HmiApplication createApplication(ClassLoader classLoader, HmiApplicationConfiguration configuration) {

        HmiApplication application = null;

        if (configuration.getApplicationType() == HmiApplicationConfiguration.ApplicationType.SWT_APP) {
            try {
                String applicationEntryClass = configuration.getApplicationEntryClass();
                Class<? extends SwtApplication> clazz = null;

                // In the SWT path a null loader argument falls back to the loader stored on the
                // configuration before resorting to Class.forName.
                ClassLoader usedClassLoader = classLoader;

                if (usedClassLoader == null) {
                    usedClassLoader = configuration.getApplicationClassLoader();
                }

                if (usedClassLoader != null) {
                    LOG.debug("Using ClassLoader: " + usedClassLoader);
                    clazz = (Class<? extends SwtApplication>) usedClassLoader.loadClass(applicationEntryClass);
                } else {
                    clazz = (Class<? extends SwtApplication>) Class.forName(applicationEntryClass);
                }

                // Needs an accessible no-argument constructor; otherwise the exception caught
                // below is logged and null is returned.
                application = clazz.newInstance();
                // The configuration is set after construction because newInstance only calls the
                // no-argument constructor.
                application.setConfiguration(configuration);

            } catch (ClassNotFoundException e) {
                LOG.error("createApplication failed (SWT)", e);
            } catch (InstantiationException e) {
                LOG.error("createApplication failed (SWT)", e);
            } catch (IllegalAccessException e) {
                LOG.error("createApplication failed (SWT)", e);
            }
        } else if (configuration.getApplicationType() == HmiApplicationConfiguration.ApplicationType.WEB_APP) {

            String applicationEntryClass = configuration.getApplicationEntryClass();

            // With no entry class, the configuration is handed to a plain WebApplication instead
            // of being loaded by reflection.
            if (applicationEntryClass != null) {
                try {
                    Class<? extends WebApplication> clazz = null;
                    // Unlike the SWT path, a null loader here does not fall back to the
                    // configuration's class loader.
                    if (classLoader != null) {
                        LOG.info("Using ClassLoader: " + classLoader);
                        clazz = (Class<? extends WebApplication>) classLoader.loadClass(applicationEntryClass);
                    } else {
                        clazz = (Class<? extends WebApplication>) Class.forName(applicationEntryClass);
                    }

                    application = clazz.newInstance();
                    application.setConfiguration(configuration);
                } catch (ClassNotFoundException e) {
                    LOG.error("createApplication failed (WEB)", e);
                } catch (InstantiationException e) {
                    LOG.error("createApplication failed (WEB)", e);
                } catch (IllegalAccessException e) {
                    LOG.error("createApplication failed (WEB)", e);
                }
            } else {
                // Load web application with default Web Application object
                application = new WebApplication(configuration);
            }
        }

        // Null when a loading step failed, or when the application type is neither SWT_APP nor
        // WEB_APP, for example null.
        return application;
    }

    /**
     * Delegates using the bootstrap's class loader and launch configuration, and attaches the
     * bootstrap only when an application was created, so a null result carries no bootstrap.
     */
    public static HmiApplication createApplication(FdtApplicationBootstrap fdtApplicationBootstrap) {

        HmiApplication application =
                createApplication(fdtApplicationBootstrap.getApplicationClassLoader(), fdtApplicationBootstrap.getLaunchConfiguration());
        if (application != null) {
            application.setFdtApplicationBootstrap(fdtApplicationBootstrap);
        }
        return application;
    }
}
