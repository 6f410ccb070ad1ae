/*
 * Command that reports the announcements page's HTTP status and text to the system service. It
 * keeps both values from construction and passes them on unchanged on execute. It has no result,
 * so execute returns null.
 */
package com.melbevan.otx.services.system.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.system.SystemInformation;

/**
 * Reports the HTTP status and text of the announcements page just shown.
 */
public class AnnouncementStatusChanged extends AbstractCommand<SystemInformation, Void, RuntimeException> {

    private final int statusCode;
    private final String content;

    public AnnouncementStatusChanged(int statusCode, String content) {
        this.statusCode = statusCode;
        this.content = content;
    }

    @Override
    public Void execute(SystemInformation receiver) throws RuntimeException {
        receiver.announcementStatusChanged(statusCode, content);
        return null;
    }
}
