package com.melbevan.fdt.application.core.hookup;

import java.util.EventObject;

/**
 * The user's answer on a hookup screen: the action the screen reported.
 */
public class HookupEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String action;

    public HookupEvent(final Object source, final String action) {
        super(source);
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
