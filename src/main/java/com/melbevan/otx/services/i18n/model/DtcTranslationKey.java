package com.melbevan.otx.services.i18n.model;

import com.melbevan.service.vehicle.topology.node.SpecificationCategory;

/**
 * Translation key of a diagnostic trouble code description, per specification category.
 */
public class DtcTranslationKey extends TranslationKey {

    private static final long serialVersionUID = 1L;

    public DtcTranslationKey(String dtc, SpecificationCategory category) {
        super(TranslationType.DTCS, category + "." + dtc);
    }
}
