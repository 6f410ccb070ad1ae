package com.melbevan.otx.services.user.config;

/**
 * The user's choices for the diagnostic applications.
 */
public class ApplicationPreferences {

    private boolean hidePass;
    private boolean skipPinPointsTestLink;
    private boolean skipSnapshot;
    private boolean tsbDtcExpansion;

    public boolean isHidePass() {
        return hidePass;
    }

    public void setHidePass(boolean hidePass) {
        this.hidePass = hidePass;
    }

    public boolean isSkipPinPointsTestLink() {
        return skipPinPointsTestLink;
    }

    public void setSkipPinPointsTestLink(boolean skipPinPointsTestLink) {
        this.skipPinPointsTestLink = skipPinPointsTestLink;
    }

    public boolean isSkipSnapshot() {
        return skipSnapshot;
    }

    public void setSkipSnapshot(boolean skipSnapshot) {
        this.skipSnapshot = skipSnapshot;
    }

    public boolean isTsbDtcExpansion() {
        return tsbDtcExpansion;
    }

    public void setTsbDtcExpansion(boolean tsbDtcExpansion) {
        this.tsbDtcExpansion = tsbDtcExpansion;
    }
}
