package com.melbevan.otx.services.token.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.token.management.TokenManagementService;

/**
 * Returns the token requests to the back end are authorized with.
 */
public class GetAuthorizationToken extends AbstractCommand<TokenManagementService, String, RuntimeException> {

    @Override
    public String execute(TokenManagementService service) {
        return service.getAuthorizationToken();
    }
}
