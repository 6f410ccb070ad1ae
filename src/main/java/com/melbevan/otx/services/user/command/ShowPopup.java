/*
 * Holds the arguments of a message popup and replays them to UserActionService.showPopup when run;
 * unlike the other user commands, its receiver is the action service and it declares only
 * RuntimeException.
 */
package com.melbevan.otx.services.user.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.user.UserActionService;

/**
 * Shows a message popup to the user through the host.
 */
public class ShowPopup extends AbstractCommand<UserActionService, Void, RuntimeException> {

    private final String title;
    /**
     * The array is kept as given, not copied, so changes to it before execute runs show in the
     * popup.
     */
    private final String[] messages;
    private final String buttonMnemonic;
    private final boolean isTranslated;

    public ShowPopup(String title, String[] messages, String buttonMnemonic, boolean isTranslated) {
        this.title = title;
        this.messages = messages;
        this.buttonMnemonic = buttonMnemonic;
        this.isTranslated = isTranslated;
    }

    @Override
    public Void execute(UserActionService receiver) throws RuntimeException {
        receiver.showPopup(title, messages, buttonMnemonic, isTranslated);
        return null;
    }
}
