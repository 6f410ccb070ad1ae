package com.melbevan.fdt.hmi.lowpressurefueltest.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * Command to forward an exception to {@link LPFTCommsCommandReceiver#saveLastException(Exception)}.
 *
 * @see LPFTCommsCommandReceiver#saveLastException(Exception)
 */
public class LPFTCommsSaveExceptionCommand extends AbstractCommand<LPFTCommsCommandReceiver, Void, RuntimeException> {

    /**
     * Fixed at construction, so each command instance forwards one exception. It may be null.
     */
    private final Exception lastException;

    /**
     * The constructor which currently only takes a single {@link Exception} as an argument.
     *
     * @param lastException object which is to be forwarded to {@link LPFTCommsCommandReceiver#saveLastException(Exception)}.
     */
    public LPFTCommsSaveExceptionCommand(Exception lastException) {
        this.lastException = lastException;
    }

    /**
     * The execute method will trigger the {@code saveLastException(Exception)} method of {@link LPFTCommsCommandReceiver}.
     *
     * @see LPFTCommsCommandReceiver#saveLastException(Exception)
     */
    @Override
    public Void execute(LPFTCommsCommandReceiver receiver) {
        // A null exception means the receiver is not called at all, so saveLastException never
        // receives null from this command.
        if (lastException != null) {
            receiver.saveLastException(lastException);
        }

        return null;
    }
}
