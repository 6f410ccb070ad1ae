package com.melbevan.otx.services.ui.command;

import com.melbevan.etis.runtime.services.ui.screens.ScreenManagerService;
import com.melbevan.otx.command.AbstractCommand;

import java.util.List;

/**
 * Returns the names of the screens opened since the history was last cleared, oldest first.
 */
public class GetScreenHistory extends AbstractCommand<ScreenManagerService, List<String>, RuntimeException> {

    @Override
    public List<String> execute(ScreenManagerService receiver) {
        return receiver.getScreenHistory();
    }
}
