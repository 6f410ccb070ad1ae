package com.melbevan.fdt.hmi.core.application.bootstrap;

import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;

/**
 * Defines the bootstrap parameters for the FDT Application being bootstrapped.
 */
public interface FdtApplicationBootstrap {
    /**
     * Registers the FDT Application Bootstrap with the Service Manager.
     *
     * @return True for success; else failure.
     */
    boolean register();

    /**
     * Unregisters the FDT Application Bootstrap from the Service Manager.
     *
     * @return True for success; else failure.
     */
    boolean unregister();

    /**
     * Adds a {@link FdtApplicationBootstrapListener}.
     *
     * @param listener The listener to add.
     */
    void addFdtApplicationBootstrapListener(FdtApplicationBootstrapListener listener);

    /**
     * Removes a {@link FdtApplicationBootstrapListener}.
     *
     * @param listener The listener to remove.
     */
    void removeFdtApplicationBootstrapListener(FdtApplicationBootstrapListener listener);

    /**
     * Gets the application bootstrap ID.
     *
     * @return The application bootstrap ID.
     */
    String getApplicationBootstrapId();

    /**
     * Gets the application class loader (for dynamically looking up classes at run-time).
     *
     * @return the application class loader (for dynamically looking up classes at run-time).
     */
    ClassLoader getApplicationClassLoader();

    /**
     * Gets the launch configuration for the bootstrap.
     *
     * @return The launch configuration for the bootstrap.
     */
    HmiApplicationConfiguration getLaunchConfiguration();

    /**
     * Start FDT application.
     * @return FDT application instance.
     */
    HmiComplexToolApplication start();

    /**
     * Stop FDT application.
     * @return result true for success; else false.
     */
    boolean stop();

    /**
     * Gets FDT application instance.
     * @return FDT application instance.
     */
    HmiComplexToolApplication getApplication();
}
