package com.melbevan.fdt.hmi.selftest.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * This class is used to command Selftest to provide feedback.
 * <br>
 * This class is instantiated by Service Gateway.
 */

public class FeedbackClearDTCsCommand extends AbstractCommand<FeedbackClearDTCsCommandReceiver, Boolean, RuntimeException> {

    @Override
    public Boolean execute(FeedbackClearDTCsCommandReceiver receiver) {
        // The receiver returns a primitive boolean, so the boxed result is never null.
        return receiver.feedbackClearDTCs();
    }
}
