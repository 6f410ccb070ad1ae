package com.melbevan.etis.runtime.services.ui;

import com.melbevan.etis.runtime.services.ui.screens.ApplicationScreenManager;
import com.melbevan.etis.runtime.services.ui.screens.ScreenManagerService;
import com.melbevan.otx.services.manager.exception.ServiceNotAvailableException;
import com.melbevan.otx.services.unit.UnitService;

import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The UI plug-in of the OTX runtime: once started it publishes the screen manager, through which
 * procedures open screens and which runs the screen commands, and the unit service the screens
 * convert values to the user's units with.
 */
public class UIPlugin implements BundleActivator {

    private static final Logger LOG = LoggerFactory.getLogger(UIPlugin.class);

    private static UIPlugin plugin;

    private final ApplicationScreenManager screenManager = new ApplicationScreenManager();

    private volatile ServiceRegistration<ScreenManagerService> registration;

    private ServiceRegistration<UnitService> unitServiceRegistration;

    public UIPlugin() {
        setDefault(this);
    }

    private static synchronized void setDefault(UIPlugin instance) {
        plugin = instance;
    }

    /**
     * @return the plug-in the framework started, or a new one that is not started yet
     */
    public static synchronized UIPlugin getDefault() {
        if (plugin == null) {
            plugin = new UIPlugin();
        }
        return plugin;
    }

    @Override
    public void start(BundleContext context) {
        unitServiceRegistration = context.registerService(UnitService.class, new UnitService(), new Hashtable<String, Object>());
        registration = context.registerService(ScreenManagerService.class, screenManager, new Hashtable<String, Object>());
        LOG.info("UI plug-in started.");
    }

    @Override
    public void stop(BundleContext context) {
        if (registration != null) {
            registration.unregister();
            registration = null;
            unitServiceRegistration.unregister();
        }
    }

    /**
     * @throws ServiceNotAvailableException while the plug-in is not started
     */
    public ScreenManagerService getScreenManagerService() throws ServiceNotAvailableException {
        if (registration == null) {
            throw new ServiceNotAvailableException("The UI plug-in is not started");
        }
        return screenManager;
    }
}
