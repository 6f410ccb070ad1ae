package com.melbevan.otx.services.log4j2.config.snapshot;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gives the loggers of the applications' author logs and marks their snapshots.
 */
public final class LogFactory {

    private static final Logger LOG = LoggerFactory.getLogger(LogFactory.class);

    /** Prefix of the names of the application author loggers. */
    static final String AUTHOR_LOGGER_PREFIX = "author.";

    private LogFactory() {
    }

    /**
     * @return the logger an application's author log is written through
     */
    public static Logger getAuthorLogger(String procUid) {
        return LoggerFactory.getLogger(AUTHOR_LOGGER_PREFIX + procUid);
    }

    /**
     * Marks the point of the application's author log that an error report refers to.
     */
    public static void createAuthorLogSnapshot(String procUid) {
        getAuthorLogger(procUid).info("--- author log snapshot ---");
    }

    /**
     * Marks the point of the error log that an error report of the application refers to.
     */
    public static void createErrorLogSnapshot(String procUid) {
        LOG.error("--- error log snapshot of {} ---", procUid);
    }

    /**
     * Drops the snapshot marks of the application.
     */
    public static void resetSnapshots(String procUid) {
        getAuthorLogger(procUid).debug("--- snapshots reset ---");
    }
}
