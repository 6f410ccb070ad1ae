/*
 * Implements UserFeedbackService over a BackendClient that each instance creates for itself. Help
 * videos and the reporter's contact details are read with GET requests, problem reports are sent
 * with one POST, and screenshots are written to temporary PNG files for later attachment. The user
 * id is fetched from the UserService at each call, so it reflects whoever is logged in at that
 * moment. Client and I/O failures are wrapped in the feature's exceptions, except in
 * obtainRapUserInfo, which lets ClientException through.
 */
package com.melbevan.otx.services.user.feedback;

import com.fasterxml.jackson.core.type.TypeReference;
import com.melbevan.otx.services.soap.client.BackendClient;
import com.melbevan.otx.services.soap.client.exception.ClientException;
import com.melbevan.otx.services.user.UserService;
import com.melbevan.otx.services.user.ViewUserData;
import com.melbevan.otx.services.user.feedback.exception.HelpVideoServiceException;
import com.melbevan.otx.services.user.feedback.exception.UserFeedbackException;
import com.melbevan.otx.services.user.feedback.webservices.UserReportAProblem;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Reads and sends problem reports and help videos through the back-end's "rap" and "helpvideos"
 * paths, for the user that the user service has logged in.
 */
public class DefaultUserFeedbackService implements UserFeedbackService {

    private final BackendClient backendClient = new BackendClient();

    private final UserService userService;

    public DefaultUserFeedbackService(UserService userService) {
        this.userService = userService;
    }

    @Override
    public List<HelpVideo> getHelpVideos(String helpId) throws HelpVideoServiceException {
        try {
            // The anonymous TypeReference subclass keeps the full List<HelpVideo> generic type
            // available at runtime, so the client can deserialize into it.
            return backendClient.get("/helpvideos/" + helpId, new TypeReference<List<HelpVideo>>() { });
        } catch (ClientException e) {
            throw new HelpVideoServiceException("Unable to list the help videos of " + helpId, e);
        }
    }

    @Override
    public UserReportAProblem obtainRapUserInfo() throws ClientException {
        return backendClient.get("/rap/userinfo/" + userId(), new TypeReference<UserReportAProblem>() { });
    }

    @Override
    public File saveUserScreenshot(BufferedImage image) throws UserFeedbackException {
        try {
            // The file is created in the default temporary directory with a generated name and is
            // not deleted here; the caller owns it.
            File file = File.createTempFile("screenshot", ".png");
            ImageIO.write(image, "png", file);
            return file;
        } catch (IOException e) {
            throw new UserFeedbackException("Unable to save the screenshot", e);
        }
    }

    /**
     * The attachments travel base64-encoded by file name.
     */
    @Override
    public void submitUserFeedback(String email, String firstName, String lastName, String phone,
            String whereConcern, String whatConcern, List<File> attachedFiles) throws UserFeedbackException {
        // LinkedHashMap keeps the report's keys in the order they are put, with the user first.
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("user", userId());
        report.put("email", email);
        report.put("firstName", firstName);
        report.put("lastName", lastName);
        report.put("phone", phone);
        report.put("where", whereConcern);
        report.put("what", whatConcern);
        List<Map<String, String>> attachments = new ArrayList<>();
        try {
            // Each file is read whole into memory and base64-encoded, which makes it a third
            // larger: a 3,000-byte file becomes 4,000 characters. A failed read aborts the loop
            // before the POST, so no partial report is sent.
            for (File file : attachedFiles) {
                Map<String, String> attachment = new LinkedHashMap<>();
                attachment.put("name", file.getName());
                attachment.put("content", Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath())));
                attachments.add(attachment);
            }
            report.put("attachments", attachments);
            backendClient.post("/rap/feedback", report);
        } catch (IOException | ClientException e) {
            throw new UserFeedbackException("Unable to send the problem report", e);
        }
    }

    private String userId() {
        ViewUserData user = userService.getUser();
        // With no logged-in user the id is empty rather than null, so the request paths and the
        // report still build.
        return user == null ? "" : user.getId();
    }
}
