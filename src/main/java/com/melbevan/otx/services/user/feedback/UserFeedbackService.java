/*
 * Receiver interface for the feedback commands, where each command in the command package calls
 * exactly one of these methods. Failures surface as the feature's exceptions, except in
 * obtainRapUserInfo, which declares the client's ClientException.
 */
package com.melbevan.otx.services.user.feedback;

import com.melbevan.otx.services.soap.client.exception.ClientException;
import com.melbevan.otx.services.user.feedback.exception.HelpVideoServiceException;
import com.melbevan.otx.services.user.feedback.exception.UserFeedbackException;
import com.melbevan.otx.services.user.feedback.webservices.UserReportAProblem;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

/**
 * Problem reports ("report a problem") and help videos, through the back-end.
 */
public interface UserFeedbackService {

    List<HelpVideo> getHelpVideos(String helpId) throws HelpVideoServiceException;

    UserReportAProblem obtainRapUserInfo() throws ClientException;

    /**
     * Returns a file holding the image, which can later be passed among submitUserFeedback's
     * attachments.
     */
    File saveUserScreenshot(BufferedImage image) throws UserFeedbackException;

    void submitUserFeedback(String email, String firstName, String lastName, String phone, String whereConcern,
            String whatConcern, List<File> attachedFiles) throws UserFeedbackException;
}
