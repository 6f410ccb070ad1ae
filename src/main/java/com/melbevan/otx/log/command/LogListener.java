package com.melbevan.otx.log.command;

/**
 * Receives every line the program logs.
 */
public interface LogListener {

    void log(String message);
}
