package com.melbevan.otx.services.user.config;

/**
 * A screen the user chose to acknowledge automatically.
 */
public class AutoAcknowledgeScreens {

    private String screenName;

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }
}
