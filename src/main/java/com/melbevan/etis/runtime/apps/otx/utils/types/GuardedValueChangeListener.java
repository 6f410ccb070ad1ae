package com.melbevan.etis.runtime.apps.otx.utils.types;

/**
 * Receives every write to a {@link GuardedValue} it is registered with.
 *
 * @param <T> type of the watched value
 */
public interface GuardedValueChangeListener<T> {

    void valueChanged(GuardedValueChangeEvent<T> event);
}
