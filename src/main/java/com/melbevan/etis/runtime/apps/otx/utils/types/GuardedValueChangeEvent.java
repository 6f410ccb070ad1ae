package com.melbevan.etis.runtime.apps.otx.utils.types;

import java.util.EventObject;

/**
 * Tells a listener that a {@link GuardedValue} was written; old and new values are snapshots
 * taken at the write.
 *
 * @param <T> type of the written value
 */
public class GuardedValueChangeEvent<T> extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient GuardedValue<T> oldValue;

    private final transient GuardedValue<T> newValue;

    public GuardedValueChangeEvent(GuardedValue<T> source, GuardedValue<T> oldValue, GuardedValue<T> newValue) {
        super(source);
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public GuardedValue<T> getOldValue() {
        return oldValue;
    }

    public GuardedValue<T> getNewValue() {
        return newValue;
    }
}
