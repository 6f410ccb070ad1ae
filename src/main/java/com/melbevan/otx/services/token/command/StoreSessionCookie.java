/*
 * Command that hands the sign-in page's session cookie to the token service. The default service
 * saves it as the last entry, with no user, and that entry then serves as the authorization token.
 */
package com.melbevan.otx.services.token.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.token.management.TokenManagementService;

/**
 * Stores the session cookie the sign-in page returned.
 */
public class StoreSessionCookie extends AbstractCommand<TokenManagementService, Void, RuntimeException> {

    private final String sessionCookie;

    public StoreSessionCookie(String sessionCookie) {
        this.sessionCookie = sessionCookie;
    }

    @Override
    public Void execute(TokenManagementService service) {
        service.storeSessionCookie(sessionCookie);
        return null;
    }
}
