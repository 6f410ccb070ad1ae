package com.melbevan.fdt.hmi.selftest.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * This class is used to set complete In progress bar.
 * <br>
 * This class is instantiated by Service Gateway.
 */

public class CompleteInprogressBarCommand extends AbstractCommand<CompleteInprogressBarCommandReceiver, Void, RuntimeException> {

    /**
     * Execute progress bar completion.
     */
    @Override
    public Void execute(CompleteInprogressBarCommandReceiver receiver) {
        // No fields and no arguments: the receiver alone decides what completing the bar involves.
        receiver.completeInProgressBar();
        return null;
    }

}
