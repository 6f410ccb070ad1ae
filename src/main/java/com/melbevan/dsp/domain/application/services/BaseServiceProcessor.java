package com.melbevan.dsp.domain.application.services;

/**
 * State the diagnostic services share across the tools: whether the self test is running its
 * "All CMDTCs" form.
 */
public abstract class BaseServiceProcessor {

    private static volatile boolean isAllCmdtcs;

    public static void setIsAllCmdtcs(boolean allCmdtcs) {
        isAllCmdtcs = allCmdtcs;
    }
}
