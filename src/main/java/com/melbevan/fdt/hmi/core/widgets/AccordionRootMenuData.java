package com.melbevan.fdt.hmi.core.widgets;

/**
 * This class is used to represent the entry in the Accordion menu
 * that will be the Root of the Menu. The Root of the Menu never expands / collapses and 
 * there is no MenuSelected behavior associated with the Root Menu.<br> 
 * 
 */
public class AccordionRootMenuData extends AccordionMenuData {

    /**
     * The type alone makes AccordionMenuComposite skip the header and leave its children
     * unexcluded.
     */
    private static final long serialVersionUID = 3694914077507220807L;
}
