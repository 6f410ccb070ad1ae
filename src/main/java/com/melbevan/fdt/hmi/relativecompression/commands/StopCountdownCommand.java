/*
 * Command whose execution asks its receiver to halt the countdown through stopCountdown; it
 * carries no state and returns null.
 */
package com.melbevan.fdt.hmi.relativecompression.commands;

import com.melbevan.otx.command.AbstractCommand;

public class StopCountdownCommand extends AbstractCommand<StopCountdownCommandReceiver, Void, RuntimeException> {
    @Override
    public Void execute(StopCountdownCommandReceiver stopCountdownCommandReceiver) {
        stopCountdownCommandReceiver.stopCountdown();
        return null;
    }
}
