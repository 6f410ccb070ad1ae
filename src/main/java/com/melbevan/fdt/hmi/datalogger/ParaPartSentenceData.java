package com.melbevan.fdt.hmi.datalogger;

/**
 * Contains individual parts of each word in a paragraph.
 */

public class ParaPartSentenceData {

    /** individual part of the sentence **/
    private String partSentence;
    /** individual part of the acronym description **/
    private String acronymDescription;

    /**
     * getPartSentence method will return each part of the sentence
     *
     * @return partSentence - individual part of the sentence
     */
    public final String getPartSentence() {
        // Both fields start null and are set independently, so a part can have text but no acronym
        // description.
        return partSentence;
    }

    /**
     * setPartSentence method will set each part of the sentence
     *
     * @param partSentence - individual part of the sentence
     */
    public final void setPartSentence(String partSentence) {
        this.partSentence = partSentence;
    }

    /**
     * getAcronymDescription method will return each part of the acronym description
     *
     * @return acronymDescription - individual part of the acronym description
     */
    public final String getAcronymDescription() {
        return acronymDescription;
    }

    /**
     * setAcronymDescription method will set each part of the acronym description
     *
     * @param acronymDescription - individual part of the acronym description
     */
    public final void setAcronymDescription(String acronymDescription) {
        // Stored as given, including null; no trimming or validation is done.
        this.acronymDescription = acronymDescription;
    }
}
