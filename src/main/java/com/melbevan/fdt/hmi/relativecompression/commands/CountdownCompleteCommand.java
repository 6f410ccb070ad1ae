/*
 * Command that, when executed, tells its receiver the countdown has finished by calling
 * countdownComplete; it holds no state and returns null.
 */
package com.melbevan.fdt.hmi.relativecompression.commands;

import com.melbevan.otx.command.AbstractCommand;

public class CountdownCompleteCommand extends AbstractCommand<CountdownCompleteCommandReceiver, Void, RuntimeException> {
    @Override
    public Void execute(CountdownCompleteCommandReceiver countdownCompleteCommandReceiver) {
        countdownCompleteCommandReceiver.countdownComplete();
        return null;
    }
}
