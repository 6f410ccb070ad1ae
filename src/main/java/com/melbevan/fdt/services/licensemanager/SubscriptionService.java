package com.melbevan.fdt.services.licensemanager;

import com.melbevan.otx.services.user.UserType;

/**
 * Decides from a user's subscription whether the user may work without a connection to the
 * back end.
 */
public interface SubscriptionService {

    boolean isOfflineAllowed(String userID, UserType userType);
}
