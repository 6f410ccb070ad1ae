/*
 * Stateless command that asks its receiver to launch the CV DTC selection tab and returns nothing.
 */
package com.melbevan.fdt.hmi.selftest.commands;

import com.melbevan.otx.command.AbstractCommand;

public class LaunchCVTabCommand extends AbstractCommand<LaunchCVTabCommandReceiver, Void, RuntimeException> {

    public LaunchCVTabCommand() {
    }

    @Override
    public Void execute(LaunchCVTabCommandReceiver receiver) {
        receiver.launchCvDtcSelectionTab();
        return null;
    }
}
