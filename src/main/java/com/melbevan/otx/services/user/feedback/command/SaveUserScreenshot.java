/*
 * Command that holds an image from construction and, on execute, hands it to the receiver's
 * saveUserScreenshot and returns the file that call made. The image is kept by reference, so
 * changes made to it before execute are saved too.
 */
package com.melbevan.otx.services.user.feedback.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.user.feedback.UserFeedbackService;
import com.melbevan.otx.services.user.feedback.exception.UserFeedbackException;
import java.awt.image.BufferedImage;
import java.io.File;

/**
 * Saves a screenshot to attach to a problem report.
 */
public class SaveUserScreenshot extends AbstractCommand<UserFeedbackService, File, UserFeedbackException> {

    private final BufferedImage image;

    public SaveUserScreenshot(BufferedImage image) {
        this.image = image;
    }

    @Override
    public File execute(UserFeedbackService receiver) throws UserFeedbackException {
        return receiver.saveUserScreenshot(image);
    }
}
