package com.melbevan.otx.services.user;

import com.melbevan.otx.services.user.command.GetRegionalSettings;
import com.melbevan.otx.services.user.config.RegionalSettings;
import com.melbevan.otx.services.user.config.UserPreferences;
import com.melbevan.otx.services.user.config.UserSettings;

import java.io.File;
import java.util.List;
import java.util.Set;

/**
 * The platform service that keeps the users of this PC, the one logged in, and each user's
 * settings, preferences and folders. It answers the user commands.
 */
public interface UserService {

    /**
     * Makes the user the current one and, if asked, the last selected one.
     */
    ViewUserData loginUser(UserType userType, String userId, boolean storeAsLastSelected) throws UserServiceException;

    void logoutUser();

    /** The user logged in, or null. */
    ViewUserData getUser();

    /** The user last selected at login, or null. */
    ViewUserData getLastSelectedUser() throws UserServiceException;

    Set<ViewUserData> getUsers() throws UserServiceException;

    UserType getUserType() throws UserServiceException;

    File getUserDir() throws UserServiceException;

    File getUserDir(String userId) throws UserServiceException;

    File getRecordingWorkingDirectory() throws UserServiceException;

    File getRecordingArchiveWorkingDirectory() throws UserServiceException;

    void saveRecordingArchiveMetadata(ArchiveRecordingInfo archiveRecordingInfo) throws UserServiceException;

    RegionalSettings getRegionalSettings(GetRegionalSettings.Mode mode) throws UserServiceException;

    UserSettings getUserSettings() throws UserServiceException;

    void saveUserSettings(UserSettings userSettings) throws UserServiceException;

    UserPreferences getUserPreferences() throws UserServiceException;

    /**
     * @param upload true also sends the preferences to the preferences server
     */
    void saveUserPreferences(UserPreferences userPreferences, boolean upload) throws UserServiceException;

    /** The preferences the preferences server holds for the current user, or null. */
    UserPreferences downloadUserPreferences() throws UserServiceException;

    List<String> getWarrantyDealerCodes() throws UserServiceException;

    void addWarrantyDealerCode(String warrantyDealerCode) throws UserServiceException;

    void deleteWarrantyDealerCodes(List<String> warrantyDealerCodes) throws UserServiceException;
}
