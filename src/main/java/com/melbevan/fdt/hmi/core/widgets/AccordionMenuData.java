package com.melbevan.fdt.hmi.core.widgets;

import java.util.ArrayList;

/**
 * This class represents a menu in an Accordian Widget. <br>
 * 
 */
public class AccordionMenuData extends AccordionMenuEntryData {

    private static final long serialVersionUID = 7350815029266265711L;

    // List of entries for this menu.
    private ArrayList<AccordionMenuEntryData> menuEntries = new ArrayList<AccordionMenuEntryData>();

    /**
     * @return the menuEntries
     */
    public ArrayList<AccordionMenuEntryData> getMenuEntries() {
        return menuEntries;
    }

    /**
     * Method to add an entry to this menu.
     * @param entryData the entryData to add
     */
    public void add(AccordionMenuEntryData entryData) {
        // Also records this menu as the entry's parent, which AccordionMenuComposite reads for the
        // initial expanded state.
        menuEntries.add(entryData);
        entryData.setParentMenuData(this);
    }
}
