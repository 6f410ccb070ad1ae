package com.melbevan.etis.runtime.services.ui.screens.arguments;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;

/**
 * Screen argument for a value both the procedure and the screen read and write.
 *
 * @param <T> type of the value
 */
public class BidiArgument<T> extends Argument<T> {

    public BidiArgument(String category, GuardedValue<T> value) {
        super(category, value);
    }
}
