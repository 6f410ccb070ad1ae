package com.melbevan.etis.runtime.services.ui.screens.arguments;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;

/**
 * Screen argument for a value the screen writes back to the procedure.
 *
 * @param <T> type of the value
 */
public class OutboundArgument<T> extends Argument<T> {

    public OutboundArgument(String category, GuardedValue<T> value) {
        super(category, value);
    }
}
