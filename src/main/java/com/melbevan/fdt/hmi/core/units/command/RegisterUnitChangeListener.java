package com.melbevan.fdt.hmi.core.units.command;

import com.melbevan.fdt.hmi.core.units.service.UnitChangeService;
import com.melbevan.otx.command.AbstractCommand;

/**
 * Registers a listener of type {@link UnitChangeListener} for future notifications.
 */
public class RegisterUnitChangeListener extends AbstractCommand<UnitChangeService, Void, RuntimeException> {

    private final UnitChangeListener unitChangeListener;

    /**
     * Constructor
     *
     * @param unitChangeListener the {@link UnitChangeListener} to be registered.
     */
    public RegisterUnitChangeListener(final UnitChangeListener unitChangeListener) {
        this.unitChangeListener = unitChangeListener;
    }

    @Override
    public Void execute(final UnitChangeService unitChangeService) {
        // With DefaultUnitChangeService, registering the same listener twice means it is notified
        // twice per broadcast. Returns null because the result type is Void.
        unitChangeService.registerUnitChangeListener(unitChangeListener);
        return null;
    }

}
