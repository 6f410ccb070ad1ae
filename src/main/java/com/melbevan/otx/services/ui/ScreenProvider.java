package com.melbevan.otx.services.ui;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.otx.services.manager.ConfigurableService;

/**
 * Shows the screens OTX procedures open, and passes the values the HMI writes back into them.
 */
public interface ScreenProvider extends ConfigurableService {

    void openScreen(Screen screen, Argument... args);

    void closeScreen(Screen screen);

    void highlightScreen(Screen screen);

    /**
     * Writes a value the HMI produced into the variable of an open screen.
     */
    void updateVariable(String screenId, String category, Object value);

    /**
     * Adds the elements of a JSON collection to a list variable of an open screen.
     */
    void listWrapperAddAll(String screenName, String screenID, String variableType, String variableName, String jsonCollection);
}
