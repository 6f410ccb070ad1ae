/*
 * A command that holds a screen name, its arguments and the etis flag until it is executed against
 * a ScreenArgumentsFactory, which builds the model.
 */
package com.melbevan.otx.services.ui.command;

import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.ui.ScreenArgumentsFactory;
import com.melbevan.otx.services.ui.model.ScreenArguments;

/**
 * Builds the arguments model a screen page is handed; null for a screen no factory knows.
 */
public class CreateScreenArguments extends AbstractCommand<ScreenArgumentsFactory, ScreenArguments, RuntimeException> {

    private final String screenName;

    /**
     * The array itself is kept, not copied, so changes the caller makes to it before execute are
     * what the factory sees.
     */
    private final Argument[] args;

    private final boolean etis;

    public CreateScreenArguments(String screenName, Argument[] args, boolean etis) {
        this.screenName = screenName;
        this.args = args;
        this.etis = etis;
    }

    @Override
    public ScreenArguments execute(ScreenArgumentsFactory receiver) {
        return receiver.createScreenArguments(screenName, args, etis);
    }
}
