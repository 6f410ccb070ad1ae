/*
 * Carries one exception to a retest receiver for saving; a command built with null does nothing
 * when executed, so callers may pass an exception that may be absent.
 */
package com.melbevan.fdt.hmi.dieselhpft.commands;

import com.melbevan.otx.command.AbstractCommand;

public class HPDieselCommsSaveExceptionCommand extends AbstractCommand<RetestCommandReceiver, Void, RuntimeException> {
    private final Exception lastException;

    public HPDieselCommsSaveExceptionCommand(Exception lastException) {
        this.lastException = lastException;
    }

    @Override
    public Void execute(RetestCommandReceiver receiver) {
        if (lastException != null) {
            receiver.saveLastException(lastException);
        }
        return null;
    }
}
