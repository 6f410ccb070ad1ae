package com.melbevan.otx.services.user;

import com.melbevan.otx.services.user.exception.UserAuthorizationException;
import com.melbevan.otx.services.user.exception.WarrantyDealerCodeException;

/**
 * Asks the user for something through the host window: a login, a warranty dealer code, a
 * password, or just an acknowledgement of a message.
 */
public interface UserActionService {

    /** Asks the user to log in; true when the user did. */
    boolean requireLogin() throws UserAuthorizationException;

    void showPopup(String title, String[] messages, String buttonMnemonic, boolean isTranslated);

    /** Asks the user for a warranty dealer code. */
    String requireWDC() throws WarrantyDealerCodeException;

    /** Asks the user what to do about a download that timed out; true to go on waiting. */
    boolean handleDownloadTimeout();

    String getElectiveUpgradePassword(boolean displayError);
}
