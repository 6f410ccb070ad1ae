/*
 * Command that stores a date string and module test data when built and, when executed, passes
 * both unchanged and in that order to the receiver's launchCvDtcViewTab, returning nothing.
 */
package com.melbevan.fdt.hmi.selftest.commands;

import com.melbevan.fdt.hmi.selftest.common.SortModuleTestData;
import com.melbevan.otx.command.AbstractCommand;

import java.util.List;

public class LaunchCVViewTabCommand extends AbstractCommand<LaunchCVViewTabCommandReceiver, Void, RuntimeException> {

    private String date;
    private List<SortModuleTestData> moduleData;

    public LaunchCVViewTabCommand(String date, List<SortModuleTestData> moduleData) {
        this.date = date;
        this.moduleData = moduleData;
    }

    @Override
    public Void execute(LaunchCVViewTabCommandReceiver receiver) throws RuntimeException {
        receiver.launchCvDtcViewTab(date, moduleData);
        return null;
    }
}
