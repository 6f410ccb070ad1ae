package com.melbevan.etis.runtime.apps.otx.utils.types;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A value shared between an OTX procedure and the screens it opens. Reads and writes are guarded
 * by the instance lock; every write notifies the registered listeners.
 *
 * @param <T> type of the held value
 */
public class GuardedValue<T> {

    private T value;

    private final List<GuardedValueChangeListener<T>> listeners = new CopyOnWriteArrayList<>();

    public GuardedValue() {
    }

    public GuardedValue(T value) {
        this.value = value;
    }

    public synchronized T getValue() {
        return value;
    }

    /**
     * Stores the value and notifies the listeners on the calling thread, outside the lock. As in
     * an OTX assignment, a variable given as the value hands over the value it holds.
     */
    @SuppressWarnings("unchecked")
    public void setValue(Object newValue) {
        T assigned = (T) (newValue instanceof GuardedValue ? ((GuardedValue<?>) newValue).getValue() : newValue);
        GuardedValueChangeEvent<T> event;
        synchronized (this) {
            event = new GuardedValueChangeEvent<T>(this, new GuardedValue<T>(value), new GuardedValue<T>(assigned));
            value = assigned;
        }
        for (GuardedValueChangeListener<T> listener : listeners) {
            listener.valueChanged(event);
        }
    }

    /**
     * Listeners are typed by the caller; a listener of another value type receives events of this
     * value unchecked.
     */
    @SuppressWarnings("unchecked")
    public void addValueChangeListener(GuardedValueChangeListener<?> listener) {
        listeners.add((GuardedValueChangeListener<T>) listener);
    }

    public void removeValueChangeListener(GuardedValueChangeListener<?> listener) {
        listeners.remove(listener);
    }

    @Override
    public String toString() {
        return String.valueOf(getValue());
    }
}
