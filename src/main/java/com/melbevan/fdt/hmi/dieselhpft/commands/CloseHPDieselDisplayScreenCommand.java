/*
 * Wraps a request to close a named screen as a command object: the constructor captures the target
 * screen and its name, and execute later hands both, unchanged, to the receiver.
 */
package com.melbevan.fdt.hmi.dieselhpft.commands;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.otx.command.AbstractCommand;

public class CloseHPDieselDisplayScreenCommand
        extends AbstractCommand<CloseHPDieselDisplayScreenCommandReceiver, Void, RuntimeException> {

    private Screen targetScreen;
    private String screenName;

    public CloseHPDieselDisplayScreenCommand(Screen targetScreen, String screenName) {
        this.targetScreen = targetScreen;
        this.screenName = screenName;
    }

    @Override
    public Void execute(CloseHPDieselDisplayScreenCommandReceiver receiver) {
        receiver.closeHPDieselDisplayScreen(targetScreen, screenName);
        return null;
    }

}
