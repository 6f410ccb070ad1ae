package com.melbevan.fdt.hmi.core.units.service;

import com.melbevan.fdt.hmi.core.units.command.UnitChangeListener;

/**
 * Manages a list of unit change event listeners.
 *
 */
public interface UnitChangeService {

    /**
     * Registers an event listener of type {@link UnitChangeListener}
     *
     * @param unitChangeListener {@link UnitChangeListener}
     */
    public void registerUnitChangeListener(final UnitChangeListener unitChangeListener);

    /**
     * Removes an event listener of type {@link UnitChangeListener}
     *
     * @param unitChangeListener {@link UnitChangeListener}
     */
    public void deregisterUnitChangeListener(final UnitChangeListener unitChangeListener);

    /**
     * After a unit is changed, this method will call each event listener
     */
    public void broadcastToListeners();

}
