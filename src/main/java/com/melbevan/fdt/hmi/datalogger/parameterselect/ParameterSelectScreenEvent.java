/*
 * Event passed to ParameterSelectScreenListener instances, optionally carrying the HmiSignals that
 * were selected or deselected. Static notify helpers loop over a caller-supplied listener list and
 * call one of the four listener methods on each listener in list order, passing the same event
 * object to all. Java serialization is blocked: the private writeObject and readObject hooks throw
 * NotSerializableException.
 */
package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.fdt.hmi.tools.common.HmiSignal;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.EventObject;
import java.util.List;

/**
 * Specialization of the EventObject class specific to ParameterSelectScreen to notify all interested listeners of parameter selection changes and confirmation.
 *
 */
public class ParameterSelectScreenEvent extends EventObject {

    /**
     * generated serial version UID
     */
    private static final long serialVersionUID = -3671278115019250096L;

    /**
     * List of hmi signals that been selected or deselected.
     */
    private List<HmiSignal> hmiSignals;

    /**
     * Returns the list reference given to the constructor; it is null when the source-only
     * constructor was used.
     */
    public List<HmiSignal> getHmiSignals() {
        return hmiSignals;
    }
    /**
     * Leaves hmiSignals null, for notifications that carry no signals.
     */
    public ParameterSelectScreenEvent(Object source){
        super(source);
    }
    /**
     * Constructor with the affected signals
     *
     * @param source
     * @param analogSignal
     */
    public ParameterSelectScreenEvent(Object source, List<HmiSignal> analogSignal) {

        super(source);
        hmiSignals=analogSignal;

    }

    /**
     * EventObject is Serializable, so this hook makes any attempt to serialize the event fail with
     * NotSerializableException.
     */
    private void writeObject(ObjectOutputStream stream)
            throws IOException {
        throw new NotSerializableException(getClass().getName());
    }

    private void readObject(ObjectInputStream stream) throws IOException,
            ClassNotFoundException {
        throw new NotSerializableException(getClass().getName());
    }

    /**
     * An empty list notifies nobody; an exception thrown by one listener ends the loop before
     * later listeners are called.
     */
    public static void notifyParameterSelectionChanged(List<ParameterSelectScreenListener> parameterSelectScreenListeners,
                                            ParameterSelectScreenEvent parameterChangedEvent) {
        for (ParameterSelectScreenListener listener : parameterSelectScreenListeners) {
            listener.parameterSelectionChanged(parameterChangedEvent);
        }
    }

    public static void notifyParameterSelectionConfirmed(List<ParameterSelectScreenListener> parameterSelectScreenListeners,
                                              ParameterSelectScreenEvent parameterConfirmedEvent) {
        for (ParameterSelectScreenListener listener : parameterSelectScreenListeners) {
            listener.parameterSelectionConfirmed(parameterConfirmedEvent);
        }
    }

    /**
     * Same loop as the other notifiers, calling parameterSelectionSendToCfr on each listener.
     */
    public static void notifySendToCfr(List<ParameterSelectScreenListener> parameterSelectScreenListeners,
                                              ParameterSelectScreenEvent parameterConfirmedEvent) {
        for (ParameterSelectScreenListener listener : parameterSelectScreenListeners) {
            listener.parameterSelectionSendToCfr(parameterConfirmedEvent);

        }
    }

    /**
     * Calls goBack on each listener in list order with the shared event.
     */
    public static void notifyGoBack(List<ParameterSelectScreenListener> parameterSelectScreenListeners,
                                              ParameterSelectScreenEvent parameterConfirmedEvent) {
        for (ParameterSelectScreenListener listener : parameterSelectScreenListeners) {
            listener.goBack(parameterConfirmedEvent);

        }
    }


}
