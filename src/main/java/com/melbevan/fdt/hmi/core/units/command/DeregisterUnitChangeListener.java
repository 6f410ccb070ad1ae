package com.melbevan.fdt.hmi.core.units.command;

import com.melbevan.fdt.hmi.core.units.service.UnitChangeService;
import com.melbevan.otx.command.AbstractCommand;

/**
 * Removes a listener of type {@link UnitChangeListener} for future notifications.
 */
public class DeregisterUnitChangeListener extends AbstractCommand<UnitChangeService, Void, RuntimeException> {

    /**
     * Fixed at construction. The same instance is passed to the service, so which entry is removed
     * depends on how the service matches listeners.
     */
    private final UnitChangeListener unitChangeListener;

    /**
     * Constructor
     *
     * @param unitChangeListener the {@link UnitChangeListener} to be unregistered.
     */
    public DeregisterUnitChangeListener(final UnitChangeListener unitChangeListener) {
        this.unitChangeListener = unitChangeListener;
    }

    @Override
    public Void execute(final UnitChangeService unitChangeService) {
        // With DefaultUnitChangeService, an unregistered listener is ignored and only one matching
        // entry is removed. Returns null because the result type is Void.
        unitChangeService.deregisterUnitChangeListener(unitChangeListener);
        return null;
    }

}
