package com.melbevan.otx.services.security.command;

/**
 * The key for a seed, as hex text.
 */
public class KeyFromSeedResponse {

    private final String securityKey;

    public KeyFromSeedResponse(String securityKey) {
        this.securityKey = securityKey;
    }

    public String getSecurityKey() {
        return securityKey;
    }
}
