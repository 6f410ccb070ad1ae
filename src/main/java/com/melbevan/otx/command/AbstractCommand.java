package com.melbevan.otx.command;

/**
 * A command run by the {@link com.melbevan.otx.command.invoker.CommandInvoker} against the receiver
 * registered for the type its {@code execute} method takes.
 *
 * @param <R> the receiver type
 * @param <T> the result type
 * @param <E> the exception the command may throw
 */
public abstract class AbstractCommand<R, T, E extends Exception> {

    /**
     * Runs the command's logic on the receiver.
     *
     * @param receiver the receiver registered for this command
     * @return the result
     * @throws E when the command fails
     */
    public abstract T execute(R receiver) throws E;

    /**
     * @return what the logs tell about this command besides its name; nothing unless the command
     *         says more
     */
    protected String getLoggingDetails() {
        return "";
    }
}
