/*
 * A mutable bean of per-user application choices: four on/off flags and a font size. Every flag
 * starts false and the font size 0 until set. No setter checks its argument, so a negative font
 * size is stored as given.
 */
package com.melbevan.otx.services.user.config;

/**
 * The user's choices for the diagnostic applications.
 */
public class ApplicationPreferences {

    private boolean hidePass;
    private boolean skipPinPointsTestLink;
    private boolean skipSnapshot;
    private boolean tsbDtcExpansion;
    private int fontSize;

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

    /** The font size the user chose for the tools' result pages; 0 when none was chosen. */
    public int getFontSize() {
        // Zero, the int default, doubles as the no-choice marker, so a real size of 0 can't be
        // told apart from none.
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }
}
