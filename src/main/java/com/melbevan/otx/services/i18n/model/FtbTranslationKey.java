package com.melbevan.otx.services.i18n.model;

import com.melbevan.service.vehicle.topology.node.SpecificationCategory;

/**
 * Translation key of a failure type byte description, per specification category.
 */
public class FtbTranslationKey extends TranslationKey {

    private static final long serialVersionUID = 1L;

    public FtbTranslationKey(int failureTypeByte, SpecificationCategory category) {
        super(TranslationType.FTBS, category + "." + failureTypeByte);
    }
}
