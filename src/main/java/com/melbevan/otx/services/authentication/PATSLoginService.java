package com.melbevan.otx.services.authentication;

/**
 * Asks the user for the PATS (security access) credentials; the host registers itself as the
 * receiver.
 */
public interface PATSLoginService {

    PATSCredentials promptForCredentials(PATSCredentialsReason reason);
}
