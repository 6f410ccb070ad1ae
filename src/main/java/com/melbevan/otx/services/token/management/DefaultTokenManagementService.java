/*
 * Keeps sign-in tokens in one JSON file and answers subscription and expiry questions by decoding
 * each token's payload. The constructor reads the file once into an in-memory Tokens object. Each
 * store method changes that object and then rewrites the whole file, so memory is the working copy
 * and the file its mirror. Users map to their latest token, while last holds whatever was stored
 * most recently and is what getAuthorizationToken returns. Every public method that touches the
 * tokens is synchronized on the instance.
 */
package com.melbevan.otx.services.token.management;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.otx.services.http.TokenType;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.token.management.entraid.ClientAuthenticationToken;
import com.melbevan.otx.services.token.management.entraid.FdspTokenRequestData;
import com.melbevan.otx.services.user.UserType;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The platform's {@link TokenManagementService}. The tokens the sign-in service issued are kept in
 * tokens.json under the USER_DATA_DIRECTORY setting (as the user service keeps its users), so a
 * token stays usable across restarts until it expires. A token is a JSON web token: its payload's
 * claims "exp" (when the token expires), "subscriptionExpiry" and "offlineExpiry" (seconds since
 * the epoch) carry the user's subscription. The token or cookie stored last, with or without its
 * user, authorizes the requests of this session.
 */
public class DefaultTokenManagementService implements TokenManagementService {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultTokenManagementService.class);

    private static final String TOKENS_FILE = "tokens.json";

    /**
     * Ignoring unknown properties lets a tokens.json with extra fields still load, instead of
     * failing and falling back to an empty store.
     */
    private final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final File file;

    private Tokens tokens;

    public DefaultTokenManagementService() {
        this(new File(SystemProperties.getProperty(SystemPropertyType.USER_DATA_DIRECTORY,
                new File(SystemProperties.getProperty(SystemPropertyType.USER_HOME), ".fdrs/users").getPath())));
    }

    public DefaultTokenManagementService(File baseDirectory) {
        this.file = new File(baseDirectory, TOKENS_FILE);
        // Starting from an empty store keeps the service working with no tokens when the file is
        // missing or unreadable; a bad file is overwritten at the next save.
        Tokens read = new Tokens();
        if (file.exists()) {
            try {
                read = mapper.readValue(file, Tokens.class);
            } catch (IOException e) {
                LOG.error("Unable to read the stored tokens of {}", file, e);
            }
        }
        tokens = read;
    }

    @Override
    public synchronized Subscription getUserSubscription(String userId, UserType userType) {
        StoredToken stored = tokens.users.get(userId);
        // The lookup is by id alone, so the type check rejects a stored token of another user
        // type; a null type accepts any.
        if (stored == null || (userType != null && userType != stored.userType)) {
            return null;
        }
        JsonNode claims = claims(stored.token);
        // A token that is not a JSON web token yields empty claims, so both expiries read 0; the
        // stored date goes from milliseconds to seconds, e.g. 90500 becomes 90.
        return new Subscription(userId, stored.userType, claims.path("subscriptionExpiry").asLong(),
                claims.path("offlineExpiry").asLong(), stored.date / 1000L);
    }

    @Override
    public synchronized List<Subscription> getAllUsersSubscriptions() {
        // Returns null, not an empty list, when no user has stored a token.
        if (tokens.users.isEmpty()) {
            return null;
        }
        List<Subscription> subscriptions = new ArrayList<>();
        for (String userId : tokens.users.keySet()) {
            subscriptions.add(getUserSubscription(userId, null));
        }
        return subscriptions;
    }

    @Override
    public synchronized boolean isSecureTokenExpired(String userId, UserType userType, Long maxAge) {
        // Without a user id, the last stored token or cookie is tested instead of a user's entry.
        StoredToken stored = userId == null ? tokens.last : tokens.users.get(userId);
        // A missing entry or token counts as expired; a type mismatch counts only when both types
        // are known, so a user-less last entry passes any type.
        if (stored == null || stored.token == null || (userType != null && stored.userType != null
                && userType != stored.userType)) {
            return true;
        }
        long now = System.currentTimeMillis();
        // maxAge bounds the time since storing: an entry stored 10000 ms ago with maxAge 5000 is
        // expired, whatever the token says.
        if (maxAge != null && now - stored.date > maxAge) {
            return true;
        }
        JsonNode expiry = claims(stored.token).get("exp");
        // exp is in seconds and is scaled to milliseconds, so exp 100 is expired from now 100000
        // on; without exp, as for a cookie, this test never expires.
        return expiry != null && expiry.asLong() * 1000L <= now;
    }

    @Override
    public synchronized String getAuthorizationToken() {
        return tokens.last == null ? null : tokens.last.token;
    }

    @Override
    public synchronized void storeToken(String userId, UserType userType, String token, Date date,
            TokenType tokenType) {
        StoredToken stored = new StoredToken(token, userType, date.getTime());
        tokens.users.put(userId, stored);
        tokens.last = stored;
        save();
        LOG.info("Token of {} stored", userId);
    }

    @Override
    public synchronized void storeUserIdToken(String userIdToken) {
        // Replaces only last, stamped with the current time, and leaves every user's entry in
        // place.
        tokens.last = new StoredToken(userIdToken, null, System.currentTimeMillis());
        save();
    }

    @Override
    public synchronized void storeSessionCookie(String sessionCookie) {
        tokens.last = new StoredToken(sessionCookie, null, System.currentTimeMillis());
        save();
    }

    @Override
    public FdspTokenRequestData getTokenRequestData() {
        // Reads the version on every call, so a value later set through
        // SystemProperties.setProperty is picked up.
        String version = SystemProperties.getProperty(SystemPropertyType.FDRS_VERSION);
        return new FdspTokenRequestData(version,
                new ClientAuthenticationToken(Collections.singletonMap("fdrsVersion", version)));
    }

    /**
     * @return the claims of the token's payload; none when it is no JSON web token (a session cookie)
     */
    private JsonNode claims(String token) {
        // split drops trailing empty strings, so a token ending in a dot, such as a.b., gives two
        // parts and is read as having no claims.
        String[] parts = token.split("\\.");
        if (parts.length == 3) {
            try {
                // The middle part is base64url, which the URL decoder accepts without padding;
                // malformed input throws IllegalArgumentException, caught below.
                return mapper.readTree(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            } catch (IOException | IllegalArgumentException e) {
                LOG.warn("Token payload unreadable: {}", e.getMessage());
            }
        }
        // An empty node lets callers read a missing claim as null through get or as 0 through
        // path().asLong(), instead of failing.
        return mapper.createObjectNode();
    }

    private void save() {
        try {
            // Creates the directory on the first save; if it cannot be made, writeValue throws the
            // IOException that is logged below.
            file.getParentFile().mkdirs();
            mapper.writeValue(file, tokens);
        } catch (IOException e) {
            LOG.error("Unable to store the tokens in {}", file, e);
        }
    }

    /** What tokens.json holds. */
    static class Tokens {
        public StoredToken last;
        /**
         * Keyed by user id, one token per user; re-storing a user keeps that user's place in the
         * insertion order.
         */
        public Map<String, StoredToken> users = new LinkedHashMap<>();
    }

    /** One token with the type of its user and when it was stored (milliseconds). */
    static class StoredToken {
        public String token;
        public UserType userType;
        /**
         * Milliseconds since the epoch: the date given to storeToken, or the current time for a
         * user id token or cookie.
         */
        public long date;

        /**
         * Lets Jackson build entries when reading tokens.json.
         */
        StoredToken() {
        }

        StoredToken(String token, UserType userType, long date) {
            this.token = token;
            this.userType = userType;
            this.date = date;
        }
    }
}
