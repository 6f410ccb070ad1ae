package com.melbevan.fdt.hmi.core.widgets;

/**
 * SWT-like listener interface for notification of Accordion Menu Events.<br>
 */
public interface AccordionMenuListener {

    /**
     * Implementation of this method must be non-blocking. The method must return/exit as soon as possible, with any requested processing happening
     * in a non-UI thread (so the UI thread is never blocked).<br>
     * <br>
     * In all cases, the caller of AccordionMenuEvents shall provide the appropriately designed (SWT) classes (asynchronous execution to avoiding
     * UI locks) and caller's code.<br>
     * 
     * @param event AccordionMenuEvent
     * @param menuExpanded Flag that indicates whether the Menu was expanded or not. true - menu expanded. False - Menu contracted.
     */
    void menuSelected(AccordionMenuEvent event, boolean menuExpanded);
    
    /**
     * Implementation of this method must be non-blocking. The method must return/exit as soon as possible, with any requested processing happening
     * in a non-UI thread (so the UI thread is never blocked).<br>
     * <br>
     * In all cases, the caller of AccordionMenuEvents shall provide the appropriately designed (SWT) classes (asynchronous execution to avoiding
     * UI locks) and caller's code.<br>
     * 
     * @param event AccordionMenuEvent.
     */
    void menuItemSelected(AccordionMenuEvent event);
    
}
