package com.melbevan.otx.command.invoker;

/**
 * Thrown when the invoker cannot run a command, such as when no receiver is registered for it.
 */
public class CommandInvokerException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public CommandInvokerException() {
        super();
    }

    public CommandInvokerException(String message) {
        super(message);
    }
}
