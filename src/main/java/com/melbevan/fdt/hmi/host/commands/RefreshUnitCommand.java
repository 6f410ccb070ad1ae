/*
 * Calls the receiver's refreshUnit and reports true whenever that returns normally; only unchecked
 * exceptions can escape.
 */
package com.melbevan.fdt.hmi.host.commands;

import com.melbevan.otx.command.AbstractCommand;

public class RefreshUnitCommand extends AbstractCommand<RefreshUnitCommandReceiver, Boolean, RuntimeException> {

    @Override
    public Boolean execute(RefreshUnitCommandReceiver receiver) {
        receiver.refreshUnit();
        return true;
    }

}
