/*
 * Wraps an abort request as a command: the application and optional comment are fixed at
 * construction and handed to the receiver's abortApplication when the command executes, so the
 * receiver's failure reaches the caller as AbortFailedException.
 */
package com.melbevan.otx.services.application.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.application.AbortFailedException;
import com.melbevan.otx.services.application.ApplicationService;
import com.melbevan.otx.services.application.model.Application;

/**
 * Aborts a running application.
 */
public class AbortApplication extends AbstractCommand<ApplicationService, Void, AbortFailedException> {

    private final Application application;
    private final String comment;

    public AbortApplication(Application application) {
        // Aborts with no comment, so the default service logs the abort without a comment suffix.
        this(application, null);
    }

    /**
     * @param comment the user's comment on the abort
     */
    public AbortApplication(Application application, String comment) {
        this.application = application;
        this.comment = comment;
    }

    @Override
    public Void execute(ApplicationService receiver) throws AbortFailedException {
        receiver.abortApplication(application, comment);
        return null;
    }
}
