package com.melbevan.fdrs.masterlists;

/**
 * One value of an enumerated signal converter: the raw value (hex "0x0A" or decimal "10") and the
 * translation key of its description.
 */
public class EnumParameter {

    private String value;

    private String descriptionTranslationKey;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDescriptionTranslationKey() {
        return descriptionTranslationKey;
    }

    public void setDescriptionTranslationKey(String descriptionTranslationKey) {
        this.descriptionTranslationKey = descriptionTranslationKey;
    }
}
