package com.melbevan.etis.runtime.services.ui.screens.arguments;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;

/**
 * A named value handed to a screen when it opens. The category names the value for the screen;
 * the subclass tells which way the value flows between procedure and screen.
 *
 * @param <T> type of the value
 */
public abstract class Argument<T> {

    private final String category;

    private final GuardedValue<T> value;

    protected Argument(String category, GuardedValue<T> value) {
        this.category = category;
        this.value = value;
    }

    public String getCategory() {
        return category;
    }

    public GuardedValue<T> getValue() {
        return value;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + category + "=" + value + "]";
    }
}
