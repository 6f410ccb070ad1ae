/*
 * Command that captures a problem report's contact fields, concern texts and attachment files at
 * construction. On execute it passes them, in the same order, to the receiver's
 * submitUserFeedback.
 */
package com.melbevan.otx.services.user.feedback.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.user.feedback.UserFeedbackService;
import com.melbevan.otx.services.user.feedback.exception.UserFeedbackException;
import java.io.File;
import java.util.List;

/**
 * Sends a problem report with its attachments.
 */
public class SubmitUserFeedback extends AbstractCommand<UserFeedbackService, Void, UserFeedbackException> {

    private final String email;
    private final String firstName;
    private final String lastName;
    private final String phone;
    private final String whereConcern;
    private final String whatConcern;
    /**
     * The list is held by reference, so the files the caller adds or removes before execute are
     * what gets sent.
     */
    private final List<File> attachedFiles;

    public SubmitUserFeedback(String email, String firstName, String lastName, String phone, String whereConcern,
            String whatConcern, List<File> attachedFiles) {
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.phone = phone;
        this.whereConcern = whereConcern;
        this.whatConcern = whatConcern;
        this.attachedFiles = attachedFiles;
    }

    @Override
    public Void execute(UserFeedbackService receiver) throws UserFeedbackException {
        receiver.submitUserFeedback(email, firstName, lastName, phone, whereConcern, whatConcern, attachedFiles);
        // The Void result type needs an explicit null return.
        return null;
    }
}
