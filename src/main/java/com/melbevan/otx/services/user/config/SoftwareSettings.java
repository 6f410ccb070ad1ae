/*
 * Mutable bean holding the chosen LogLevel and whether I/O data is logged. The level is null and
 * I/O logging is off until a setter is called.
 */
package com.melbevan.otx.services.user.config;

/**
 * The user's logging settings.
 */
public class SoftwareSettings {

    private LogLevel loggingLevel;
    private boolean logIOData;

    public LogLevel getLoggingLevel() {
        return loggingLevel;
    }

    public void setLoggingLevel(LogLevel loggingLevel) {
        this.loggingLevel = loggingLevel;
    }

    public boolean isLogIOData() {
        return logIOData;
    }

    public void setLogIOData(boolean logIOData) {
        this.logIOData = logIOData;
    }
}
