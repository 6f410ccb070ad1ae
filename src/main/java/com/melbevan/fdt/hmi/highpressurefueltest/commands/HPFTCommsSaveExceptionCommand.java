/*
 * Captures an exception at construction and passes it to the receiver to save on execute; a null
 * exception makes execute a no-op that leaves the receiver untouched.
 */
package com.melbevan.fdt.hmi.highpressurefueltest.commands;

import com.melbevan.otx.command.AbstractCommand;

public class HPFTCommsSaveExceptionCommand extends AbstractCommand<HPFTCommsCommandReceiver, Void, RuntimeException> {

    private final Exception lastException;

    public HPFTCommsSaveExceptionCommand( Exception e ) {
        this.lastException = e;
    }

    @Override
    public Void execute(HPFTCommsCommandReceiver receiver) {

        if( lastException != null ) {
            receiver.saveLastException( lastException );
        }

        return null;
    }
}
