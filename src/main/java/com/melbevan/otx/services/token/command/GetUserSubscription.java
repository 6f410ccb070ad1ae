/*
 * Command that fixes a user id and user type when it is built, then fetches that user's
 * subscription from the token service. In the default service, a null type matches any stored
 * user, while a differing type yields null.
 */
package com.melbevan.otx.services.token.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.token.management.Subscription;
import com.melbevan.otx.services.token.management.TokenManagementService;
import com.melbevan.otx.services.user.UserType;

/**
 * Fetches one user's subscription.
 */
public class GetUserSubscription extends AbstractCommand<TokenManagementService, Subscription, RuntimeException> {

    private final String userId;

    private final UserType userType;

    public GetUserSubscription(String userId, UserType userType) {
        this.userId = userId;
        this.userType = userType;
    }

    @Override
    public Subscription execute(TokenManagementService service) {
        return service.getUserSubscription(userId, userType);
    }
}
