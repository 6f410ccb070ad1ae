package com.melbevan.otx.services.ui.command;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.ScreenManagerService;
import com.melbevan.otx.command.AbstractCommand;

/**
 * Closes an open screen: the procedure waiting on it goes on, and its provider takes it down.
 */
public class CloseScreen extends AbstractCommand<ScreenManagerService, Void, RuntimeException> {

    private final Screen screen;

    public CloseScreen(Screen screen) {
        this.screen = screen;
    }

    @Override
    public Void execute(ScreenManagerService receiver) {
        receiver.closeScreen(screen);
        return null;
    }
}
