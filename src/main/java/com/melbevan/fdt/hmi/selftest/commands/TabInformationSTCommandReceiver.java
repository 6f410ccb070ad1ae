package com.melbevan.fdt.hmi.selftest.commands;

/**
 * The concrete implementation of this interface is provided by
 * Service Gateway library. It contains code to update Service Gateway
 * about the tab information in Selftest GUI.
 */
public interface TabInformationSTCommandReceiver {
    /**
     * Implemented to update tab information in Selftest GUI.
     */
    void tabInfo(String tabIsClicked);
}
