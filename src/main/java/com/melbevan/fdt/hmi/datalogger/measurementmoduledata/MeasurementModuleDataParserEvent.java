/*
 * Defines the event passed to parser listeners and the static helpers that send each kind of
 * parser notification. An event holds an optional sync status and exposes it to the listeners.
 * Each helper walks the given listener list in iteration order and calls one listener method on
 * the caller's thread, passing the same event and arguments to each. An exception from one
 * listener ends the loop, so later listeners are not called. Java serialization of the event is
 * refused in both directions.
 */
package com.melbevan.fdt.hmi.datalogger.measurementmoduledata;

import com.melbevan.fdt.application.core.measurement.HighResMeasurementSample;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.EventObject;
import java.util.List;

public class MeasurementModuleDataParserEvent extends EventObject {

    private static final long serialVersionUID = -9121663573425430216L;

    /**
     * Null when the one-argument constructor is used; nothing here sets it after construction.
     */
    private DataBufferSyncStatus dataBufferSyncStatus;

    /**
     * Leaves the sync status null, so getDataBufferSyncStatus returns null for events built this
     * way.
     */
    public MeasurementModuleDataParserEvent(Object source){
        super(source);
    }

    public MeasurementModuleDataParserEvent(Object source, DataBufferSyncStatus dataBufferSyncStatus) {
        super(source);
        this.dataBufferSyncStatus = dataBufferSyncStatus;
    }

    public DataBufferSyncStatus getDataBufferSyncStatus() {
        return dataBufferSyncStatus;
    }

    /**
     * EventObject is Serializable, so this class would inherit serialization; throwing here makes
     * any attempt to write an instance fail, with the class name as the message.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
         throw new NotSerializableException(getClass().getName());
    }

    /**
     * Reading is refused the same way, so no instance can be rebuilt from a stream.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        throw new NotSerializableException(getClass().getName());
    }

    /**
     * The listener list must not be null; an empty list sends nothing.
     */
    public static void notifyMeasurementModuleDataParserInitialsationStage(List<MeasurementModuleDataParserListener> listeners, MeasurementModuleDataParserEvent e, ParserInitialisationStage stage){
        for (MeasurementModuleDataParserListener listener : listeners){
            listener.measurementModuleDataParserInitialsationStage(e, stage);
        }
    }
    
    public static void notifyMeasurementModuleDataParserStarting(List<MeasurementModuleDataParserListener> listeners, MeasurementModuleDataParserEvent e){
        for (MeasurementModuleDataParserListener listener : listeners){
            listener.measurementModuleDataParserStarting(e);
        }
    }
    
    public static void notifyMeasurementModuleDataParserStarted(List<MeasurementModuleDataParserListener> listeners, MeasurementModuleDataParserEvent e){
        for (MeasurementModuleDataParserListener listener : listeners){
            listener.measurementModuleDataParserStarted(e);
        }
    }
    
    /**
     * The same sample list instance goes to every listener, so a change one listener makes to it
     * is seen by the listeners after it.
     */
    public static void notifyMeasurementModuleDataParserTriggerSamples(List<MeasurementModuleDataParserListener> listeners, MeasurementModuleDataParserEvent e, List<HighResMeasurementSample> triggerMeasurementSamples){
        for (MeasurementModuleDataParserListener listener : listeners){
            listener.measurementModuleDataParserTriggerSamples(e, triggerMeasurementSamples);
        }
    }
    
    public static void notifyMeasurementModuleDataParserSample(List<MeasurementModuleDataParserListener> listeners, MeasurementModuleDataParserEvent e, HighResMeasurementSample measurementSample){
        for (MeasurementModuleDataParserListener listener : listeners){
            listener.measurementModuleDataParserSample(e, measurementSample);
        }
    }
    
    /**
     * The success flag is passed through unchanged to every listener.
     */
    public static void notifyMeasurementModuleDataParserCompleting(List<MeasurementModuleDataParserListener> listeners, MeasurementModuleDataParserEvent e, boolean success){
        for (MeasurementModuleDataParserListener listener : listeners){
            listener.measurementModuleDataParserCompleting(e, success);
        }
    }
    
    public static void notifyMeasurementModuleDataParserCompleted(List<MeasurementModuleDataParserListener> listeners, MeasurementModuleDataParserEvent e, boolean success){
        for (MeasurementModuleDataParserListener listener : listeners){
            listener.measurementModuleDataParserCompleted(e, success);
        }
    }

    /**
     * Takes no argument beyond the event, so listeners can only read the selection's context from
     * the event's sync status.
     */
    public static void notifyMeasurementModuleDataParserCacheEntrySelected(List<MeasurementModuleDataParserListener> listeners, MeasurementModuleDataParserEvent e){
        for (MeasurementModuleDataParserListener listener : listeners){
            listener.measurementModuleDataParserCacheEntrySelected(e);
        }
    }
    
}
