/*
 * Drives DefaultUserService over a temporary folder through several steps: a login, a settings
 * save, a logout, a second user's login, and a restart on the same folder. The checks show that
 * regional settings are kept per user, a newly logged-in user starts in English, and the last
 * selected user and the user list are reloaded from the folder.
 */
package com.melbevan.otx.services.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melbevan.etis.beans.CountryCode;
import com.melbevan.etis.beans.LanguageCode;
import com.melbevan.otx.services.user.command.GetRegionalSettings;
import com.melbevan.otx.services.user.config.UserSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The user service keeps each user's settings apart, remembers the last selected user, and
 * falls back to en_US before anyone logs in.
 */
public class DefaultUserServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void settingsStayWithTheirUserAndLastSelectedUserSurvivesARestart() throws Exception {
        DefaultUserService service = new DefaultUserService(folder.getRoot());
        // A fresh folder has no last selected user, yet DEFAULT_TO_EN_US still yields English.
        assertNull(service.getLastSelectedUser());
        assertEquals(LanguageCode.ENGLISH,
                service.getRegionalSettings(GetRegionalSettings.Mode.DEFAULT_TO_EN_US).getLanguage());

        service.loginUser(UserType.DEALER, "alice", true);
        UserSettings settings = service.getUserSettings();
        settings.getRegionalSettings().setLanguage(LanguageCode.get("de"));
        settings.getRegionalSettings().setCountry(CountryCode.get("DE"));
        // The edited settings object is written back explicitly before logging out.
        service.saveUserSettings(settings);
        service.logoutUser();

        service.loginUser(UserType.AFTERMARKET_MOTORCRAFT, "bob", false);
        // Bob gets English rather than alice's German, so one user's saved settings do not leak to
        // another.
        assertEquals(LanguageCode.ENGLISH, service.getUserSettings().getRegionalSettings().getLanguage());
        assertEquals(UserType.AFTERMARKET_MOTORCRAFT, service.getUserType());

        // A second instance on the same folder must rebuild its state from disk.
        DefaultUserService restarted = new DefaultUserService(folder.getRoot());
        // Alice is still the last selected user although bob logged in after her. The two logins
        // differ in the third loginUser argument, true for alice and false for bob.
        assertEquals("alice", restarted.getLastSelectedUser().getId());
        assertEquals(2, restarted.getUsers().size());
        restarted.loginUser(UserType.DEALER, "alice", true);
        // Alice's German language, saved before logout, is restored after the restart.
        assertEquals(LanguageCode.get("de"), restarted.getUserSettings().getRegionalSettings().getLanguage());
    }
}
