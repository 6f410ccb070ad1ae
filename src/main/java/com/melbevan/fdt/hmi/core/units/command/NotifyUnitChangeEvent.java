package com.melbevan.fdt.hmi.core.units.command;

import com.melbevan.fdt.hmi.core.units.service.UnitChangeService;
import com.melbevan.otx.command.AbstractCommand;

/**
 * Notifies listeners of type {@link UnitChangeListener} that an event has occurred.
 */
public class NotifyUnitChangeEvent extends AbstractCommand<UnitChangeService, Void, RuntimeException> {

    /**
     * Constructor
     */
    public NotifyUnitChangeEvent() {
    }

    @Override
    public Void execute(final UnitChangeService unitChangeService) {
        // Every registered listener runs synchronously before this returns. Null is the only
        // possible Void result.
        unitChangeService.broadcastToListeners();
        return null;
    }

}
