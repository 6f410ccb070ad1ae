package com.melbevan.otx.services.ui.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.ui.ScreenArgumentsFactory;

/**
 * Converts a value to the units the user chose in the settings.
 */
public class ConvertValueToUserUnits extends AbstractCommand<ScreenArgumentsFactory, Object, RuntimeException> {

    private final Object value;

    public ConvertValueToUserUnits(Object value) {
        this.value = value;
    }

    @Override
    public Object execute(ScreenArgumentsFactory receiver) {
        return receiver.convertValueToUserUnits(value);
    }
}
