package com.melbevan.otx.services.user;

/**
 * The kinds of user: dealer technicians and the aftermarket users (Motorcraft and PTS/ETIS).
 */
public enum UserType {
    DEALER,
    AFTERMARKET_MOTORCRAFT,
    AFTERMARKET_ETIS;

    public boolean isNonDealer() {
        return this != DEALER;
    }

    public boolean isPTSType() {
        return this == AFTERMARKET_ETIS;
    }
}
