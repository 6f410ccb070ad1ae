package com.melbevan.otx.services.application.baton;

/**
 * Whether an application holds the baton, which keeps other applications from running.
 */
public enum ApplicationBatonState {
    LOCKED,
    RELEASED
}
