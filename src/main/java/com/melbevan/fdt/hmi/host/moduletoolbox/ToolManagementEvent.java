package com.melbevan.fdt.hmi.host.moduletoolbox;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.EventObject;
import java.util.List;

/**
 * Event for Tool (Complex Tool) management actions.
 */
public class ToolManagementEvent extends EventObject {

    /** Serial Version Id. */
    private static final long serialVersionUID = -5471002582062113487L;

    /** The Tool. */
    private Tool tool;

    /**
     * Default Constructor.
     *
     * @param source the Source
     * @param tool the Tool
     */
    public ToolManagementEvent(Object source, Tool tool) {
        // EventObject rejects a null source with IllegalArgumentException. The tool may be null.
        super(source);
        this.tool = tool;

    }

    /**
     * Getter for Tool.
     *
     * @return the Tool used in the event
     */
    public Tool getTool() {
        return tool;
    }

    /**
     * Restricted Writing.
     *
     * @param s the Object
     * @throws IOException Signals that this instance can't be written to an object stream
     */
    private void writeObject(ObjectOutputStream s) throws IOException {
        // EventObject is Serializable, but any attempt to write this event fails with
        // NotSerializableException.
        throw new NotSerializableException(getClass().getName());
    }

    /**
     * Restricted Reading.
     *
     * @param s the Object
     * @throws IOException Signals that this instance can't be read from an object stream
     * @throws ClassNotFoundException the class not found exception
     */
    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        // Reading is blocked the same way, so no event can be rebuilt from a stream.
        throw new NotSerializableException(getClass().getName());
    }

    /**
     * Notify Runtool Event.
     *
     * @param listeners the Listeners
     * @param runToolEvent the Event
     */
    public static void notifyRunTool(List<ToolManagementListener> listeners,
            ToolManagementEvent runToolEvent) {
        // Listeners are called in list order on the caller's thread. A throwing listener stops the
        // rest, and the boolean results are ignored.
        for (ToolManagementListener listener : listeners) {
            listener.runTool(runToolEvent);
        }
    }

    /**
     * Notify Stop Tool Event.
     *
     * @param listeners the Listeners
     * @param stopToolEvent the Event
     */
    public static void notifyStopTool(List<ToolManagementListener> listeners,
            ToolManagementEvent stopToolEvent) {
        for (ToolManagementListener listener : listeners) {
            listener.stopTool(stopToolEvent);
        }
    }

    /**
     * Notify Download a Tool Event.
     *
     * @param listeners the Listeners
     * @param downloadToolEvent the Event
     */
    public static void notifyDownloadTool(List<ToolManagementListener> listeners,
            ToolManagementEvent downloadToolEvent) {
        for (ToolManagementListener listener : listeners) {
            listener.downloadTool(downloadToolEvent);
        }
    }

    /**
     * Notify Favorites Updated.
     *
     * @param listeners the Listeners
     * @param favoriteToolEvent the Event
     */
    public static void notifyFavoritesUpdated(List<ToolManagementListener> listeners,
            ToolManagementEvent favoriteToolEvent) {
        for (ToolManagementListener listener : listeners) {
            listener.favoritesUpdated(favoriteToolEvent);
        }
    }

    /**
     * Notify Tool Download Started.
     *
     * @param listeners the Listeners
     * @param toolDownloadStartedEvent the Event
     */
    public static void notifyToolDownloadStarted(List<ToolDownloaderListener> listeners,
            ToolManagementEvent toolDownloadStartedEvent) {
        // Runs on the download worker thread, not the UI thread. A throwing listener stops later
        // ones.
        for (ToolDownloaderListener listener : listeners) {
            listener.toolDownloadStarted(toolDownloadStartedEvent);
        }
    }

    /**
     * Notify Tool Download Completed.
     *
     * @param listeners the Listeners
     * @param toolDownloadCompleteEvent the Event
     * @param success the success
     */
    public static void notifyToolDownloadCompleted(List<ToolDownloaderListener> listeners,
            ToolManagementEvent toolDownloadCompleteEvent, boolean success) {
        // Runs on the download worker thread. An exception here escapes run() before any network
        // test popup.
        for (ToolDownloaderListener listener : listeners) {
            listener.toolDownloadCompleted(toolDownloadCompleteEvent, success);
        }
    }
}
