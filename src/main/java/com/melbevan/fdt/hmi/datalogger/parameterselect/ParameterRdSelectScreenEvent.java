package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.fdt.hmi.tools.common.HmiSignal;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.EventObject;
import java.util.List;

/**
 * Parameter Select Screen event
 */
public class ParameterRdSelectScreenEvent extends EventObject {

    /** the version UID for Serializable classes */
    private static final long serialVersionUID = -3671278115019250096L;

    /** the list of HmiSignal objects associated with the event */
    private List<HmiSignal> hmiSignals;

    /**
     * @return the hmiSignals
     */
    public List<HmiSignal> getHmiSignals() {
        // Null when the event was built without signals.
        return hmiSignals;
    }

    /**
     * Constructor without signals
     * 
     * @param source the source of the event
     */
    public ParameterRdSelectScreenEvent(Object source) {
        // Leaves hmiSignals null; listeners must allow for that.
        super(source);
    }

    /**
     * Constructor
     * 
     * @param source the source of the event
     * @param hmiSignals the list of HmiSignal objects associated with the event
     */
    public ParameterRdSelectScreenEvent(Object source, List<HmiSignal> hmiSignals) {
        super(source);
        // The list is stored as given, so later changes by the caller show through getHmiSignals.
        this.hmiSignals = hmiSignals;
    }

    /**
     * Prevents this class from being serialized.
     * 
     * @param stream the ObjectOutputStream
     */
    @SuppressWarnings("unused")
    private void writeObject(ObjectOutputStream stream) throws IOException {
        // EventObject is Serializable, so this override is what makes any attempt to serialize the
        // event fail.
        throw new NotSerializableException(getClass().getName());
    }

    /**
     * Prevents this class from being de-serialized.
     * 
     * @param stream the ObjectInputStream
     */
    @SuppressWarnings("unused")
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // Deserialization fails the same way, so an event instance can never be rebuilt from a
        // stream.
        throw new NotSerializableException(getClass().getName());
    }

    /**
     * Notify all Parameter Select Screen Listeners of a parameter selection change event
     * 
     * @param listeners the list of listeners to be notified
     * @param e the ParameterSelectScreenEvent to send to the listeners
     */
    public static void notifyParameterSelectionChanged(List<ParameterRdSelectScreenListener> listeners,
            ParameterRdSelectScreenEvent e) {

        // Listeners are called in list order; an exception from one stops the rest from being
        // notified.
        for (ParameterRdSelectScreenListener l : listeners) {
            l.parameterSelectionChanged(e);
        }
    }

    /**
     * Notify all Parameter Select Screen Listeners of a parameter selection event
     * 
     * @param listeners the list of listeners to be notified
     * @param e the ParameterSelectScreenEvent to send to the listeners
     */
    public static void notifyParameterSelectionConfirmed(List<ParameterRdSelectScreenListener> listeners,
            ParameterRdSelectScreenEvent e) {

        // The same ordering and exception rule applies as for selection changes.
        for (ParameterRdSelectScreenListener l : listeners) {
            l.parameterSelectionConfirmed(e);
        }
    }

    /**
     * Notify all Parameter Select Screen Listeners that the selection is sent to the CFR
     * 
     * @param listeners the list of listeners to be notified
     * @param e the ParameterSelectScreenEvent to send to the listeners
     */
    public static void notifySendToCfr(List<ParameterRdSelectScreenListener> listeners,
            ParameterRdSelectScreenEvent e) {

        // The same ordering and exception rule applies as for selection changes.
        for (ParameterRdSelectScreenListener l : listeners) {
            l.parameterSelectionSendToCfr(e);
        }
    }

    /**
     * Notify all Parameter Select Screen Listeners when we go back
     * 
     * @param listeners the list of listeners to notify
     * @param parameterSelectScreenEvent the ParameterSelectScreenEvent to send to the listeners
     */
    public static void notifyGoBack(List<ParameterRdSelectScreenListener> listeners,
            ParameterRdSelectScreenEvent parameterSelectScreenEvent) {

        // The same ordering and exception rule applies as for selection changes.
        for (ParameterRdSelectScreenListener l : listeners) {
            l.goBack(parameterSelectScreenEvent);
        }

    }
}
