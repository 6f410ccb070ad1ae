/*
 * A command whose execute starts the turbo vane test by calling performTurboVane on its receiver
 * and returns null.
 */
package com.melbevan.fdt.hmi.turbovane.charger.commands;

import com.melbevan.otx.command.AbstractCommand;

public class PerformTurboChargerCommand extends
        AbstractCommand<PerformTurboChargerCommandReceiver, Void, RuntimeException> {

    @Override
    public Void execute(PerformTurboChargerCommandReceiver receiver) throws RuntimeException {
        receiver.performTurboVane();
        return null;
    }

}
