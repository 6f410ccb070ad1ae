/*
 * Makes the same stopCountdown call as the plain stop command but targets a separate receiver
 * type, so the two can be implemented independently.
 */
package com.melbevan.fdt.hmi.highpressurefueltest.commands;

import com.melbevan.otx.command.AbstractCommand;

public class StopCountdownOnFailureCommand extends AbstractCommand<StopCountdownOnFailureCommandReceiver, Void, RuntimeException> {

    @Override
    public Void execute(StopCountdownOnFailureCommandReceiver stopCountdownCommandReceiver) {

        stopCountdownCommandReceiver.stopCountdown();

        return null;

    }
}
