package com.melbevan.etis.runtime.services.ui.screens.arguments;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;

/**
 * Screen argument for a value the screen shows as it is at opening.
 *
 * @param <T> type of the value
 */
public class StaticArgument<T> extends Argument<T> {

    public StaticArgument(String category, GuardedValue<T> value) {
        super(category, value);
    }
}
