package com.melbevan.fdt.services.license.dflt;

import com.melbevan.fdt.services.licensemanager.SubscriptionService;
import com.melbevan.otx.services.token.management.Subscription;

/**
 * The offline rule shared by subscription services: a user may work offline until the offline
 * expiry date of the subscription.
 */
public abstract class BaseSubscriptionService implements SubscriptionService {

    /**
     * @return true while the subscription's offline period, in seconds since the epoch, has not ended
     */
    public boolean isOfflineAllowed(Subscription subscription) {
        Long offlineExpiry = subscription.getOfflineExpiryDate();
        return offlineExpiry != null && offlineExpiry > System.currentTimeMillis() / 1000L;
    }
}
