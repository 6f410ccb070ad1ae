package com.melbevan.fdt.hmi.core.widgets;

/**
 * This class represents a menu leaf entry in an Accordian Widget. <br>
 * 
 */
public class AccordionMenuItemData extends AccordionMenuEntryData {

    /**
     * Leaf type with no state of its own; the type alone makes AccordionMenuComposite build an
     * item composite with no children.
     */
    private static final long serialVersionUID = 1940816334610199288L;
}
