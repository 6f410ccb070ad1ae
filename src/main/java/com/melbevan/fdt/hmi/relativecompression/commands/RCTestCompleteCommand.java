/*
 * Forwards test results to the receiver's addResults; the results must be set through addResults
 * before execution, otherwise the receiver is handed null.
 */
package com.melbevan.fdt.hmi.relativecompression.commands;

import com.melbevan.fdt.hmi.relativecompression.RCTestData;
import com.melbevan.otx.command.AbstractCommand;

public class RCTestCompleteCommand extends AbstractCommand<RCTestCompleteCommandReceiver, Void, RuntimeException> {

    private RCTestData rcTestData;

    public void addResults(RCTestData rcTestData) {
        this.rcTestData = rcTestData;
    }

    @Override
    public Void execute(RCTestCompleteCommandReceiver receiver) {
        receiver.addResults(rcTestData);
        return null;
    }
}
