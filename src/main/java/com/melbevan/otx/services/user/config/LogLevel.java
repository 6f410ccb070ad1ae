package com.melbevan.otx.services.user.config;

/**
 * How much the program logs.
 */
public enum LogLevel {
    ALL, TRACE, DEBUG, INFO, WARN, ERROR, FATAL, OFF
}
