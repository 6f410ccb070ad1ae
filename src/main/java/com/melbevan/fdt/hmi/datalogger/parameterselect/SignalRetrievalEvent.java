package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

/**
 * This class represents an event wherein a set of signal live display configuration information is found for a set of HmiSignal input objects.
 * This event refuses Java serialization; writeObject and readObject throw NotSerializableException.
 */
@SuppressWarnings("PMD.VariableNamingConventions")
public class SignalRetrievalEvent extends EventObject {
	/**
	 * This is declared even though both serialization hooks below always throw.
	 */
	private static final long serialVersionUID = 5703538004852916829L;

	/**
	 * Stays null when the one-argument constructor is used.
	 */
	private Map<SignalId, SignalLiveDisplayConfiguration> selectedConfigs;

	/**
	 * Constructor.
	 * 
	 * @param source
	 *            - the object on which the Event initially occurred.
	 */
	public SignalRetrievalEvent(final Object source) {
		super(source);
	}

	/**
	 * Constructor.
	 * 
	 * @param source
	 *            - the object on which the Event initially occurred. Must not be <code>null</code>.
	 * @param data
	 *            - the data associated with the signal retrieval. May be <code>null</code>.
	 */
	public SignalRetrievalEvent(final Object source, final Map<SignalId, SignalLiveDisplayConfiguration> data) {
		super(source);
		selectedConfigs = data;
	}

	/**
	 * Gets the signal live display configuration information associated with this event.
	 * 
	 * @return The map of signal live display configuration data.
	 */
	public Map<SignalId, SignalLiveDisplayConfiguration> getSelectedSignalsData() {
		// Returns the map passed to the constructor, or null. It is not copied.
		return selectedConfigs;
	}

	/**
	 * Notify the set of observers of the new selected signals data.
	 * 
	 * @param listeners
	 *            - The set of objects that are to be notified of the event.
	 * @param e
	 *            - the event that is to occur.
	 */
	public static void notifySignalRetrieval(final List<SignalsRetrievalListener> listeners,
			final SignalRetrievalEvent e) {
		// Listeners are called in list order and all receive the same event instance. An exception
		// thrown by one listener stops the rest from being notified.
		for (SignalsRetrievalListener listener : listeners) {
			listener.signalRetrieval(e);
		}
	}

	/**
	 * Always throws, so an instance can be neither written nor read through Java serialization.
	 */
	private void writeObject(final ObjectOutputStream stream) throws IOException {
		throw new NotSerializableException(getClass().getName());
	}

	private void readObject(final ObjectInputStream stream) throws IOException, ClassNotFoundException {
		throw new NotSerializableException(getClass().getName());
	}
}
