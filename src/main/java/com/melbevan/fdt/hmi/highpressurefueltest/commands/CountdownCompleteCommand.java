/*
 * Executing this command tells the receiver the countdown has completed; it carries no data and
 * returns null for its Void result.
 */
package com.melbevan.fdt.hmi.highpressurefueltest.commands;

import com.melbevan.otx.command.AbstractCommand;

public class CountdownCompleteCommand extends AbstractCommand<CountdownCompleteCommandReceiver, Void, RuntimeException> {

    @Override
    public Void execute(CountdownCompleteCommandReceiver countdownCompleteCommandReceiver) {

        countdownCompleteCommandReceiver.countdownComplete();

        return null;

    }

}
