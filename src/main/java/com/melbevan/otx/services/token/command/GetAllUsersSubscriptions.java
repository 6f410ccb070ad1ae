/*
 * Argument-free command that returns every stored user's subscription from the token service. With
 * the default service, the result is null rather than an empty list when no user has a token.
 */
package com.melbevan.otx.services.token.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.token.management.Subscription;
import com.melbevan.otx.services.token.management.TokenManagementService;

import java.util.List;

/**
 * Fetches the subscriptions of every user known on this machine.
 */
public class GetAllUsersSubscriptions extends AbstractCommand<TokenManagementService, List<Subscription>, RuntimeException> {

    @Override
    public List<Subscription> execute(TokenManagementService service) {
        return service.getAllUsersSubscriptions();
    }
}
