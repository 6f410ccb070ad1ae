/*
 * Argument-free command that returns what a sign-in token request needs. The default service
 * builds this object fresh from the configured program version on each call.
 */
package com.melbevan.otx.services.token.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.token.management.TokenManagementService;
import com.melbevan.otx.services.token.management.entraid.FdspTokenRequestData;

/**
 * Returns what a token request to the sign-in service needs.
 */
public class GetTokenRequestData extends AbstractCommand<TokenManagementService, FdspTokenRequestData, RuntimeException> {

    @Override
    public FdspTokenRequestData execute(TokenManagementService service) {
        return service.getTokenRequestData();
    }
}
