package com.melbevan.otx.services.config;

/**
 * The back-end environment the program talks to.
 */
public enum EnvironmentType {
    PROD, PROD2, QA, DEV
}
