/*
 * Command that passes the sign-in page's user id token to the token service. The default service
 * stores it as the last entry, stamped with the current time and with no user.
 */
package com.melbevan.otx.services.token.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.token.management.TokenManagementService;

/**
 * Stores the user id token the sign-in page returned.
 */
public class StoreUserIdToken extends AbstractCommand<TokenManagementService, Void, RuntimeException> {

    private final String userIdToken;

    public StoreUserIdToken(String userIdToken) {
        this.userIdToken = userIdToken;
    }

    @Override
    public Void execute(TokenManagementService service) {
        service.storeUserIdToken(userIdToken);
        return null;
    }
}
