/*
 * Asks its receiver for the user's datalogger popup option and returns the receiver's boolean as
 * the result.
 */
package com.melbevan.fdt.hmi.core.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * Command asking the receiver for the user's datalogger popup option.
 */
public class LiveDisplayDataloggerPopupCommand extends AbstractCommand<LiveDisplayDataloggerPopupCommandReceiver, Boolean, RuntimeException> {


    /**
     * Constructor.
     */
    public LiveDisplayDataloggerPopupCommand() {
        super();
    }

    @Override
    public Boolean execute(final LiveDisplayDataloggerPopupCommandReceiver receiver) throws RuntimeException {
    	int flag = 0;
        // The primitive is autoboxed, so the result is never null.
        return receiver.checkUserOption();
    }
}
