package com.melbevan.fdt.hmi.core.widgets;

/**
 * Event raised by an accordion menu.
 */
public class AccordionMenuEvent extends FdtWidgetEvent {

    private static final long serialVersionUID = -2528701130336865811L;

    /**
     * {@link AccordionMenuEntryData} associated with the Event
     */
    private AccordionMenuEntryData menuEntryData;

    /**
     * @return the menuEntryData
     */

    public AccordionMenuEntryData getMenuEntryData() {
        // Null when the event was built with the source-only constructor.
        return menuEntryData;
    }

    /**
     * Constructor sets the source of the Notification.
     * 
     * @param source Source of the event.
     */
    public AccordionMenuEvent(Object source) {
        super(source);
    }

    /**
     * Constructor sets the source of the Notification and the associated entry data.
     * 
     * @param source Source of the event.
     * @param entryData Entry data associated with the event.
     */
    public AccordionMenuEvent(Object source, AccordionMenuEntryData entryData) {
        super(source);
        menuEntryData = entryData;
    }
}
