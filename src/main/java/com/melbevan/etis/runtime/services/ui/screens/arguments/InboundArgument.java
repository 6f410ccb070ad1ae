package com.melbevan.etis.runtime.services.ui.screens.arguments;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;

/**
 * Screen argument for a value the procedure keeps writing and the screen shows.
 *
 * @param <T> type of the value
 */
public class InboundArgument<T> extends Argument<T> {

    public InboundArgument(String category, GuardedValue<T> value) {
        super(category, value);
    }
}
