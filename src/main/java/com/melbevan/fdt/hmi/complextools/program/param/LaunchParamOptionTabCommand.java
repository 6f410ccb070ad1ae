/*
 * Command that keeps the option string given at construction and hands it to its receiver's
 * launchParamOptionTab when executed, returning nothing.
 */
package com.melbevan.fdt.hmi.complextools.program.param;

import com.melbevan.otx.command.AbstractCommand;

public class LaunchParamOptionTabCommand extends AbstractCommand<LaunchParamOptionTabCommandReceiver, Void, RuntimeException> {

    private String optionValue;

    public LaunchParamOptionTabCommand(String option) {
        optionValue = option;
    }

    @Override
    public Void execute(LaunchParamOptionTabCommandReceiver receiver) throws RuntimeException {
        receiver.launchParamOptionTab(optionValue);
        return null;
    }

}
