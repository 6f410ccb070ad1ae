package com.melbevan.otx.services.i18n.model;

/**
 * Translation key of a user interface message.
 */
public class MessageTranslationKey extends TranslationKey {

    private static final long serialVersionUID = 1L;

    public MessageTranslationKey(String key) {
        super(TranslationType.MESSAGES, key);
    }
}
