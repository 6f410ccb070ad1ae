/*
 * When executed, this command asks its receiver to start the countdown and always yields null as
 * its Void result.
 */
package com.melbevan.fdt.hmi.highpressurefueltest.commands;

import com.melbevan.otx.command.AbstractCommand;

public class BeginCountdownCommand extends AbstractCommand<BeginCountdownCommandReceiver, Void, RuntimeException> {

    @Override
    public Void execute(BeginCountdownCommandReceiver beginCountdownCommandReceiver) {

        beginCountdownCommandReceiver.beginCountdown();

        return null;
    }
}
