/*
 * Wraps a request to start the countdown as a command object; executing it calls beginCountdown on
 * the given receiver and returns null.
 */
package com.melbevan.fdt.hmi.relativecompression.commands;

import com.melbevan.otx.command.AbstractCommand;

public class BeginCountdownCommand extends AbstractCommand<BeginCountdownCommandReceiver, Void, RuntimeException> {
    @Override
    public Void execute(BeginCountdownCommandReceiver beginCountdownCommandReceiver) {
        beginCountdownCommandReceiver.beginCountdown();
        return null;
    }
}
