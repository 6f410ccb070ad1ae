/*
 * Holds an exception captured at construction and, when executed, passes it to a
 * RetestCommandReceiver's saveLastException; a null exception makes execution a no-op that still
 * returns null.
 */
package com.melbevan.fdt.hmi.relativecompression.commands;

import com.melbevan.otx.command.AbstractCommand;

public class RCCommsSaveExceptionCommand extends AbstractCommand<RetestCommandReceiver, Void, RuntimeException> {
    private final Exception lastException;

    public RCCommsSaveExceptionCommand(final Exception lastException) {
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
