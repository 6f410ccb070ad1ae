package com.melbevan.fdt.hmi.host.vincheck;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.EventObject;
import java.util.List;

/**
 * The Class VinCheckEvent.
 */
public class VinCheckEvent extends EventObject {

    /**
     * Fixed value; instances can never be written or read anyway, because of the two hooks below.
     */
    private static final long serialVersionUID = -1;

    public VinCheckEvent(final Object source) {
        super(source);
    }

    /**
     * Prevent inadvertent serialization. Throw NotSerializableException
     * if an attempt is made to serialize this object.
     *
     * @param out
     *            the OutputStream
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    private void writeObject(final ObjectOutputStream out) throws IOException {
        // EventObject is Serializable, so this hook makes any attempt to write an instance fail at
        // runtime.
        throw new NotSerializableException(getClass().getName());
    }

    /**
     * Prevent inadvertent serialization. Throw NotSerializableException
     * if an attempt is made to serialize this object.
     *
     * @param in
     *            the object's stream
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     * @throws ClassNotFoundException
     *             the class not found exception
     */
    private void readObject(final ObjectInputStream in)
            throws IOException, ClassNotFoundException {

        // Rejects reading as well, so no instance can be rebuilt from a stream.
        throw new NotSerializableException(getClass().getName());
    }

    /**
     * Notify vin check.
     *
     * @param listeners
     *            the listeners
     * @param event
     *            the event
     * @param vin
     *            the vin
     */
    public static void notifyVinCheck(final List<VinCheckListener> listeners,
                                      final VinCheckEvent event, final String vin) {
        // Listeners run in list order on the calling thread; an exception from one stops the rest
        // from being called.
        for (VinCheckListener handler : listeners) {
            handler.onVinCheckComplete(event, vin);
        }
    }

    /**
     * Notify perform vid.
     *
     * @param listeners
     *            the listeners
     * @param event
     *            the event
     * @param vin
     *            the vin
     */
    public static void notifyPerformVid(final List<VinCheckListener> listeners, final VinCheckEvent event, final String vin) {
        // Same order and failure rule as notifyVinCheck, but this calls idVehicle instead.
        for (VinCheckListener handler : listeners) {
            handler.idVehicle(event, vin);
        }
    }
}
