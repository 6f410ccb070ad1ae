package com.melbevan.otx.services.ui.model;

/**
 * The arguments of an open screen as the HMI page receives them.
 */
public interface ScreenArguments {

    /**
     * @return the arguments as JSON, or null when they cannot be written
     */
    String toJson();
}
