package com.melbevan.otx.services.i18n.model;

import java.io.Serializable;

/**
 * Key of the help text of a signal.
 */
public class SignalHelpKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String signal;

    public SignalHelpKey(String signal) {
        this.signal = signal;
    }

    public String getSignal() {
        return signal;
    }
}
