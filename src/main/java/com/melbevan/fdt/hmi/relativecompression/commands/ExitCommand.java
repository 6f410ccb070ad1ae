/*
 * Command whose execution calls exitTest on the receiver; it holds no state and returns null.
 */
package com.melbevan.fdt.hmi.relativecompression.commands;

import com.melbevan.otx.command.AbstractCommand;

public class ExitCommand extends AbstractCommand<ExitCommandReceiver, Void, RuntimeException>{
    @Override
    public Void execute(ExitCommandReceiver exitCommandReceiver) {
        exitCommandReceiver.exitTest();
        return null;
    }
}
