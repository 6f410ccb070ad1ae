/*
 * Holds the acronym and specification that name one acronym description.
 */
package com.melbevan.otx.services.i18n.model;

import java.io.Serializable;

/**
 * Key of a module acronym description, per specification.
 */
public class AcronymTranslationKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String acronym;
    /**
     * Stored and exposed, but DefaultI18nService's lookup uses only the acronym.
     */
    private final String specification;

    public AcronymTranslationKey(String acronym, String specification) {
        this.acronym = acronym;
        this.specification = specification;
    }

    public String getAcronym() {
        return acronym;
    }

    public String getSpecification() {
        return specification;
    }
}
