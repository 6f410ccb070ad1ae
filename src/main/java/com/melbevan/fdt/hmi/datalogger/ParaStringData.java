package com.melbevan.fdt.hmi.datalogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains the collection of parts of each full sentence in the paragraph.
 */
public class ParaStringData {

    /** collection of words in a paragraph **/
    private List<ParaPartSentenceData> paragraph = new ArrayList<>();

    /**
     * getParagraph method - will return the collection of paragraph
     *
     * @return paragraph
     */
    public List<ParaPartSentenceData> getParagraph() {
        // This returns the live list, not a copy, so changes made by the caller alter this
        // paragraph.
        return paragraph;
    }

    /**
     * addWord method will add the parts of each word to the collection
     *
     * @param paragraphPart - individual part of the word in the paragraph
     */
    public void addWord(ParaPartSentenceData paragraphPart) {
        // Insertion order is kept; null and duplicate parts are accepted.
        this.paragraph.add(paragraphPart);
    }
}
