package com.melbevan.fdrs.core.perf;

import com.melbevan.fdrs.core.perf.internal.TimedOperation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Creates timed operations, hands tracked ones from the step that starts them to the step that
 * ends them, and keeps named properties for them.
 */
public final class OperationManager {

    private static final Map<String, Operation> TRACKED = new ConcurrentHashMap<>();

    private static final Map<String, String> PROPERTIES = new ConcurrentHashMap<>();

    private OperationManager() {
    }

    public static Operation getOperation(String component, String name) {
        return getOperation(component, name, null, -1);
    }

    public static Operation getOperation(String component, String name, String description) {
        return getOperation(component, name, description, -1);
    }

    /**
     * @param timeoutMs the duration after which the operation is logged as late; -1 for none
     */
    public static Operation getOperation(String component, String name, String description, int timeoutMs) {
        return new TimedOperation(component, name, description, timeoutMs);
    }

    /**
     * Keeps the operation until {@link #retrieveTrackedOperation} asks for its component and name.
     */
    public static void startTracking(Operation operation) {
        if (operation instanceof TimedOperation) {
            TimedOperation timed = (TimedOperation) operation;
            TRACKED.put(key(timed.getComponent(), timed.getName()), operation);
        }
    }

    /**
     * @return the tracked operation, which is no longer tracked; null when none is tracked
     */
    public static Operation retrieveTrackedOperation(String component, String name) {
        return TRACKED.remove(key(component, name));
    }

    public static String getProperty(String name) {
        return PROPERTIES.get(name);
    }

    public static void setProperty(String name, String value) {
        PROPERTIES.put(name, value);
    }

    private static String key(String component, String name) {
        return component + "#" + name;
    }
}
