package com.melbevan.otx.services.i18n.model;

/**
 * Translation key of a signal converter state.
 */
public class SignalConverterTranslationKey extends TranslationKey {

    private static final long serialVersionUID = 1L;

    public SignalConverterTranslationKey(String key) {
        super(TranslationType.SIGNAL_CONVERTERS, key);
    }
}
