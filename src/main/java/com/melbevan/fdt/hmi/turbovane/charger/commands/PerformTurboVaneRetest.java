/*
 * A command that uses the turbo charger receiver type but calls performRetest instead; execute
 * returns null.
 */
package com.melbevan.fdt.hmi.turbovane.charger.commands;

import com.melbevan.otx.command.AbstractCommand;

public class PerformTurboVaneRetest extends AbstractCommand<PerformTurboChargerCommandReceiver, Void, RuntimeException> {

    @Override
    public Void execute(PerformTurboChargerCommandReceiver receiver) throws RuntimeException {
        receiver.performRetest();
        return null;
    }
}
