package com.melbevan.fdt.hmi.selftest.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * This class is used to send tab information to Service Gateway from Selftest Core service.
 * <br>
 * This class is instantiated by Selftest Core service depending on the tab command is in.
 */

public class TabInformationSTCommand extends AbstractCommand<TabInformationSTCommandReceiver, Void, RuntimeException> {

    private String tabId;


    /**
     * Executed to send tab information to Camera Vision.
     */
    public TabInformationSTCommand(String tabIsClikced) {
        // The tab identifier is stored and later passed to tabInfo unchanged, null included.
        this.tabId = tabIsClikced;
    }

    @Override
    public Void execute(TabInformationSTCommandReceiver receiver) {
        receiver.tabInfo(this.tabId);
        return null;
    }

}
