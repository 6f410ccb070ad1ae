package com.melbevan.otx.services.i18n.model;

/**
 * Translation key of a programmable feature code description.
 */
public class FeatureCodeTranslationKey extends TranslationKey {

    private static final long serialVersionUID = 1L;

    /**
     * @param featureCode the programmable feature code
     * @param outputStateAnalysis the analysed output state of the feature
     */
    public FeatureCodeTranslationKey(String featureCode, String outputStateAnalysis) {
        super(TranslationType.FEATURE_CODES, featureCode + "." + outputStateAnalysis);
    }
}
