/*
 * Command that, when executed, tells a LoopCommandReceiver to switch looping on or off according
 * to a flag fixed at construction.
 */
package com.melbevan.fdt.hmi.mode6.commands;

import com.melbevan.otx.command.AbstractCommand;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoopCommand extends AbstractCommand<LoopCommandReceiver, Void, RuntimeException> {

    /**
     * Set by the constructor and passed to the receiver unchanged.
     */
    private boolean enableLoop = false;
    private static final transient Logger LOG = LoggerFactory.getLogger(LoopCommand.class);

    public LoopCommand(boolean loop) {
        this.enableLoop = loop;
    }

    @Override
    public Void execute(LoopCommandReceiver receiver) throws RuntimeException {

        if (enableLoop == true) {
            receiver.enableLoop(true);
        } else {
            receiver.enableLoop(false);
        }

        // The result type is Void, so null is the only value returned.
        return null;
    }
}
