package com.melbevan.fdt.hmi.host.moduletoolbox;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

/**
 * An event to notify that something has occurred with the toolbox manager.
 */
public class ToolboxManagerEvent extends EventObject {

    private static final long serialVersionUID = -5471002582062113487L;
    /**
     * tool is null when the one-argument constructor is used.
     */
    private Tool tool;

    public ToolboxManagerEvent(final Object source) {
        this(source, null);
    }

    public ToolboxManagerEvent(final Object source, final Tool tool) {
        super(source);
        this.tool = tool;
    }

    /**
     * Returns the tool related to this toolbox event.
     * 
     * @return the tool related to this toolbox event.
     */
    public Tool getTool() {
        return this.tool;
    }

    // Serialization is not supported.
    @SuppressWarnings("synthetic-access")
    private void writeObject(final ObjectOutputStream objectOutputStream) throws IOException {
        // EventObject is Serializable, so this makes any attempt to serialize an instance fail.
        throw new NotSerializableException(getClass().getName());
    }

    // Deserialization is not supported.
    @SuppressWarnings("synthetic-access")
    private void readObject(final ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
        // Reading an instance from a stream fails the same way.
        throw new NotSerializableException(getClass().getName());
    }

    /**
     * Notifies a list of {@code ToolboxManagerListener} registered listeners that a tool entry should be refreshed.
     * 
     * @param listeners The list of {@code ToolboxManagerListener} registered listeners.
     * @param toolboxManagerEvent The toolbox manager event that should be sent to the listeners.
     */
    public static void notifyRefreshToolEntry(final List<ToolboxManagerListener> listeners, final ToolboxManagerEvent toolboxManagerEvent) {

        ToolboxManagerListener listener;

        // Listeners are called in list order on the caller's thread. An exception from one
        // listener skips the rest. An empty list notifies nobody, and a null list throws. The list
        // must not change during the loop, because the iterator of a standard list would then
        // throw ConcurrentModificationException.
        for (Iterator<ToolboxManagerListener> iterator = listeners.iterator(); iterator.hasNext();) {
            listener = iterator.next();
            listener.refreshToolEntry(toolboxManagerEvent);
        }
    }

    /**
     * Notifies a list of {@code ToolboxManagerListener} registered listeners that an unpublished tool entry should
     * be refreshed.
     * 
     * @param listeners The list of {@code ToolboxManagerListener} registered listeners.
     * @param toolboxManagerEvent The toolbox manager event that should be sent to the listeners.
     */
    public static void notifyRefreshUnpublishedToolEntry(final List<ToolboxManagerListener> listeners, final ToolboxManagerEvent toolboxManagerEvent, final String toolId, Tool.ToolStatus status) {
        ToolboxManagerListener listener;
        // This has the same order and failure rules as notifyRefreshToolEntry. toolId and status
        // are passed unchanged to each listener.
        for (Iterator<ToolboxManagerListener> iterator = listeners.iterator(); iterator.hasNext();) {
            listener = iterator.next();
            listener.refreshUnpublishedToolEntry(toolboxManagerEvent, toolId, status);
        }
    }

    /**
     * Notifies a list of {@code ToolboxManagerListener} registered listeners that the tools should be reloaded.
     * 
     * @param listeners The list of {@code ToolboxManagerListener} registered listeners.
     * @param toolboxManagerEvent The toolbox manager event that should be sent to the listeners.
     * @param stopAfterFirstEntry Whether only the first listener is notified.
     */
    public static void notifyReloadTools(final List<ToolboxManagerListener> listeners, final ToolboxManagerEvent toolboxManagerEvent, final boolean stopAfterFirstEntry) {

        ToolboxManagerListener listener;

        for (Iterator<ToolboxManagerListener> iterator = listeners.iterator(); iterator.hasNext();) {
            listener = iterator.next();
            listener.reloadTools(toolboxManagerEvent);
            // With stopAfterFirstEntry set, only the first listener in the list reloads. With an
            // empty list, nobody does.
            if (stopAfterFirstEntry)
                break;
        }
    }

    /**
     * Notifies a list of {@code ToolboxManagerListener} registered listeners that the screen should be updated.
     * 
     * @param listeners The list of {@code ToolboxManagerListener} registered listeners.
     * @param toolboxManagerEvent The toolbox manager event that should be sent to the listeners.
     */
    public static void notifyUpdateScreen(final List<ToolboxManagerListener> listeners, final ToolboxManagerEvent toolboxManagerEvent) {

        ToolboxManagerListener listener;

        for (Iterator<ToolboxManagerListener> iterator = listeners.iterator(); iterator.hasNext();) {
            listener = iterator.next();
            // The same event object goes to every listener.
            listener.updateScreen(toolboxManagerEvent);
        }
    }

    /**
     * Notify a list of {@code ToolboxManagerListener} registered listeners that the network status should be
     * refreshed.
     *
     * @param listeners The list of {@code ToolboxManagerListener} registered listeners.
     * @param toolboxManagerEvent The toolbox manager event that should be sent to the listeners.
     */
    public static void notifyRefreshNetworkStatus(final List<ToolboxManagerListener> listeners, final ToolboxManagerEvent toolboxManagerEvent) {

        ToolboxManagerListener listener;

        for (Iterator<ToolboxManagerListener> iterator = listeners.iterator(); iterator.hasNext();) {
            listener = iterator.next();
            // This has the same order and failure rules as notifyRefreshToolEntry.
            listener.refreshNetworkStatus(toolboxManagerEvent);
        }
    }

    /**
     * Notify a list of {@code ToolboxManagerListener} registered listeners that the network test progress should be
     * updated.
     *
     * @param listeners The list of {@code ToolboxManagerListener} registered listeners.
     * @param toolboxManagerEvent The toolbox manager event that should be sent to the listeners.
     */
    public static void notifyUpdateNetworkTestProgress(final List<ToolboxManagerListener> listeners, final ToolboxManagerEvent toolboxManagerEvent,
                                                       final List<String> passedProgList, final int percentComplete, boolean allComplete) {

        ToolboxManagerListener listener;

        for (Iterator<ToolboxManagerListener> iterator = listeners.iterator(); iterator.hasNext();) {
            listener = iterator.next();
            // Every listener receives the same passedProgList object, so a listener that changes
            // it affects the listeners after it.
            listener.updateNetworkTestProgress(toolboxManagerEvent, passedProgList, percentComplete, allComplete);
        }
    }

    /**
     * Notify a list of {@code ToolboxManagerListener} registered listeners of a new download time.
     *
     * @param listeners The list of {@code ToolboxManagerListener} registered listeners.
     * @param toolboxManangerEvent The toolbox manager event that should be sent to the listeners.
     */
    public static void notifyUpdateDownloadTime(final List<ToolboxManagerListener> listeners, final ToolboxManagerEvent toolboxManangerEvent,
                                                       final String downloadTime) {

        ToolboxManagerListener listener;

        for (Iterator<ToolboxManagerListener> iterator = listeners.iterator(); iterator.hasNext();) {
            listener = iterator.next();
            // The download time string is passed through unchanged, including null.
            listener.updateDownloadTimeForOtxTool(toolboxManangerEvent, downloadTime);
        }
    }

    public static void notifyUpdateVdrStatus(final List<ToolboxManagerListener> listeners, final ToolboxManagerEvent toolboxManagerEvent,
            final String vdrStatus) {

        ToolboxManagerListener listener;

        for (Iterator<ToolboxManagerListener> iterator = listeners.iterator(); iterator.hasNext();) {
            listener = iterator.next();
            // The VDR status string is passed through unchanged, including null.
            listener.updateVdrStatus(toolboxManagerEvent, vdrStatus);
        }
    }
}
