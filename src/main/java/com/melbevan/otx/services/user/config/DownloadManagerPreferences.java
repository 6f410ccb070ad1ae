/*
 * Mutable bean holding whether scheduled downloading is on, which DownloadStrategy applies, and a
 * start and end hour. Each field has its own accessor pair with no logic between them.
 */
package com.melbevan.otx.services.user.config;

/**
 * When the download manager downloads.
 */
public class DownloadManagerPreferences {

    /**
     * Until set, enabled is false, the strategy is null and both hours are 0.
     */
    private boolean enabled;
    private DownloadStrategy downloadStrategy;
    /**
     * The hours are stored as given, with no check that they fall within a day or that start comes
     * before end.
     */
    private int startHour;
    private int endHour;

    public DownloadStrategy getDownloadStrategy() {
        return downloadStrategy;
    }

    public void setDownloadStrategy(DownloadStrategy downloadStrategy) {
        this.downloadStrategy = downloadStrategy;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
