package com.melbevan.fdt.hmi.core.units.command;

/**
 * Interface for classes that implement methods that need to be notified after a unit change
 */
public interface UnitChangeListener {

    /**
     * This method payload will be executed immediately after a unit is set.
     */
    void unitChangeNotification();
}
