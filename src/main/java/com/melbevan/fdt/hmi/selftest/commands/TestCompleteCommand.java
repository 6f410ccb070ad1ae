package com.melbevan.fdt.hmi.selftest.commands;

import com.melbevan.fdt.hmi.selftest.common.SelfTestModType;
import com.melbevan.otx.command.AbstractCommand;

/**
 * This class is used to inform Service Gateway that test is complete.
 * <br>
 * This class is instantiated by Selftest Core service.
 */
public class TestCompleteCommand extends AbstractCommand<TestCompleteCommandReceiver, Void, RuntimeException> {

    private SelfTestModType currentSelfTestType;

    /**
     * Executed when test is complete.
     *
     * @param type Selftest operation type.
     */
    public TestCompleteCommand(SelfTestModType type) {
        this.currentSelfTestType = type;
    }

    @Override
    public Void execute(TestCompleteCommandReceiver receiver) {
        // Completion is reported through addResults, carrying the selftest type given at
        // construction.
        receiver.addResults(this.currentSelfTestType);
        return null;
    }
}
