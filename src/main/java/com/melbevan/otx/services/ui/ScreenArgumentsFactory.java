package com.melbevan.otx.services.ui;

import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.otx.services.ui.model.ScreenArguments;

import java.io.IOException;

/**
 * Turns the arguments of a screen into the model the HMI page is handed, and the values the page
 * sends back into OTX values.
 */
public interface ScreenArgumentsFactory {

    /**
     * @return the screen's arguments model, or null for a screen the factory does not know
     */
    ScreenArguments createScreenArguments(String screenName, Argument[] args, boolean etis);

    Object createScreenArgumentFromJson(String argumentType, String argumentAsJson) throws IOException;

    <T> T convertValueToUserUnits(T value);
}
