/*
 * Stateless command that, when executed, signals countdown completion to its receiver and returns
 * null, the only value its Void result allows.
 */
package com.melbevan.fdt.hmi.dieselhpft.commands;

import com.melbevan.otx.command.AbstractCommand;

public class CountdownCompleteCommand extends AbstractCommand<CountdownCompleteCommandReceiver, Void, RuntimeException> {
    @Override
    public Void execute(CountdownCompleteCommandReceiver countdownCompleteCommandReceiver) {
        countdownCompleteCommandReceiver.countdownComplete();
        return null;
    }
}
