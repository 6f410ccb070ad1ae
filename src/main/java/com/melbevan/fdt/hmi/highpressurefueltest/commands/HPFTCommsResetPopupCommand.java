/*
 * Executing it asks the receiver to show its popup; the boolean that showPopup returns is
 * discarded and null is returned.
 */
package com.melbevan.fdt.hmi.highpressurefueltest.commands;

import com.melbevan.otx.command.AbstractCommand;

public class HPFTCommsResetPopupCommand extends AbstractCommand<HPFTCommsCommandReceiver, Void, RuntimeException> {

    @Override
    public Void execute(HPFTCommsCommandReceiver commandStatusReceiver) {

        commandStatusReceiver.showPopup();

        return null;
    }
}
