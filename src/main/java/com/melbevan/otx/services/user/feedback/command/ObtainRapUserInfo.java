/*
 * Stateless command whose execute asks the given UserFeedbackService for the logged-in user's
 * report contact details, letting the receiver's ClientException propagate. One instance can be
 * run against any receiver.
 */
package com.melbevan.otx.services.user.feedback.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.soap.client.exception.ClientException;
import com.melbevan.otx.services.user.feedback.UserFeedbackService;
import com.melbevan.otx.services.user.feedback.webservices.UserReportAProblem;

/**
 * The current user's contact details for a problem report.
 */
public class ObtainRapUserInfo extends AbstractCommand<UserFeedbackService, UserReportAProblem, ClientException> {

    @Override
    public UserReportAProblem execute(UserFeedbackService receiver) throws ClientException {
        return receiver.obtainRapUserInfo();
    }
}
