package com.melbevan.otx.services.token.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.token.management.TokenManagementService;
import com.melbevan.otx.services.user.UserType;

/**
 * Tells whether a user's secure token has expired; without a user, the token stored last.
 */
public class IsSecureTokenExpired extends AbstractCommand<TokenManagementService, Boolean, RuntimeException> {

    private final String userId;

    private final UserType userType;

    private final Long maxAge;

    public IsSecureTokenExpired() {
        this(null, null, null);
    }

    public IsSecureTokenExpired(String userId, UserType userType) {
        this(userId, userType, null);
    }

    /**
     * @param maxAge milliseconds after which the token counts as expired
     */
    public IsSecureTokenExpired(String userId, UserType userType, Long maxAge) {
        this.userId = userId;
        this.userType = userType;
        this.maxAge = maxAge;
    }

    @Override
    public Boolean execute(TokenManagementService service) {
        return service.isSecureTokenExpired(userId, userType, maxAge);
    }
}
