/*
 * Runs commands against a receiver chosen by the parameter type of the command's execute method.
 * Receivers registered through registerReceiver take precedence. Otherwise the OSGi service
 * published under that type's name is fetched for the one call and released afterwards.
 * invokeAsync runs the same lookup and call on a pooled daemon thread and reports the outcome to
 * the originator.
 */
package com.melbevan.otx.command.invoker;

import com.melbevan.otx.command.AbstractCommand;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command invoker that finds a command's receiver by the type of its {@code execute} parameter,
 * first among the receivers registered here, then among the services of the OSGi registry.
 */
public class DefaultCommandInvoker implements CommandInvoker {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultCommandInvoker.class);

    /**
     * Keyed by exact class: a receiver registered under an interface is found only for commands
     * whose execute parameter is that interface.
     */
    private final Map<Class<?>, Object> receivers = new ConcurrentHashMap<>();

    private final BundleContext context;

    /**
     * The cached pool adds a thread for each concurrent async call and reuses idle ones. Daemon
     * threads do not keep the JVM alive at exit.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "CommandInvoker-async");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * @param context the registry searched for receivers not registered here; may be null
     */
    public DefaultCommandInvoker(BundleContext context) {
        this.context = context;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <R, T, E extends Exception> T invoke(AbstractCommand<R, T, E> command) throws E {
        Class<?> receiverClass = getReceiverClass(command);
        Object receiver = receivers.get(receiverClass);
        ServiceReference<?> reference = null;
        // Local registrations shadow the registry; with no context, only local receivers are seen.
        if (receiver == null && context != null) {
            reference = context.getServiceReference(receiverClass.getName());
            if (reference != null) {
                // getService can return null, for example when the service was unregistered after
                // the lookup. That case falls through to the exception below.
                receiver = context.getService(reference);
            }
        }
        if (receiver == null) {
            throw new CommandInvokerException("No receiver registered for " + receiverClass.getName()
                    + " to run " + command.getClass().getName());
        }
        LOG.debug("Invoking {} on {}", command.getClass().getSimpleName(), receiverClass.getSimpleName());
        try {
            // The cast is unchecked and relies on receiverClass being the execute parameter type.
            return command.execute((R) receiver);
        } finally {
            // Releases the usage taken by getService once execute returns or throws. Locally
            // registered receivers are never released.
            if (reference != null) {
                context.ungetService(reference);
            }
        }
    }

    @Override
    public <R, T, E extends Exception> void invokeAsync(final AbstractCommand<R, T, E> command,
            final RequestOriginator<T> originator) {
        executor.execute(() -> {
            T result;
            // Every exception, including CommandInvokerException, goes to the originator instead
            // of being thrown on the pool thread.
            try {
                result = invoke(command);
            } catch (Exception e) {
                LOG.debug("Asynchronous {} failed", command.getClass().getSimpleName(), e);
                if (originator != null) {
                    originator.onCommandExecutionError(e);
                }
                return;
            }
            // Success is reported outside the try, so an exception from onCommandExecutionSuccess
            // is not turned into an error callback.
            if (originator != null) {
                originator.onCommandExecutionSuccess(result);
            }
        });
    }

    @Override
    public void registerReceiver(Class<?> receiverClass, Object receiver) {
        receivers.put(receiverClass, receiver);
    }

    @Override
    public void deregisterReceiver(Class<?> receiverClass) {
        receivers.remove(receiverClass);
    }

    /**
     * The receiver type is the parameter of the command's own execute method, not the erased
     * {@code execute(Object)} bridge.
     */
    private static Class<?> getReceiverClass(AbstractCommand<?, ?, ?> command) {
        // For RegisterLogListener, getMethods yields execute(LogService) and the bridge
        // execute(Object). Only the first qualifies, giving LogService. A command whose execute
        // keeps the generic receiver type has only an Object parameter and is rejected.
        for (Method method : command.getClass().getMethods()) {
            if ("execute".equals(method.getName()) && method.getParameterCount() == 1 && !method.isBridge()
                    && method.getParameterTypes()[0] != Object.class) {
                return method.getParameterTypes()[0];
            }
        }
        throw new CommandInvokerException("No typed execute method in " + command.getClass().getName());
    }
}
