package com.melbevan.otx.services.token.management;

import com.melbevan.otx.services.http.TokenType;
import com.melbevan.otx.services.token.management.entraid.FdspTokenRequestData;
import com.melbevan.otx.services.user.UserType;

import java.util.Date;
import java.util.List;

/**
 * Keeps the tokens and subscriptions the sign-in service hands out for the users of this machine.
 */
public interface TokenManagementService {

    /**
     * @return the user's subscription, or null when none is known
     */
    Subscription getUserSubscription(String userId, UserType userType);

    /**
     * @return the subscriptions of every user known on this machine, or null when none has signed in
     */
    List<Subscription> getAllUsersSubscriptions();

    /**
     * @param userId the user, or null for the user whose token was stored last
     * @param maxAge the age in milliseconds after which a token has expired, or null for the
     *            service's own limit
     * @return true when the user has no token or it is older than maxAge
     */
    boolean isSecureTokenExpired(String userId, UserType userType, Long maxAge);

    /**
     * @return the token requests to the back end are authorized with, or null when none is stored
     */
    String getAuthorizationToken();

    void storeToken(String userId, UserType userType, String token, Date date, TokenType tokenType);

    void storeUserIdToken(String userIdToken);

    void storeSessionCookie(String sessionCookie);

    FdspTokenRequestData getTokenRequestData();
}
