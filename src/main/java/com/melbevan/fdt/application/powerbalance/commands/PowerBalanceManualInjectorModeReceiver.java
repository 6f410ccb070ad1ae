package com.melbevan.fdt.application.powerbalance.commands;

import com.melbevan.fdt.application.powerbalance.PowerBalanceImpl;
import com.melbevan.fdt.hmi.powerbalance.commands.NotifyManualInjectorModeReceiver;

/**
 * Manual Injector command receiver implementation is responsible to execute different manual injector command for Power Balance tool.
 */
public class PowerBalanceManualInjectorModeReceiver implements NotifyManualInjectorModeReceiver {
    private final PowerBalanceImpl powerBalanceImpl;

    /**
     * Constructor
     */
    public PowerBalanceManualInjectorModeReceiver(PowerBalanceImpl powerBalanceImpl) {
        this.powerBalanceImpl = powerBalanceImpl;
    }

    /**
     * Perform the given command
     */
    public void notifyManualInjectorMode() {
        // Only forwards to PowerBalanceImpl. This receiver keeps no notification state of its own.
        powerBalanceImpl.sendACOnToHMI();
    }

    @Override
    public void hideManualInjectorACNotification() {
        // Hides the same AC notification that notifyManualInjectorMode asks the HMI to show.
        powerBalanceImpl.hideACNotificationPopUp();
    }
}
