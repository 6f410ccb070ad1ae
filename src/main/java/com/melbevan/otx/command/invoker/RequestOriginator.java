package com.melbevan.otx.command.invoker;

/**
 * Receives the outcome of a command run through {@link CommandInvoker#invokeAsync}.
 *
 * @param <T> the command's result type
 */
public interface RequestOriginator<T> {

    void onCommandExecutionSuccess(T result);

    void onCommandExecutionError(Exception e);
}
