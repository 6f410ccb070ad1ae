package com.melbevan.otx.services.i18n.model;

/**
 * The kind of text a translation key names; each kind is its own translation table.
 */
public enum TranslationType {
    MESSAGES,
    SIGNALS,
    SIGNAL_CONVERTERS,
    FEATURE_CODES,
    DTCS,
    FTBS
}
