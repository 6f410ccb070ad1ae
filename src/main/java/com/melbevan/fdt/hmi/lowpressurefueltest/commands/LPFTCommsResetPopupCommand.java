package com.melbevan.fdt.hmi.lowpressurefueltest.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * Resets the LPFT comms pop up.
 *
 * @see LPFTCommsCommandReceiver#showPopup()
 */
public class LPFTCommsResetPopupCommand extends AbstractCommand<LPFTCommsCommandReceiver, Void, RuntimeException> {

    /**
     * The execute method will trigger the {@code showPopup()} method of {@link LPFTCommsCommandReceiver}.
     *
     * @see LPFTCommsCommandReceiver#showPopup()
     */
    @Override
    public Void execute(LPFTCommsCommandReceiver commandStatusReceiver) {
        // The boolean from showPopup is discarded. This command yields null whether or not the
        // popup was shown.
        commandStatusReceiver.showPopup();

        return null;
    }

}
