package com.melbevan.dsp.domain.vehicle.data.module.did;

import com.melbevan.fdrs.masterlists.EnumParameter;

/**
 * One member of an enumerated DID subfield: its value as decimal text and the key of its
 * description.
 */
public class EnumValue extends EnumParameter {

    public EnumValue(String value, String descriptionTranslationKey) {
        setValue(value);
        setDescriptionTranslationKey(descriptionTranslationKey);
    }

    /** @return the id of the member's description, which the enum decoder turns into its text */
    public String getDescriptionId() {
        return getDescriptionTranslationKey();
    }
}
