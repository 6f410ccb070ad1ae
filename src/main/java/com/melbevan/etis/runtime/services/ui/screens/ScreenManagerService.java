package com.melbevan.etis.runtime.services.ui.screens;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.exceptions.ScreenNotAvailableException;

import java.util.List;

/**
 * Opens and closes the screens of OTX procedures through the registered screen provider.
 */
public interface ScreenManagerService {

    /**
     * Opens a screen; the caller waits for it to close through the returned screen.
     *
     * @throws ScreenNotAvailableException when no screen provider is registered
     */
    Screen openScreen(String screenName, Argument... args) throws ScreenNotAvailableException;

    /**
     * Marks the screen closed and has the screen provider take it down.
     */
    void closeScreen(Screen screen);

    /**
     * Marks a screen closed that its view has already taken down.
     */
    void screenClosed(Screen screen);

    /**
     * @return names of the screens opened since the history was last cleared, oldest first
     */
    List<String> getScreenHistory();

    void clearScreenHistory();
}
