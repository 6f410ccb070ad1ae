package com.melbevan.fdt.hmi.core.commands;

/**
 * Adapter for ScreenHandler changes.
 */
public interface ScreenOperationListener {

    /**
     * Called when a value is changed in the ScreenHandler.
     * 
     * @param name
     *            The name of the value that changed.
     * @param value
     *            The new value of the object that changed.
     */
    void onValueChange(String name, Object value);

    /**
     * A submit operation to the server.
     * 
     * @param name
     *            The name of the ScreenHandler.
     * @param value
     *            The new value of the ScreenHandler.
     */
    void onSubmit(String name, Object value);

}
