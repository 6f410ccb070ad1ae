/*
 * Carries a target screen and a screen name, both fixed at construction, and hands them unchanged
 * to the receiver's closeRCDisplayScreen when executed; the command does no closing itself and
 * returns null.
 */
package com.melbevan.fdt.hmi.relativecompression.commands;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.otx.command.AbstractCommand;

public class CloseRCDisplayScreenCommand extends AbstractCommand<CloseRCDisplayScreenCommandReceiver, Void, RuntimeException> {
    private final Screen targetScreen;
    private final String screenName;

    public CloseRCDisplayScreenCommand(final Screen targetScreen, final String screenName) {
        this.targetScreen = targetScreen;
        this.screenName = screenName;
    }

    @Override
    public Void execute(CloseRCDisplayScreenCommandReceiver receiver) {
        receiver.closeRCDisplayScreen(targetScreen, screenName);
        return null;
    }
}
