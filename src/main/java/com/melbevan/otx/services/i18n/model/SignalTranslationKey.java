package com.melbevan.otx.services.i18n.model;

/**
 * Translation key of a signal title.
 */
public class SignalTranslationKey extends TranslationKey {

    private static final long serialVersionUID = 1L;

    public SignalTranslationKey(String key) {
        super(TranslationType.SIGNALS, key);
    }
}
