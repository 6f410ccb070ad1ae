package com.melbevan.fdt.hmi.selftest.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * This class is used to inform Service Gateway about the name of the module for
 * which the test is running.
 * <br>
 * The instance of this class is created along with the module name of the module
 * for which the test is running.
 */
public class StartAnimationCommand extends AbstractCommand<StartAnimationCommandReceiver, Void, RuntimeException> {

    /**
     * The three strings are forwarded in constructor order. They share one type, so a swapped
     * argument still compiles.
     */
    private String moduleName;
    private String testId;
    private String physicalNetworkName;

    /**
     * Executed when module test is initiated.
     *
     * @param moduleName         Name of the module for which the test is running.
     */
    public StartAnimationCommand(String moduleName, String testId, String physicalNetworkName) {
        this.moduleName = moduleName;
        this.testId = testId;
        this.physicalNetworkName = physicalNetworkName;
    }

    @Override
    public Void execute(StartAnimationCommandReceiver receiver) {
        // Passes testId and physicalNetworkName along with the module name.
        receiver.startAnimation(this.moduleName, this.testId, this.physicalNetworkName);
        return null;
    }

}
