package com.melbevan.otx.services.vehicle.model;

/**
 * A diagnostic command of a module as the vehicle's definition (MDL) describes it: an item a tool
 * sends to the module rather than reads from it.
 */
public class Command extends MDLItem {

    private String title;

    private String helpTextId;

    public String getTitle() {
        return title;
    }

    /** @return the translation key of the command's help text */
    public String getHelpTextId() {
        return helpTextId;
    }
}
