package com.melbevan.otx.services.i18n.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * Key of one translated text: its table and its id in that table.
 */
public abstract class TranslationKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private final TranslationType type;
    private final String id;

    protected TranslationKey(TranslationType type, String id) {
        this.type = type;
        this.id = id;
    }

    public TranslationType getType() {
        return type;
    }

    /**
     * @return the key within its table
     */
    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof TranslationKey && type == ((TranslationKey) obj).type
                && Objects.equals(id, ((TranslationKey) obj).id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, id);
    }

    @Override
    public String toString() {
        return type + ":" + id;
    }
}
