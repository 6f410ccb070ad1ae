/*
 * Forwards manual injector and IO control commands from the HMI to the shared power balance tool
 * object and keeps no state of its own. stopIOControl is the only method with its own logic: after
 * stopping the given DID, it clears the system selection values with -5 for one specific add idx
 * and DID pair, and it always returns true.
 */
package com.melbevan.fdt.application.powerbalance.commands;

import com.melbevan.fdt.application.powerbalance.PowerBalanceImpl;
import com.melbevan.fdt.hmi.powerbalance.commands.ManualInjectorCommandReceiver;
import com.melbevan.fdt.hmi.powerbalance.commands.PowerBalanceIOControlCommandReceiver;

/**
 * Manual Injector command receiver implementation is responsible to execute different manual injector command for Power Balance tool.
 */
public class PowerBalanceManualInjectorCommandReceiver implements ManualInjectorCommandReceiver, PowerBalanceIOControlCommandReceiver {
    private final PowerBalanceImpl powerBalanceImpl;

    /**
     * Constructor
     */
    public PowerBalanceManualInjectorCommandReceiver(PowerBalanceImpl powerBalanceImpl) {
        this.powerBalanceImpl = powerBalanceImpl;
    }

    /**
     * Perform the given command
     */
    public void setInjectorStatus(final int injectorID, boolean bState) {
        powerBalanceImpl.setInjectorStatus(injectorID, bState);
    }

    /**
     * Perform the given command
     */
    public void cancelAllDisabledInjectors() {
        powerBalanceImpl.cancelAllDisabledInjectors();
    }

    /**
     * Perform the given command
     */
    public boolean startIOControl(int didNumber, int injectorNum) {
       // Passes the tool's result through unchanged, whereas stopIOControl always reports true.
       return powerBalanceImpl.startIOControl(didNumber, injectorNum);
    }

    @Override
    public boolean stopIOControl(int didNumber) {
        powerBalanceImpl.stopIOControl(didNumber);
        // Calls equals on the stored add idx value, so a null value throws a NullPointerException
        // here.
        if (powerBalanceImpl.getAddIdxVal().equals("2229")) {
            if (didNumber == 1118) {
                powerBalanceImpl.getSystemSelect().clearValues(-5);
            }
        }
        return true;
    }
}
