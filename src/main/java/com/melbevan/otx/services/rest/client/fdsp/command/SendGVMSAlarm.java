/*
 * Command that passes a title and a message unchanged to FdspRestClient.sendGVMSAlarm.
 */
package com.melbevan.otx.services.rest.client.fdsp.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.rest.client.fdsp.FdspRestClient;

/**
 * Raises a GVMS alarm at the back end.
 */
public class SendGVMSAlarm extends AbstractCommand<FdspRestClient, Void, RuntimeException> {

    private final String title;
    private final String message;

    public SendGVMSAlarm(String title, String message) {
        this.title = title;
        this.message = message;
    }

    @Override
    public Void execute(FdspRestClient receiver) throws RuntimeException {
        receiver.sendGVMSAlarm(title, message);
        // The result type is Void, so null is the only value to return.
        return null;
    }
}
