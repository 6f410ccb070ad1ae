package com.melbevan.fdt.hmi.selftest.commands;

import com.melbevan.fdt.hmi.selftest.common.SelfTestModType;

/**
 * The concrete implementation of this interface is provided by
 * Service Gateway library. It contains code to update Service Gateway when test
 * is complete.
 */
public interface TestCompleteCommandReceiver {
    /**
     * Implemented to share Selftest complete status.
     *
     * @param currentSelfTestType Selftest operation type.
     */
    void addResults(SelfTestModType currentSelfTestType);
}
