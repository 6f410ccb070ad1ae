package com.melbevan.fdt.hmi.selftest.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * This class is used to provide VH link.
 * <br>
 * This class is instantiated upon clicking permanent DTC VH link on Selftest
 * backend Gui.
 */

public class ShowPermanentDTCVHCommand extends AbstractCommand<ShowPermanentDTCVHCommandReceiver, Void, RuntimeException> {


    @Override
    public Void execute(ShowPermanentDTCVHCommandReceiver receiver) {
        // No fields, so every execution makes the same argument-free receiver call.
        receiver.showPermanentDTCVH();
        return null;
    }
}
