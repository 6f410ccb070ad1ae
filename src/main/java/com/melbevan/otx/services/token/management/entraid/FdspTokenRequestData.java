package com.melbevan.otx.services.token.management.entraid;

/**
 * What a token request to the sign-in service needs: the program's version and its client
 * authentication.
 */
public class FdspTokenRequestData {

    private final String fdrsVersion;

    private final ClientAuthenticationToken authToken;

    public FdspTokenRequestData(String fdrsVersion, ClientAuthenticationToken authToken) {
        this.fdrsVersion = fdrsVersion;
        this.authToken = authToken;
    }

    public String getFdrsVersion() {
        return fdrsVersion;
    }

    public ClientAuthenticationToken getAuthToken() {
        return authToken;
    }
}
