package com.melbevan.otx.services.ui.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.ui.ScreenArgumentsFactory;

import java.io.IOException;

/**
 * Turns a value the HMI page sent as JSON, tagged with its OTX type, into an OTX value.
 */
public class CreateScreenArgumentFromJson extends AbstractCommand<ScreenArgumentsFactory, Object, IOException> {

    private final String argumentType;

    private final String argumentAsJson;

    public CreateScreenArgumentFromJson(String argumentType, String argumentAsJson) {
        this.argumentType = argumentType;
        this.argumentAsJson = argumentAsJson;
    }

    @Override
    public Object execute(ScreenArgumentsFactory receiver) throws IOException {
        return receiver.createScreenArgumentFromJson(argumentType, argumentAsJson);
    }
}
