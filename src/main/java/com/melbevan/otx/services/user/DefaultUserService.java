/*
 * Keeps each user's profile, settings, preferences, warranty dealer codes and recording folders as
 * JSON files and directories under one base folder, and uploads or downloads preferences over
 * HTTP. loginUser records the user in currentUser, and the settings, preferences, dealer-code and
 * recording methods resolve their folder from it through getUserDir(), falling back to the default
 * profile when no one is logged in. Folders are created on first use, and the private read and
 * write helpers turn IOException into UserServiceException. Dealer codes and archive metadata are
 * updated by reading the whole file, changing the list and writing it back.
 */
package com.melbevan.otx.services.user;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.etis.beans.CountryCode;
import com.melbevan.etis.beans.LanguageCode;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.user.command.GetRegionalSettings;
import com.melbevan.otx.services.user.config.RegionalSettings;
import com.melbevan.otx.services.user.config.UserPreferences;
import com.melbevan.otx.services.user.config.UserSettings;
import com.melbevan.otx.services.user.exception.GettingUserPreferencesException;
import com.melbevan.otx.services.user.exception.GettingUserSettingsException;
import com.melbevan.otx.services.user.exception.SettingUserPreferencesException;
import com.melbevan.otx.services.vehicle.VehicleService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The platform's {@link UserService}. Each user has a folder under the USER_DATA_DIRECTORY setting
 * (default: ".fdrs/users" in the home folder) holding user.json, settings.json and
 * preferences.json; before anyone logs in, the "default" folder serves. The preferences server is
 * the FORD_FDSP_LOCATION setting's "userpreferences" path.
 */
public class DefaultUserService implements UserService {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultUserService.class);

    private static final String DEFAULT_PROFILE = "default";
    private static final String USER_FILE = "user.json";
    private static final String SETTINGS_FILE = "settings.json";
    private static final String PREFERENCES_FILE = "preferences.json";
    private static final String WDC_FILE = "wdc.json";
    private static final String LAST_USER_FILE = "lastuser.txt";
    private static final String ARCHIVE_METADATA_FILE = "metadata.json";

    /**
     * Unknown JSON properties are ignored, so a file with fields the target class lacks still
     * reads, such as the description written for archive entries.
     */
    private final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final File baseDirectory;

    /**
     * Null while no one is logged in; volatile so that a login made on one thread is seen by calls
     * on other threads.
     */
    private volatile ViewUserData currentUser;

    /**
     * Nothing is created here; the base folder first appears when getUserDir or write makes a
     * folder beneath it with mkdirs.
     */
    public DefaultUserService() {
        this(new File(SystemProperties.getProperty(SystemPropertyType.USER_DATA_DIRECTORY,
                new File(SystemProperties.getProperty(SystemPropertyType.USER_HOME), ".fdrs/users").getPath())));
    }

    public DefaultUserService(File baseDirectory) {
        this.baseDirectory = baseDirectory;
    }

    @Override
    public ViewUserData loginUser(UserType userType, String userId, boolean storeAsLastSelected) throws UserServiceException {
        File userFile = new File(getUserDir(userId), USER_FILE);
        // A stored profile is reread so its saved fields survive; only an unknown id starts a new
        // ViewUserData.
        ViewUserData user = userFile.exists() ? read(userFile, ViewUserData.class) : new ViewUserData(userId, userType);
        // The type given at login replaces the stored one and is written back before currentUser
        // is set, so a failed write leaves the previous user logged in.
        user.setUserType(userType);
        write(userFile, user);
        if (storeAsLastSelected) {
            try {
                // getUserDir above has already created the base folder with mkdirs, so this write
                // can create lastuser.txt; an existing file is overwritten.
                Files.write(new File(baseDirectory, LAST_USER_FILE).toPath(), userId.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UserServiceException("Unable to store the last selected user", e);
            }
        }
        currentUser = user;
        LOG.info("User {} logged in as {}", userId, userType);
        return user;
    }

    @Override
    public void logoutUser() {
        LOG.info("User {} logged out", currentUser == null ? null : currentUser.getId());
        // Cleared before the vehicle data, so from here on getUserDir resolves to the default
        // profile.
        currentUser = null;
        // the vehicle the user selected is not left selected for the next one who logs in
        VehicleService vehicles = ServiceHelper.getService(VehicleService.class);
        // Skipped when ServiceHelper returns no VehicleService.
        if (vehicles != null) {
            vehicles.clearVehicleData();
        }
    }

    @Override
    public ViewUserData getUser() {
        return currentUser;
    }

    @Override
    public ViewUserData getLastSelectedUser() throws UserServiceException {
        File lastUser = new File(baseDirectory, LAST_USER_FILE);
        if (!lastUser.exists()) {
            return null;
        }
        try {
            // trim drops a trailing newline or spaces so the id matches its folder. The folder is
            // built directly rather than through getUserDir, so nothing is created, and a missing
            // user.json yields null.
            String userId = new String(Files.readAllBytes(lastUser.toPath()), StandardCharsets.UTF_8).trim();
            File userFile = new File(new File(baseDirectory, userId), USER_FILE);
            return userFile.exists() ? read(userFile, ViewUserData.class) : null;
        } catch (IOException e) {
            throw new UserServiceException("Unable to read the last selected user", e);
        }
    }

    @Override
    public Set<ViewUserData> getUsers() throws UserServiceException {
        Set<ViewUserData> users = new LinkedHashSet<>();
        // Only subfolders are listed, in the unspecified order listFiles returns. A null result,
        // when the base folder is missing or unreadable, gives an empty set.
        File[] folders = baseDirectory.listFiles(File::isDirectory);
        if (folders != null) {
            for (File folder : folders) {
                File userFile = new File(folder, USER_FILE);
                // Folders without user.json are skipped; one unreadable user.json fails the whole
                // call.
                if (userFile.exists()) {
                    users.add(read(userFile, ViewUserData.class));
                }
            }
        }
        return users;
    }

    @Override
    public UserType getUserType() throws UserServiceException {
        return currentUser == null ? null : currentUser.getUserType();
    }

    @Override
    public File getUserDir() throws UserServiceException {
        // With no one logged in this is base/default, created if missing.
        return getUserDir(currentUser == null ? DEFAULT_PROFILE : currentUser.getId());
    }

    @Override
    public File getUserDir(String userId) throws UserServiceException {
        // File rejects a null child name with NullPointerException, so userId must be set.
        return directory(new File(baseDirectory, userId));
    }

    @Override
    public File getRecordingWorkingDirectory() throws UserServiceException {
        return directory(new File(getUserDir(), "recordings"));
    }

    @Override
    public File getRecordingArchiveWorkingDirectory() throws UserServiceException {
        return directory(new File(getRecordingWorkingDirectory(), "archive"));
    }

    /**
     * Adds the entry to the archive folder's metadata.json list.
     */
    @Override
    public void saveRecordingArchiveMetadata(ArchiveRecordingInfo archiveRecordingInfo) throws UserServiceException {
        // The whole list is read, extended and rewritten on every call; a missing file starts an
        // empty list.
        File metadata = new File(getRecordingArchiveWorkingDirectory(), ARCHIVE_METADATA_FILE);
        List<ArchiveRecordingInfo> entries = new ArrayList<>();
        if (metadata.exists()) {
            entries.addAll(read(metadata, new TypeReference<List<ArchiveRecordingInfo>>() { }));
        }
        entries.add(archiveRecordingInfo);
        write(metadata, entries);
    }

    @Override
    public RegionalSettings getRegionalSettings(GetRegionalSettings.Mode mode) throws UserServiceException {
        RegionalSettings regionalSettings = getUserSettings().getRegionalSettings();
        // Only DEFAULT_TO_EN_US replaces settings that lack a language or a country; in any other
        // mode they come back as stored, nulls included.
        if (mode == GetRegionalSettings.Mode.DEFAULT_TO_EN_US
                && (regionalSettings.getLanguage() == null || regionalSettings.getCountry() == null)) {
            regionalSettings = englishUs();
        }
        return regionalSettings;
    }

    @Override
    public UserSettings getUserSettings() throws UserServiceException {
        File file = new File(getUserDir(), SETTINGS_FILE);
        if (!file.exists()) {
            // A missing settings.json yields English/US settings that are not saved to disk.
            UserSettings userSettings = new UserSettings();
            userSettings.setRegionalSettings(englishUs());
            return userSettings;
        }
        try {
            return mapper.readValue(file, UserSettings.class);
        } catch (IOException e) {
            // Failures here surface as GettingUserSettingsException rather than the plain
            // exception read() throws.
            throw new GettingUserSettingsException("Unable to read " + file, e);
        }
    }

    @Override
    public void saveUserSettings(UserSettings userSettings) throws UserServiceException {
        write(new File(getUserDir(), SETTINGS_FILE), userSettings);
    }

    @Override
    public UserPreferences getUserPreferences() throws UserServiceException {
        File file = new File(getUserDir(), PREFERENCES_FILE);
        if (!file.exists()) {
            return new UserPreferences();
        }
        try {
            return mapper.readValue(file, UserPreferences.class);
        } catch (IOException e) {
            throw new GettingUserPreferencesException("Unable to read " + file, e);
        }
    }

    @Override
    public void saveUserPreferences(UserPreferences userPreferences, boolean upload) throws UserServiceException {
        File file = new File(getUserDir(), PREFERENCES_FILE);
        try {
            // The local copy is written first; a failure here throws before any upload is tried.
            directory(file.getParentFile());
            mapper.writeValue(file, userPreferences);
        } catch (IOException e) {
            throw new SettingUserPreferencesException("Unable to write " + file, e);
        }
        // The URL is built from currentUser's id, so nothing is uploaded while no one is logged
        // in.
        if (upload && currentUser != null) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) preferencesLocation().openConnection();
                connection.setRequestMethod("PUT");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    mapper.writeValue(out, userPreferences);
                }
                // getResponseCode sends the request; any status, error codes included, is only
                // logged.
                LOG.info("Preferences upload answered {}", connection.getResponseCode());
            } catch (IOException e) {
                // Upload failures are only logged: the local file is already saved and the method
                // returns normally.
                LOG.warn("Unable to upload the preferences of {}: {}", currentUser.getId(), e.getMessage());
            } finally {
                if (connection != null) {
                    // Releases the connection whether the upload succeeded or not.
                    connection.disconnect();
                }
            }
        }
    }

    @Override
    public UserPreferences downloadUserPreferences() throws UserServiceException {
        // Null both when no user is logged in and, below, when the server cannot be reached or its
        // answer cannot be parsed.
        if (currentUser == null) {
            return null;
        }
        try (InputStream in = preferencesLocation().openStream()) {
            return mapper.readValue(in, UserPreferences.class);
        } catch (IOException e) {
            LOG.warn("Unable to download the preferences of {}: {}", currentUser.getId(), e.getMessage());
            return null;
        }
    }

    @Override
    public List<String> getWarrantyDealerCodes() throws UserServiceException {
        File file = new File(getUserDir(), WDC_FILE);
        // A missing file gives a new empty list; in both cases the result is a list the methods
        // below add to and remove from.
        return file.exists() ? read(file, new TypeReference<List<String>>() { }) : new ArrayList<>();
    }

    @Override
    public void addWarrantyDealerCode(String warrantyDealerCode) throws UserServiceException {
        List<String> codes = getWarrantyDealerCodes();
        // A code already present leaves the file untouched, so this method never adds a duplicate.
        if (!codes.contains(warrantyDealerCode)) {
            codes.add(warrantyDealerCode);
            write(new File(getUserDir(), WDC_FILE), codes);
        }
    }

    @Override
    public void deleteWarrantyDealerCodes(List<String> warrantyDealerCodes) throws UserServiceException {
        List<String> codes = getWarrantyDealerCodes();
        // removeAll drops every occurrence; the file is rewritten even when nothing matched, and
        // created when it was missing.
        codes.removeAll(warrantyDealerCodes);
        write(new File(getUserDir(), WDC_FILE), codes);
    }

    private URL preferencesLocation() throws IOException {
        // With location L and user id u1 the URL is L/userpreferences/u1; both callers check
        // currentUser for null first.
        return new URL(SystemProperties.getProperty(SystemPropertyType.FORD_FDSP_LOCATION)
                + "/userpreferences/" + currentUser.getId());
    }

    private static RegionalSettings englishUs() {
        RegionalSettings regionalSettings = new RegionalSettings();
        regionalSettings.setLanguage(LanguageCode.ENGLISH);
        regionalSettings.setCountry(CountryCode.US);
        return regionalSettings;
    }

    private static File directory(File directory) throws UserServiceException {
        // isDirectory short-circuits for existing folders; mkdirs also fails when a plain file
        // holds the name, which throws here.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new UserServiceException("Unable to create " + directory);
        }
        return directory;
    }

    /**
     * For plain classes; the TypeReference overload below serves generic lists, whose element type
     * a Class would lose to erasure.
     */
    private <T> T read(File file, Class<T> type) throws UserServiceException {
        try {
            return mapper.readValue(file, type);
        } catch (IOException e) {
            throw new UserServiceException("Unable to read " + file, e);
        }
    }

    private <T> T read(File file, TypeReference<T> type) throws UserServiceException {
        try {
            return mapper.readValue(file, type);
        } catch (IOException e) {
            throw new UserServiceException("Unable to read " + file, e);
        }
    }

    private void write(File file, Object value) throws UserServiceException {
        try {
            // The parent folder is made first so the first save into a new user folder succeeds.
            directory(file.getParentFile());
            mapper.writeValue(file, value);
        } catch (IOException e) {
            throw new UserServiceException("Unable to write " + file, e);
        }
    }
}
