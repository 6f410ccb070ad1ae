/*
 * A command with no state that, executed against the ScreenManagerService it is given, clears that
 * service's screen history.
 */
package com.melbevan.otx.services.ui.command;

import com.melbevan.etis.runtime.services.ui.screens.ScreenManagerService;
import com.melbevan.otx.command.AbstractCommand;

/**
 * Empties the screen history.
 */
public class ClearScreenHistory extends AbstractCommand<ScreenManagerService, Void, RuntimeException> {

    @Override
    public Void execute(ScreenManagerService receiver) {
        receiver.clearScreenHistory();
        // Void admits only null.
        return null;
    }
}
