/*
 * Executing this stateless command calls stopCountdown on its receiver and returns null for the
 * Void result type.
 */
package com.melbevan.fdt.hmi.highpressurefueltest.commands;

import com.melbevan.otx.command.AbstractCommand;

public class StopCountdownCommand extends AbstractCommand<StopCountdownCommandReceiver, Void, RuntimeException> {

    @Override
    public Void execute(StopCountdownCommandReceiver stopCountdownCommandReceiver) {

        stopCountdownCommandReceiver.stopCountdown();

        return null;
    }
}
