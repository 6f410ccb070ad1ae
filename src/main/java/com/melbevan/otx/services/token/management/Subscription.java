package com.melbevan.otx.services.token.management;

import com.melbevan.otx.services.user.UserType;

/**
 * A user's subscription as the sign-in service reports it. Dates are seconds since the epoch;
 * 0 means not set.
 */
public class Subscription {

    private String userId;

    private UserType userType;

    private long subscriptionExpiryDate;

    private long offlineExpiryDate;

    private long lastLoginDate;

    public Subscription() {
    }

    public Subscription(String userId, UserType userType, long subscriptionExpiryDate, long offlineExpiryDate,
            long lastLoginDate) {
        this.userId = userId;
        this.userType = userType;
        this.subscriptionExpiryDate = subscriptionExpiryDate;
        this.offlineExpiryDate = offlineExpiryDate;
        this.lastLoginDate = lastLoginDate;
    }

    /**
     * @param checkExpiry whether the subscription must also not have expired yet
     * @return true when the subscription belongs to a user and, if asked, is still running
     */
    public boolean isValid(boolean checkExpiry) {
        if (userId == null || userId.isEmpty() || userType == null) {
            return false;
        }
        return !checkExpiry || subscriptionExpiryDate > System.currentTimeMillis() / 1000L;
    }

    public String getUserId() {
        return userId;
    }

    public UserType getUserType() {
        return userType;
    }

    public Long getSubscriptionExpiryDate() {
        return subscriptionExpiryDate;
    }

    public Long getOfflineExpiryDate() {
        return offlineExpiryDate;
    }

    public Long getLastLoginDate() {
        return lastLoginDate;
    }

    @Override
    public String toString() {
        return "Subscription[" + userId + ", " + userType + ", expires " + subscriptionExpiryDate + ", offline until "
                + offlineExpiryDate + "]";
    }
}
