package com.melbevan.otx.services.http;

/**
 * The back end a stored token is for.
 */
public enum TokenType {
    FDSP
}
