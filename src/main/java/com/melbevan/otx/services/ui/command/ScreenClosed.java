package com.melbevan.otx.services.ui.command;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.ScreenManagerService;
import com.melbevan.otx.command.AbstractCommand;

/**
 * Tells the runtime that a view has already taken a screen down, so the procedure waiting on it goes on.
 */
public class ScreenClosed extends AbstractCommand<ScreenManagerService, Void, RuntimeException> {

    private final Screen screen;

    public ScreenClosed(Screen screen) {
        this.screen = screen;
    }

    @Override
    public Void execute(ScreenManagerService receiver) {
        receiver.screenClosed(screen);
        return null;
    }
}
