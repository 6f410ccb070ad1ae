/*
 * Event object that carries one of two kinds of selection list from a source: data logger
 * selections, each stamped with a tab name, or self test selections. Only the list given to the
 * matching constructor is set, and the other getter returns null. Both lists are transient and
 * both serialization hooks throw, so an event can be passed around in memory but never written to
 * or read from a stream.
 */
package com.melbevan.fdt.hmi.tools;

import com.melbevan.fdt.hmi.core.variables.DataLoggerSelection;
import com.melbevan.fdt.hmi.core.variables.SelfTestSelection;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.EventObject;
import java.util.List;

/**
 * The Class HmiToolsEvent.
 */
public class HmiToolsEvent extends EventObject {

	private static final long serialVersionUID = 3364743371286386149L;
	/**
	 * Set only by the data logger constructor and null otherwise. The self test field below is set
	 * only by the self test constructor.
	 */
	private transient List<DataLoggerSelection> selectedMenuItemsData = null;
	private transient List<SelfTestSelection> selectedItemsData = null;

	public List<DataLoggerSelection> getSelectedMenuItemsData() {
		return selectedMenuItemsData;
	}

	public List<SelfTestSelection> getSelectedItemsData() {
        return selectedItemsData;
    }

	/**
	 * Constructs a prototypical Event.
	 * 
	 * @param source
	 *            The object on which the Event occurred.
	 * @exception IllegalArgumentException
	 *                if source is null.
	 */
	public HmiToolsEvent(Object source) {
		super(source);
	}

	public HmiToolsEvent(Object source, List<DataLoggerSelection> selectedItemsData, String tab) {
		super(source);
		this.selectedMenuItemsData = selectedItemsData;
		// The list must not be null, because the loop dereferences it. Each selection in the
		// caller's own list is changed in place to carry the tab, so the caller sees the new tab
		// as well.
		for (DataLoggerSelection dataLoggerSelection : this.selectedMenuItemsData) {
			dataLoggerSelection.setTab(tab);
		}
	}

   public HmiToolsEvent(Object source, List<SelfTestSelection> selfTestSelections) {
        super(source);

		this.selectedItemsData = selfTestSelections;
    }

	/**
	 * Serialization is not supported.
	 */
	private void writeObject(final ObjectOutputStream s) throws IOException {
		// Throwing here rejects serialization outright instead of silently writing an event whose
		// transient lists would come back null.
		throw new NotSerializableException(this.getClass().getName());
	}

	/**
	 * Deserialization is not supported.
	 */
	private void readObject(final ObjectInputStream s) throws IOException, ClassNotFoundException {
		throw new NotSerializableException(this.getClass().getName());
	}

}
