package com.melbevan.otx.services.user.config;

/**
 * When the download manager runs its downloads.
 */
public enum DownloadStrategy {
    ON_FDRS_CLOSED, ON_FDRS_IDLE, ON_TIME_SLOT
}
