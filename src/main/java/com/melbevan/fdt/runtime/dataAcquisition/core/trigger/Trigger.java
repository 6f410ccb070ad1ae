package com.melbevan.fdt.runtime.dataAcquisition.core.trigger;

/**
 * Watches the events of a session and fires once each time its condition comes to hold, while
 * armed.
 */
public interface Trigger {

    int getID();

    boolean isArmed();

    void setArmed(boolean armed);

    /**
     * @return true from firing until the condition stops holding
     */
    boolean isTriggered();

    /**
     * @return whether the trigger was armed when created
     */
    boolean isInitiallyArmed();

    /**
     * Adds an action to run each time the trigger fires.
     */
    void addAction(TriggerAction action);
}
