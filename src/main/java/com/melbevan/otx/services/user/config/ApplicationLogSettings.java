/*
 * A plain mutable bean of log settings; each field starts at Java's default (false, null or 0)
 * until a setter fills it, and nothing here checks the values.
 */
package com.melbevan.otx.services.user.config;

/**
 * How the application logs are kept.
 */
public class ApplicationLogSettings {

    private boolean enabled;
    /**
     * Kept as text rather than a number, so any unit or format it carries is left to whoever reads
     * it.
     */
    private String maxFileSize;
    private int maxFilesPerApplication;
    private int maxHistorySize;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getMaxFileSize() {
        return maxFileSize;
    }

    public void setMaxFileSize(String maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public int getMaxFilesPerApplication() {
        return maxFilesPerApplication;
    }

    public void setMaxFilesPerApplication(int maxFilesPerApplication) {
        this.maxFilesPerApplication = maxFilesPerApplication;
    }

    public int getMaxHistorySize() {
        return maxHistorySize;
    }

    public void setMaxHistorySize(int maxHistorySize) {
        this.maxHistorySize = maxHistorySize;
    }
}
