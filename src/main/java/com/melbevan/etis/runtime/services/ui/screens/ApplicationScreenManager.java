/*
 * Each operation looks the screen provider up again through the service manager, so no provider is
 * cached between calls. Opening records the name in the history only once a provider is found,
 * then hands the new screen and its arguments to it. Closing sets the screen's flag before asking
 * the provider to take it down, while screenClosed only sets the flag.
 */
package com.melbevan.etis.runtime.services.ui.screens;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.exceptions.ScreenNotAvailableException;
import com.melbevan.otx.services.manager.ServiceManagerFactory;
import com.melbevan.otx.services.manager.exception.ServiceManagerNotFoundException;
import com.melbevan.otx.services.manager.exception.ServiceNotAvailableException;
import com.melbevan.otx.services.ui.ScreenProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Screen manager of the running applications: hands each screen to the active
 * {@link ScreenProvider} of the service manager, keeps the history of opened screens and the
 * screen each application shows.
 */
public class ApplicationScreenManager implements ScreenManagerService {

    private static final Logger LOG = LoggerFactory.getLogger(ApplicationScreenManager.class);

    /**
     * Guarded by the list's own monitor; every read or write synchronizes on it.
     */
    private final List<String> screenHistory = new ArrayList<>();

    private final Map<String, String> activeScreens = new ConcurrentHashMap<>();

    @Override
    public Screen openScreen(String screenName, Argument... args) throws ScreenNotAvailableException {
        ScreenProvider provider;
        try {
            provider = getScreenProvider();
        } catch (ServiceManagerNotFoundException | ServiceNotAvailableException e) {
            // A missing service manager and a missing provider both surface as this one checked
            // exception, cause kept, and nothing is added to the history.
            throw new ScreenNotAvailableException("No screen provider for screen " + screenName, e);
        }
        Screen screen = new Screen(screenName);
        // Recorded before the provider opens the screen, so a screen whose opening then fails in
        // the provider still appears in the history.
        synchronized (screenHistory) {
            screenHistory.add(screenName);
        }
        LOG.debug("Opening screen {}", screen);
        provider.openScreen(screen, args);
        return screen;
    }

    @Override
    public void closeScreen(Screen screen) {
        // Set before the provider lookup, so the screen counts as closed even when no provider is
        // found and only an error is logged.
        screen.setOpen(false);
        try {
            getScreenProvider().closeScreen(screen);
        } catch (ServiceManagerNotFoundException | ServiceNotAvailableException e) {
            LOG.error("No screen provider to close screen {}", screen, e);
        }
    }

    @Override
    public void screenClosed(Screen screen) {
        LOG.debug("Screen {} closed by its view", screen);
        screen.setOpen(false);
    }

    @Override
    public List<String> getScreenHistory() {
        synchronized (screenHistory) {
            // A copy taken under the lock, so callers can iterate while other threads keep opening
            // screens.
            return new ArrayList<>(screenHistory);
        }
    }

    @Override
    public void clearScreenHistory() {
        synchronized (screenHistory) {
            screenHistory.clear();
        }
    }

    /**
     * Records the screen the application with the given procedure id shows.
     */
    public void setActiveScreen(String procUid, String screenName) {
        activeScreens.put(procUid, screenName);
    }

    private static ScreenProvider getScreenProvider() throws ServiceManagerNotFoundException, ServiceNotAvailableException {
        return ServiceManagerFactory.getInstance().getServiceManager().getService(ScreenProvider.class);
    }
}
