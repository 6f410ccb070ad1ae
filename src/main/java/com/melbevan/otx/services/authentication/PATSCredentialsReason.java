package com.melbevan.otx.services.authentication;

/**
 * Why PATS credentials are asked for again.
 */
public enum PATSCredentialsReason {
    LOGIN_REQUIRED,
    INVALID_CREDENTIALS,
    SERVER_ERROR
}
