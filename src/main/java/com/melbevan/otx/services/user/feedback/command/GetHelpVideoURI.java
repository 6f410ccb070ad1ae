/*
 * Command that keeps a help id fixed from construction. On execute it asks the given
 * UserFeedbackService for that topic's help videos and returns the list unchanged;
 * HelpVideoServiceException from the receiver passes straight through.
 */
package com.melbevan.otx.services.user.feedback.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.user.feedback.HelpVideo;
import com.melbevan.otx.services.user.feedback.UserFeedbackService;
import com.melbevan.otx.services.user.feedback.exception.HelpVideoServiceException;
import java.util.List;

/**
 * The help videos of a help topic.
 */
public class GetHelpVideoURI extends AbstractCommand<UserFeedbackService, List<HelpVideo>, HelpVideoServiceException> {

    private final String helpId;

    public GetHelpVideoURI(String helpId) {
        this.helpId = helpId;
    }

    @Override
    public List<HelpVideo> execute(UserFeedbackService receiver) throws HelpVideoServiceException {
        return receiver.getHelpVideos(helpId);
    }
}
