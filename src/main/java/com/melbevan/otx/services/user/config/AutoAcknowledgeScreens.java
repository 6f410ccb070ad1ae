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

    private String module;

    private boolean autoAcknowledged;

    /** The acronym of the module whose screen it is. */
    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public boolean isAutoAcknowledged() {
        return autoAcknowledged;
    }

    public void setAutoAcknowledged(boolean autoAcknowledged) {
        this.autoAcknowledged = autoAcknowledged;
    }
}
