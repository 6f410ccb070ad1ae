/*
 * Exercises DefaultTokenManagementService backed by a JUnit temporary folder. isSecureTokenExpired
 * is checked against a token's exp claim, an optional maximum age measured from the stored date,
 * and the user id and user type the token was stored under. A subscription expiry claim is stored
 * by one instance and read back by a fresh one on the same folder. Tokens come from a helper that
 * encodes hand-written JSON claims, so each test sets exp and subscriptionExpiry in epoch seconds.
 */
package com.melbevan.otx.services.token.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melbevan.otx.services.http.TokenType;
import com.melbevan.otx.services.user.UserType;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The tokens the sign-in service issues: when they count as expired, whose they are, and the
 * subscription they carry.
 */
public class DefaultTokenManagementServiceTest {

    /**
     * One hour in seconds, the unit of the exp claims. It is multiplied by 1000 where a
     * millisecond age or date offset is needed.
     */
    private static final long HOUR = 3600L;

    /**
     * A new folder for each test serves as the service's storage root. Instances built within one
     * test share state, but tests do not.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aTokenExpiresWithItsClaimOrItsAgeAndBelongsToItsUserType() {
        DefaultTokenManagementService service = new DefaultTokenManagementService(folder.getRoot());
        // Epoch seconds, so the claims can be compared with now.
        long now = System.currentTimeMillis() / 1000L;
        // With no token stored and nulls for user, type and age, the service reports expired.
        assertTrue("no token yet", service.isSecureTokenExpired(null, null, null));

        // A user id token whose exp is an hour ahead counts as live when asked with all nulls.
        service.storeUserIdToken(token(now + HOUR, 0));
        assertFalse(service.isSecureTokenExpired(null, null, null));

        // Alice's token stays valid for 20 hours but is stored with a date 11 hours back. It
        // therefore passes with no age limit and fails with a 10-hour limit, since 11 hours
        // exceeds 10 hours in milliseconds.
        service.storeToken("alice", UserType.DEALER, token(now + 20 * HOUR, 0),
                new Date(System.currentTimeMillis() - 11 * HOUR * 1000L), TokenType.FDSP);
        assertFalse(service.isSecureTokenExpired("alice", UserType.DEALER, null));
        assertTrue("older than the age asked for", service.isSecureTokenExpired("alice", UserType.DEALER, 10 * HOUR * 1000L));
        // The same user id under another user type, or an id never stored, both count as expired.
        assertTrue("another user type", service.isSecureTokenExpired("alice", UserType.AFTERMARKET_MOTORCRAFT, null));
        assertTrue("unknown user", service.isSecureTokenExpired("bob", UserType.DEALER, null));

        // Storing a user id token whose exp is one second past replaces the earlier live one, so
        // the query with all nulls now reports expired.
        service.storeUserIdToken(token(now - 1, 0));
        assertTrue("expiry claim passed", service.isSecureTokenExpired(null, null, null));
    }

    @Test
    public void theSubscriptionOfTheTokenSurvivesARestart() {
        long now = System.currentTimeMillis() / 1000L;
        // Stored through an instance that is then dropped, so the 30-day subscriptionExpiry claim
        // can only be seen afterwards if it reached the folder.
        new DefaultTokenManagementService(folder.getRoot()).storeToken("alice", UserType.DEALER,
                token(now + HOUR, now + 30 * 24 * HOUR), new Date(), TokenType.FDSP);

        // A new instance on the same folder has to reload the stored tokens.
        DefaultTokenManagementService restarted = new DefaultTokenManagementService(folder.getRoot());
        Subscription subscription = restarted.getUserSubscription("alice", UserType.DEALER);
        assertTrue(subscription.isValid(true));
        // The expiry date comes back as the claim value itself, in epoch seconds.
        assertEquals(now + 30 * 24 * HOUR, subscription.getSubscriptionExpiryDate().longValue());
        assertEquals(1, restarted.getAllUsersSubscriptions().size());
        assertNull(restarted.getUserSubscription("bob", UserType.DEALER));

        // A plain string that is not a dot-separated token is still accepted by storeToken, but
        // the subscription it yields fails isValid(true).
        restarted.storeToken("carol", UserType.AFTERMARKET_MOTORCRAFT, "session-cookie", new Date(), TokenType.FDSP);
        assertFalse("a cookie carries no subscription",
                restarted.getUserSubscription("carol", UserType.AFTERMARKET_MOTORCRAFT).isValid(true));
    }

    /** A JSON web token as the sign-in service issues it, with the expiry and subscription claims. */
    private static String token(long expiry, long subscriptionExpiry) {
        // The URL-safe alphabet without padding, as JSON web token segments use.
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        // offlineExpiry is given the same value as subscriptionExpiry.
        String claims = "{\"sub\":\"alice\",\"exp\":" + expiry + ",\"subscriptionExpiry\":" + subscriptionExpiry
                + ",\"offlineExpiry\":" + subscriptionExpiry + "}";
        return encoder.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".c2ln";
    }
}
