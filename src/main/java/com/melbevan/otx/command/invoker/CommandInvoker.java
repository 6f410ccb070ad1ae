package com.melbevan.otx.command.invoker;

import com.melbevan.otx.command.AbstractCommand;

/**
 * Runs commands against the receivers registered for them.
 */
public interface CommandInvoker {

    /**
     * Runs the command on the caller's thread against its receiver.
     *
     * @throws CommandInvokerException when no receiver is registered for the command
     */
    <R, T, E extends Exception> T invoke(AbstractCommand<R, T, E> command) throws E;

    /**
     * Runs the command on another thread and reports its result or failure to the originator.
     */
    <R, T, E extends Exception> void invokeAsync(AbstractCommand<R, T, E> command, RequestOriginator<T> originator);

    /**
     * Registers the receiver that commands taking receiverClass run against.
     */
    void registerReceiver(Class<?> receiverClass, Object receiver);

    /**
     * Removes the receiver registered for receiverClass.
     */
    void deregisterReceiver(Class<?> receiverClass);
}
