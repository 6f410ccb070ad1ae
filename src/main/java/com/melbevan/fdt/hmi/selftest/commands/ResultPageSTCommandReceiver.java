package com.melbevan.fdt.hmi.selftest.commands;

/**
 * The concrete implementation of this interface is provided by
 * Service Gateway library. It contains code to update when result page is shown
 * in Selftest GUI.
 */
public interface ResultPageSTCommandReceiver {
    /**
     * Implemented to update when result page is shown in Selftest GUI.
     *
     * @param resultPageShown boolean value when true signifies result page is shown, false
     *                        otherwise.
     */
    void resultPageIsShown(boolean resultPageShown);
}
