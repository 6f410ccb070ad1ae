package com.melbevan.fdt.hmi.core.usersettings;

import com.melbevan.otx.services.user.config.LogLevel;

/**
 * An object that hold the mnemonic that is displayed in the UI for the various log levels
 */
public class LogLevelType {

    /**
     * Nothing ties mnemonic to logLevel, so callers must keep the pair consistent.
     */
    private LogLevel logLevel;
    private String mnemonic;

    /**
     * Constructor
     *
     * @param logLevel
     * @param mnemonic
     */
    public LogLevelType(LogLevel logLevel, String mnemonic) {
        this.logLevel = logLevel;
        this.mnemonic = mnemonic;
    }

    /**
     * Leaves logLevel and mnemonic null until the setters are called.
     */
    public LogLevelType() {

    }

    /**
     * Get the logLevel
     *
     * @return
     */
    public LogLevel getLogLevel() {
        return logLevel;
    }

    /**
     * Set the logLevel
     *
     * @param logLevel implied by the value.
     */
    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    /**
     * Get the mnemonic; a String representation of the loggingLevel
     *
     * @return
     */
    public String getMnemonic() {
        return mnemonic;
    }

    /**
     * Set the mnemonic that is implied by the logLevel
     *
     * @param mnemonic
     */
    public void setMnemonic(String mnemonic) {
        this.mnemonic = mnemonic;
    }
}
