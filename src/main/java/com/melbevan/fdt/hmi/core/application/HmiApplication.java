package com.melbevan.fdt.hmi.core.application;

import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrap;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.system.ConnectivityMode;

import java.util.Vector;

import org.eclipse.swt.widgets.Composite;

/**
 * This is the base class for the HMI Applications.
 * 
 */
public abstract class HmiApplication {
    public String getAutoPopulateVin() {
        return autoPopulateVin;
    }

    public void setAutoPopulateVin(String autoPopulateVin) {
        this.autoPopulateVin = autoPopulateVin;
    }

    private FdtApplicationBootstrap fdtApplicationBootstrap;

    private HmiApplicationConfiguration configuration;

    /** ClassLoader object used to load this application */
    private ClassLoader applicationClassLoader;

    /** List of listeners */
    private Vector<HmiApplicationListener> listeners = new Vector<HmiApplicationListener>();

    /** HmiApplicationManager from which this application is created. */
    private HmiApplicationManager hmiApplicationManager;

    /** Application view */
    private HmiApplicationView hmiApplicationView;

    /** OTX Application that is associated with this HmiApplication */
    private Application bundleApplication = null;

    /** Indicate whether the application is ETIS exclusive */
    private boolean launchedFromEtis;

    public boolean isLaunchedFromEtis() {
        return launchedFromEtis;
    }

    public void setLaunchedFromEtis(boolean launchedFromEtis) {
        this.launchedFromEtis = launchedFromEtis;
    }

    /** Auto populated vin while deviceConnect */
    private String autoPopulateVin = null;

    /**
     * Instantiates a new hmi application.
     * 
     * @param configuration the configuration
     */
    public HmiApplication(final HmiApplicationConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Instantiates a new hmi application.
     */
    public HmiApplication() {}

    /**
     * Instantiates a new hmi application.
     * 
     * @param applicationClassLoader the application class loader
     */
    public HmiApplication(final ClassLoader applicationClassLoader) {
        this.applicationClassLoader = applicationClassLoader;
    }

    public HmiApplication(final FdtApplicationBootstrap fdtApplicationBootstrap) {
        this.fdtApplicationBootstrap = fdtApplicationBootstrap;
        // The bootstrap must not be null. Only this constructor copies its class loader; the
        // setter does not.
        this.applicationClassLoader = fdtApplicationBootstrap.getApplicationClassLoader();
    }

    public FdtApplicationBootstrap getFdtApplicationBootstrap() {
        return fdtApplicationBootstrap;
    }

    /**
     * Sets the fdt application bootstrap.
     * 
     * @param fdtApplicationBootstrap the new fdt application bootstrap
     */
    public void setFdtApplicationBootstrap(final FdtApplicationBootstrap fdtApplicationBootstrap) {
        // This leaves applicationClassLoader unchanged, even if it differs from the bootstrap's
        // loader.
        this.fdtApplicationBootstrap = fdtApplicationBootstrap;
    }

    /**
     * Gets the configuration.
     * 
     * @return the configuration
     */
    public HmiApplicationConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Sets the configuration.
     * 
     * @param configuration the new configuration
     */
    public void setConfiguration(HmiApplicationConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Gets the application class loader.
     * 
     * @return the application class loader
     */
    public ClassLoader getApplicationClassLoader() {
        return applicationClassLoader;
    }

    /**
     * Gets the HMI application manager.
     * 
     * @return the hmi application manager
     */
    public HmiApplicationManager getHmiApplicationManager() {
        return hmiApplicationManager;
    }

    /**
     * Sets the hmi application manager.
     * 
     * @param hmiApplicationManager the new hmi application manager
     * 
     */
    public void setHmiApplicationManager(HmiApplicationManager hmiApplicationManager) {
        this.hmiApplicationManager = hmiApplicationManager;
    }

    /**
     * Adds the application listener.
     * 
     * @param listener the listener
     */
    public void addApplicationListener(HmiApplicationListener listener) {
        // Duplicates are kept, so a listener added twice is notified twice. removeElement drops
        // only the first occurrence.
        listeners.addElement(listener);
    }

    /**
     * Removes the application listener.
     * 
     * @param listener the listener
     */
    public void removeApplicationListener(HmiApplicationListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * Gets the application view
     * 
     * @return the application view
     */
    public HmiApplicationView getHmiApplicationView() {
        return hmiApplicationView;
    }

    /**
     * Sets the application view
     * 
     * @param hmiApplicationView the new application view
     */
    public void setHmiApplicationView(HmiApplicationView hmiApplicationView) {
        this.hmiApplicationView = hmiApplicationView;
    }

    /**
     * Creates the view.
     * 
     * @param parent the parent
     * @return the hmi application view
     */
    public abstract HmiApplicationView createView(Composite parent);

    /**
     * Called when the application is started.
     * 
     * @return true, if successful
     */
    public abstract boolean onStart();

    /**
     * Called when the application is ended.
     * 
     * @return true, if successful
     */
    public abstract boolean onEnd();

    /**
     * Create. Calls notifyApplicationCreated.
     */
    public void create() {
        notifyApplicationCreated();
    }

    /**
     * Start. Calls notifyApplicationStarting, onStart, then notifyApplicationStarted.
     */
    public void start() {
        // Listeners see starting before onStart and started after it. The result of onStart is
        // ignored, so started is sent even when it returns false.
        notifyApplicationStarting();

        onStart();

        notifyApplicationStarted();
    }

    /**
     * End. Calls notifyApplicationEnding, onEnd, then notifyApplicationEnded.
     */
    public void end() {
        // The same order applies here, and the result of onEnd is ignored.
        notifyApplicationEnding();

        onEnd();

        notifyApplicationEnded();
    }

    /**
     * Called to notify any listener that the application was created.
     */
    public void notifyApplicationCreated() {
        // Each notification builds a new event with this application as its source. A listener
        // that throws stops the remaining listeners and the caller's sequence.
        HmiApplicationEvent event = new HmiApplicationEvent(this);

        // A listener must not add or remove listeners from inside a callback. The Vector iterator
        // is fail-fast and would throw ConcurrentModificationException.
        for (HmiApplicationListener listener : listeners) {
            listener.applicationCreated(event);
        }
    }

    /**
     * Called to notify any listener that the application is starting.
     */
    public void notifyApplicationStarting() {
        HmiApplicationEvent event = new HmiApplicationEvent(this);

        for (HmiApplicationListener listener : listeners) {
            listener.applicationStarting(event);
        }
    }

    /**
     * Called to notify any listener that the application is started.
     */
    public void notifyApplicationStarted() {
        HmiApplicationEvent event = new HmiApplicationEvent(this);

        for (HmiApplicationListener listener : listeners) {
            listener.applicationStarted(event);
        }
    }

    /**
     * Called to notify any listener that the application is ending.
     */
    public void notifyApplicationEnding() {
        HmiApplicationEvent event = new HmiApplicationEvent(this);

        for (HmiApplicationListener listener : listeners) {
            listener.applicationEnding(event);
        }
    }

    /**
     * Called to notify any listener that the application is ended.
     */
    public void notifyApplicationEnded() {
        HmiApplicationEvent event = new HmiApplicationEvent(this);

        for (HmiApplicationListener listener : listeners) {
            listener.applicationEnded(event);
        }
    }

    /**
     * Gets the bundle application.
     * 
     * @return the bundle application
     */
    public Application getBundleApplication() {
        return bundleApplication;
    }

    /**
     * Sets the bundle application.
     * 
     * @param bundleApplication the new bundle application
     */
    public void setBundleApplication(Application bundleApplication) {
        this.bundleApplication = bundleApplication;
    }

    /**
     * Queries the application for permission to be closed.
     * 
     * @return boolean
     */
    public boolean queryClose() {
        // By default the application always agrees to close. Subclasses override this to veto
        // closing.
        return true;
    }

    /**
     * Indicates whether the application requires user confirmation before being forcefully closed by HMI. (Application
     * bundle then has no chance to
     * execute clean-up commands)
     * 
     * @return boolean
     */
    public boolean requiresForcedAbortConfirmation() {
        // By default a forced close always asks the user first.
        return true;
    }

    /**
     * Gets the application tab title.
     * 
     * @return the application tab title
     */
    public String getTitle() {
        // This returns "" only when there is no configuration.
        String title = "";
        if (configuration != null) {

            // first try to get the translated title set in OTX if present
            title = configuration.getApplicationTranslatedTitle();

            // Only null falls back, so an empty translated title is returned as is. If both titles
            // are null, this returns null rather than "".
            if (title == null) {

                // get the title set in HMI and translate it using resource bundle
                String applicationTitle = configuration.getApplicationTitle();

                if (applicationTitle != null) {
                    title = Translator.getMessage(applicationTitle);
                }
            }
        }
        return title;
    }

    /**
     * Change the application to be exclusive.
     */
    public void makeExclusive() {
        // nothing
    }

    /**
     * remove the application from being exclusive.
     */
    public void removeExclusive() {
        // nothing
    }

    /**
     * This methods notifies connectivity mode changes
     * 
     * @param connectivityMode
     */
    public void onConnectivityModeChanged(ConnectivityMode connectivityMode) {
        // Mode changes are dropped while no view has been set.
        if (hmiApplicationView != null) {
            hmiApplicationView.onConnectivityModeChanged(connectivityMode);
        }
    }
}
