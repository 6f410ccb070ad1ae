package com.melbevan.fdt.hmi.datalogger.livedisplay;

import com.melbevan.otx.services.vehicle.model.MDLItem;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.EventObject;
import java.util.List;

/**
 * The Class OscStatusEvent.
 */
public class OscStatusEvent extends EventObject {

    /** For serialization. */
    private static final long serialVersionUID = 4737160226462477143L;

    /** The ECU/PIT. */
    private MDLItem mdlItem;

    /**
     * Returns the ECU/PIT / Signal pid.
     *
     * @return The ECU/PIT / Signal pid
     */
    public MDLItem getMDLItem() {
        return mdlItem;
    }

    /**
     * Instantiates a new OSC status event.
     *
     * @param source The source of the event
     * @param mdlItem The ECU/PIT
     */
    public OscStatusEvent(final Object source, final MDLItem mdlItem) {
        // EventObject rejects a null source with an IllegalArgumentException. The MDL item itself
        // is not checked.
        super(source);
        this.mdlItem = mdlItem;
    }

    /**
     * Prevents object from being serialized.
     *
     * @param out The output stream.
     * @throws IOException An IO Exception.
     */
    private void writeObject(final ObjectOutputStream out) throws IOException {
        // EventObject is Serializable. These hooks make writing and reading this event fail with
        // NotSerializableException.
        throw new NotSerializableException(getClass().getName());
    }

    /**
     * Prevents object from being de-serialized.
     *
     * @param in The input stream.
     * @throws IOException An IO Exception.
     * @throws ClassNotFoundException the class not found exception
     */
    private void readObject(final ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        throw new NotSerializableException(getClass().getName());
    }

    /**
     * Notify signal entered commanded mode.
     *
     * @param listeners The listeners
     * @param event Event to notify with
     */
    public static void notifySignalEnteredCommandedMode(final List<OscStatusListener> listeners, final OscStatusEvent event) {
        // Listeners are called in list order on the caller's thread. An exception from one stops
        // the remaining ones.
        for (final OscStatusListener listener : listeners) {
            listener.signalEnteredCommandedMode(event);
        }
    }

    /**
     * Notify signal exited commanded mode.
     *
     * @param listeners The listeners
     * @param event Event to notify with
     */
    public static void notifySignalExitedCommandedMode(final List<OscStatusListener> listeners, final OscStatusEvent event) {
        // Same ordering and failure behaviour as the entered-mode notification.
        for (final OscStatusListener listener : listeners) {
            listener.signalExitedCommandedMode(event);
        }
    }
}
