package com.melbevan.fdt.hmi.selftest.commands;

/**
 * The concrete implementation of this interface is provided by
 * Service Gateway library. It contains code to animate the test being
 * performed on each module.
 */
public interface StartAnimationCommandReceiver {
    /**
     * Implemented to animate ongoing test on each module.
     *
     * @param moduleName         Name of the module for which the test is running.
     */
    void startAnimation(String moduleName, String testId, String physicalNetworkName);
}
