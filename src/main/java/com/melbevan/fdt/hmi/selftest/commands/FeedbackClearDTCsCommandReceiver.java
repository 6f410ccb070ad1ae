package com.melbevan.fdt.hmi.selftest.commands;

/**
 * The concrete implementation of this interface is provided by
 * Service Gateway Library. It contains code to return feedback.
 */
public interface FeedbackClearDTCsCommandReceiver {
    /**
     * Implemented to return feedback from Selftest Core service.
     *
     * @return dtcClearStatus <br>
     */
    boolean feedbackClearDTCs();
}
