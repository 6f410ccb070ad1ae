package com.melbevan.fdt.application.core.utils;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.RequestOriginator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Invokes platform commands for the tools through the shared CommandInvoker and registers their
 * receivers. A failing command is logged and gives null, unless the caller asks for the failure.
 */
public final class CommandUtil {

    private static final Logger LOG = LoggerFactory.getLogger(CommandUtil.class);

    private CommandUtil() {
    }

    /**
     * Invokes the command and returns its result, or null when no invoker is there or the command
     * fails.
     */
    public static <R, T, E extends Exception> T invokeCommand(final AbstractCommand<R, T, E> command) {
        return invokeCommand(command, false);
    }

    /**
     * Invokes the command and returns its result.
     *
     * @param rethrow when true a failure is thrown on as an unchecked exception, else it gives null
     */
    public static <R, T, E extends Exception> T invokeCommand(final AbstractCommand<R, T, E> command,
            final boolean rethrow) {
        final CommandInvoker invoker = CommandHelper.getCommandInvoker();
        if (invoker == null) {
            LOG.error("No command invoker to run {}", command.getClass().getSimpleName());
            if (rethrow) {
                throw new IllegalStateException("No command invoker");
            }
            return null;
        }
        try {
            return invoker.invoke(command);
        } catch (Exception e) {
            LOG.error("Command {} failed", command.getClass().getSimpleName(), e);
            if (rethrow) {
                throw e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e);
            }
            return null;
        }
    }

    /**
     * Invokes the command on the invoker's own thread; a failure is logged.
     */
    public static <R, T, E extends Exception> void invokeCommandAsync(final AbstractCommand<R, T, E> command) {
        final CommandInvoker invoker = CommandHelper.getCommandInvoker();
        if (invoker == null) {
            LOG.error("No command invoker to run {}", command.getClass().getSimpleName());
            return;
        }
        invoker.invokeAsync(command, new RequestOriginator<T>() {
            @Override
            public void onCommandExecutionSuccess(final T result) {
                LOG.debug("Command {} done", command.getClass().getSimpleName());
            }

            @Override
            public void onCommandExecutionError(final Exception e) {
                LOG.error("Command {} failed", command.getClass().getSimpleName(), e);
            }
        });
    }

    public static void registerReceiver(final Class<?> receiverClass, final Object receiver) {
        final CommandInvoker invoker = CommandHelper.getCommandInvoker();
        if (invoker != null) {
            invoker.registerReceiver(receiverClass, receiver);
        }
    }

    public static void deregisterReceiver(final Class<?> receiverClass) {
        final CommandInvoker invoker = CommandHelper.getCommandInvoker();
        if (invoker != null) {
            invoker.deregisterReceiver(receiverClass);
        }
    }
}
