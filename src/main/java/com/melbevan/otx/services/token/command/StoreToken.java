/*
 * Command that captures a user id, user type, token, issue date and token type, then stores them
 * through the token service. In the default service, the entry replaces any earlier token for that
 * id and becomes the authorization token. It is also written to tokens.json. The date must be
 * non-null because its milliseconds are read.
 */
package com.melbevan.otx.services.token.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.http.TokenType;
import com.melbevan.otx.services.token.management.TokenManagementService;
import com.melbevan.otx.services.user.UserType;

import java.util.Date;

/**
 * Stores a token the sign-in service issued to a user.
 */
public class StoreToken extends AbstractCommand<TokenManagementService, Void, RuntimeException> {

    private final String userId;

    private final UserType userType;

    private final String token;

    private final Date date;

    private final TokenType tokenType;

    public StoreToken(String userId, UserType userType, String token, Date date, TokenType tokenType) {
        this.userId = userId;
        this.userType = userType;
        this.token = token;
        this.date = date;
        this.tokenType = tokenType;
    }

    @Override
    public Void execute(TokenManagementService service) {
        service.storeToken(userId, userType, token, date, tokenType);
        return null;
    }
}
