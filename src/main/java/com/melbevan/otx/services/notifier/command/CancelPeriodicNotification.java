/*
 * Wraps the cancelling of one periodic notification as a command run against a Notifier. The id
 * should be one that requestPeriodicNotification returned; any NotifierException the notifier
 * throws passes through unchanged.
 */
package com.melbevan.otx.services.notifier.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.notifier.Notifier;
import com.melbevan.otx.services.notifier.NotifierException;

import java.util.UUID;

/**
 * Stops the periodic notification requested under the id.
 */
public class CancelPeriodicNotification extends AbstractCommand<Notifier, Void, NotifierException> {

    private final UUID requestId;

    public CancelPeriodicNotification(UUID requestId) {
        this.requestId = requestId;
    }

    @Override
    public Void execute(Notifier notifier) throws NotifierException {
        // The result type is Void, so the only value execute can give back is null.
        notifier.cancelPeriodicNotification(requestId);
        return null;
    }
}
