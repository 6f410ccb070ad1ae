package com.melbevan.fdt.hmi.datalogger;

import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

/**
 * This is to store the retrieved modules.
 */
public class ModuleRetrievalEvent extends EventObject {

    /**
     * Instances can never be serialized, because writeObject and readObject below always throw, so
     * this value is never checked against a stream.
     */
    private static final long serialVersionUID = 6735432768749162734L;
    /**
     * Both maps are kept by reference, not copied, so later changes by the caller are seen by
     * every listener.
     */
    private Map<Signal, Module> selectedSignalsAndModules;
    private Map<SignalId, SignalLiveDisplayConfiguration> signalConfiguration;

    /**
     * Constructs a prototypical Event.
     *
     * @param source The object on which the Event initially occurred.
     */
    public ModuleRetrievalEvent(Object source) {
        // With this constructor both maps stay null, and the getters return null.
        super(source);
    }

    /**
     * Constructs a prototypical Event.
     *
     * @param source The object on which the Event initially occurred.
     * @param data Modules data
     * @param signalConfiguration Signals configuration
     */
    public ModuleRetrievalEvent(Object source, final Map<Signal, Module> data,
            final Map<SignalId, SignalLiveDisplayConfiguration> signalConfiguration) {
        super(source);
        this.selectedSignalsAndModules = data;
        this.signalConfiguration = signalConfiguration;
    }

    /**
     * get the saved modules data.
     *
     * @return Map of signals and modules
     */
    public Map<Signal, Module> getSelectedModulesData() {
        return selectedSignalsAndModules;
    }

    /**
     * get the signal configuration.
     *
     * @return Map of signal id and signal configuration
     */
    public Map<SignalId, SignalLiveDisplayConfiguration> getSignalConfiguration() {
        return signalConfiguration;
    }

    /**
     * Called to send an event to the application saved modules and their configuration.
     *
     * @param listeners - List of modules retrieval listeners
     * @param e The event to be sent
     */
    @SuppressWarnings("checkstyle:RedundantModifier")
    public static void notifyModulesRetrieval(List<ModulesRetrievalListener> listeners, ModuleRetrievalEvent e) {
        // Listeners run in list order on the calling thread; an exception from one stops delivery
        // to those after it.
        for (ModulesRetrievalListener listener : listeners) {
            listener.getSavedModules(e);
        }
    }

    /**
     * This object cannot be serialized, so throw java.io.NotSerializableException
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // This also stops any object that holds this event from being serialized.
        throw new NotSerializableException(getClass().getName());
    }

    /*
     * This object cannot be serialized or deserialized, so throw
     * java.io.NotSerializableException
     */
    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        throw new NotSerializableException(getClass().getName());
    }

}
